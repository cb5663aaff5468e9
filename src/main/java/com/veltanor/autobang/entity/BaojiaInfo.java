/*
 * Serializable quote record whose fields are all strings, including price and the count values.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;

public class BaojiaInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String bid;
	public String mapIndex;
	public String cname;
	public String rank;
	public String price;
	public String time;
	public String ctel;
	public String pname;
	public String pmobile;
	public String odesc;
	public String pubcount;
	public String mntPubCount;
	public String mntuserCount;
	public String userCount;
}
