package com.dornemex.util;

/**
 * Stand-in for the platform's string helpers.
 */
public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
