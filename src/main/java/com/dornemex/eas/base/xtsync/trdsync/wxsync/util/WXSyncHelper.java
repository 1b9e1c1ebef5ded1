/*
 * Serves the WX sync type in two roles. getConfig reads the settings saved for type 0, and
 * getTableName maps SyncContext's keys onto the WX tables and columns through a fixed static map.
 */
package com.dornemex.eas.base.xtsync.trdsync.wxsync.util;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.IBaseSyncHelper;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.IEasWXSyncFacade;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 企业微信同步的配置(T_BS_SYNCSAVESETTING 中 FTYPE=0 的设置)和表名
 */
public class WXSyncHelper implements IBaseSyncHelper, IEasWXSyncFacade {
	private static final Map<String, String> TABLE_NAMES = new HashMap<String, String>();
	static {
		TABLE_NAMES.put("ORG_SYNC_TABLE", "T_WX_ORG");
		TABLE_NAMES.put("ORG_MAPPING_TABLE", "T_PM_EASWXORGMAP");
		TABLE_NAMES.put("ORG_NOSYNC_TABLE", "T_WX_NoSyncOrg");
		TABLE_NAMES.put("ORG_ID_COLNUM", "FWXORGID");
		TABLE_NAMES.put("ORG_PARENTID_COLNUM", "FWXPARENTID");
		TABLE_NAMES.put("USER_SYNC_TABLE", "T_WX_PERSON");
		TABLE_NAMES.put("USER_MAPPING_TABLE", "T_PM_EASWXUSERMAP");
		TABLE_NAMES.put("USER_NOSYNC_TABLE", "T_WX_NoSyncPerson");
		TABLE_NAMES.put("USER_ID_COLNUM", "FXTID");
	}

	private final Context ctx;

	public WXSyncHelper(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Runs the same query as the overload, using the context given at construction.
	 */
	public Map getConfig() throws BOSException {
		return getConfig(ctx);
	}

	/**
	 * Queried afresh on every call with no caching. Each FKey becomes a map key, and when a key
	 * appears in several rows the last row read wins.
	 */
	public Map getConfig(Context ctx) throws BOSException {
		Map<String, String> config = new HashMap<String, String>();
		IRowSet rs = DbUtil.executeQuery(ctx, "select FKey, FValue from T_BS_SYNCSAVESETTING where FTYPE = ?", new Object[] {0});
		try {
			while (rs.next()) {
				config.put(rs.getString(1), rs.getString(2));
			}
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		return config;
	}

	/**
	 * For example, ORG_MAPPING_TABLE gives T_PM_EASWXORGMAP; an unlisted key gives null.
	 */
	public String getTableName(String key) {
		return TABLE_NAMES.get(key);
	}
}
