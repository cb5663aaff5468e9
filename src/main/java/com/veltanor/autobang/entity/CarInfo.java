/*
 * Describes one vehicle as an ORMLite-mapped, serializable record keyed by the string cid, with
 * plate, engine, frame and contact columns that default to empty. sbdm, isChecked and selected
 * have no DatabaseField, so they live only in memory. setSbdm splits a combined value and also
 * writes the stored frame number, and setHphm stores the plate upper-cased.
 */
package com.veltanor.autobang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class CarInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// ID
	@DatabaseField(id = true)
	private String cid;

	// 城市
	@DatabaseField(defaultValue = "")
	private String city;

	// 发动机号
	@DatabaseField(defaultValue = "")
	private String fadongjihao;

	// 车架号
	@DatabaseField(defaultValue = "")
	private String chejiahao;

	// 号牌省份
	@DatabaseField(defaultValue = "")
	private String hpsf;

	// 号牌号码
	@DatabaseField(defaultValue = "")
	private String hphm;

	// 号牌种类
	@DatabaseField(defaultValue = "")
	private String hpzl;

	// 联系人
	@DatabaseField(defaultValue = "")
	private String lianxiren;

	// 联系电话
	@DatabaseField(defaultValue = "")
	private String lianxidianhua;

	// 流水号
	private String sbdm;

	/**
	 * Not a column; public so callers can flip it directly.
	 */
	public boolean isChecked = false;

	private String selected;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHpsf() {
		return hpsf;
	}

	public void setHpsf(String hpsf) {
		this.hpsf = hpsf;
	}

	public String getHphm() {
		return hphm;
	}

	public void setHphm(String hphm) {
		// Stored plates are always upper-case, e.g. "a12345" becomes "A12345"; a null argument
		// throws NullPointerException here.
		this.hphm = hphm.toUpperCase();
	}

	public String getFadongjihao() {
		return fadongjihao;
	}

	public void setFadongjihao(String fadongjihao) {
		this.fadongjihao = fadongjihao;
	}

	public String getChejiahao() {
		return chejiahao;
	}

	public void setChejiahao(String chejiahao) {
		this.chejiahao = chejiahao;
	}

	public String getHpzl() {
		return hpzl;
	}

	public void setHpzl(String hpzl) {
		this.hpzl = hpzl;
	}

	public String getLianxiren() {
		return lianxiren;
	}

	public void setLianxiren(String lianxiren) {
		this.lianxiren = lianxiren;
	}

	public String getLianxidianhua() {
		return lianxidianhua;
	}

	public void setLianxidianhua(String lianxidianhua) {
		this.lianxidianhua = lianxidianhua;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public String getSbdm() {
		return sbdm;
	}

	// value has the form "sbdm|chejiahao"
	public void setSbdm(String sbdm) {
		this.sbdm = sbdm;
		// The pipe is escaped because split takes a regular expression, where a bare | matches the
		// empty string and would split between every character.
		String[] ss = sbdm.split("\\|");
		// Example: "A123|LSV456" gives sbdm "A123" and chejiahao "LSV456", and with "A|B|C" the
		// "C" is dropped. Since this always overwrites chejiahao, calling setChejiahao before
		// setSbdm loses that value.
		this.sbdm = ss[0];
		// Input with no pipe, or with nothing after it (split drops the trailing empty part),
		// gives an empty chejiahao.
		setChejiahao(ss.length > 1 ? ss[1] : "");
	}

}
