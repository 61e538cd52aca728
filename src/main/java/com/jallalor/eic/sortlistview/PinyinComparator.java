/*
 * Orders rows by their sort letter; a null letter counts as "#".
 */
package com.jallalor.eic.sortlistview;

import java.util.Comparator;

/**
 * 按首字母 A-Z 排序，“#”（以及没有首字母的）排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = letter(o1), l2 = letter(o2);
		// Checking equality first lets two "#" rows compare as 0 instead of each claiming to sort
		// after the other.
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("#")) {
			return 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		// Plain String comparison, so letters order by char code, and uppercase sorts before
		// lowercase.
		return l1.compareTo(l2);
	}

	static String letter(SortModel model) {
		return model.getSortLetters() == null ? "#" : model.getSortLetters();
	}
}
