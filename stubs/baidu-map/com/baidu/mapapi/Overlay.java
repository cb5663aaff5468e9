/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * The common type of everything a MapView's overlay list holds.
 */
package com.baidu.mapapi;

public abstract class Overlay {
}
