package com.veltanor.autobang;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
