package com.dornemex.bos.util;

/**
 * Stand-in for the platform's object type code.
 */
public class BOSObjectType {
	private final String type;

	public BOSObjectType(String type) {
		this.type = type;
	}

	public String toString() {
		return type;
	}
}
