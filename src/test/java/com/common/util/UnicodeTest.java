/*
 * Unicode.toUnicode writes each character as four lowercase hex digits and DecodeUCS2 reads them
 * back; text not in that form returns unchanged.
 */
package com.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** UCS-2 hex text, four digits a character. */
public class UnicodeTest {

	@Test
	public void encodesAndDecodesUcs2() {
		assertEquals("00414e2d", Unicode.toUnicode("A中"));
		assertEquals("000a01000101", Unicode.toUnicode("\nĀā"));
		assertEquals("A中\nĀ", Unicode.DecodeUCS2("00414e2d000a0100"));
		assertEquals("abc", Unicode.DecodeUCS2("abc"));
	}
}
