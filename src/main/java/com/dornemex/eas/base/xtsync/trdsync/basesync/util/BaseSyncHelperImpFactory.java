/*
 * Chooses the helper for a sync type: 0 gets a new WXSyncHelper bound to the context, and every
 * other value gets null.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync.util;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.util.WXSyncHelper;

public class BaseSyncHelperImpFactory {
	public static IBaseSyncHelper getInstance(Context ctx, int type) {
		return type == 0 ? new WXSyncHelper(ctx) : null;
	}
}
