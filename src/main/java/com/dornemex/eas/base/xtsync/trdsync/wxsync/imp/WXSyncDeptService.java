/*
 * Builds and pushes department data to a remote department API and keeps local tables in step with
 * it; item types not handled here fall through to the inherited base service. getAllOrg pulls the
 * remote department list into the local sync table. syncAddNewOrg reads candidate rows with a
 * configured query, numbers them and hands them to syncDept, which resolves each parent id, sends
 * one create request per row, writes the returned id back into the mapping table and logs every
 * response. These methods share ctx, syncCtx and logger from the base class, and all remote paths
 * come from getSyncURL.
 */
package com.dornemex.eas.base.xtsync.trdsync.wxsync.imp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.BOSException;
import com.dornemex.eas.base.xtsync.trdsync.SyncItemType;
import com.dornemex.eas.base.xtsync.trdsync.basesync.SyncContext;
import com.dornemex.eas.base.xtsync.trdsync.basesync.imp.SyncDeptBaseService;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncBaseUtil;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncCommunitcateUtil;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncConfigUtil;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncLogUtils;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.util.WXSyncConfigUtil;
import com.dornemex.eas.base.xtsync.trdsync.wxsync.util.WXSyncURLUtil;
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

public class WXSyncDeptService extends SyncDeptBaseService{

    public WXSyncDeptService(SyncContext syncCtx)
    {
        super(syncCtx);
    }

    /**
     * Delegates to the base sync only when the item type's enum has a non-null value; otherwise
     * nothing is synced and null is returned.
     */
    public String sync(String itemType) throws BOSException, EASBizException
    {
        SyncItemType baseType = SyncBaseUtil.getBaseEnum(itemType);
        String syncType = baseType.getValue();
        if(syncType != null)
            return super.sync(itemType);
        else
            return null;
    }

