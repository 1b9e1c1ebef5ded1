/*
 * SyncContext resolves its table and column keys through getTableName, and getConfig returns the
 * type's saved settings map.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync.util;

import com.dornemex.bos.BOSException;

import java.util.Map;

/**
 * 各同步类型的配置和表名
 */
public interface IBaseSyncHelper {
	Map getConfig() throws BOSException;

	String getTableName(String key);
}
