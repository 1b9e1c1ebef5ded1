package com.dornemex.eas.basedata.org;

/**
 * Stand-in for the platform's admin org unit value object (a row of T_ORG_Admin).
 */
public class AdminOrgUnitInfo {
	private final String id;
	private final String number;
	private final String name;
	private final String longNumber;

	public AdminOrgUnitInfo(String id, String number, String name, String longNumber) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.longNumber = longNumber;
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getLongNumber() {
		return longNumber;
	}
}