    /**
     * A nonzero errcode raises a BOSException carrying errmsg. The one exception is code 48009
     * when the context type is 0: the list is then requested once more with a URL built from the
     * alternative token and secret names, and only a failure of that retry raises.
     */
    protected void getAllOrg() throws BOSException
    {
        String url = null;
        String errcode = null;
        JSONObject response = null;
        JSONArray array = new JSONArray();
        try
        {
            url = getSyncURL(SyncItemType.GetAllOrg.getName());
            response = SyncCommunitcateUtil.getSyncResponse(url);
            errcode = response.getString("errcode");
            // errcode is compared as a string, so a missing field (null) also counts as failure.
            if(!"0".equals(errcode))
            {
                if(syncCtx.getType() == 0 && "48009".equals(errcode))
                {
                    url = getSyncURL(SyncItemType.GetAllOrg.getName(), "selfBuildtoken", "selfBuildSecret");
                    response = SyncCommunitcateUtil.getSyncResponse(url);
                    errcode = response.getString("errcode");
                    if(!"0".equals(errcode))
                    {
                        String errmsg = response.getString("errmsg");
                        throw new BOSException(errmsg);
                    }
                } else
                {
                    String errmsg = response.getString("errmsg");
                    throw new BOSException(errmsg);
                }
            }
            array = response.getJSONArray("department");
            if(array != null) {
                logger.info("*******获取数据集合大小： " + array.size());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new BOSException(e.getMessage());
        }
        // The local table is cleared only after a successful fetch, so a failed request keeps the
        // previous rows. A successful fetch with no department array still clears it and leaves it
        // empty.
        super.clearXtOrgDatas();
        if(array != null && array.size() > 0)
            super.insertIntoSyncOrgTable(array);
    }

    /**
     * Each kept row becomes one JSON object whose keys come from getSyncJsonKey and whose values
     * are read from the columns named by getSyncJsonValue at the same index. Alongside it goes a
     * parallel list of log values, so dataArray.get(i) and logColValue.get(i) describe the same
     * row; syncDept depends on that pairing.
     */
    protected String syncAddNewOrg(String itemType) throws BOSException
    {
        String sql = getAddNewOrgSql();
        IRowSet rowSet = DbUtil.executeQuery(ctx, sql);
        String syncJsonKey[] = getSyncJsonKey(itemType);
        String syncJsonValue[] = getSyncJsonValue(itemType);
        String syncLogColName[] = getSyncLogColName(itemType);
        String syncLogColValue[] = getSyncLogColValue(itemType);
        JSONArray dataArray = new JSONArray();
        Map logMap = new HashMap();
        logMap.put("logColName", syncLogColName);
        List logArrays = new ArrayList();
        String result = null;
        try
        {
            List logValue = null;
            int id = getMaxOrgId();

            while(rowSet.next())
            {
                JSONObject dataJSON = new JSONObject();
                // A row with a null first column is skipped before anything is added to either
                // list, which keeps the data and log indexes aligned.
                if(rowSet.getString(1) ==  null)
                {
                    continue;
                }
                for(int i = 0; i < syncJsonKey.length; i++)
                {
                    // The id slot ignores the query column and takes the next number above the
                    // current maximum. For example, if getMaxOrgId returns 7 and three rows are
                    // kept, they get ids 8, 9 and 10.
                    if("id".equals(syncJsonKey[i]))
                        dataJSON.put(syncJsonKey[i], ++id);
                    else
                        dataJSON.put(syncJsonKey[i], rowSet.getString(syncJsonValue[i]));
                }

                logValue = new ArrayList();
                for(int i = 0; i < syncLogColName.length; i++)
                    logValue.add(rowSet.getString(syncLogColValue[i]));

                logArrays.add(logValue);
                dataArray.add(dataJSON);
            }
            logMap.put("logColValue",logArrays);
            result = syncDept(syncCtx, dataArray, itemType,logMap);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // BOSExceptions pass through unchanged and anything else is wrapped. The row set is
            // always closed in finally, and a failure to close is only printed.
            if(e instanceof BOSException)
                throw (BOSException)e;
            throw new BOSException(e);
        } finally
        {
            if(rowSet != null)
                try
                {
                    rowSet.close();
                }
                catch(SQLException e)
                {
                    e.printStackTrace();
                }
        }
        return result;
    }

    /**
     * Only AddNewOrg is handled here; every other type is passed to the base method with
     * isFinished cleared, so this method then writes no log and computes no count. logList must
     * hold "logColValue" as a list indexed like dataArray.
     */
    protected String syncDept(final SyncContext syncCtx, JSONArray dataArray, String itemType, Map logList)throws BOSException, IOException
    {
        SyncItemType baseType = SyncBaseUtil.getBaseEnum(itemType);
        String syncType = baseType.getValue();
        String url = null;
        JSONArray logArray = new JSONArray();
        JSONObject response = null;
        String result = "";
        boolean isFinished = true;
        try
        {
            if(baseType != null)
            {
                if(SyncItemType.AddNewOrg.equals(baseType))
                {
                    url = getSyncURL(itemType);
                    List logParamList = (List)logList.get("logColValue");
                    for(int i = 0; i < dataArray.size(); i++)
                    {
                        List logInfo = (List)logParamList.get(i);
                        JSONObject dataJSON = dataArray.getJSONObject(i);
                        String easParentId = dataJSON.getString("parentid");
                        String parentId = null;
                        IRowSet rs1 = null;
                        // When the parent equals this fixed id, the remote parent is looked up in
                        // T_WX_ORG by a fixed department name. Otherwise it comes from
                        // T_PM_EASWXORGMAP by EAS org id. If several rows match, only the first is
                        // used.
                        if("00000000-0000-0000-0000-000000000000CCE7AED4".equals(easParentId))
                        {
                            String sql = "select FWXORGId from T_WX_ORG WHERE FName = '教职工'";
                            rs1 = DbUtil.executeQuery(ctx, sql);
                            if(rs1.next())
                            {
                                parentId = rs1.getString("fwxorgid");
                                dataJSON.put("parentid",parentId);
                            }
                        }else{
                            String sql = "select FWXORGId from T_PM_EASWXORGMAP WHERE FEASORGID = ?";
                            IRowSet rs = DbUtil.executeQuery(ctx, sql, new Object[] {easParentId});
                            if(rs.next())
                            {
                                parentId = rs.getString("fwxorgid");
                                dataJSON.put("parentid",parentId);
                            }
                        }

                        // The parentid key first holds the EAS parent id; when no mapping is
                        // found, the request is not sent and the whole loop stops here with this
                        // error, leaving the later rows unsent.
                        if(StringUtils.isEmpty(parentId))
                        {
                            throw new BOSException(dataJSON.getString("name")+"上级组织不存在");
                        }
                        dataJSON.put("parentid",parentId);
                        response = SyncCommunitcateUtil.getSyncResponse(dataJSON, url);

                        // errcode is parsed as an int, so a missing or non-numeric value throws
                        // and ends the loop through the catch below.
                        int errorCode = Integer.parseInt(response.getString("errcode"));
                        if (errorCode==0)
                        {
                            // On success the remote id returned in the response is stored against
                            // the org long name, which is read from the first log column of the
                            // same row.
                            String updateSql = "update t_pm_easwxorgmap set fwxorgid = ? where forglongname = ?";
                            DbUtil.execute(ctx, updateSql, new Object[] {response.getString("id"), logInfo.get(0).toString()});
                        }
                        // Every response is kept for the log, whether it succeeded or failed.
                        logArray.add(response);
                    }
                }else
                {
                    isFinished = false;
                    result = super.syncDept(syncCtx, dataArray, itemType, logList);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if(e instanceof BOSException)
                throw (BOSException)e;
            throw new BOSException(e);
        }
        finally
        {
            // Runs even when the loop stopped on an exception, so responses gathered before the
            // failure are still logged. The result count below is built only when the loop
            // completed normally.
            if(isFinished)
                SyncLogUtils.syncLog(syncCtx, logList, logArray, syncType);
        }
        if(isFinished)
            result = JSONObject.toJSONString(getSyncResultCount(syncCtx, syncType));
        return result;
    }

    /**
     * For AddNewOrg the three keys pair by position with the columns from getSyncJsonValue. Other
     * types use the base keys, and an unknown item type yields null, which makes syncAddNewOrg
     * fail when it reads the array length.
     */
    protected String[] getSyncJsonKey(String itemType)
    {
        String head[] = null;
        SyncItemType baseType = SyncBaseUtil.getBaseEnum(itemType);
        if(baseType != null)
        {
            if(SyncItemType.AddNewOrg.equals(baseType))
            {
                head = new String[] {
                        "id", "name", "parentid"
                };
                return head;
            }
            head = super.getSyncJsonKey(itemType);
        }
        return head;
    }

    /**
     * Unlike getSyncJsonKey, this does not check for a null enum before delegating to the base
     * class.
     */
    protected String[] getSyncJsonValue(String itemType)
    {
        String head[] = null;
        SyncItemType baseType = SyncBaseUtil.getBaseEnum(itemType);
        if(SyncItemType.AddNewOrg.equals(baseType))
            head = new String[] {
                    "fwxorgid","fname","fparentId"
            };
        else
            head = super.getSyncJsonValue(itemType);
        return head;
    }

    protected String getAddNewOrgSql() throws BOSException
    {
        return WXSyncConfigUtil.getInstance().getValue("selectAddNewOrgInfo");
    }
    /**
     * Returns null for an unknown item type and for any type without a path here. DeleteOrg sets
     * the delete path and then leaves through the final else branch, because it is not one of the
     * update types.
     */
    protected String getSyncURL(String itemType) throws BOSException
    {
        SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
        String url = null;
        if(type == null)
            return url;
        if(SyncItemType.AddNewOrg.equals(type))
        {
            url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/department/create");
            return url;
        }
        if(SyncItemType.GetAllOrg.equals(type))
        {
            url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/department/list");
            return url;
        }
        if(SyncItemType.DeleteOrg.equals(type))
            url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/department/delete");
        if(SyncItemType.MoveOrg.equals(type) || SyncItemType.UpdateOrgName.equals(type) || SyncItemType.SetOrgWeights.equals(type))
        {
            url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/department/update");
            return url;
        } else
        {
            return url;
        }
    }

    /**
     * Only GetAllOrg builds its URL with the given token and secret names; every other type gets
     * the same URL as the one-argument overload.
     */
    protected String getSyncURL(String itemType, String tokenType, String secretName)
            throws BOSException
    {
        SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
        String url = null;
        if(type == null)
            return url;
        if(SyncItemType.AddNewOrg.equals(type))
        {
            url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/department/create");
            return url;
        }
        if(SyncItemType.GetAllOrg.equals(type))
        {
            url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/department/list", tokenType, secretName);
            return url;
        }
        if(SyncItemType.DeleteOrg.equals(type))
            url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/department/delete");
        if(SyncItemType.MoveOrg.equals(type) || SyncItemType.UpdateOrgName.equals(type) || SyncItemType.SetOrgWeights.equals(type))
        {
            url = WXSyncURLUtil.getSyncUrl(ctx, "/cgi-bin/department/update");
            return url;
        } else
        {
            return url;
        }
    }

    /**
     * Scans every stored remote id and returns the largest, but never less than 2, so an empty
     * table gives 2 and the first new id is 3. A non-numeric id throws NumberFormatException,
     * which is not caught here because only SQLException is handled.
     */
    protected int getMaxOrgId()
            throws BOSException
    {
        try
        {
            String sql = "select fwxorgid from T_wx_org";
            IRowSet rs = DbUtil.executeQuery(ctx, sql);
            int maxId = 2;
            int orgId = 0;
            if(rs != null)
            {
                while(rs.next())
                {
                    orgId = Integer.parseInt(rs.getString("fwxorgid"));
                    maxId = orgId>maxId?orgId:maxId;
                }
            }
            return maxId;
        }
        catch(SQLException e)
        {
            throw new BOSException(e);
        }
    }
    /**
     * Only UpdateOrgName reads its query from the local config; other types use the base query.
     */
    protected String getUpdateOrgSql(String itemType) throws BOSException
    {
        SyncItemType baseEnum = SyncBaseUtil.getBaseEnum(itemType);
        if(SyncItemType.UpdateOrgName.equals(baseEnum))
            return WXSyncConfigUtil.getInstance().getValue("selectUpdateOrgName");
        else
            return super.getUpdateOrgSql(itemType);
    }
    /**
     * The shared status update runs first, filled with 0. Then a weights update written for the
     * database type stored in ctx is run; a database type not listed here skips that second step.
     */
    protected void updateOrgStatus() throws BOSException
    {
        String sql = SyncConfigUtil.getInstance().getValue("updateOrgStatus");
        DbUtil.execute(ctx, fillTemplateSql(sql, 0));
        String dbType = (String)ctx.get("dbType");
        String valueKey = "";
        if("Oracle".equals(dbType))
            valueKey = "updateOrgWeights_Oracle";
        else if("MS SQL Server".equals(dbType))
            valueKey = "updateOrgWeights_sqlServer";
        else if("DB2 UDB".equals(dbType))
            valueKey = "updateOrgWeights_DB2";
        else if("PostgresSQL".equals(dbType))
            valueKey = "updateOrgWeights_PG";
        if(!StringUtils.isEmpty(valueKey))
        {
            sql = WXSyncConfigUtil.getInstance().getValue(valueKey);
            sql = "/*dialect*/" + sql;
            DbUtil.execute(ctx, sql);
        }
    }
}
