package com.dornemex.bos.dao.ormapping;

import com.dornemex.bos.dao.IObjectPK;

/**
 * Stand-in for the platform's id-valued primary key.
 */
public class ObjectUuidPK implements IObjectPK {
	private final String id;

	public ObjectUuidPK(String id) {
		this.id = id;
	}

	public String toString() {
		return id;
	}
}
