/*
 * Empty class with no fields or methods.
 */
package com.veltanor.autobang.base;

public class TestInfo {
}
