/*
 * Synchronizes people between local person tables and a remote user directory reached over HTTP,
 * as a subclass of SyncPersonBaseService that handles some item types itself and passes the rest
 * to the superclass. Outbound, rows from configured SQL queries are mapped through parallel
 * JSON-key and column-name arrays into JSON payloads and posted one person at a time; after a
 * create, the reply code decides how the local person is bound to the remote user id. Inbound,
 * getAllPerson downloads the full remote user list, clears the local sync table, bulk-inserts
 * every user, and can rebuild the department-leader table. Endpoint URLs come from getSyncURL, and
 * most SQL text is looked up by key in WXSyncConfigUtil.
 */
package com.dornemex.eas.base.xtsync.trdsync.wxsync.imp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.xtsync.trdsync.SyncItemType;
import com.dornemex.eas.base.xtsync.trdsync.basesync.SyncContext;
import com.dornemex.eas.base.xtsync.trdsync.basesync.imp.SyncPersonBaseService;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncBaseUtil;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncCommunitcateUtil;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncLogUtils;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.EasWXSyncFacadeFactory;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.IEasWXSyncFacade;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.util.WXSyncConfigUtil;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.util.WXSyncHelper;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.util.WXSyncURLUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.util.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Uses the ctx and syncCtx fields of SyncPersonBaseService; the constructor only hands syncCtx to
 * the superclass.
 */
public class WXSyncPersonService extends SyncPersonBaseService {
    private static Logger logger = Logger.getLogger(WXSyncPersonService.class);
	
    public WXSyncPersonService(SyncContext syncCtx) {
        super(syncCtx);
    }
 
