package com.dornemex.bos;

import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ERP server's call context: it carries the database connection, the caller
 * and the current org unit, and answers get("dbType") with "MS SQL Server".
 */
public class Context {
	private final Connection connection;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private IObjectPK caller = new ObjectUuidPK("256c221a-0106-1000-e000-10d7c0a813f413B7DE7F");
	private String currentOrgUnitId = "00000000-0000-0000-0000-000000000000CCE7AED4";

	public Context(Connection connection) {
		this.connection = connection;
		values.put("dbType", "MS SQL Server");
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Connection getConnection() {
		return connection;
	}

	public IObjectPK getCaller() {
		return caller;
	}

	public String getCurrentOrgUnitId() {
		return currentOrgUnitId;
	}
}
