package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

/**
 * Stand-in for the platform's admin org unit service: reads the ERP's T_ORG_Admin.
 */
public class AdminOrgUnitFactory {
	private final Context ctx;

	private AdminOrgUnitFactory(Context ctx) {
		this.ctx = ctx;
	}

	public static AdminOrgUnitFactory getLocalInstance(Context ctx) {
		return new AdminOrgUnitFactory(ctx);
	}

	public AdminOrgUnitInfo getAdminOrgUnitInfo(IObjectPK pk) throws BOSException, EASBizException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FNumber, FName_l2, FLongNumber from T_ORG_Admin where FID = ?", new Object[] {pk.toString()});
		try {
			if (!rs.next()) {
				throw new BOSException("Object not found: " + pk);
			}
			return new AdminOrgUnitInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}
}
