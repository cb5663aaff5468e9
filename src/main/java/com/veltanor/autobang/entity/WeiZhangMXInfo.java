/*
 * Serializable detail record; ischecked starts false and follows the row checkbox.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;

public class WeiZhangMXInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String date;
	public String area;
	public String act;
	public String score;
	public String fine;
	public boolean ischecked=false;
}
