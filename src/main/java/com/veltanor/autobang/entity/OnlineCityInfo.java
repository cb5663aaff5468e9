/*
 * Maps one city row for ORMLite; with no table name given, the table is named after the class, and
 * each column except the key declares an empty-string default.
 */
package com.veltanor.autobang.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A city where violations can be queried, cached in the local city table; cityName is the key.
 */
@DatabaseTable
public class OnlineCityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The city name is the row id, so two cities with the same name cannot both be stored.
	 */
	@DatabaseField(id = true)
	private String cityName;

	/**
	 * AddCarTest ties this value to the car form: type 1 shows only the engine field and type 2
	 * only the frame field.
	 */
	@DatabaseField(defaultValue = "")
	private String type;

	@DatabaseField(defaultValue = "")
	private String hpsf;

	@DatabaseField(defaultValue = "")
	private String enginedesc;

	@DatabaseField(defaultValue = "")
	private String framedesc;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHpsf() {
		return hpsf;
	}

	public void setHpsf(String hpsf) {
		this.hpsf = hpsf;
	}

	public String getEnginedesc() {
		return enginedesc;
	}

	public void setEnginedesc(String enginedesc) {
		this.enginedesc = enginedesc;
	}

	public String getFramedesc() {
		return framedesc;
	}

	public void setFramedesc(String framedesc) {
		this.framedesc = framedesc;
	}
}
