package com.eldatro.app.widget;

import java.io.UnsupportedEncodingException;

/**
 * Turns Chinese text into letters for sorting: each first-level GB2312 character (the common
 * characters, stored in pinyin order) becomes the first letter of its pinyin, Latin characters are
 * kept, and anything else is kept as it is. "奔驰" gives "bc", "Audi" stays "Audi".
 */
public class CharacterToPinyin {

	/** Region-position codes where each letter's characters start; the last entry ends the range. */
	private static final int[] LETTER_START_CODES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433,
			2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684,
			4925, 5249, 5590 };

	/** No pinyin starts with i, u or v, so those letters have no range. */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static CharacterToPinyin instance;

	private CharacterToPinyin() {
	}

	public static synchronized CharacterToPinyin getInstance() {
		if (instance == null) {
			instance = new CharacterToPinyin();
		}
		return instance;
	}

	/**
	 * Returns the letter for one character, or the character itself when it is ASCII or outside
	 * the first-level range.
	 */
	private String getSpell(char c) {
		if (c < 128) {
			return String.valueOf(c);
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(c);
		}
		if (bytes.length != 2) {
			return String.valueOf(c);
		}
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= LETTER_START_CODES[i] && code < LETTER_START_CODES[i + 1]) {
				return String.valueOf(LETTERS[i]);
			}
		}
		return String.valueOf(c);
	}

	/**
	 * Converts a whole string character by character with getSpell.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(getSpell(chs.charAt(i)));
		}
		return buffer.toString();
	}
}
