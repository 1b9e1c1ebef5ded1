/*
 * Formats timestamps and builds SQL list fragments, either parameter placeholders or quoted
 * literals.
 */
package com.dornemex.eas.base.xtsync.xtutil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class EasXtCommonUtils {
	/**
	 * Creates a new SimpleDateFormat per call because that class is not thread-safe; the output
	 * has no fractional seconds.
	 */
	public static String formLongTimeString(Timestamp time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}

	/**
	 * 参数占位列表，如 (?,?)；空列表给 (null)，仍是合法SQL且不匹配任何行
	 */
	public static String toPreSta(List list) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < list.size(); i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(list.isEmpty() ? "null)" : ")").toString();
	}

	/**
	 * 字符串常量列表，如 'a','b'
	 */
	public static String getIncludeStr(String[] values) {
		// Single quotes inside values are doubled, so {"a", "it's"} gives 'a','it''s'; an empty
		// array gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			sb.append(i == 0 ? "'" : ",'").append(values[i].replace("'", "''")).append("'");
		}
		return sb.toString();
	}
}
