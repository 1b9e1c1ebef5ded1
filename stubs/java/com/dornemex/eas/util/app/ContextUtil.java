package com.dornemex.eas.util.app;

import com.dornemex.bos.Context;
import com.dornemex.eas.basedata.org.AdminOrgUnitInfo;

/**
 * Stand-in for the platform's context helper: the current org unit the Context names.
 */
public class ContextUtil {
	public static AdminOrgUnitInfo getCurrentOrgUnit(Context ctx) {
		return new AdminOrgUnitInfo(ctx.getCurrentOrgUnitId(), null, null, null);
	}
}
