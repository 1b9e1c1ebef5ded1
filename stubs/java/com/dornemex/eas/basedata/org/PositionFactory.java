package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

/**
 * Stand-in for the platform's position service: reads the ERP's T_ORG_Position.
 */
public class PositionFactory {
	private final Context ctx;

	private PositionFactory(Context ctx) {
		this.ctx = ctx;
	}

	public static PositionFactory getLocalInstance(Context ctx) {
		return new PositionFactory(ctx);
	}

	public PositionInfo getPositionInfo(IObjectPK pk) throws BOSException, EASBizException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FNumber, FName_l2 from T_ORG_Position where FID = ?", new Object[] {pk.toString()});
		try {
			if (!rs.next()) {
				throw new BOSException("Object not found: " + pk);
			}
			return new PositionInfo(rs.getString(1), rs.getString(2));
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}
}
