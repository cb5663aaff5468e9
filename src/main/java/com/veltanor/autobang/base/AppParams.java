package com.veltanor.autobang.base;

/**
 * 应用参数
 */
public class AppParams {

	/** 车型品牌的索引字母 */
	public static final String[] KEYS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };
}
