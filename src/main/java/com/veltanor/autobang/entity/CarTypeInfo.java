/*
 * Stores one car model as an ORMLite-mapped, serializable record: a string primary key, the id and
 * name of its parent entry, an index string and its own name, all public and also reachable
 * through getters and setters.
 */
package com.veltanor.autobang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class CarTypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Evaluates to "CarTypeInfo", the class's simple name.
	 */
	public static final String TAB_NAME = CarTypeInfo.class.getSimpleName();

	/**
	 * Primary key set by the caller; nothing here generates it.
	 */
	@DatabaseField(id = true)
	public String id;

	// 父id
	@DatabaseField(defaultValue = "")
	public String fk;

	// 父名称
	@DatabaseField(defaultValue = "")
	public String fname;

	@DatabaseField(defaultValue = "")
	public String index_;

	@DatabaseField(defaultValue = "")
	public String name_;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getName_() {
		return name_;
	}

	public void setName_(String name_) {
		this.name_ = name_;
	}

	public String getIndex_() {
		return index_;
	}

	public void setIndex_(String index_) {
		this.index_ = index_;
	}

}
