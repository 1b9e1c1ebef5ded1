package com.dornemex.bos.util;

import java.util.UUID;

/**
 * Stand-in for the platform's object id: a random UUID followed by the object type code.
 */
public class BOSUuid {
	private final String id;

	private BOSUuid(String id) {
		this.id = id;
	}

	public static BOSUuid create(String type) {
		return new BOSUuid(UUID.randomUUID().toString() + type);
	}

	public String toString() {
		return id;
	}
}
