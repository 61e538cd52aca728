/*
 * Tests one char by the Unicode block it falls in rather than by a list of characters.
 */
package com.jallalor.eic.judgement;

/**
 * 判断字符是不是中文（汉字或中文标点）
 */
public class IsChinese {

	public static boolean isChinese(char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		// Whole blocks count, so a fullwidth 'Ａ' from the halfwidth/fullwidth block returns true
		// while ASCII 'A' returns false.
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
	}
}
