/*
 * Runs person sync items and person data binding on top of AbstractBaseSyncService, in the same
 * shape as the org service. sync maps the item name to a SyncItemType and chooses the SQL per
 * item. syncRows fills the template with flag 1, collects rows and log values, and passes them to
 * syncPerson and on to syncEach. The SQL getters return null here and, like the key, column and
 * log getters, are protected and can be overridden.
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
 * 人员同步：按同步项分派，人员的数据绑定
 */
public class SyncPersonBaseService extends AbstractBaseSyncService {

	public SyncPersonBaseService(SyncContext syncCtx) {
		super(syncCtx);
	}

	/**
	 * GetAllPerson runs getAllPerson and returns null; unmatched items also return null. An
	 * IOException is rethrown as a BOSException.
	 */
	public String sync(String itemType) throws BOSException, EASBizException {
		SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
		try {
			if (SyncItemType.GetAllPerson.equals(type)) {
				getAllPerson();
			} else if (SyncItemType.AddNewPerson.equals(type)) {
				return syncRows(itemType, getAddNewPersonSql());
			} else if (SyncItemType.UpdatePersonOrg.equals(type)) {
				return syncUpdatePersonOrg(itemType);
			} else if (SyncItemType.DeletePerson.equals(type)) {
				return syncRows(itemType, SyncConfigUtil.getInstance().getValue("selectDeletePerson"));
			} else if (type != null && type.getName().startsWith("UpdatePerson")) {
				return syncUpdatePerson(itemType);
			}
		} catch (IOException e) {
			throw new BOSException(e);
		}
		return null;
	}

	/**
	 * Runs the eleven inherited binding steps in this fixed order.
	 */
	public void dataBind() throws BOSException, EASBizException {
		insertNewPersonToMap();
		bindPersonByCellAndName();
		bindPersonByEmailAndName();
		updatePersonStatus();
		updateSyncPersonInfo();
		setDefaultNull();
		updateSynchStatus();
		insertNoSyncPerson();
		insertNoSyncPersonByPosition();
		syncIsExistsUser();
		fillUserId();
	}

	private String syncRows(String itemType, String sql) throws BOSException, IOException {
		JSONArray dataArray = new JSONArray();
		Map logMap = readSyncRows(fillTemplateSql(sql, 1), getSyncJsonKey(itemType), getSyncJsonValue(itemType),
				getSyncLogColName(itemType), getSyncLogColValue(itemType), dataArray);
		return syncPerson(syncCtx, dataArray, itemType, logMap);
	}

	/**
	 * The signature declares only BOSException, so the IOException from syncRows is wrapped here.
	 */
	protected String syncUpdatePerson(String itemType) throws BOSException {
		try {
			return syncRows(itemType, getUpdatePersonSql(itemType));
		} catch (IOException e) {
			throw new BOSException(e);
		}
	}

	protected String syncUpdatePersonOrg(String itemType) throws BOSException {
		try {
			return syncRows(itemType, getUpdatePersonOrg(itemType));
		} catch (IOException e) {
			throw new BOSException(e);
		}
	}

	protected String syncPerson(SyncContext syncCtx, JSONArray dataArray, String itemType, Map logList) throws BOSException, IOException {
		return syncEach(syncCtx, dataArray, itemType, logList);
	}

	protected String getAddNewPersonSql() throws BOSException {
		return null;
	}

	protected String getUpdatePersonSql(String itemType) throws BOSException {
		return null;
	}

	protected String getUpdatePersonOrg(String itemType) throws BOSException {
		return null;
	}

	/**
	 * Paired by position with getSyncJsonValue. For UpdatePersonOrg, userid comes from fxtid, and
	 * both department and main_department come from FDepartment. AddNewPerson, DeletePerson and
	 * UpdatePersonWeights fall to the default of userid alone.
	 */
	protected String[] getSyncJsonKey(String itemType) {
		SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
		if (SyncItemType.UpdatePersonCell.equals(type)) {
			return new String[] {"userid", "mobile"};
		} else if (SyncItemType.UpdatePersonEmail.equals(type)) {
			return new String[] {"userid", "email"};
		} else if (SyncItemType.UpdatePersonName.equals(type)) {
			return new String[] {"userid", "name"};
		} else if (SyncItemType.UpdatePersonGender.equals(type)) {
			return new String[] {"userid", "gender"};
		} else if (SyncItemType.UpdatePersonPosition.equals(type)) {
			return new String[] {"userid", "position"};
		} else if (SyncItemType.UpdatePersonTelephone.equals(type)) {
			return new String[] {"userid", "telephone"};
		} else if (SyncItemType.UpdatePersonAddress.equals(type)) {
			return new String[] {"userid", "address"};
		} else if (SyncItemType.UpdatePersonOrg.equals(type)) {
			return new String[] {"userid", "department", "main_department"};
		}
		return new String[] {"userid"};
	}

	protected String[] getSyncJsonValue(String itemType) {
		SyncItemType type = SyncBaseUtil.getBaseEnum(itemType);
		if (SyncItemType.UpdatePersonCell.equals(type)) {
			return new String[] {"fxtid", "FCell"};
		} else if (SyncItemType.UpdatePersonEmail.equals(type)) {
			return new String[] {"fxtid", "FEmail"};
		} else if (SyncItemType.UpdatePersonName.equals(type)) {
			return new String[] {"fxtid", "FName"};
		} else if (SyncItemType.UpdatePersonGender.equals(type)) {
			return new String[] {"fxtid", "FGender"};
		} else if (SyncItemType.UpdatePersonPosition.equals(type)) {
			return new String[] {"fxtid", "FPosition"};
		} else if (SyncItemType.UpdatePersonTelephone.equals(type)) {
			return new String[] {"fxtid", "FTelephone"};
		} else if (SyncItemType.UpdatePersonAddress.equals(type)) {
			return new String[] {"fxtid", "FAddress"};
		} else if (SyncItemType.UpdatePersonOrg.equals(type)) {
			return new String[] {"fxtid", "FDepartment", "FDepartment"};
		}
		return new String[] {"fxtid"};
	}

	/**
	 * Unlike the JSON keys, the log columns are the same for every person item: person number and
	 * name.
	 */
	protected String[] getSyncLogColName(String itemType) {
		return new String[] {"人员编码", "姓名"};
	}

	protected String[] getSyncLogColValue(String itemType) {
		return new String[] {"FPersonNumber", "FPersonName"};
	}
}
