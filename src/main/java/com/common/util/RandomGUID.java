/*
 * Makes a random version 4 UUID string in upper case, 36 characters including hyphens.
 */
package com.common.util;

import java.util.UUID;

public class RandomGUID {

	/** 新的随机唯一标识 */
	public static String newGUID() {
		return UUID.randomUUID().toString().toUpperCase();
	}
}
