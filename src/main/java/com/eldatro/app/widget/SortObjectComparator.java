/*
 * Orders items by plain String comparison of mStrLetters; a null key on either side throws
 * NullPointerException.
 */
package com.eldatro.app.widget;

import java.util.Comparator;

public class SortObjectComparator implements Comparator<SortObject> {
	public int compare(SortObject o1, SortObject o2) {
		String letters1 = o1.mStrLetters;
		String letters2 = o2.mStrLetters;
		return letters1.compareTo(letters2);
	}
}
