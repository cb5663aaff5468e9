/*
 * Serializable inquiry record; createtimestr, not createtime, is the field the inquiry list
 * displays.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;
import java.util.List;

public class XunJiaInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String carid;
	public String carname;
	public String city;
	public String desc;
	public String call;
	public String tel;
	public List<String> spics;
	public List<String> mpics;
	public String lowerPrice;
	public String createtime;
	public String createtimestr;
	public String replay;
}
