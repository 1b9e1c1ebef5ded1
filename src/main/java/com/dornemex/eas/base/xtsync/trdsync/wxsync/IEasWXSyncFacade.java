/*
 * Exposes the WX sync settings map; WXSyncHelper implements it alongside IBaseSyncHelper.
 */
package com.dornemex.eas.base.xtsync.trdsync.wxsync;

import com.dornemex.bos.BOSException;

import java.util.Map;

public interface IEasWXSyncFacade {
	Map getConfig() throws BOSException;
}
