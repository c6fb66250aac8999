package com.garbeno.jdzjj.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of person names: the stored spelling (setResource + getSpelling) and the LIKE pattern
 * that finds it from a full spelling, initials or Chinese text.
 */
public class ChineseSpelling {
	private static ChineseSpelling instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	private String resource = "";

	private ChineseSpelling() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized ChineseSpelling getInstance() {
		if (instance == null) {
			instance = new ChineseSpelling();
		}
		return instance;
	}

	public void setResource(String resource) {
		this.resource = resource == null ? "" : resource;
	}

	/** Full pinyin of the resource, lower case, e.g. "张三" gives "zhangsan". */
	public String getSpelling() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < resource.length(); i++) {
			sb.append(spell(resource.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Pattern for LIKE: each character of the key (Chinese as its pinyin) followed by the filler,
	 * so "zs" gives "z%s%" and matches "zhangsan".
	 */
	public String getPYSearchRegExp(String key, String filler) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; key != null && i < key.length(); i++) {
			sb.append(spell(key.charAt(i))).append(filler);
		}
		return sb.toString();
	}

	private String spell(char c) {
		if (c < 128) {
			return String.valueOf(Character.toLowerCase(c));
		}
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (py != null && py.length > 0) {
				return py[0];
			}
		} catch (Exception e) {
			// not a Chinese character: kept as it is
		}
		return String.valueOf(c);
	}
}
