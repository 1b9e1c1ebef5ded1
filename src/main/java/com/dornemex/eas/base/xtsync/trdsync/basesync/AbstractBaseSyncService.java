/*
 * Pulls organisation and person lists from a remote sync service, stages them in a sync table, and
 * reconciles them with a mapping table through SQL read by key from SyncConfigUtil. The table and
 * column names in that SQL come from the SyncContext through fillTemplateSql: mode 0 for
 * organisation statements, mode 1 for person statements. ctx and syncCtx are set once in the
 * constructor, and every step reads and writes through them. Several hooks (sync, dataBind,
 * getSyncURL, insertIntoSyncPersonTable, getSqlByName, getOrgLongNameById) return null or do
 * nothing here. readSyncRows and syncEach handle outbound sending: the first builds the payloads
 * and log rows, the second posts them and records the results.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.xtsync.trdsync.SyncItemType;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.BaseSyncHelperImpFactory;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncBaseUtil;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncCommunitcateUtil;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncConfigUtil;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncLogUtils;
import com.dornemex.eas.common.EASBizException;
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

public class AbstractBaseSyncService implements IBaseSync{
	protected static Logger logger = Logger.getLogger(AbstractBaseSyncService.class);
	/**
	 * Copied from syncCtx.getCtx() in the constructor, so a syncCtx without a context leaves every
	 * DbUtil call here without one.
	 */
	protected Context ctx = null;
	protected SyncContext syncCtx = null;
	
	private final static String BOS_BAS_SERVICE_INFO = "忽略第一级组织,从第二级-教职工来匹配";
	
	/**
	 * syncCtx must be non-null, since getCtx is called on it before anything else.
	 */
	public AbstractBaseSyncService(SyncContext syncCtx) {
		this.ctx = syncCtx.getCtx();
		this.syncCtx = syncCtx;
	}

	@SuppressWarnings("unused")
	public String sync(String itemType) throws BOSException, EASBizException {
		return null;
	}
	
	@SuppressWarnings("unused")
	public void dataBind() throws BOSException, EASBizException {
	}
	
	/**
	 * 注意：获取全量组织时请注意，例如教育云获取到的组织中，教职工做为第一级组织，实际上没有任何用处。
	 * 可重写本方法时，应在获取完数据后，将第一级组织剔除出安排list，放到排序里面
	 * @throws BOSException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	protected void getAllOrg() throws BOSException{
		// Replaced by the response's department array on success. The response can lack that
		// array, so it may become null, which the null checks below allow for.
		JSONArray array = new JSONArray();
		try{
			String url = getSyncURL(SyncItemType.GetAllOrg.getName());
			
			JSONObject response = SyncCommunitcateUtil.getSyncResponse(url);
			// errcode is compared as a string, so a missing errcode also fails. The BOSException
			// thrown here is caught just below and rewrapped with the same message.
			if(!"0".equals(response.getString("errcode"))){
				throw new BOSException(response.getString("errmsg"));
			}else{
				array = response.getJSONArray("department");
				if(array!=null){
					logger.info("*******获取数据集合大小： " + array.size());
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new BOSException(e.getMessage());
		}
		
		// Truncation happens only after a successful fetch, so a failed request leaves the
		// previous staging rows in place. A successful but empty result still empties the table.
		this.clearXtOrgDatas();
		
		if(array!=null && array.size()>0){
			insertIntoSyncOrgTable(array);
		}
		
	}

	/**
	 * 更新长编码 一般可忽略
	 * 
	 * @throws BOSException
	 */
	protected void updateOrgLongName() throws BOSException {
		String sql = SyncConfigUtil.getInstance().getValue("updateOrgLongName");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,0));

	}

	/**
	 * 更新名称
	 * 
	 * @throws BOSException
	 */
	protected void updateOrgName() throws BOSException {
		String sql = SyncConfigUtil.getInstance().getValue("updateOrgName");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,0));
	}

	/**
	 * 更新状态和权重值 一般可忽略
	 * 
	 * @throws BOSException
	 */
	protected void updateOrgStatus() throws BOSException {
		String sql = SyncConfigUtil.getInstance().getValue("updateOrgStatus");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,0));
		// The weight statement is vendor-specific, so its config key is picked from the context's
		// dbType. Any other value leaves valueKey empty and skips the weight step, while the plain
		// status update above still runs.
		String dbType = (String)ctx.get("dbType");
		
		String valueKey="";		//配置文件的key值
		if("Oracle".equals(dbType)){
			valueKey="updateOrgWeights_Oracle";
		}else if("MS SQL Server".equals(dbType)){
			valueKey="updateOrgWeights_sqlServer";
		}else if("DB2 UDB".equals(dbType)){
			valueKey="updateOrgWeights_DB2";
		}else if("PostgresSQL".equals(dbType)){
			valueKey="updateOrgWeights_PG";
		}
		
		if(!StringUtils.isEmpty(valueKey)){
			sql = SyncConfigUtil.getInstance().getValue(valueKey);
			sql = "/*dialect*/" + sql;
			DbUtil.execute(ctx, this.fillTemplateSql(sql,0));
		}
	}

	/**
	 * 更新父节点
	 * 
	 * @throws BOSException
	 */
	protected void updateOrgParentId() throws BOSException {
		// Two statements run in sequence: the EAS-side parent column first, then the remote-side
		// one.
		String sql = SyncConfigUtil.getInstance().getValue("updateOrgEasParentId");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,0));
		sql = SyncConfigUtil.getInstance().getValue("updateOrgXtParentId");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,0));
	}
	
	@SuppressWarnings("unused")
	protected String getSyncURL(String syncType) throws BOSException {
		return null;
	}
	@SuppressWarnings("unused")
	protected String getSyncURL(String syncType,String type,String secretName) throws BOSException {
		return null;
	}
	
	/**
	 * Mode 1 fills slot 2 with the mapping user-id column rather than the org-id column.
	 */
	protected void insertNewPersonToMap() throws BOSException {
		String sql = SyncConfigUtil.getInstance().getValue("insertNewPersonToMap");
		sql = this.fillTemplateSql(sql,1);
		DbUtil.execute(ctx, sql);
	}

	/**
	 * 通过手机匹配
	 * @throws BOSException
	 */
	protected void bindPersonByCellAndName() throws BOSException {
		String sql = SyncConfigUtil.getInstance().getValue("bindPersonByCellAndName");
		sql = this.fillTemplateSql(sql, 1);

		DbUtil.execute(ctx, sql);
	}

	/**
	 * 通过邮箱匹配
	 * @throws BOSException
	 */
	protected void bindPersonByEmailAndName() throws BOSException {
		String sql = SyncConfigUtil.getInstance().getValue("bindPersonByEmailAndName");
		sql = this.fillTemplateSql(sql, 1);

		DbUtil.execute(ctx, sql);
	}
	
	@SuppressWarnings("unused")
	protected void bindPersonAfterSyncPerson(JSONObject requestData,JSONObject responseData) throws BOSException{
		
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void getAllPerson() throws BOSException {
		JSONArray array = new JSONArray();
		try {
			String url = getSyncURL(SyncItemType.GetAllPerson.getName());
			JSONObject response = SyncCommunitcateUtil.getSyncResponse(url);
			if(!"0".equals(response.getString("errcode"))){
				throw new BOSException(response.getString("errmsg"));
			}else{
				array = response.getJSONArray("userlist");
				if(array!=null){
					logger.error("*******获取云之家数据集合大小： " + array.size());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BOSException(e.getMessage());
		}

		// Same ordering rule as getAllOrg: the table is emptied only after the fetch and errcode
		// check succeed.
		clearXtPersonDatas();

		if(array!=null && array.size()>0){
			insertIntoSyncPersonTable(array);
		}
	}

	protected void insertNewOrgToMap() throws BOSException {
		String sql = SyncConfigUtil.getInstance().getValue("insertNewOrgToMap");
		sql = this.fillTemplateSql(sql,0);
		DbUtil.execute(ctx, sql);
	}

	protected void bindOrgByOrgLongName() throws BOSException {
		String sql = SyncConfigUtil.getInstance().getValue("bindOrgByOrgLongName");
		sql = this.fillTemplateSql(sql,0);
		DbUtil.execute(ctx, sql);
	}
	
	/**
	 * The first three keys are required and always executed. The last three are optional and
	 * skipped when the configured value is empty.
	 */
	protected void updatePersonStatus() throws BOSException {
		String sql = null;
		SyncConfigUtil instance = SyncConfigUtil.getInstance();

		// 同步人员状态
		sql = instance.getValue("updateUserStatus");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 同步人员状态2,之前没有同步到自己组织的人员，也把状态更新过来
		sql = instance.getValue("updateUserStatus2");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 重新启用人员的同步映射状态修改一下,由于之前做过删除如果之后恢复了应该启用
		sql = instance.getValue("updateReNomalUserMap");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 如果人员删除了则映射表的状态也应该改一下
		sql = instance.getValue("updateDeletedUserMap");
		if(!StringUtils.isEmpty(sql)){
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));	
		}
		
		// 删除人员对应的关系也得删除了
		sql = instance.getValue("updateDeletedPUMap");
		if(!StringUtils.isEmpty(sql)){
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));	
		}
		
		// 删除云之家同步表中的该删除人员
		sql = instance.getValue("updateDeletedPerson");
		if(!StringUtils.isEmpty(sql)){
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		}
	}
	
	/**
	 * 数据初始化
	 * @throws BOSException
	 */
	protected void updateSyncPersonInfo() throws BOSException {
		SyncConfigUtil instance = SyncConfigUtil.getInstance();
		String sql = null;

		// 编制没有云之家人员的云之家信息,这人暂时无法同步
		sql = instance.getValue("insertWhenNewUser");
		//可以重写的最好实现
		sql = instance.getValue("updateWhenNewUser");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 云之家表有手机，人资表无手机，手机值为空,则同步
		sql = instance.getValue("updateUserCell");
		//可重写最好
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 映射不为绑定或同步的情况,发现这个云之家表有手机号而人资表无手机,直接同步
		sql = instance.getValue("updateNoUserCell");
		//可以重写最好
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 映射不为绑定或同步的情况,发现这个云之家表有邮箱，而人资表无邮箱，直接同步
		sql = instance.getValue("updateUserEmail");
		//可重写最好
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
		// 映射不为绑定或同步的情况,发现这个云之家表有邮箱，而人资表无邮箱，直接同步
		sql = instance.getValue("updateNoUserEmail");
		//可重写最好
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 如果云之家岗位值为空但是钉钉岗位不为空，则使用钉钉值
		sql = instance.getValue("updatePersonPosition");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 更新云之家部门信息
		sql = instance.getValue("updatePersonOrg");
		//可重写
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 如果映射不为绑定或同步的情况,云之家表有名字，而人资表无名字，直接同步
		sql = instance.getValue("updateNoUserName");
		//可重写最好
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 更新映射表名称为云之家名字
		sql = instance.getValue("updateUserName");
		//可重写最好
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
		// 如果云之家手机号为空而有钉钉手机，映射表用钉钉给他同步
		sql = instance.getValue("updatePCellWhenUCellNull");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
		//更新人员编号
		sql = instance.getValue("updatePersonNumber");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
		// Person weights are recomputed here, after numbers are updated and before telephone,
		// address and email fills.
		this.updateMapPersonWeights(ctx);
		
		//更新电话
		sql = instance.getValue("updatePersonTelephone");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
		//更新地址
		sql = instance.getValue("updatePersonAddress");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
		//邮箱为空则使用钉钉给他同步
		sql = instance.getValue("updatePEmailWhenUEmailNull");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
		//更新职务 组织工号等
		sql = instance.getValue("updateUserNumber");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
	}

	/**
	 * 设置人员权重值，从主管到下属，主管的权重值较大。类似人资里面的长编码
	 * @param ctx
	 * @throws BOSException
	 */
	protected void updateMapPersonWeights(Context ctx) throws BOSException {
		// Uses the ctx parameter, not the field, both to read dbType and to run the query. The
		// chosen query must return sortCode and pid columns for updatePersonWeights.
		String dbType = (String)ctx.get("dbType");
		
		String valueKey="";		//配置文件的key值
		if("Oracle".equals(dbType)){
			valueKey="updatePersonWeights_Oracle";
		}else if("MS SQL Server".equals(dbType)){
			valueKey="updatePersonWeights_sqlServer";
		}else if("DB2 UDB".equals(dbType)){
			valueKey="updatePersonWeights_DB2";
		}else if("PostgresSQL".equals(dbType)){
			valueKey="updatePersonWeights_PG";
		}
		
		if(!StringUtils.isEmpty(valueKey)){
			SyncConfigUtil instance = SyncConfigUtil.getInstance();
			String sql = instance.getValue(valueKey);
			sql = "/*dialect*/" + sql;
			this.updatePersonWeights(ctx, this.fillTemplateSql(sql,1));
		}
		
	}

	/**
	 * 把云之家人员表中的空字符串值设置为null
	 */
	protected void setDefaultNull() {
		SyncConfigUtil instance = SyncConfigUtil.getInstance();
		String sql = null;
		// One try covers all ten statements, so the first failure skips the rest. It is only
		// logged, so callers continue as if it succeeded.
		try {
			sql = instance.getValue("setXtIdNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
			sql = instance.getValue("setCellNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
			sql = instance.getValue("setEmailNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
			sql = instance.getValue("setPositionNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
			sql = instance.getValue("setOrgLongNameNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
			sql = instance.getValue("setDescriptionNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
			sql = instance.getValue("setUserNameNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
			sql = instance.getValue("setUserNumberNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
			sql = instance.getValue("setPersonNameNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
			sql = instance.getValue("setUserIdNULL");
			DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		} catch (BOSException e) {
			logger.error("设置''为null出错");
			e.printStackTrace();
		}
	}

	/**
	 * Runs ten configured checks in order: the two "can" statements first, then the eight "cant"
	 * statements. Each one is filled in mode 1.
	 */
	protected void updateSynchStatus() throws BOSException {
		SyncConfigUtil instance = SyncConfigUtil.getInstance();
		String sql = null;

		// 手机不为空可同步
		sql = instance.getValue("canSyncWithCellNotNull");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 手机不重复可同步
		sql = instance.getValue("canSyncWithCellNotRepeat");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 缺失手机号码不可同步
		sql = instance.getValue("cantSyncWithCellNull");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 手机重复不可同步
		sql = instance.getValue("cantSyncWithCellRepeat");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 离职员工不可同步
		sql = instance.getValue("cantSyncWithNoInservice");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 钉钉有但人资里面没有的手机号码重复,不可同步
		sql = instance.getValue("cantSyncWithCellRepeat4User");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 邮箱重复不可同步
		sql = instance.getValue("cantSyncWithEmailRepeat");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));

		// 钉钉有但是人资中没有邮箱的，重复此时不可用于同步
		sql = instance.getValue("cantSyncWithEmailRepeat4User");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
		// 手机号格式错误不可同步
		sql = instance.getValue("cantSyncWithCellError");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
		
		// 手机号相同但姓名不同不可同步
		sql = instance.getValue("cantSyncSameCellButDiffName");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
	}

	/**
	 * 云之家表中兼职人员勾选太多，此处用于填充兼职人员信息
	 * @throws BOSException
	 */
	protected void insertNoSyncPerson() throws BOSException{
		long t1 = System.currentTimeMillis();
		
		// SQL from getSqlByName is executed as returned, without fillTemplateSql. Any table
		// placeholders must already be resolved by that method.
		String sql = this.getSqlByName("insertNoSyncPerson");
		
		logger.info("*****insertNoSyncPerson******"+sql);
		DbUtil.execute(ctx, sql);
		
		logger.info("*****insertNoSyncPerson cost ******"+(System.currentTimeMillis()-t1));
	}
	
	/**
	 * 若本地配置勾选了“默认本地与云之家岗位同名匹配的为兼职人员”，此时应把岗位相同的人都排除
	 * 这些人是需要其他人员默认为兼职人员的，所以要排除掉，且，这里必须是在数据绑定完成后才能用！！！
	 */
	protected void insertNoSyncPersonByPosition() throws BOSException{
		long t1 = System.currentTimeMillis();
		
		String sql = this.getSqlByName("insertNoSyncPersonByPosition");
		
		logger.info("*****insertNoSyncPerson******"+sql);
		DbUtil.execute(ctx, sql);
		
		logger.info("*****insertNoSyncPerson cost ******"+(System.currentTimeMillis()-t1));
	}
	
	/**
	 * 建立是否同步ExistsUser的信息
	 * @throws BOSException 
	 */
	protected void syncIsExistsUser() throws BOSException{
		//获取本地配置的ExistsUser值
		Map xtConfig =  BaseSyncHelperImpFactory.getInstance(ctx, syncCtx.getType()).getConfig();
		// Only the exact string "1" selects the first branch; a missing or different value runs
		// deleteAllExistsUserPerson. In the first branch insertNoUserPerson runs before
		// deleteExistsUserPerson.
		if("1".equals(xtConfig.get("ExistsUser"))){
			//以OA人员为准，云之家有OA没有的人员不同步
			String sql = this.getSqlByName("insertNoUserPerson");
			DbUtil.execute(ctx, sql);
			String sql2 = this.getSqlByName("deleteExistsUserPerson");
			DbUtil.execute(ctx, sql2);
		}else{
			//以人资为准，云之家里面有OA没有的，删除拉倒
			String sql = this.getSqlByName("deleteAllExistsUserPerson");
			DbUtil.execute(ctx, sql);
		}
	}
	
	protected void fillUserId() throws BOSException {
		String sql = SyncConfigUtil.getInstance().getValue("fillUserId");
		DbUtil.execute(ctx, this.fillTemplateSql(sql,1));
	}

	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	private void updatePersonWeights(Context ctx, String sql) throws BOSException {
		// Rows of sortCode and pid become (fweight, fpersonid) parameters for a batch update of
		// the mapping table. The size check after the loop runs only once, so in practice
		// everything goes out in a single batch. An SQLException is thrown on as a
		// BOSException and nothing collected is written.
		IRowSet set = DbUtil.executeQuery(ctx, sql);
		List params = new ArrayList();
		List param = new ArrayList();
		String updateSql = "update " + syncCtx.getMappingTableName() + " set fweight = ? where fpersonid = ?";
		try {
			while (set.next()) {
				param = new ArrayList();
				param.add(set.getString("sortCode"));
				param.add(set.getString("pid"));
				params.add(param.toArray());
			}
			if(params.size()==1000){
				DbUtil.executeBatch(ctx, updateSql, params);
				params = new ArrayList();
			}
		} catch (SQLException e) {
			throw new BOSException(e);
		} 
		
		if (params.size() > 0) {
			DbUtil.executeBatch(ctx, updateSql, params);
			params = null;
		}
	}
	
	/**
	 * 清空同步组织表
	 * @throws BOSException
	 */
	protected void clearXtOrgDatas() throws BOSException{
		// Truncates whatever syncCtx.getSyncTableName() names. clearXtPersonDatas uses the same
		// expression, so the context decides whether orgs or persons are staged there.
		String sql = "truncate table " + syncCtx.getSyncTableName();
		DbUtil.execute(ctx, sql);
	}
	
	@SuppressWarnings("unused")
	protected void insertIntoSyncOrgTable(JSONArray totalArray) throws BOSException{
		String sql = SyncConfigUtil.getInstance().getValue("insertIntoSyncOrgTable");
		// The insert template has two slots filled here: slot 1 with the sync table, slot 2 with
		// the mapping org-id column. Each batch row below supplies six values in order: new id,
		// org id, long name, name, parent id, weight.
		sql = SyncBaseUtil.fillTemplateSql(sql, 1, syncCtx.getSyncTableName());
		sql = SyncBaseUtil.fillTemplateSql(sql, 2, syncCtx.getMappingOrgIdColnum());
		List<String> ids = new ArrayList<String>();
		List<Object[]> params = new ArrayList<Object[]>();
		List<String> param = null;
		Map<String, String> orgLongNameMap = new HashMap<String, String>();
		JSONArray orderOrgArray = new JSONArray();
		List<Integer> parentIds = new ArrayList<Integer>();
		//类型为0或1时，以id为1的组织作为根
		if(this.syncCtx.getType() == 1 || this.syncCtx.getType() == 0){
			for (int i = 0; i < totalArray.size(); i++) {
				JSONObject o = totalArray.getJSONObject(i);
				int id = o.getInteger("id");
				if(id == 1){
					parentIds.add(id);
					orderOrgArray.add(o);
					totalArray.remove(i);
					break;
				}
			}
		}else{
			//其他类型以第一个组织作为根
			parentIds.add(((JSONObject) totalArray.get(0)).getInteger("id"));
			orderOrgArray.add(totalArray.get(0));
			totalArray.remove(0);
		}
		
		
		
		// 先对获取的组织结构进行排序
		orderOrg(parentIds, orderOrgArray, totalArray, 0);
		//这里采用批量插入
		for (int i = 0; i < orderOrgArray.size(); i++) {
			// orderOrgArray is now parent-before-child, so every parent's long name is already in
			// orgLongNameMap when its children are reached.
			JSONObject json = orderOrgArray.getJSONObject(i);
			String id = json.getString("id");
			// Duplicate ids are skipped by string comparison; only the first occurrence in order
			// is inserted.
			if (ids.contains(id)) {
				// 如果id已经存在则不插入，通常不会走到这
				continue;
			} else {
				ids.add(id);
			}
			param = new ArrayList<String>();
			// Each inserted row gets a freshly generated BOSUuid as its own primary value.
			param.add(BOSUuid.create("F4AF4F04").toString());
			param.add(id);
			String orgName = json.getString("name");
			// Parent id "1" marks a first-level org. Only the one named 教职工 is inserted, with long
			// name "\". The others are recorded in the map but skipped, so their descendants' long
			// names never start with 教职工 and are skipped too.
			String parentId = json.getString("parentid");
			//parentid为1 代表是根节点下的第一级组织
			if ("1".equals(parentId)) {
				orgLongNameMap.put(id, orgName);
				if("教职工".equals(orgName)){
					param.add("\\");
				}else{
					//自动忽略本级

					continue;
				}
			} else if ("0".equals(parentId) || StringUtils.isEmpty(parentId)) {
				// A root (parent "0" or empty) is recorded in the map for its children but never
				// inserted. The "\" added to param is discarded by the continue.
				param.add("\\");
				orgLongNameMap.put(id, orgName);
				continue;
			} else {
				// The parent must have been recorded earlier. An org whose parent was never
				// ordered, or was itself a skipped root-level entry without a map value, aborts
				// the whole insert with a BOSException.
				String parentLongName = orgLongNameMap.get(parentId);
				if (StringUtils.isEmpty(parentLongName)) {
					throw new BOSException(json.getString("name") + "的上级为空");
				}

				// Example: parent long name 教职工 and name Math give 教职工\Math, stored as Math. A
				// child Algebra then becomes 教职工\Math\Algebra, stored as Math\Algebra.
				String longName = parentLongName + "\\" + orgName;
				orgLongNameMap.put(id, longName);
				if(longName.startsWith("教职工")){
					// 去掉长名称开头的"教职工\"
					param.add(longName.substring(4));
					
				}else{
					// 不在教职工下的组织忽略
					continue;
				}
			}

			// 组织名称
			param.add(orgName);
			// 上级组织ID
			param.add(parentId);
			// 权重值
			String weights = json.getString("order");
			// A missing, blank or literal "null" order becomes weight "0".
			if (weights == null || "".equals(weights.trim())
					|| "null".equalsIgnoreCase(weights))
				weights = "0";
			param.add(weights);
			params.add(param.toArray());
		}
		logger.info("---------全部插入讯通组织表----------");
		// All collected rows go out in one batch call after the loop.
		DbUtil.executeBatch(ctx, sql, params);
		logger.error("---------全部插入讯通组织表成功----------");
	}
	
	/**
	 * 清空同步人员表
	 * @throws BOSException
	 */
	protected void clearXtPersonDatas() throws BOSException{
		String sql = "truncate table " + syncCtx.getSyncTableName();
		DbUtil.execute(ctx, sql);
	}
	
	@SuppressWarnings("unused")
	protected void insertIntoSyncPersonTable(JSONArray totalArray) throws BOSException{

	}
	
	protected String getInsertPersonSql() throws BOSException{
		return SyncConfigUtil.getInstance().getValue("insertIntoSyncPersonTable");
	}
	
	@SuppressWarnings("unused")
	protected String getOrgLongNameById(String mainDept)throws BOSException{
		return null;
	}
	
	@SuppressWarnings({"rawtypes", "unchecked" })
	private void orderOrg(List<Integer> parentIds, JSONArray orderOrgArray, JSONArray totalArray, int count) throws BOSException{
		//如果全部排序完成 则剩余的组织应该为空
		if(totalArray.size() == 0){
			return;
		}
		// Each recursion handles one tree level. Once count exceeds 10 (eleven passes), the
		// remaining orgs are logged and left out of orderOrgArray, so they are never inserted.
		if(count > 10){
			logger.error("剩余组织数据为:" + totalArray.toJSONString());
			return;
		}
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < totalArray.size(); i++) {
			JSONObject o = totalArray.getJSONObject(i);
			// fastjson getIntValue yields 0 for a missing parentid, which only matches if 0 is
			// among the current parent ids.
			int parentId = o.getIntValue("parentid");
			if(parentIds.contains(parentId)){
				list.add(o.getInteger("id"));
				orderOrgArray.add(o);
				// The matched org moves from totalArray to orderOrgArray. Its id joins list, which
				// becomes the parent set for the next level.
				totalArray.remove(i);
				//因为totalarray中把那个元素删除了，所以i也要减一，不然下一个元素就会被跳过，例如上一个下标为0的元素删除了，那下标1的就是原来的2了
				i--;
			}
		}
		// The next call receives only this level's ids. For example, root 1 finds children 5 and
		// 7, and the next pass looks only for parentid 5 or 7.
		count++;
		//递归完成排序，最后的orderArray就是有序的
		orderOrg(list, orderOrgArray, totalArray, count);
	}

	protected JSONObject getSyncResultCount(SyncContext syncCtx,
			String itemType) throws NumberFormatException, BOSException{
		// Both counts are filtered by the same last sync time from the log, so they describe only
		// the most recent run for this item type.
		String lastSyncTime = SyncLogUtils.getLastSyncTime(syncCtx);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("succCount", SyncLogUtils.getSyncLogCount(syncCtx,itemType,lastSyncTime,null,true));
		jsonObject.put("failCount", SyncLogUtils.getSyncLogCount(syncCtx,itemType,lastSyncTime,null,false));
		jsonObject.put("syncTimeId", lastSyncTime);
		jsonObject.put("highItemType", syncCtx.getHighItemType().getValue());
		jsonObject.put("syncType", itemType);
		return jsonObject;
	}

	public String fillTemplateSql(String sql,int mode) {
		// Mode 0 fills slots 0 to 4 with mapping table, sync table, org-id column, org-parent-id
		// column and no-sync table. Any other mode fills slots 0, 1, 2 and 4, using the user-id
		// column in slot 2 and leaving slot 3 unfilled.
		if(mode == 0){
			sql = SyncBaseUtil.fillTemplateSql(sql, 0, syncCtx.getMappingTableName());
			sql = SyncBaseUtil.fillTemplateSql(sql, 1, syncCtx.getSyncTableName());
			sql = SyncBaseUtil.fillTemplateSql(sql, 2, syncCtx.getMappingOrgIdColnum());
			sql = SyncBaseUtil.fillTemplateSql(sql, 3, syncCtx.getMappingOrgParentIdColnum()); 
			sql = SyncBaseUtil.fillTemplateSql(sql, 4, syncCtx.getNoSyncTableName());
		} else {
			sql = SyncBaseUtil.fillTemplateSql(sql, 0, syncCtx.getMappingTableName());
			sql = SyncBaseUtil.fillTemplateSql(sql, 1, syncCtx.getSyncTableName());
			sql = SyncBaseUtil.fillTemplateSql(sql, 2, syncCtx.getMappingUserIdColnum());
			sql = SyncBaseUtil.fillTemplateSql(sql, 4, syncCtx.getNoSyncTableName());
		}	
		return sql;
	}
	
	/**
	 * Returns null in this class. insertNoSyncPerson, insertNoSyncPersonByPosition and
	 * syncIsExistsUser pass its result straight to DbUtil.execute.
	 */
	protected String getSqlByName(String sqlKey) throws BOSException{
		return null;
	}

	/**
	 * 把查询的每一行按 key/value 列名做成JSON放入dataArray，返回日志列名和每行日志列值
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Map readSyncRows(String sql, String[] syncJsonKey, String[] syncJsonValue, String[] syncLogColName,
			String[] syncLogColValue, JSONArray dataArray) throws BOSException {
		// The result has "logColName" (the given names array) and "logColValue" (a list with one
		// value list per row). Rows line up with the objects appended to the caller's dataArray in
		// the same order.
		Map logMap = new HashMap();
		logMap.put("logColName", syncLogColName);
		List logArrays = new ArrayList();
		IRowSet rowSet = DbUtil.executeQuery(ctx, sql);
		try {
			while (rowSet.next()) {
				JSONObject dataJSON = new JSONObject();
				for (int i = 0; i < syncJsonKey.length; i++) {
					// syncJsonKey and syncJsonValue are parallel: key i gets column
					// syncJsonValue[i]. For example, keys {"name"} and values {"fname"} give
					// {"name": <fname of the row>}. syncJsonValue must be at least as long as
					// syncJsonKey.
					dataJSON.put(syncJsonKey[i], rowSet.getString(syncJsonValue[i]));
				}
				List logValue = new ArrayList();
				for (int i = 0; i < syncLogColName.length; i++) {
					// Likewise, syncLogColValue is indexed by the length of syncLogColName, so it
					// must be at least that long.
					logValue.add(rowSet.getString(syncLogColValue[i]));
				}
				logArrays.add(logValue);
				dataArray.add(dataJSON);
			}
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		logMap.put("logColValue", logArrays);
		return logMap;
	}

	/**
	 * 逐条发送到该同步项的地址，记日志，返回本次同步的成功失败数
	 */
	protected String syncEach(SyncContext syncCtx, JSONArray dataArray, String itemType, Map logList) throws BOSException, IOException {
		// The log and count use the enum value mapped from itemType, while the address is looked
		// up with itemType itself.
		String syncType = SyncBaseUtil.getBaseEnum(itemType).getValue();
		JSONArray logArray = new JSONArray();
		try {
			String url = getSyncURL(itemType);
			for (int i = 0; i < dataArray.size(); i++) {
				// One request per element, in order. Responses are collected at the same index as
				// the data they answer.
				logArray.add(SyncCommunitcateUtil.getSyncResponse(dataArray.getJSONObject(i), url));
			}
		} finally {
			// Logging runs in finally, so if a request throws, the responses gathered so far are
			// still logged before the exception propagates.
			SyncLogUtils.syncLog(syncCtx, logList, logArray, syncType);
		}
		// Counts are read back from the log just written rather than from logArray. The JSON
		// string returned carries succCount, failCount, syncTimeId, highItemType and syncType.
		return JSONObject.toJSONString(getSyncResultCount(syncCtx, syncType));
	}
}
