/*
 * Serializable holder for an account balance and a top-up: status, phone, payment number, current
 * balance, chosen amount and resulting balance, all strings with plain getters and setters and no
 * database mapping.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;

public class YuEinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String allowpay;

	// 状态
	private String status;

	// 电话
	private String phone;

	private String payno;

	// 账户余额
	private String yue;

	// 选择充值金额
	private String paymoney;

	// 充值后金额
	private String afterpaymoney;

	public String getAllowpay() {
		return allowpay;
	}

	public void setAllowpay(String allowpay) {
		this.allowpay = allowpay;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPayno() {
		return payno;
	}

	public void setPayno(String payno) {
		this.payno = payno;
	}

	public String getYue() {
		return yue;
	}

	public void setYue(String yue) {
		this.yue = yue;
	}

	/**
	 * Amounts are strings, so arithmetic or comparison between yue, paymoney and afterpaymoney
	 * needs parsing first; nothing here keeps them consistent.
	 */
	public String getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}

	public String getAfterpaymoney() {
		return afterpaymoney;
	}

	public void setAfterpaymoney(String afterpaymoney) {
		this.afterpaymoney = afterpaymoney;
	}

	/**
	 * Explicit public no-argument constructor, so an instance can be created empty and filled
	 * through setters.
	 */
	public YuEinfo() {
		super();
	}

}
