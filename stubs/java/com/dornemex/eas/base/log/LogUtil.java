package com.dornemex.eas.base.log;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.util.app.DbUtil;

import java.sql.Timestamp;

/**
 * Stand-in for the platform's operation log: a row in T_LOG_App, begun and then marked done.
 */
public class LogUtil {
	public static IObjectPK beginLog(Context ctx, String opName, BOSObjectType type, IObjectPK caller,
			String description, String logType, String orgUnitId) throws BOSException {
		String id = BOSUuid.create("4C8B8A1B").toString();
		DbUtil.execute(ctx, "insert into T_LOG_App (FID, FOpName, FObjectType, FUserID, FDescription, FLogType, FOrgUnitID, FStatus, FTime) values (?,?,?,?,?,?,?,0,?)",
				new Object[] {id, opName, type.toString(), caller == null ? null : caller.toString(), description, logType, orgUnitId, new Timestamp(System.currentTimeMillis())});
		return new ObjectUuidPK(id);
	}

	public static void afterLog(Context ctx, IObjectPK pk) throws BOSException {
		DbUtil.execute(ctx, "update T_LOG_App set FStatus = 1 where FID = ?", new Object[] {pk.toString()});
	}
}
