package com.dornemex.eas.util.app;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ERP server's database helper: runs each statement over JDBC on the
 * connection the Context carries, binding the parameters in order.
 */
public class DbUtil {
	public static void execute(Context ctx, String sql) throws BOSException {
		execute(ctx, sql, null);
	}

	public static void execute(Context ctx, String sql, Object[] params) throws BOSException {
		try (PreparedStatement ps = prepare(ctx, sql, params)) {
			ps.execute();
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	public static IRowSet executeQuery(Context ctx, String sql) throws BOSException {
		return executeQuery(ctx, sql, null);
	}

	public static IRowSet executeQuery(Context ctx, String sql, Object[] params) throws BOSException {
		try (PreparedStatement ps = prepare(ctx, sql, params); ResultSet rs = ps.executeQuery()) {
			return new RowSet(rs);
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	public static void executeBatch(Context ctx, String sql, List<Object[]> params) throws BOSException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			for (Object[] row : params) {
				for (int i = 0; i < row.length; i++) {
					ps.setObject(i + 1, row[i]);
				}
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	private static PreparedStatement prepare(Context ctx, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = ctx.getConnection().prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static class RowSet implements IRowSet {
		private final List<Object[]> rows = new ArrayList<Object[]>();
		private final Map<String, Integer> columns = new HashMap<String, Integer>();
		private int current = -1;

		RowSet(ResultSet rs) throws SQLException {
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = meta.getColumnCount(); i > 0; i--) {
				columns.put(meta.getColumnLabel(i).toUpperCase(), i);
			}
			while (rs.next()) {
				Object[] row = new Object[meta.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		}

		public boolean next() {
			return ++current < rows.size();
		}

		public Object getObject(int column) throws SQLException {
			if (current < 0 || current >= rows.size()) {
				throw new SQLException("No current row");
			}
			return rows.get(current)[column - 1];
		}

		public Object getObject(String column) throws SQLException {
			Integer index = columns.get(column.toUpperCase());
			if (index == null) {
				throw new SQLException("Column not found: " + column);
			}
			return getObject(index);
		}

		public String getString(int column) throws SQLException {
			Object value = getObject(column);
			return value == null ? null : value.toString();
		}

		public String getString(String column) throws SQLException {
			Object value = getObject(column);
			return value == null ? null : value.toString();
		}

		public int getInt(int column) throws SQLException {
			return toInt(getObject(column));
		}

		public int getInt(String column) throws SQLException {
			return toInt(getObject(column));
		}

		/**
		 * A non-numeric string throws NumberFormatException here, where a JDBC getInt reports a
		 * failed conversion as SQLException.
		 */
		private int toInt(Object value) {
			return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
		}

		/**
		 * The value is only cast, so a column that holds anything other than a Timestamp throws
		 * ClassCastException, where a JDBC getTimestamp converts it or throws SQLException.
		 */
		public Timestamp getTimestamp(int column) throws SQLException {
			return (Timestamp) getObject(column);
		}

		public int size() {
			return rows.size();
		}

		public void close() {
		}
	}
}
