/*
 * Serializable comment record; rank is its only numeric field.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;

public class PingLunInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public int rank;
	public String uid;
	public String bid;
	public String content;
	public String time;
	public String target;
	public String timestamp;
}
