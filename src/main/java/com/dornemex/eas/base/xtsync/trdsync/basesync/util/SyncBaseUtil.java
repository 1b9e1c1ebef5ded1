/*
 * Static helpers behind a tool that keeps people and organizations in step with an external
 * system. Some methods read sync state (first-sync flag, last sync time, one person's status),
 * others edit per-target "no sync" and mapping tables for organizations, positions and persons,
 * and one pages through external users waiting to be bound. The int type is passed to
 * BaseSyncHelperImpFactory, whose helper supplies the table names, so one SQL shape serves every
 * target. Each scope change writes an operation log entry first and completes it with
 * LogUtil.afterLog only after the table change succeeds. The static fields isFirst and enumList
 * are shared by every caller.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync.util;

import com.alibaba.fastjson.JSONArray;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.base.log.LogUtil;
import com.dornemex.eas.base.xtsync.trdsync.SyncItemType;
import com.dornemex.eas.base.xtsync.trdsync.basesync.SyncContext;
import com.dornemex.eas.base.xtsync.xtutil.EasXtCommonUtils;
import com.dornemex.eas.base.xtsync.xtutil.PageResult;
import com.dornemex.eas.base.xtsync.xtutil.StringUtil;
import com.dornemex.eas.basedata.org.AdminOrgUnitFactory;
import com.dornemex.eas.basedata.org.AdminOrgUnitInfo;
import com.dornemex.eas.basedata.org.PositionFactory;
import com.dornemex.eas.basedata.org.PositionInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.util.StringUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class SyncBaseUtil {
	public static Logger logger = Logger.getLogger("com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncBaseUtil");
	/**
	 * Holds the latest isFirstSync result for every caller; each call sets it to true before
	 * querying, so a failed query leaves it true even though that call returns false.
	 */
	public static boolean isFirst = false;
	/**
	 * Lazy cache of SyncItemType.getEnumList(); stays null until the first getBaseEnum call fills
	 * it and is then reused.
	 */
	public static List<SyncItemType> enumList = null;
	/**
	 * 格式化sql语句
	 * @param sqlTemplate
	 * @param index
	 * @param tableName
	 * @return
	 */
	public static String fillTemplateSql(String sqlTemplate,int index,String tableName){
		// The index is wrapped in escaped braces, so index 0 matches the literal "{0}" and every
		// occurrence is replaced: "select * from {0}" with "T_A" gives "select * from T_A". The
		// replacement goes through Matcher.replaceAll, so a '$' or '\' in tableName would be read
		// as a group reference.
		Pattern p = Pattern.compile("\\{" + index + "\\}"); 
		Matcher m = p.matcher(sqlTemplate); 
		return m.replaceAll(tableName);
	}
	/**
	 * 判断是否第一次同步
	 * @param ctx
	 * @param type 同步类型
	 * @return
	 */
	public static boolean isFirstSync(Context ctx,int type){
		// Preset to true so that a null row set still counts as a first sync.
		isFirst = true;
		
		IRowSet rowSet = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT FID FROM T_BS_SYNCSAVESETTING WHERE FTYPE=?");
		try {
			
			rowSet = DbUtil.executeQuery(ctx, sql.toString(), new String[] {type+""});
			
			if (rowSet != null) {
				// The sync is "first" only when no T_BS_SYNCSAVESETTING row exists for this type;
				// one or more rows make it false.
				isFirst = !rowSet.next();
			}
			
			return isFirst;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (BOSException e) {
			e.printStackTrace();
		}finally{
			if(rowSet!=null){
				try {
					rowSet.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after a SQLException or BOSException has been printed, so query failures
		// are reported as "not first".
		return false;
	}
	
	/**
	 * Returns JSON of the form {"syncTime": "..."} using the latest row in T_BS_SYNCHTIME; an
	 * empty table gives a null max and the fixed default "1900-01-01 01:01:01".
	 */
	public static String _getLastUCTime(Context ctx) throws BOSException {
		String sql = "select max(fsynchtime) from T_BS_SYNCHTIME ";
		IRowSet rs = DbUtil.executeQuery(ctx, sql);
		Map tmpMap = new HashMap();
		
		try {
			// The max() aggregate yields one row, so this loop runs once; if reading fails the map
			// stays empty and the result is "{}".
			while (rs.next()) {
				Timestamp checkTime = rs.getTimestamp(1);
				if (checkTime == null) {
					tmpMap.put("syncTime", "1900-01-01 01:01:01");
				} else {
					tmpMap.put("syncTime", EasXtCommonUtils.formLongTimeString(checkTime));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		finally{
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return JSONObject.fromObject(tmpMap).toString();
	}
	/**
	 * 根据同步类型获取系统统一枚举
	 * @param type
	 * @return
	 */
	public static SyncItemType getBaseEnum(String type) {
		if(enumList == null){
			enumList = SyncItemType.getEnumList();
		}
		for (SyncItemType i : enumList) {
			// Matching ignores case; a null type or an unknown name falls through and returns
			// null.
			if (i.getName().equalsIgnoreCase(type))
				return i;
		}

		return null;
	}
	/**
	 * 获取个人同步信息
	 * 微信\钉钉
	 * @param ctx
	 * @param condition
	 * @return
	 * @throws BOSException
	 */
	public static String getSyncCondition(Context ctx, String condition)
			throws BOSException {
		// The condition is JSON carrying "userid" and/or "personid"; a usable userid wins over
		// personid.
		com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSONObject.parseObject(condition);
		String userid = o.getString("userid");
		String personid = o.getString("personid");
		SyncConfigUtil instance = SyncConfigUtil.getInstance();
		// The configured base query is expected to already contain a where clause with aliases u
		// (user) and p (person), because only " and ... = ?" is appended to it.
		String getSyncCondition = instance.getValue("getSyncCondition");
		String idParam;
		// A userid that is empty or the literal text "null" falls back to personid.
		if (!StringUtils.isEmpty(userid)&&!"null".equalsIgnoreCase(userid)) {
			getSyncCondition = getSyncCondition + " and u.fid = ?";
			idParam = userid;
		}else{
			getSyncCondition = getSyncCondition + " and p.fid = ?";
			// String.valueOf turns a missing personid into the text "null", which is then bound as
			// the id.
			idParam = String.valueOf(personid);
		}

		IRowSet rs = null;
		Map<String, Object> map = null;
		try {
			rs = DbUtil.executeQuery(ctx, getSyncCondition, new Object[] {idParam});
			if (rs.next()) {
				map = new HashMap<String, Object>();
				// Raw columns are turned into display words: an empty isPrimary means no primary
				// position, only inService "1" shows as employed, deletedStatus "2"/"1" and
				// forbidden/udelete "1"/"0" map to their labels, and any other value becomes an
				// empty string.
				String isPrimary = StringUtils.isEmpty(rs.getString("isPrimary")) ? "无" : "有";
				String  inService = "1".equals(rs.getString("inService")) ? "在职" : "离职";
				String inServiceName = rs.getString("inServiceName");
				String deletedStatus = "2".equals(rs.getString("deletedStatus")) ? "禁用" :  ("1".equals(rs.getString("deletedStatus")) ? "正常" : "");
				String forbidden = "1".equals(rs.getString("forbidden")) ? "禁用" : ("0".equals(rs.getString("forbidden")) ? "正常" : "");
				String udelete = "1".equals(rs.getString("udelete")) ? "删除" : ("0".equals(rs.getString("udelete")) ? "正常" : "");
				String umail = rs.getString("umail");
				String ucell = rs.getString("ucell");
				String pmail = rs.getString("pmail");
				String pcell = rs.getString("pcell");
				map.put("isPrimary", isPrimary);
				map.put("inService", inService);
				map.put("inServiceName", inServiceName);
				map.put("deletedStatus", deletedStatus);
				map.put("forbidden", forbidden);
				map.put("udelete", udelete);
				map.put("ucell", ucell);
				map.put("pcell", pcell);
				map.put("umail", umail);
				map.put("pmail", pmail);
				// inTimeStatus is derived separately and ignores forbidden. Example: inService
				// "4", a primary position, deletedStatus "1" and udelete "0" give inTimeStatus
				// employed while the inService field itself shows resigned, because only "1" maps
				// to employed there.
				if(isPrimary.equals("无") || (!"1".equals(rs.getString("inService")) && !"4".equals(rs.getString("inService"))) || deletedStatus.equals("禁用") || udelete.equals("删除")){
					map.put("inTimeStatus", "离职");
				}else{
					map.put("inTimeStatus", "在职");
				}
			} else { // 未查到此人
				// When no row matches, every status key gets the "not found" text and the contact
				// keys are blank; inTimeStatus is not set in this case.
				map = new HashMap<String, Object>();
				map.put("isPrimary", "查无此人");
				map.put("inService", "查无此人");
				map.put("inServiceName", "查无此人");
				map.put("deletedStatus", "查无此人");
				map.put("forbidden", "查无此人");
				map.put("udelete", "查无此人");
				map.put("ucell", "");
				map.put("pcell","");
				map.put("umail", "");
				map.put("pmail", "");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// SQL failures are rethrown wrapped in BOSException, so callers see one exception
			// type.
			throw new BOSException(e);
		} catch (BOSException e) {
			e.printStackTrace();
			throw e;
		} finally{
			if(rs!=null){
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return JSONObject.fromObject(map).toString();
	}
	/**
	 * 设置组织同步范围
	 * @param ctx
	 * @param noSync
	 * @param showSub
	 * @param orgId
	 * @param type
	 * @return
	 * @throws BOSException
	 */
	public static boolean setNoSyncOrg(Context ctx, boolean noSync,boolean showSub, String orgId,int type) throws BOSException {
		// Marks an organization (and optionally its descendants) as not synced or synced again; a
		// null id returns false without logging.
		if (orgId == null)
			return false;
		// Every space in the id becomes '+' before the id is used as a primary key.
		orgId = orgId.replaceAll(" ", "+");
		AdminOrgUnitInfo adminInfo = null;
		try {
			// A business exception while loading the organization is rethrown as BOSException, so
			// nothing is logged or changed.
			adminInfo = AdminOrgUnitFactory.getLocalInstance(ctx).getAdminOrgUnitInfo(new ObjectUuidPK(orgId));
		} catch (EASBizException e) {
			e.printStackTrace();
			throw new BOSException(e);
		}
		
		StringBuilder detailLogMsg = new StringBuilder();
		// Type 0, 1 or 2 chooses one of three tool prefixes for the log text; any other value
		// leaves the prefix out.
		switch(type) {
		case 0:
			detailLogMsg.append("同步工具(企微)-同步范围设置: ");
			break;
		case 1:
			detailLogMsg.append("同步工具(钉钉)-同步范围设置: ");
			break;
		case 2:
			detailLogMsg.append("同步工具(WeLink)-同步范围设置: ");
			break;
		}
		detailLogMsg.append("组织【");
		
		detailLogMsg.append(adminInfo.getNumber() + "  ");
		
		detailLogMsg.append(adminInfo.getName());
		detailLogMsg.append("】及其下级已被设置为'");
		detailLogMsg.append(noSync ? "不同步" : "同步");
		detailLogMsg.append("';\n");
		
		String companyId = ContextUtil.getCurrentOrgUnit(ctx).getId().toString();
		// The log entry is opened before the table change and uses the current org unit as
		// company; if it returns an id, its FENTITYALIAS_L2 column is then overwritten with the
		// tool name.
		IObjectPK beginLog = LogUtil.beginLog(ctx, "同步工具-同步设置范围",
				new BOSObjectType("F4AF4F04"), ctx.getCaller(), detailLogMsg.toString(),
				"XTSync_Operate", companyId);
		if(null != beginLog){
			String sql = "update T_LOG_App set FENTITYALIAS_L2 = '同步工具' where fid = '" + beginLog.toString() + "'"; 
			DbUtil.execute(ctx, sql);
		}
		
		// The long number, not the id, drives the SQL so that descendants can be matched by
		// prefix.
		String orgLongNumber = adminInfo.getLongNumber();

		boolean ret = false;
		if (noSync) {
			ret = setNoSyncOrgReal(ctx, showSub, orgLongNumber, type);
		} else {
			ret = setSyncOrgReal(ctx, showSub, orgLongNumber, type);
		}
		
		// The log entry is completed only when the table change reported success.
		if(ret) {
			LogUtil.afterLog(ctx, beginLog);
		}
		return ret;
	}
	/**
	 * 设置不同步组织
	 * @param ctx
	 * @param showSub
	 * @param orgLongNumber
	 * @param type
	 * @return
	 */
	public static boolean setNoSyncOrgReal(Context ctx, boolean showSub,String orgLongNumber,int type) {
		// Copies organization ids, and the people whose primary position sits in those
		// organizations, into the target's two no-sync tables.
		StringBuilder insertOrgSql = new StringBuilder();
		StringBuilder insertPersonSql = new StringBuilder();
		IBaseSyncHelper instance =  BaseSyncHelperImpFactory.getInstance(ctx, type);
		String noSyncOrgtable = instance.getTableName("ORG_NOSYNC_TABLE");
		String noSyncPersontable = instance.getTableName("USER_NOSYNC_TABLE");
	
		insertOrgSql.append(" insert into " + noSyncOrgtable + "(forgid) ")
		.append(" select org.fid from t_org_admin org ")
		.append(" where  not exists(select 1 from " + noSyncOrgtable + " nso where org.fid=nso.forgid)")
		.append(" and flongnumber ");

		insertPersonSql.append(" insert into " + noSyncPersontable + "(fpersonid) ")
		.append(" select p.fid from t_org_admin org ")
		.append(" inner join t_org_position pos on pos.fadminorgunitid = org.fid ")
		.append(" inner join t_org_positionmember pm on pos.fid = pm.fpositionid ")
		.append(" inner join t_bd_person p on p.fid = pm.fpersonid ")
		.append(" where pm.fisprimary = 1 and not exists(select 1 from " + noSyncPersontable + " nsp where nsp.fpersonid = p.fid)")
		.append(" and org.flongnumber ");
		
		// With showSub the long number is a LIKE prefix covering the organization and every long
		// number that starts with it; otherwise only the exact organization matches.
		if (showSub) {
			insertOrgSql.append(" like '" + orgLongNumber + "%'");
			insertPersonSql.append(" like '" + orgLongNumber + "%'");
		} else {
			insertOrgSql.append(" = '" + orgLongNumber + "'");
			insertPersonSql.append(" = '" + orgLongNumber  + "'");
		}

		// Organizations are inserted before persons; any exception is printed and turned into
		// false.
		try {
			DbUtil.execute(ctx, insertOrgSql.toString());
			DbUtil.execute(ctx, insertPersonSql.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 设置同步组织
	 * @param ctx
	 * @param showSub
	 * @param orgLongNumber
	 * @param type
	 * @return
	 */
	public static boolean setSyncOrgReal(Context ctx, boolean showSub,String orgLongNumber,int type) {
		// Reverses setNoSyncOrgReal by deleting the matched organizations and persons from the
		// target's no-sync tables.
		StringBuilder deleteOrgSql = new StringBuilder();
		StringBuilder deletePersonSql = new StringBuilder();
		
		IBaseSyncHelper instance =  BaseSyncHelperImpFactory.getInstance(ctx, type);
		String noSyncOrgtable = instance.getTableName("ORG_NOSYNC_TABLE");
		String noSyncPersontable = instance.getTableName("USER_NOSYNC_TABLE");
		deleteOrgSql.append("delete from " + noSyncOrgtable + " where forgid in (select org.fid from t_org_admin org where flongnumber ");
		
		deletePersonSql.append(" delete from " + noSyncPersontable + " where fpersonid in (")
		.append(" select p.fid from t_org_admin org ")
		.append(" inner join t_org_position pos on pos.fadminorgunitid = org.fid ")
		.append(" inner join t_org_positionmember pm on pos.fid = pm.fpositionid ")
		.append(" inner join t_bd_person p on p.fid = pm.fpersonid ")
		.append(" where org.flongnumber ");

		if (showSub) {
			deleteOrgSql.append(" like '" + orgLongNumber + "%')");
			deletePersonSql.append(" like '" + orgLongNumber + "%')");
		} else {
			deleteOrgSql.append(" = '" + orgLongNumber + "')");
			deletePersonSql.append(" = '" + orgLongNumber  + "')");
		}

		try {
			DbUtil.execute(ctx, deleteOrgSql.toString());
			DbUtil.execute(ctx, deletePersonSql.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 设置职位同步范围
	 * @param ctx
	 * @param noSync
	 * @param showSub
	 * @param positionId
	 * @param type
	 * @return
	 * @throws BOSException
	 */
	public static boolean setNoSyncPosition(Context ctx, boolean noSync,boolean showSub, String positionId,int type) throws BOSException {
		// A null or empty id counts as nothing to do and returns true without logging.
		if (positionId == null || StringUtils.isEmpty(positionId))
			return true;
		
		PositionInfo positionInfo = null;
		try {
			positionInfo = PositionFactory.getLocalInstance(ctx).getPositionInfo(new ObjectUuidPK(positionId));
		} catch (EASBizException e) {
			e.printStackTrace();
		}
		// An unknown position, or one whose load failed (the exception is only printed), also
		// returns true.
		if(positionInfo==null){
			return true;
		}
		
		StringBuilder detailLogMsg = new StringBuilder();
		switch(type) {
		case 0:
			detailLogMsg.append("同步工具(企微)-同步范围设置: ");
			break;
		case 1:
			detailLogMsg.append("同步工具(钉钉)-同步范围设置: ");
			break;
		case 2:
			detailLogMsg.append("同步工具(WeLink)-同步范围设置: ");
			break;
		}
		detailLogMsg.append("职位【");
		
		detailLogMsg.append(positionInfo.getNumber() + "  ");
		
		detailLogMsg.append(positionInfo.getName());
		detailLogMsg.append("】已被设置为'");
		detailLogMsg.append(noSync ? "不同步" : "同步");
		detailLogMsg.append("';\n");
		
		String companyId = ContextUtil.getCurrentOrgUnit(ctx).getId().toString();
		IObjectPK beginLog = LogUtil.beginLog(ctx, "同步工具-同步设置范围",
				new BOSObjectType("F4AF4F04"), ctx.getCaller(), detailLogMsg.toString(),
				"XTSync_Operate", companyId);
		if(null != beginLog){
			String sql = "update T_LOG_App set FENTITYALIAS_L2 = '同步工具' where fid = '" + beginLog.toString() + "'"; 
			DbUtil.execute(ctx, sql);
		}
		

		String sql=null;
		IBaseSyncHelper instance =  BaseSyncHelperImpFactory.getInstance(ctx, type);
		String noSyncPersontable = instance.getTableName("USER_NOSYNC_TABLE");
		String userMapTable = instance.getTableName("USER_MAPPING_TABLE");
		
		if (noSync) { // 选择不同步的职位
			// A placeholder row for the position itself uses "(" + positionId + ")" as its person
			// id (for "abc" that is "(abc)") with ftype 2, and is inserted only once, so the
			// position stays recorded even when nobody holds it.
			String selectSql="SELECT * from "+ noSyncPersontable +"  WHERE FPERSONID=? AND FPOSITIONID = ?";//查询该职位的占位记录
			try {
				IRowSet row = DbUtil.executeQuery(ctx, selectSql, new String[]{"("+positionId+")",positionId});
				if(row.size()<1){//占位记录不存在时插入
					String insertSql="INSERT INTO "+ noSyncPersontable +" (fpersonid,fpositionid,ftype) VALUES (?,?,2)";
					DbUtil.execute(ctx, insertSql, new String[]{"("+positionId+")",positionId});
				}
				// Errors in the placeholder step are printed only; the method carries on to the
				// main statement.
				row.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Adds every mapped person whose primary position is this one, unless that person id
			// already appears anywhere in the table, so someone excluded earlier gets no second
			// row tied to this position.
			sql="INSERT INTO "+ noSyncPersontable +"(fpersonid,fpositionid,ftype) "
					+ "SELECT distinct(map.fpersonid),po.fpositionid,2 FROM " + userMapTable + " map "
					+ "INNER JOIN  t_bd_person per on map.fpersonid = per.fid "
					+ "INNER JOIN t_org_positionmember po on po.FPERSONID = per.FID "
					+ "where po.FPOSITIONID = ? and po.FISPRIMARY = 1 "
					+ "and not exists(SELECT 1 FROM "+noSyncPersontable+" n where n.fpersonid = map.fpersonid )";
		} else {
			// Re-enabling deletes every row carrying this position id, the placeholder included.
			sql="DELETE FROM "+ noSyncPersontable +" WHERE fpositionid = ?";
		}
		try {
			// Both branches bind positionId as their single parameter.
			DbUtil.execute(ctx, sql, new String[] {positionId});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
		
		LogUtil.afterLog(ctx, beginLog);
		return true;
		
	}
	/**
	 * 设置人员同步范围
	 * @param ctx
	 * @param noSync
	 * @param personIds
	 * @param type
	 * @return
	 */
	public static boolean setNoSyncPerson(Context ctx, boolean noSync,List personIds,int type) {
		// A null or empty list returns true without logging anything.
		if (personIds == null || personIds.size() < 1)
			return true;

		// The set removes duplicate ids before the insert path; the list itself, duplicates
		// included, is still used for the name lookup and the delete.
		Set pSet = new HashSet<String>();
		for (int i = personIds.size() - 1; i > -1; i--) {
			pSet.add(personIds.get(i));
		}

		IBaseSyncHelper instance =  BaseSyncHelperImpFactory.getInstance(ctx, type);
		String noSyncPersontable = instance.getTableName("USER_NOSYNC_TABLE");
		final String insertSql = "insert into " + noSyncPersontable+ "(FPersonId) values(?)";
		String deleteSql = "delete from " + noSyncPersontable + " where FPersonId in ";
		String selectSql = "select FPersonId from " + noSyncPersontable;

		IRowSet rs = null;
		try {
			String logSql = "select fnumber,fname_l2 from t_bd_person where fid in ";
			// Number and name of each found person feed the log text, one line per person; ids
			// with no person row add nothing.
			rs = DbUtil.executeQuery(ctx, logSql + EasXtCommonUtils.toPreSta(personIds), personIds.toArray());
			StringBuilder detailLogMsg = new StringBuilder();
			switch(type) {
			case 0:
				detailLogMsg.append("同步工具(企微)-同步范围设置: ");
				break;
			case 1:
				detailLogMsg.append("同步工具(钉钉)-同步范围设置: ");
				break;
			case 2:
				detailLogMsg.append("同步工具(WeLink)-同步范围设置: ");
				break;
			}
			while(rs.next()){
				detailLogMsg.append("人员【");
				
				detailLogMsg.append(rs.getString("fnumber") + "  ");
				
				detailLogMsg.append(rs.getString("fname_l2"));
				detailLogMsg.append("】已被设置为'");
				detailLogMsg.append(noSync ? "不同步" : "同步");
				detailLogMsg.append("';\n");
			}
			
			String companyId = ContextUtil.getCurrentOrgUnit(ctx).getId().toString();
			IObjectPK beginLog = LogUtil.beginLog(ctx, "同步工具-同步设置范围",
					new BOSObjectType("F4AF4F04"), ctx.getCaller(), detailLogMsg.toString(),
					"XTSync_Operate", companyId);
			if(null != beginLog){
				String sql = "update T_LOG_App set FENTITYALIAS_L2 = '同步工具' where fid = '" + beginLog.toString() + "'"; 
				DbUtil.execute(ctx, sql);
			}
				
			// Syncing again simply deletes the given ids from the no-sync table.
			if (!noSync) { // 选择同步则删除；
				DbUtil.execute(ctx, deleteSql + EasXtCommonUtils.toPreSta(personIds),personIds.toArray());
			} else if (noSync) {
				// For no-sync, ids already in the table are removed from the set first. Example:
				// input [a, b, a] with b already stored leaves {a}, so one row for a is
				// batch-inserted.
				rs.close();
				rs=DbUtil.executeQuery(ctx, selectSql);
				while(rs.next()){
					String fpersonId=rs.getString("FPersonId");
					if(pSet.contains(fpersonId)){
						pSet.remove(fpersonId);
					}
				}
				
				List params=new ArrayList();
				Iterator it=pSet.iterator();
				while(it.hasNext()){
					// Each remaining id becomes its own one-element parameter array, giving one
					// batch row per id.
					params.add(new String[]{(String) it.next()});
				}
				
				if(params.size()>0){
					DbUtil.executeBatch(ctx, insertSql, params);
				}
			}
			
			// Reached only when every step succeeded; any exception returns false and the log
			// entry stays incomplete.
			LogUtil.afterLog(ctx, beginLog);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(rs!=null){
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 处理已删除人员信息
	 * @param syncCtx
	 * @param dataArray
	 * @throws com.dornemex.bos.BOSException
	 */
	public static void updatePersonRealDelete(SyncContext syncCtx,JSONArray dataArray) throws BOSException {
		// dataArray holds external ids; the mapping table name comes from the sync context.
		Context ctx = syncCtx.getCtx();
		String userMapTable = syncCtx.getMappingTableName();
		// 先将映射表中人员状态置为0
		StringBuilder updateSql = new StringBuilder();
		updateSql.append("update ");
		updateSql.append(userMapTable);
		// Step one clears the sync flag for every listed id whose flag is 1.
		updateSql.append(" set FISSynch = 0 where FISSynch = 1 and fxtid in (");
		updateSql.append(EasXtCommonUtils.getIncludeStr(dataArray
				.toArray(new String[dataArray.size()])));
		updateSql.append(")");
		DbUtil.execute(ctx, updateSql.toString());

		StringBuilder delSql = new StringBuilder();
		// 再将真删除数据中人员信息在映射表中删除
		delSql.append("DELETE FROM ");
		delSql.append(userMapTable);
		delSql.append(" p where p.fxtid in( ");
		delSql.append(EasXtCommonUtils.getIncludeStr(dataArray.toArray(new String[dataArray.size()])));
		// Step two deletes only the listed rows whose person appears in T_bd_persondelete; the
		// other listed rows remain with the flag cleared, so this delete must run after the
		// update.
		delSql.append(") and exists(SELECT 1 FROM T_bd_persondelete where fpersonid = p.fpersonid)");

		DbUtil.execute(ctx, delSql.toString());
	}
	/**
	 * 删除同步中间表信息
	 * @param ctx
	 * @param personIds
	 * @param type
	 * @return
	 */
	public static boolean deleteFromMiddle(Context ctx, List personIds,int type) {
		// Removes mapping rows for the given entries; a null or empty list returns true.
		if (personIds == null || personIds.size() < 1)
			return true;
		Set pSet = new HashSet<String>();
		Set uSet = new HashSet<String>();
		try {
			for (int i = personIds.size() - 1; i > -1; i--) {
				// Each element must be a JSON string; a non-string element fails the cast and
				// escapes the catch, and an element that parses to null aborts with false before
				// anything is deleted.
				com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSONObject.parseObject((String) personIds.get(i));
				if (o == null)
					return false;
				String userid = o.getString("userid");
				String personid = o.getString("personid");
				// userid is preferred; an entry with neither id is ignored.
				if (!StringUtils.isEmpty(userid)) {
					uSet.add(userid);
				} else if (!StringUtils.isEmpty(personid)) {
					pSet.add(personid);
				}
			}

			List<String> plist = new ArrayList<String>(pSet);
			List<String> ulist = new ArrayList<String>(uSet);
			// 分别按userid和personid删除映射表中的数据
			IBaseSyncHelper instance = BaseSyncHelperImpFactory.getInstance(ctx, type);
			String userMapTable = instance.getTableName("USER_MAPPING_TABLE");
			// Rows are deleted by user id first, then by person id, each with its own bound id
			// list.
			DbUtil.execute(ctx,"delete from " + userMapTable	+ " where fuserid in "+ EasXtCommonUtils.toPreSta(ulist),ulist.toArray());
			DbUtil.execute(ctx,"delete from " + userMapTable+ " where fpersonid in " + EasXtCommonUtils.toPreSta(plist),plist.toArray());

			return true;
		} catch (BOSException e) {
			e.printStackTrace();
			return false;
		}

	}
	/**
	 * 获取第三方待绑定人员
	 * @param ctx
	 * @param condition
	 * @param type
	 * @return
	 */
	public static String getXtPerson4Bind(Context ctx, String condition,int type) {
		// Returns one page of external users from the target's user sync table as PageResult JSON,
		// or null when a field fails the StringUtil.sql_inj check or a query fails.
		IBaseSyncHelper instance =  BaseSyncHelperImpFactory.getInstance(ctx, type);
		String userSyncTable = instance.getTableName("USER_SYNC_TABLE");
		StringBuilder sb = new StringBuilder("select xt.fuserid,xt.fpersonname,xt.fcell,xt.femail,xt.forglongname,xt.fposition,xt.fgender,xt.fstatus from ");
		sb.append(userSyncTable).append(" xt ");
		com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSONObject.parseObject(condition);
		String filter = o.getString("filter");
		String fcell = o.getString("fcell");
		String femail = o.getString("femail");
		String fpersonname = o.getString("fpersonname");
		// getIntValue yields 0 for a missing page or rowCount.
		int page = o.getIntValue("page");
		int rowCount = o.getIntValue("rowCount");
		//防止sql注入的校验
		if(StringUtil.sql_inj(filter)){
			return null;
		}
		if(StringUtil.sql_inj(fcell)){
			return null;
		}
		if(StringUtil.sql_inj(femail)){
			return null;
		}
		if(StringUtil.sql_inj(fpersonname)){
			return null;
		}
		List<Object> sqlParams = new ArrayList<Object>();
		//按手机号或邮箱及姓名匹配
		if (!StringUtils.isEmpty(fcell)) {
			sb.append(" where ((fcell = ? or fpersonname = ?)");
			sqlParams.add(fcell);
			sqlParams.add(String.valueOf(fpersonname));
		}
		if (!StringUtils.isEmpty(femail)) {
			if(sb.indexOf(" where ")>-1){
				sb.append(" or (femail = ? or fpersonname = ?)");
			}else{
				sb.append(" where ((femail = ? or fpersonname = ?)");
			}
			sqlParams.add(femail);
			sqlParams.add(String.valueOf(fpersonname));
			
		}
		if(sb.indexOf(" where ")>-1){
			sb.append(")");
		}
		if (!StringUtils.isEmpty(filter)) {
			if(!sb.toString().contains(" where ")){
				sb.append(" where ");
			}else{
				sb.append(" or ");
			}
			// The filter block needs six parameters, one exact user id then five LIKE patterns,
			// added in the same order as the placeholders.
			sb.append(" (xt.fuserid = ?")
			.append(" or xt.fpersonname like ?")
			.append(" or xt.forglongname like ?")
			.append(" or xt.fposition like ?")
			.append(" or xt.fcell like ?")
			.append(" or xt.femail like ?");
			String likeFilter = "%" + filter + "%";
			sqlParams.add(filter);
			for (int i = 0; i < 5; i++) {
				sqlParams.add(likeFilter);
			}
			
			// Gender and status words add literal comparisons with no placeholder, so the
			// parameter list is unchanged; these words match the labels produced for fstatus
			// below.
			if("男".equals(filter)){
				sb.append(" or xt.fgender = '").append(1).append("'");
			}else if("女".equals(filter)){
				sb.append(" or xt.fgender = '").append(2).append("'");
			}
			
			if("注销".equals(filter)){
				sb.append(" or xt.fstatus = '").append(2).append("'");
			}else if("正常".equals(filter)){
				sb.append(" or xt.fstatus = '").append(1).append("'");
			}else if("禁用".equals(filter)){
				sb.append(" or xt.fstatus = '").append(0).append("'");
			}
			
			sb.append(")");
		}

		IRowSet rs = null;
		List list = new ArrayList();
		Map map = new HashMap();
		int total = 0;
		int index = 1;
		try {
			// The count wraps the same SQL in a subquery and uses the same parameters, so total
			// matches the rows paged below.
			rs = DbUtil.executeQuery(ctx, "select count(0) from ("+sb.toString()+") countt", sqlParams.toArray());
			if (rs.next()) {
				total = rs.getInt(1);
			}
			// With a filter, a page past the end goes back to 1: total 5, page 3 and rowCount 10
			// give 5 < 20, so page 1. Without a filter the page is kept and may come back empty.
			if(!StringUtils.isEmpty(filter)&&total<(page-1)*rowCount){
				page = 1;
			}
			rs.close();
			rs = DbUtil.executeQuery(ctx,sb.append(" order by xt.forglongname asc ").toString(),sqlParams.toArray());
			// Paging is done in Java: page 2 with rowCount 10 skips 10 rows and takes the next 10,
			// numbered 1 to 10 in findex. A rowCount of 0 yields no rows, and page 0 skips
			// nothing.
			int start = (page - 1) * rowCount;
			int pos = 0;
			
			while (rs.next()) {
				if (pos++ < start) {
					continue;
				}
				if (index > rowCount) {
					break;
				}
				map = new HashMap();
				map.put("fid", rs.getString("fuserid"));
				map.put("fpersonname", rs.getString("fpersonname"));
				map.put("fcell", rs.getString("fcell"));
				map.put("femail", rs.getString("femail"));
				map.put("forglongname", rs.getString("forglongname"));
				map.put("fposition", rs.getString("fposition"));
				map.put("fgender", rs.getString("fgender"));
				// Status "1" shows as normal, "2" as cancelled, and any other value, null
				// included, as disabled.
				map.put("fstatus", "1".equals(rs.getString("fstatus"))?"正常":("2".equals(rs.getString("fstatus"))?"注销":"禁用"));
				map.put("findex", index);
				index++;
				list.add(map);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(rs!=null){
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		PageResult pageResult = new PageResult(page, rowCount, total, list);
		return JSONObject.fromObject(pageResult).toString();
	}
	/**
	 * 手动绑定第三方id
	 * @param ctx
	 * @param openId
	 * @param userId
	 * @param personId
	 * @param type
	 * @return
	 */
	public static boolean handBindXtId(Context ctx, String openId,String userId, String personId,int type) {
		// Sets fxtid to openId on mapping rows matched by userId, personId or both; with neither
		// id it returns false.
		if (StringUtils.isEmpty(userId) && StringUtils.isEmpty(personId))
			return false;

		IBaseSyncHelper instance =  BaseSyncHelperImpFactory.getInstance(ctx, type);
		String userMapTable = instance.getTableName("USER_MAPPING_TABLE");
		StringBuilder sqlBuilder = new StringBuilder("update ");
		sqlBuilder.append(userMapTable).append(" set fxtid = ? where ");
		
		// count starts at 1 for openId and grows by one for each id present, sizing the parameter
		// array.
		int count = 1;
		if(!StringUtils.isEmpty(userId)){
			count++;
			sqlBuilder.append(" fuserid = ? ");
		}
		if(!StringUtils.isEmpty(personId)){
			count++;
			if(sqlBuilder.toString().contains(" fuserid ")){
				sqlBuilder.append(" and fpersonid = ? ");
			}else{
				sqlBuilder.append(" fpersonid = ? ");
			}
		}
		
		Object[] params = new Object[count]; 
		
		params[0] = openId;
		String sql = sqlBuilder.toString();
		//依次对参数进行赋值
		if(sql.contains("fuserid")){
			params[1] = userId;
			if(count==3){
				params[2] = personId;
			}
		}else{
			params[1] = personId;
		}
		
		try {
			DbUtil.execute(ctx, sql,params);
		} catch (BOSException e) {
			// On failure the statement and all three values are logged before returning false.
			logger.error("绑定失败，bind sql ====="+sql+" openId="+openId+" userId="+userId+" personId="+personId);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
