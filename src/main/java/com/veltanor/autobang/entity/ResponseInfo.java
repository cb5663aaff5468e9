/*
 * Serializable result holder: int state and type, a message defaulting to empty, one object and a
 * list.
 */
package com.veltanor.autobang.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int state;

	public String msg = "";

	public Object obj;

	public int type;

	public List objs = new ArrayList();
}
