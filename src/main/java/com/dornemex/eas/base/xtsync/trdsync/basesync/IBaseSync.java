/*
 * Contract for a sync service: sync runs one item type given by name and returns a string result,
 * and dataBind runs the service's binding steps.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.common.EASBizException;

public interface IBaseSync {
	String sync(String itemType) throws BOSException, EASBizException;

	void dataBind() throws BOSException, EASBizException;
}
