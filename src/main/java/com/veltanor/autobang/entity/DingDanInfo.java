/*
 * Holds one order's fields as plain strings with getters and setters; BackendRequestTest reads
 * money back as text such as "220.00", so amounts are never parsed here.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;

/**
 * One order of the user's order list.
 */
public class DingDanInfo implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable only while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String no;

	private String status;

	private String type;

	private String time;

	private String money;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
