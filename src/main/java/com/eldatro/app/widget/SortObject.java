/*
 * Holds a group letter, a sort key, linked data and a type code.
 */
package com.eldatro.app.widget;

public class SortObject {
	public String mFirstLetter;
	public String mStrLetters;
	public Object mLinkData;
	public int mType;
}