	/**
	 * Runs the selectOrgChanged query and turns each row into one JSON payload: key i of
	 * getSyncJsonKey is filled from column i of getSyncJsonValue, and the log columns are read in
	 * the same pass, so payload n and log row n describe the same person. Example: a row with
	 * department column 12 and a t_wx_part forgids of "[34,56]" sends department [12,34,56].
	 */
	protected String syncUpdatePersonOrg(String itemType) throws BOSException {
		String sql = getUpdatePersonOrg(itemType);
		IRowSet rowSet=DbUtil.executeQuery(ctx,sql);
		String[] syncJsonKey = getSyncJsonKey(itemType);
		String[] syncJsonValue = getSyncJsonValue(itemType);
		String[] syncLogColName = getSyncLogColName(itemType);
		String[] syncLogColValue = getSyncLogColValue(itemType);

		JSONArray dataArray=new JSONArray();
		Map logMap= new HashMap();
		logMap.put("logColName", syncLogColName);
		List logArrays=new ArrayList();
		String result=null;
		try {
			List logValue=null;
			while(rowSet.next()){
				JSONObject dataJSON=new JSONObject();		
				for(int i=0;i<syncJsonKey.length;i++){
					String keyData=syncJsonKey[i];
					// The department value is an array. The row's own department comes first, and
					// any extra ids stored as a JSON integer array for the row's fxtid are
					// appended after it.
					if ("department".equalsIgnoreCase(keyData)) {
						Integer mainDepart = rowSet.getInt(syncJsonValue[i]);
						List<Integer> orgids = new ArrayList<>();
						orgids.add(mainDepart);
						// The query takes at most one row, so at most one stored id list is
						// appended.
						String partSql = "SELECT top 1 forgids FROM t_wx_part where fuserid = ?";
						IRowSet partRowSet = DbUtil.executeQuery(ctx, partSql, new String[]{rowSet.getString("fxtid")});
						while(partRowSet.next()) {
							orgids.addAll(JSONArray.parseArray(partRowSet.getString("forgids"),Integer.class));
						}
						dataJSON.put(keyData, orgids.toArray());
					} else if ("main_department".equalsIgnoreCase(keyData)) {
						dataJSON.put(keyData, rowSet.getInt(syncJsonValue[i]));
					} else {
						Object value = rowSet.getObject(syncJsonValue[i]);
						// Null columns are sent as an empty string rather than omitted.
						dataJSON.put(keyData, value == null ? "" : value.toString());
					}
				}
				logValue = new ArrayList();
				for(int i=0;i<syncLogColName.length;i++){
					Object value = rowSet.getObject(syncLogColValue[i]);
					logValue.add(value == null ? "" : value.toString());
				}
				logArrays.add(logValue);
				dataArray.add(dataJSON);
			}
			// Stored only after the loop, so logColValue holds one entry per payload in dataArray,
			// in the same order.
			logMap.put("logColValue", logArrays);
			result=syncPerson(syncCtx,dataArray,itemType,logMap);	
		} catch (Exception e) {
			e.printStackTrace();
            // A BOSException is rethrown unchanged; any other failure is wrapped, so callers see
            // only BOSException.
            if (e instanceof BOSException) {
                throw (BOSException) e;
            }
            throw new BOSException(e);
		} finally {
			// Runs on success and on failure. A close error is only printed, so it does not
			// replace the result or the exception already thrown.
			if (rowSet != null) {
				try {
					rowSet.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	protected void getAllPerson() throws BOSException {
		JSONArray array = new JSONArray();
		try {
			// The list URL asks for department 1 with fetch_child set.
			String url = getSyncURL(SyncItemType.GetAllPerson.getName());
			JSONObject response = SyncCommunitcateUtil.getSyncResponse(url);
			// Any errcode other than "0" counts as failure.
			if(!"0".equals(response.getString("errcode"))) {
				//如果同步应用信息错误，考虑使用自建应用的信息
				if(syncCtx.getType() == 0 && "48009".equals(response.getString("errcode"))) {
					url = getSyncURL(SyncItemType.GetAllPerson.getName(), "selfBuildtoken", "selfBuildSecret");
					response = SyncCommunitcateUtil.getSyncResponse(url);
					if(!"0".equals(response.getString("errcode"))) {
						throw new BOSException(response.getString("errmsg"));
					}
				} else {
					throw new BOSException(response.getString("errmsg"));
				}
			}
			array = response.getJSONArray("userlist");
			if (array != null) {
				logger.error("*******获取云之家数据集合大小： "+array.size());
			}
		} catch(Exception e) {
			e.printStackTrace();
            throw new BOSException(e.getMessage());
		}
		// 清空人员表数据
		clearXtPersonDatas();
		if(array != null && array.size() > 0) {
			// 批量插入微信人员表
			insertIntoSyncPersonTable(array);
			//处理微信部门负责人表
			insertIntoSyncDeptLeaderTable(array);
		}
	}

	/**
	 * Rebuilds T_WX_ORGLEADER only when the config value UpdateDepartmentPerson is "1". The table
	 * is truncated, then one row is written for each department in which a user is flagged as
	 * leader. department and is_leader_in_dept are read as parallel arrays. Example: departments
	 * [2,5] with flags [0,1] gives one row (userid, "5").
	 */
	private void insertIntoSyncDeptLeaderTable(JSONArray totalArray) throws BOSException {
		Map wxSyncConfig = new WXSyncHelper(ctx).getConfig(ctx);
		if ("1".equals(wxSyncConfig.get("UpdateDepartmentPerson").toString())) {
			//清空部门负责人表
			String clearSql = "truncate table T_WX_ORGLEADER";
			DbUtil.execute(ctx, clearSql);
			// 批量插入部门负责人表
			String insertSql = "INSERT INTO T_WX_ORGLEADER (FID,FUserId,FOrgIds) VALUES (?,?,?)";
			logger.error(insertSql);
			List<Object[]> params = new ArrayList<Object[]>();
			List<String> param = null;
			String userid;
			for (int i = 0; i < totalArray.size(); i++) {
				JSONObject json = totalArray.getJSONObject(i);
				userid = json.getString("userid");
				JSONArray departments = json.getJSONArray("department");//所在部门
				JSONArray isLeaderInDept = json.getJSONArray("is_leader_in_dept");//对应部门Leader
				for (int j = 0; j < departments.size(); j++) {
					if ("1".equals(isLeaderInDept.get(j).toString())) {
						String depart = departments.get(j).toString();
						param = new ArrayList<String>();
						param.add(BOSUuid.create("F4AF4F04").toString());
						param.add(userid);
						param.add(depart);
						params.add(param.toArray());
						// Flushes each full batch of 1000 rows and empties the list, so memory
						// stays bounded for large user lists.
						if (params.size() % 1000 == 0) {
							DbUtil.executeBatch(ctx, insertSql, params);
							params.clear();
						}
					}
				}
			}
			logger.error("---------全部插入微信部门负责人表----------");
			// Writes the remaining rows of the last partial batch, if any.
			if(params.size() != 0) {
				DbUtil.executeBatch(ctx, insertSql, params);
			}
			logger.error("---------全部插入微信部门负责人表成功----------");
		}
	 }
	 
	/**
	 * For an item type that SyncBaseUtil cannot map to an enum, this returns null instead of the
	 * superclass's columns.
	 */
	protected String[] getSyncLogColName(String itemType) {
		SyncItemType baseEnum = SyncBaseUtil.getBaseEnum(itemType);
		if (baseEnum != null) {
			return super.getSyncLogColName(itemType);
		}
		return null;
	}

	protected String[] getSyncLogColValue(String itemType) {
		SyncItemType baseEnum = SyncBaseUtil.getBaseEnum(itemType);
		if (baseEnum != null) {
			return super.getSyncLogColValue(itemType);
		}
		return null;
	}
	
	/**
	 * The returned keys are index-aligned with getSyncJsonValue. For AddNewPerson, both department
	 * and main_department read the FDepartment column. For UpdatePersonWeights, department must
	 * come before order, because syncUpdatePerson sizes the order array from the department list.
	 */
	protected String[] getSyncJsonKey(String itemType) {
		String[] head = null;
		SyncItemType baseType = SyncBaseUtil.getBaseEnum(itemType);
		if (baseType != null) {
			if(SyncItemType.AddNewPerson.equals(baseType)) {
				head = new String[] { "userid", "name", "mobile", "department",
						"order", "position", "gender", "email", "telephone", "address","main_department"};
				return head;
			} else if(SyncItemType.UpdatePersonWeights.equals(baseType)) {
				head = new String[] { "userid", "department", "order" };
				return head;
			} else {
				return super.getSyncJsonKey(itemType);
			}
		} else {
			return null;
		}
	}
		
	protected String[] getSyncJsonValue(String itemType) {
		String[] head = null;
		SyncItemType baseType = SyncBaseUtil.getBaseEnum(itemType);
		// No null check is needed here: for an unknown type both equals tests are false and the
		// superclass decides.
		if(SyncItemType.AddNewPerson.equals(baseType)) {
			head = new String[] { "FPersonNumber", "FPersonName", "FCell", "FDepartment", "FWeight",
					"FPosition", "FGender", "FEmail", "FTelephone", "FAddress","FDepartment"};
		    return head;
		} else if(SyncItemType.UpdatePersonWeights.equals(baseType)) {
			head = new String[] { "fxtid", "FDepartment", "FWeight"};
		    return head;
		} else {
			return super.getSyncJsonValue(itemType);
		}
	}
	
	/**
	 * Maps an item type to an endpoint URL built with the default credentials. Create and list
	 * return at once. Delete sets the URL and falls through to the final return. The plain names
	 * getIDByMobile and getIDByEmail, used by bindPersonAfterSyncPerson, are matched after the
	 * enum checks. Any other type yields null.
	 */
	protected String getSyncURL(String itemType) throws BOSException {
		SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
		String url = null;
		if (type != null) {
			if (SyncItemType.AddNewPerson.equals(type)) {
				url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/create");
				return url;
			} else if (SyncItemType.GetAllPerson.equals(type)) {
				url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/list");
				url += "&department_id=1&fetch_child=1";
				return url;
			}else {
				if (SyncItemType.DeletePerson.equals(type)) {
					url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/delete");
				}
				if (SyncItemType.UpdatePersonCell.equals(type) || SyncItemType.UpdatePersonEmail.equals(type)
						|| SyncItemType.UpdatePersonOrg.equals(type) || SyncItemType.UpdatePersonName.equals(type)
						|| SyncItemType.UpdatePersonGender.equals(type) || SyncItemType.UpdatePersonPosition.equals(type)
						|| SyncItemType.UpdatePersonTelephone.equals(type) || SyncItemType.UpdatePersonAddress.equals(type)
						|| SyncItemType.UpdatePersonWeights.equals(type)) {
					url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/update");
					return url;
				}
			}
		}
		
		if("getIDByMobile".equals(itemType)){
			url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/getuserid");
		}
		
		if("getIDByEmail".equals(itemType)){
			url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/get_userid_by_email");
		}
		return url;
	}
	
	/**
	 * Same mapping as the one-argument getSyncURL without the two plain lookup names. Only the
	 * list endpoint uses the given token and secret names; create, delete and update still use the
	 * default credentials.
	 */
	protected String getSyncURL(String itemType, String tokenType, String secretName) throws BOSException {
		SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
		String url = null;
		if (type != null) {
			if (SyncItemType.AddNewPerson.equals(type)) {
				url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/create");
				return url;
			} else if (SyncItemType.GetAllPerson.equals(type)) {
				url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/list", tokenType, secretName);
				url += "&department_id=1&fetch_child=1";
				return url;
			}else {
				if (SyncItemType.DeletePerson.equals(type)) {
					url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/delete");
				}
				if (SyncItemType.UpdatePersonCell.equals(type) || SyncItemType.UpdatePersonEmail.equals(type)
						|| SyncItemType.UpdatePersonOrg.equals(type) || SyncItemType.UpdatePersonName.equals(type)
						|| SyncItemType.UpdatePersonGender.equals(type) || SyncItemType.UpdatePersonPosition.equals(type)
						|| SyncItemType.UpdatePersonTelephone.equals(type) || SyncItemType.UpdatePersonAddress.equals(type)
						|| SyncItemType.UpdatePersonWeights.equals(type)) {
					url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/user/update");
					return url;
				}
			}
		}
		return url;
	}
	
	/**
	 * Returns the long name from the last matching T_WX_ORG row. It returns null when nothing
	 * matches or when reading fails, because SQL errors are only printed.
	 */
	protected String getOrgLongNameById(String mainDept) throws BOSException {
		String longName = null;
		String sql = "SELECT FORGLONGNAME FROM T_WX_ORG WHERE FWXORGID = ?";
		IRowSet rs = DbUtil.executeQuery(ctx, sql, new String[]{mainDept});
		try {
			while(rs.next()) {
				longName = rs.getString(1);
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return longName;
	}
	
	/**
	 * Picks the create-person query from the facade config value sycnAccording: "1" selects the
	 * name-based query. If the config cannot be read, the value stays "0" and the default query is
	 * used.
	 */
	protected String getAddNewPersonSql() throws BOSException {
		String syncAccording = "0";
		try {
			IEasWXSyncFacade easWXSync = EasWXSyncFacadeFactory.getLocalInstance(ctx);
			syncAccording = easWXSync.getConfig().get("sycnAccording").toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if("1".equals(syncAccording)) {
			return WXSyncConfigUtil.getInstance().getValue("selectAddNewPersonInfoByPersonName");
		} else {
			return WXSyncConfigUtil.getInstance().getValue("selectAddNewPersonInfo");
		}
	}
	
	/**
	 * Appends to the configured change query one filter per update type. The filter keeps rows
	 * where the trimmed local value differs from the sync table, or where the sync table value is
	 * null or empty. For any known type, persons listed in T_WX_NoSyncPerson are then excluded. An
	 * unknown type returns the base query with no filter. The aliases p, xt and umap must exist in
	 * the configured base query.
	 */
	protected String getUpdatePersonSql(String itemType) throws BOSException {
		StringBuilder sql = new StringBuilder(WXSyncConfigUtil.getInstance().getValue("selectPersonChangeInfo"));
		SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
		if (type != null) {
			if (SyncItemType.UpdatePersonGender.equals(type)) {
				sql.append(" and (p.FGender != xt.FGender or xt.FGender is null or xt.FGender = '')");
			} else if (SyncItemType.UpdatePersonName.equals(type)) {
				sql.append(" and (ltrim(rtrim(case when(umap.FUserId is null) then umap.FPersonName else umap.FUserName end)) != ltrim(rtrim(xt.FPersonName)) or xt.FPersonName is null or xt.FPersonName = '')");
			} else if (SyncItemType.UpdatePersonCell.equals(type)) {
				sql.append(" and (ltrim(rtrim(umap.FCell)) != ltrim(rtrim(xt.FCell)) or (umap.fcell is not null and (xt.FCell is null or xt.FCell = '')))");
			} else if (SyncItemType.UpdatePersonEmail.equals(type)) {
				sql.append(" and (ltrim(rtrim(umap.FEmail)) != ltrim(rtrim(xt.FEmail)) or (umap.femail is not null and (xt.FEmail is null or xt.FEmail = '')))");
			} else if (SyncItemType.UpdatePersonPosition.equals(type)) {
				sql.append(" and (ltrim(rtrim(umap.FPosition)) != ltrim(rtrim(xt.FPosition)) or xt.FPosition is null or xt.FPosition = '')");
			} else if (SyncItemType.UpdatePersonWeights.equals(type)) {
				sql.append(" and (umap.fweight != xt.fweight or xt.fweight is null or xt.fweight = '')");
			} else if (SyncItemType.UpdatePersonAddress.equals(type)) {
				sql.append(" and (ltrim(rtrim(p.FAddress_l2)) != ltrim(rtrim(xt.FAddress))  or (p.FADDRESS_L2 is not null and (xt.faddress is null or xt.faddress = '')))");
			} else if (SyncItemType.UpdatePersonTelephone.equals(type)) {
				sql.append(" and (ltrim(rtrim(p.FOFFICEPHONE)) != ltrim(rtrim(xt.FTelephone)) or (p.FOFFICEPHONE is not null and (xt.FTelephone is null or xt.FTelephone = '')))");
			}
			String noSyncSql = " and not exists(select nsp.fpersonid from T_WX_NoSyncPerson nsp where nsp.fpersonid = umap.fpersonid)";
			sql.append(noSyncSql);
		}
		return sql.toString();
	}
	
	/**
	 * Fills placeholder 1 of the insert template with the sync table name, then binds 14 values
	 * per user in this fixed order: new id, userid, name, mobile, email, org long name, position,
	 * telephone, gender, address, first order value, status, open_userid and main_department. The
	 * template's placeholders must follow this order.
	 */
	protected void insertIntoSyncPersonTable(JSONArray totalArray) throws BOSException {
		String sql = getInsertPersonSql();
		sql = SyncBaseUtil.fillTemplateSql(sql, 1, syncCtx.getSyncTableName());
		List<Object[]> params = new ArrayList<Object[]>();
		List<String> param = null;
		for(int i=0; i<totalArray.size(); i++) {
			JSONObject json = totalArray.getJSONObject(i);
			param = new ArrayList<String>();
			param.add(BOSUuid.create("F4AF4F04").toString());
			String userid = json.getString("userid");//用户id
			param.add(userid);
			String name = json.getString("name");//用户名字
			param.add(name);
			String cell = json.getString("mobile");//手机号
			String email = json.getString("email");
			String gender = json.getString("gender");
			String address = json.getString("address");
			// Only when mobile, email, gender and address are all absent are the fixed literal
			// values below stored in their place.
			if(cell == null && email == null && gender == null && address == null){
				cell = "20220620";
				email = "20220620";
				gender = "8";
				address = "20220620";
			}
			param.add(cell);
			param.add(email);
			//主部门
			String mainDept = json.getString("main_department");
			String orgLongName = "\\";
			// Main department "1" gets the literal backslash as its long name without a lookup;
			// any other id is looked up in T_WX_ORG and may come back null.
			if(!"1".equals(mainDept)) {
				//由主部门获取长名称
				orgLongName = getOrgLongNameById(mainDept);
			}
			param.add(orgLongName);
			String position = json.getString("position");//职位
			param.add(position);
			String telephone = json.getString("telephone");//座机
			param.add(telephone);
			param.add(gender);//性别
			param.add(address);//地址
			String[] weights = json.getObject("order", String[].class);//排序
			// Only the first order entry is stored. A null, blank or "null" value becomes "0"; for
			// example ["", 3] stores "0".
			if(weights[0] == null || "".equals(weights[0].trim()) || "null".equalsIgnoreCase(weights[0])) {
				param.add("0");
			} else {
				param.add(weights[0]); 
			}
			String status = json.getString("status");//用户的激活状态
			param.add(status);
			String openId = json.getString("open_userid");
			param.add(openId);
			param.add(mainDept);
			params.add(param.toArray());
		}
		logger.error("---------全部插入讯通组织表----------");
		// Every user goes in a single batch, unlike the 1000-row batches of the leader table.
		DbUtil.executeBatch(ctx, sql, params);
		logger.error(sql);
		logger.error("---------全部插入讯通组织表成功----------");
	}
	
	/**
	 * Used by syncUpdatePersonOrg; the item type is ignored and the selectOrgChanged query is
	 * always returned.
	 */
	protected String getUpdatePersonOrg(String itemType) throws BOSException {
		return getSqlByName("selectOrgChanged");
	}
	
	protected String getInsertPersonSql() throws BOSException {
		return getSqlByName("insertIntoSyncPersonTable");
	}
	
	/**
	 * Single lookup point for configured SQL, so every query text in this class is resolved
	 * through WXSyncConfigUtil by key.
	 */
	protected String getSqlByName(String sqlKey) throws BOSException {
		return WXSyncConfigUtil.getInstance().getValue(sqlKey);
	}

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected void updateMapPersonWeights(Context ctx)throws BOSException {
        String dbType = (String) ctx.get("dbType");
        String valueKey = "";
        if("Oracle".equals(dbType))
            valueKey = "updatePersonWeights_Oracle";
        else if("MS SQL Server".equals(dbType))
            valueKey = "updatePersonWeights_sqlServer";
        else if("DB2 UDB".equals(dbType))
            valueKey = "updatePersonWeights_DB2";
        else if("PostgresSQL".equals(dbType))
            valueKey = "updatePersonWeights_PG";
        if(!StringUtils.isEmpty(valueKey))
        {
            String sql = getSqlByName(valueKey);
            sql = "/*dialect*/" + sql;
            DbUtil.execute(ctx, sql);
        }
    }
    /**
     * Handles only UpdatePersonWeights and passes every other type to the superclass. Each row
     * sends a department array and an order array of equal length. Example: department "7" with
     * stored extra ids ["9","11"] and weight w sends department [7,9,11] and order [w,0,0].
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    protected String syncUpdatePerson(String itemType) throws BOSException {    	
    	SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
    	if (!SyncItemType.UpdatePersonWeights.equals(type)) {
    		return super.syncUpdatePerson(itemType);
    	}
    	
    	String sql = getUpdatePersonSql(itemType);//获取待同步组织人员Sql
        String [] syncJsonKey=getSyncJsonKey(itemType);//需要对应的json格式key
        String [] syncJsonValue=getSyncJsonValue(itemType);
        String [] syncLogColName=getSyncLogColName(itemType);
        String [] syncLogColValue=getSyncLogColValue(itemType);
        
        JSONArray dataArray=new JSONArray();     
        Map logMap= new HashMap();
        logMap.put("logColName", syncLogColName);

        List logArrays=new ArrayList();
        JSONObject dataJSON = null;
        List logValue = null;
        List<String> orgids = null;
        List<String> orders = null;
        String partSql = null;
        String result=null;
        try {
	        IRowSet rowSet=DbUtil.executeQuery(ctx,sql);
	        IRowSet partRowSet = null;
	        while(rowSet.next()){
	        	dataJSON=new JSONObject();	
	        	orgids = new ArrayList<>();
	        	orders = new ArrayList<>();
	        	for(int i=0;i<syncJsonKey.length;i++){
	        		if("department".equalsIgnoreCase(syncJsonKey[i])){
	        			// Ids are kept as strings here, while syncUpdatePersonOrg parses them as
	        			// integers.
	        			orgids.add(rowSet.getString(syncJsonValue[i]));
	        			//处理多部门
	        			partSql = "SELECT top 1 forgids FROM t_wx_part where fuserid = ?";
	        			partRowSet = DbUtil.executeQuery(ctx, partSql, new String[]{rowSet.getString("fxtid")});
	        			while(partRowSet.next()) {
	        				orgids.addAll(JSONArray.parseArray(partRowSet.getString("forgids"),String.class));
	        			}
	        			dataJSON.put(syncJsonKey[i],orgids.toArray());
	        		} else if("order".equalsIgnoreCase(syncJsonKey[i])) {
	        			orders.add(rowSet.getString(syncJsonValue[i]));
	        			// Pads order with "0" for each extra department, so only the main
	        			// department keeps the real weight. This relies on department having been
	        			// handled earlier in the key array.
	        			for(int j=1; j<orgids.size(); j++) {
	        				orders.add("0");
	        			}
	        			dataJSON.put(syncJsonKey[i],orders.toArray());
	        		} else {
	        			dataJSON.put(syncJsonKey[i],rowSet.getString(syncJsonValue[i])==null?"":rowSet.getString(syncJsonValue[i]));
	                }
	        	}
	        	logValue = new ArrayList();
	        	for(int i=0;i<syncLogColName.length;i++){
	                logValue.add(rowSet.getString(syncLogColValue[i])==null?"":rowSet.getString(syncLogColValue[i]));	  
	        	}	        	
	        	logArrays.add(logValue);	
	        	dataArray.add(dataJSON);            
	        }
	        // The log rows line up one-to-one with the payloads built above.
	        logMap.put("logColValue", logArrays);
            result=syncPerson(syncCtx,dataArray,itemType,logMap);
        } catch (Exception e) {
			e.printStackTrace();
            if (e instanceof BOSException) {
                throw (BOSException) e;
            }
            throw new BOSException(e);
        }
        return result;
    }
    
    /**
     * Binds a local person to a remote user after a create call, based on the reply code. On "0",
     * it needs both userid and name, and binds by mobile if present, otherwise by email. On
     * "60104" with a mobile, or "60106" with an email, it looks up the existing remote id and
     * binds with the matching fail-case SQL. Other codes do nothing.
     */
    protected void bindPersonAfterSyncPerson(JSONObject requestData,JSONObject responseData) throws BOSException { 
    	String errorCode = responseData.getString("errcode");
    	String mobile = requestData.getString("mobile");
    	String email = requestData.getString("email");
    	String name = requestData.getString("name");
    	String userid = "";
    	String sqlByCell = "";
    	String sqlByEmail = "";
    	try {
    		if("0".equals(errorCode)) {
    			userid = requestData.getString("userid");
    			// If either userid or name is empty, no binding is attempted even though the
    			// create succeeded.
    			if(!StringUtils.isEmpty(userid) && !StringUtils.isEmpty(name)) {
	    			if(!StringUtils.isEmpty(mobile)) {
	    				sqlByCell = getSqlByName("bindPersonAfterSuccessByCell");
	    				logger.error("sqlByCell:"+sqlByCell+";"+userid+","+mobile+","+name);
	    				DbUtil.execute(ctx, sqlByCell, new String[] {userid,mobile,name});
	    			} else if(!StringUtils.isEmpty(email)) {
	    				sqlByEmail = getSqlByName("bindPersonAfterSuccessByEmail");
	    				logger.error("sqlByEmail:"+sqlByEmail+";"+userid+","+email+","+name);
	    				DbUtil.execute(ctx, sqlByEmail, new String[] {userid,email,name});
	    			}
    			}
    		} else if("60104".equals(errorCode)) {
    			if(!StringUtils.isEmpty(mobile)) {
    				// getIDByMobile resolves through the string check at the end of getSyncURL.
    				String syncURL = getSyncURL("getIDByMobile");
    				JSONObject dataJSON = new JSONObject();
    				dataJSON.put("mobile", mobile);
	    			JSONObject syncResponse = SyncCommunitcateUtil.getSyncResponse(dataJSON, syncURL);
	    			logger.error("WX_DUPLICATE_CELL:"+syncResponse.toString());
	    			// The lookup's userid is used only when the lookup itself returns errcode "0".
	    			if("0".equals(syncResponse.getString("errcode"))) {
	    				userid = syncResponse.getString("userid");
	    				sqlByCell = getSqlByName("bindPersonAfterFailByCell");
	    				logger.error("sqlByCell 60104:"+sqlByCell+";"+userid+","+mobile);
	    				DbUtil.execute(ctx, sqlByCell, new String[] {userid,mobile});
	    			}
    			}
    		} else if("60106".equals(errorCode)) {
    			if(!StringUtils.isEmpty(email)) {
    				String syncURL = getSyncURL("getIDByEmail");
    				JSONObject dataJSON = new JSONObject();
    				dataJSON.put("email", email);
    				// The lookup request is sent with email_type "2" together with the email.
    				dataJSON.put("email_type", "2");
	    			JSONObject syncResponse = SyncCommunitcateUtil.getSyncResponse(dataJSON, syncURL);
	    			logger.error("WX_DUPLICATE_EMAIL:"+syncResponse.toString());
	    			if("0".equals(syncResponse.getString("errcode"))) {
	    				userid = syncResponse.getString("userid");
	    				sqlByEmail = getSqlByName("bindPersonAfterFailByEmail");
	    				logger.error("sqlByEmail 60106:"+sqlByEmail+";"+userid+","+email);
	    				DbUtil.execute(ctx, sqlByEmail, new String[] {userid,email});
	    			}
    			}
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Creates persons one request at a time; any type other than AddNewPerson is handed to the
     * superclass, and an unknown type is rejected. With an empty array, no request is sent and
     * only the current result counts are returned.
     */
    protected String syncPerson(SyncContext syncCtx,JSONArray dataArray,String itemType,Map logList) throws BOSException, IOException {
    	SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
    	if (type == null) {
            throw new BOSException("未知类型异常，Type is ："+type);
    	}
    	
    	if(!SyncItemType.AddNewPerson.equals(type)) {
    		return super.syncPerson(syncCtx, dataArray, itemType, logList);
    	}
    	
		if(dataArray.size()<1){
			return JSONObject.toJSONString(getSyncResultCount(syncCtx,type.getValue()));
		}
    	
		JSONArray logArray=new JSONArray();
		JSONObject result = null;
		// Invitations are on by default and are turned off only when the isAutoInvite config value
		// is present and is not "1".
		Boolean isAutoInvite = Boolean.TRUE;
		try {
			IEasWXSyncFacade easWXSync = EasWXSyncFacadeFactory.getLocalInstance(ctx);
			Map wxSyncConfig = easWXSync.getConfig();
			//邀请开关,默认开
			if(null != wxSyncConfig.get("isAutoInvite")) {
				isAutoInvite = "1".equals(wxSyncConfig.get("isAutoInvite").toString());
			}
			String url = getSyncURL(itemType);
			for (int i = 0; i < dataArray.size(); i++) {
				JSONObject dataJSON = dataArray.getJSONObject(i);
				// Writes to_invite into the payload object itself, so the binding step receives it
				// too.
				dataJSON.put("to_invite", isAutoInvite);
				logger.info("syncPerson  url:"+url );
				logger.info("syncPerson  dataJSON:"+dataJSON.toJSONString());
				result = SyncCommunitcateUtil.getSyncResponse(dataJSON, url);
				logger.info("syncPerson  result:"+result.toJSONString());
				logArray.add(result);
				// Binding runs after each create, so a later failure does not undo bindings
				// already made.
				bindPersonAfterSyncPerson(dataJSON,result);
			}
		} catch(Exception e) {
			logger.error("syncAddNewPerson failed");
			e.printStackTrace();
			if (e instanceof BOSException) {
				throw (BOSException) e;
			}
			throw new BOSException(e);
		}finally{
			// Runs on failure as well, so the replies collected before an exception are still
			// logged.
			SyncLogUtils.syncLog(syncCtx, logList, logArray, type.getValue());
		}
        return JSONObject.toJSONString(getSyncResultCount(syncCtx, type.getValue()));
    	
    }
}
