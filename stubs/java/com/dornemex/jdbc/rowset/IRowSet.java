package com.dornemex.jdbc.rowset;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Stand-in for the platform's disconnected row set: the rows a query returned, read forward.
 */
public interface IRowSet {
	boolean next() throws SQLException;

	String getString(String column) throws SQLException;

	String getString(int column) throws SQLException;

	int getInt(String column) throws SQLException;

	int getInt(int column) throws SQLException;

	Object getObject(String column) throws SQLException;

	Timestamp getTimestamp(int column) throws SQLException;

	int size();

	void close() throws SQLException;
}
