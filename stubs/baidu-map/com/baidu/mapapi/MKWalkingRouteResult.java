/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * The answer of a walking route search.
 */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
