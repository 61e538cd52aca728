/*
 * Uppercases only how the text is displayed. ReplacementTransformationMethod maps each char in
 * getOriginal to the char at the same index in getReplacement, so these two arrays must stay
 * aligned.
 */
package com.jallalor.eic.share;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框里的小写字母显示成大写（SN、VIN、发动机号）
 */
public class EditTextInfo extends ReplacementTransformationMethod {
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
