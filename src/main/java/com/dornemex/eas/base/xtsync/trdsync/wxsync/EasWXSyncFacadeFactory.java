/*
 * Returns a fresh WXSyncHelper for the context on every call, so callers share no helper instance.
 */
package com.dornemex.eas.base.xtsync.trdsync.wxsync;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.util.WXSyncHelper;

public class EasWXSyncFacadeFactory {
	public static IEasWXSyncFacade getLocalInstance(Context ctx) {
		return new WXSyncHelper(ctx);
	}
}
