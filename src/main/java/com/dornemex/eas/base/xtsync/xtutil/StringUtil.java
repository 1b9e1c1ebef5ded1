package com.dornemex.eas.base.xtsync.xtutil;

import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * Keywords match as whole words, so "order" passes while "x' or '1'='1" does not.
	 */
	private static final Pattern SQL_INJ = Pattern.compile(
			"'|--|;|/\\*|\\b(select|insert|update|delete|drop|truncate|exec|execute|union|and|or)\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * 是否含有SQL注入的字符或关键字
	 */
	public static boolean sql_inj(String str) {
		return str != null && SQL_INJ.matcher(str).find();
	}
}
