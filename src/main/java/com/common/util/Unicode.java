package com.common.util;

import java.io.UnsupportedEncodingException;

public class Unicode {
	public static String toUnicode(String str) {
		String reValue = str;
		try {

			char[] arChar = str.toCharArray();
			reValue = "";

			for (int i = 0; i < arChar.length; i++) {

				int iValue = str.charAt(i);

				// Four hex digits a character: 'A' (0x41) becomes "0041", while '中'
				// becomes "4e2d".
				reValue += String.format("%04x", iValue);
			}

			return reValue;

		} catch (Exception e) {
			return str;
		}

	}
	
	
	public static String DecodeUCS2(String src) {

		String reValue = src;
		try {

			// Each two hex digits form one byte, and the bytes are read as UCS-2 (UTF-16BE):
			// "0041" gives "A". Odd-length or non-hex input returns src unchanged.
			byte[] bytes = new byte[src.length() / 2];  

			for (int i = 0; i < src.length(); i += 2) {  

				bytes[i / 2] = (byte) (Integer.parseInt(src.substring(i, i + 2), 16));  

			}  

			reValue = null;

			try {

				reValue = new String(bytes, "UTF-16BE");

			} catch (UnsupportedEncodingException e) {

			}

			return reValue;

		} catch (Exception e) {

			return reValue;

		}

	}
}
