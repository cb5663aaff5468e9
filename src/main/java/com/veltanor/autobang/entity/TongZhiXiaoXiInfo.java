/*
 * Holds one notice as five strings, each with a getter and setter; nothing here validates or
 * converts them, so unset values stay null.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;

/**
 * One notice of the notification centre.
 */
public class TongZhiXiaoXiInfo implements Serializable {

	/**
	 * Kept at 1 so a serialized notice can be read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String mid;

	private String msg_title;

	private String msg_time;

	private String msg_text;

	private String msg_status;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_time() {
		return msg_time;
	}

	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}

	public String getMsg_text() {
		return msg_text;
	}

	public void setMsg_text(String msg_text) {
		this.msg_text = msg_text;
	}

	public String getMsg_status() {
		return msg_status;
	}

	public void setMsg_status(String msg_status) {
		this.msg_status = msg_status;
	}
}
