package com.dornemex.eas.basedata.org;

/**
 * Stand-in for the platform's position value object (a row of T_ORG_Position).
 */
public class PositionInfo {
	private final String number;
	private final String name;

	public PositionInfo(String number, String name) {
		this.number = number;
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
}
