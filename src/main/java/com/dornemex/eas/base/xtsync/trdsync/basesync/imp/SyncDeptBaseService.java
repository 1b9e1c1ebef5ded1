/*
 * Runs org sync items and org data binding on top of AbstractBaseSyncService. sync turns the item
 * name into a SyncItemType and picks that item's SQL. syncRows then reads the matching rows into a
 * JSON array and a log map, and syncDept hands both to syncEach. The protected getters pair each
 * JSON key sent with the result column it comes from and name the columns written to the log;
 * they, like the SQL getters, can be overridden.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync.imp;

import com.alibaba.fastjson.JSONArray;
import com.dornemex.bos.BOSException;
import com.dornemex.eas.base.xtsync.trdsync.SyncItemType;
import com.dornemex.eas.base.xtsync.trdsync.basesync.AbstractBaseSyncService;
import com.dornemex.eas.base.xtsync.trdsync.basesync.SyncContext;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncBaseUtil;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.SyncConfigUtil;
import com.dornemex.eas.common.EASBizException;

import java.io.IOException;
import java.util.Map;

/**
 * 组织同步：按同步项分派，组织的数据绑定
 */
public class SyncDeptBaseService extends AbstractBaseSyncService {

	public SyncDeptBaseService(SyncContext syncCtx) {
		super(syncCtx);
	}

	/**
	 * GetAllOrg runs getAllOrg but still returns null, as does any item no branch matches; an
	 * IOException on the sync path is rethrown wrapped in a BOSException.
	 */
	public String sync(String itemType) throws BOSException, EASBizException {
		SyncItemType baseType = SyncBaseUtil.getBaseEnum(itemType);
		try {
			if (SyncItemType.GetAllOrg.equals(baseType)) {
				getAllOrg();
			} else if (SyncItemType.AddNewOrg.equals(baseType)) {
				return syncAddNewOrg(itemType);
			} else if (SyncItemType.DeleteOrg.equals(baseType)) {
				return syncRows(itemType, SyncConfigUtil.getInstance().getValue("selectDeleteOrg"));
			} else if (SyncItemType.UpdateOrgName.equals(baseType) || SyncItemType.MoveOrg.equals(baseType)
					|| SyncItemType.SetOrgWeights.equals(baseType)) {
				return syncRows(itemType, getUpdateOrgSql(itemType));
			}
		} catch (IOException e) {
			throw new BOSException(e);
		}
		return null;
	}

	/**
	 * Runs the six inherited binding steps in this fixed order.
	 */
	public void dataBind() throws BOSException, EASBizException {
		insertNewOrgToMap();
		updateOrgLongName();
		updateOrgName();
		updateOrgStatus();
		bindOrgByOrgLongName();
		updateOrgParentId();
	}

	/**
	 * The template is filled with flag 0, where the person service passes 1. dataArray starts
	 * empty, goes through readSyncRows, then goes on to syncDept together with the returned log
	 * map.
	 */
	private String syncRows(String itemType, String sql) throws BOSException, IOException {
		JSONArray dataArray = new JSONArray();
		Map logMap = readSyncRows(fillTemplateSql(sql, 0), getSyncJsonKey(itemType), getSyncJsonValue(itemType),
				getSyncLogColName(itemType), getSyncLogColValue(itemType), dataArray);
		return syncDept(syncCtx, dataArray, itemType, logMap);
	}

	protected String syncAddNewOrg(String itemType) throws BOSException {
		return null;
	}

	protected String syncDept(SyncContext syncCtx, JSONArray dataArray, String itemType, Map logList) throws BOSException, IOException {
		return syncEach(syncCtx, dataArray, itemType, logList);
	}

	/**
	 * The config key is select plus the item's enum name, so MoveOrg reads selectMoveOrg and
	 * UpdateOrgName reads selectUpdateOrgName; a key absent from the resource yields null.
	 */
	protected String getUpdateOrgSql(String itemType) throws BOSException {
		return SyncConfigUtil.getInstance().getValue("select" + SyncBaseUtil.getBaseEnum(itemType).getName());
	}

	/**
	 * Entry i here pairs with entry i of getSyncJsonValue, so both keep the same length and order.
	 * For SetOrgWeights, id comes from fwxorgid and order from fweight; any other item sends only
	 * id.
	 */
	protected String[] getSyncJsonKey(String itemType) {
		SyncItemType baseType = SyncBaseUtil.getBaseEnum(itemType);
		if (SyncItemType.UpdateOrgName.equals(baseType)) {
			return new String[] {"id", "name"};
		} else if (SyncItemType.MoveOrg.equals(baseType)) {
			return new String[] {"id", "parentid"};
		} else if (SyncItemType.SetOrgWeights.equals(baseType)) {
			return new String[] {"id", "order"};
		}
		return new String[] {"id"};
	}

	protected String[] getSyncJsonValue(String itemType) {
		SyncItemType baseType = SyncBaseUtil.getBaseEnum(itemType);
		if (SyncItemType.UpdateOrgName.equals(baseType)) {
			return new String[] {"fwxorgid", "fname"};
		} else if (SyncItemType.MoveOrg.equals(baseType)) {
			return new String[] {"fwxorgid", "fwxparentid"};
		} else if (SyncItemType.SetOrgWeights.equals(baseType)) {
			return new String[] {"fwxorgid", "fweight"};
		}
		return new String[] {"fwxorgid"};
	}

	/**
	 * 第一列为组织长名称，新增组织成功后按它回写映射
	 */
	protected String[] getSyncLogColName(String itemType) {
		return new String[] {"组织长名称", "组织名称"};
	}

	protected String[] getSyncLogColValue(String itemType) {
		return new String[] {"forglongname", "fname"};
	}
}
