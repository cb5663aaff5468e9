/*
 * Carries a login or register answer as three strings, set one by one and read back through
 * getters.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;

/**
 * Login or register answer: user id, account balance and the index of the selected car.
 */
public class LoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;

	/**
	 * Text with two decimals: a server balance of 88.5 reads back as "88.50" in
	 * BackendRequestTest.
	 */
	private String balance;

	private String selected;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}
}
