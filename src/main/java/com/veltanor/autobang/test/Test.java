/*
 * Builds a new list of five WeiZhangInfo sample records with rising values, each unchecked.
 */
package com.veltanor.autobang.test;

import com.veltanor.autobang.entity.WeiZhangInfo;

import java.util.ArrayList;
import java.util.List;

public class Test {

	public static List<WeiZhangInfo> getDaiJiaoInfos() {
		List<WeiZhangInfo> data = new ArrayList<WeiZhangInfo>();
		for (int i = 0; i < 5; i++) {
			WeiZhangInfo djinfo = new WeiZhangInfo();
			// For i from 0 to 4, fen runs "3" to "7" and money "100" to "500"; smoney is always
			// "10".
			djinfo.setFen((i + 3) + "");
			djinfo.setMoney(((i + 1) * 100) + "");
			djinfo.setAct("不按照尾号限行规定行驶");
			djinfo.setSmoney("10");
			djinfo.isChecked = false;
			data.add(djinfo);
		}
		return data;
	}

}
