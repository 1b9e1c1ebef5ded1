/*
 * Keeps a singleton separate from SyncConfigUtil's, loaded from an absolute classpath path.
 * WXSyncConfigUtil.getInstance gives this file's statements, while SyncConfigUtil.getInstance
 * still gives the base file's.
 */
package com.dornemex.eas.base.xtsync.trdsync.wxsync.util;

import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncConfigUtil;

/**
 * 企业微信同步的SQL，取自资源文件 WXSyncConfig.sql
 */
public class WXSyncConfigUtil extends SyncConfigUtil {
	private static WXSyncConfigUtil instance = null;

	private WXSyncConfigUtil() {
		super("/com/dornemex/eas/base/xtsync/trdsync/wxsync/util/WXSyncConfig.sql");
	}

	public static synchronized WXSyncConfigUtil getInstance() {
		if (instance == null) {
			instance = new WXSyncConfigUtil();
		}
		return instance;
	}
}
