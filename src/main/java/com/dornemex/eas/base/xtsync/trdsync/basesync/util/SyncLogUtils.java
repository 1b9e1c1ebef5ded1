/*
 * Records and reads sync outcomes per sync type. syncLog stamps one call with a single timestamp,
 * stores it as a sync time, and writes one log row per response under it. getLastSyncTime returns
 * the newest such time as text, which getSyncLogCount turns back into a Timestamp to count one
 * item's successes or failures at that time.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.xtsync.trdsync.basesync.SyncContext;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步日志：每次同步一个同步时间(记入 T_BS_SYNCHTIME)，每个应答一行日志(T_BS_SYNCLOG)
 */
public class SyncLogUtils {
	/**
	 * Returns null when the type has no sync time yet; otherwise it returns Timestamp.toString
	 * text, the form Timestamp.valueOf parses back.
	 */
	public static String getLastSyncTime(SyncContext syncCtx) throws BOSException {
		IRowSet rs = DbUtil.executeQuery(syncCtx.getCtx(), "select max(FSynchTime) from T_BS_SYNCHTIME where FType = ?",
				new Object[] {syncCtx.getType()});
		try {
			Timestamp time = rs.next() ? rs.getTimestamp(1) : null;
			return time == null ? null : time.toString();
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	/**
	 * 统计某次同步中某同步项成功或失败的日志数；condition 未用，调用方传 null
	 */
	public static int getSyncLogCount(SyncContext syncCtx, String itemType, String syncTime, String condition, boolean isSucc) throws BOSException {
		// With no sync time there is nothing to count, so 0 comes back without a query.
		if (syncTime == null) {
			return 0;
		}
		IRowSet rs = DbUtil.executeQuery(syncCtx.getCtx(), "select count(*) from T_BS_SYNCLOG where FType = ? and FItemType = ? and FSyncTime = ? and FIsSucc = ?",
				new Object[] {syncCtx.getType(), itemType, Timestamp.valueOf(syncTime), isSucc ? 1 : 0});
		try {
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	/**
	 * colValues must hold one list per response, in the same order, with one value per log column,
	 * because response i reads colValues entry i. The sync time row is written even when responses
	 * is empty. A row counts as success only when errcode reads "0"; a missing errcode is a
	 * failure. The info map keeps column order in its JSON.
	 */
	public static void syncLog(SyncContext syncCtx, Map logMap, JSONArray responses, String itemType) throws BOSException {
		Timestamp syncTime = new Timestamp(System.currentTimeMillis());
		DbUtil.execute(syncCtx.getCtx(), "insert into T_BS_SYNCHTIME (FID, FType, FSynchTime) values (?,?,?)",
				new Object[] {BOSUuid.create("F4AF4F04").toString(), syncCtx.getType(), syncTime});
		String[] colNames = (String[]) logMap.get("logColName");
		List colValues = (List) logMap.get("logColValue");
		List<Object[]> params = new ArrayList<Object[]>();
		for (int i = 0; i < responses.size(); i++) {
			JSONObject response = responses.getJSONObject(i);
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			for (int j = 0; colNames != null && colValues != null && j < colNames.length; j++) {
				info.put(colNames[j], ((List) colValues.get(i)).get(j));
			}
			String errcode = response.getString("errcode");
			params.add(new Object[] {BOSUuid.create("F4AF4F04").toString(), syncCtx.getType(), syncTime, itemType,
					"0".equals(errcode) ? 1 : 0, errcode, response.getString("errmsg"), JSONObject.toJSONString(info)});
		}
		if (params.size() > 0) {
			DbUtil.executeBatch(syncCtx.getCtx(), "insert into T_BS_SYNCLOG (FID, FType, FSyncTime, FItemType, FIsSucc, FErrCode, FErrMsg, FLogInfo) values (?,?,?,?,?,?,?,?)", params);
		}
	}
}
