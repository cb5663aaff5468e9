/*
 * Serves two shapes of violation data in one class: private fields behind getters and setters, and
 * public fields that are read and written directly. All values stay strings; BackendRequestTest
 * reads isorder as "0" before a violation is ordered and "1" after.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A traffic violation (wid ...) of the current version, and the older version's query result (plate ... mxs).
 */
public class WeiZhangInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String wid;

	private String fen;

	private String money;

	private String smoney;

	private String act;

	private String date;

	private String isorder;

	private String wzdate;

	private String wzarea;

	private String wzact;

	/**
	 * Starts false on every new instance; nothing in this class sets it.
	 */
	public boolean isChecked = false;

	public String plate;

	public String engine;

	public String update;

	public String count;

	/**
	 * Starts as an empty list, so a fresh instance can be iterated without a null check; because
	 * the field is public, callers may still replace it.
	 */
	public ArrayList<WeiZhangMXInfo> mxs = new ArrayList<WeiZhangMXInfo>();

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getFen() {
		return fen;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getSmoney() {
		return smoney;
	}

	public void setSmoney(String smoney) {
		this.smoney = smoney;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsorder() {
		return isorder;
	}

	public void setIsorder(String isorder) {
		this.isorder = isorder;
	}

	public String getWzdate() {
		return wzdate;
	}

	public void setWzdate(String wzdate) {
		this.wzdate = wzdate;
	}

	public String getWzarea() {
		return wzarea;
	}

	public void setWzarea(String wzarea) {
		this.wzarea = wzarea;
	}

	public String getWzact() {
		return wzact;
	}

	public void setWzact(String wzact) {
		this.wzact = wzact;
	}
}
