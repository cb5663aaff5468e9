/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer and geo service that no
 * registry serves: only the members the app calls.
 * One route of a route plan.
 */
package com.baidu.mapapi;

public class MKRoute {
}
