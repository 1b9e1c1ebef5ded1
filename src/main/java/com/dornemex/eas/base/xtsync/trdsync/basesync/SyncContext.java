/*
 * Holds what one sync run needs: the ERP context, the numeric sync type, whether the run handles
 * orgs or persons, and a helper chosen once from the type. The table getters build a key from an
 * ORG or USER prefix plus a suffix, and the helper maps that key to a physical name. The column
 * getters use fixed keys whatever the item kind.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.BaseSyncHelperImpFactory;
import com.dornemex.eas.base.xtsync.trdsync.basesync.util.IBaseSyncHelper;

/**
 * 一次同步的上下文：同步类型(0 企微, 1 钉钉, 2 WeLink)、组织或人员，以及该类型的表名和列名
 */
public class SyncContext {
	public enum HighItemType {
		Org("Org"), Person("Person");

		private final String value;

		private HighItemType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private final Context ctx;
	private final int type;
	private final HighItemType highItemType;
	private final IBaseSyncHelper helper;

	public SyncContext(Context ctx, int type, HighItemType highItemType) {
		this.ctx = ctx;
		this.type = type;
		this.highItemType = highItemType;
		// The factory yields a WXSyncHelper only for type 0; for any other type the helper is
		// null.
		this.helper = BaseSyncHelperImpFactory.getInstance(ctx, type);
	}

	/**
	 * Org gives ORG, while Person and a null kind both give USER. With the WX helper, an Org
	 * context's sync table resolves through ORG_SYNC_TABLE to T_WX_ORG.
	 */
	private String prefix() {
		return highItemType == HighItemType.Org ? "ORG" : "USER";
	}

	public Context getCtx() {
		return ctx;
	}

	public int getType() {
		return type;
	}

	public HighItemType getHighItemType() {
		return highItemType;
	}

	public String getSyncTableName() {
		return helper.getTableName(prefix() + "_SYNC_TABLE");
	}

	public String getMappingTableName() {
		return helper.getTableName(prefix() + "_MAPPING_TABLE");
	}

	public String getNoSyncTableName() {
		return helper.getTableName(prefix() + "_NOSYNC_TABLE");
	}

	public String getMappingOrgIdColnum() {
		return helper.getTableName("ORG_ID_COLNUM");
	}

	public String getMappingOrgParentIdColnum() {
		return helper.getTableName("ORG_PARENTID_COLNUM");
	}

	public String getMappingUserIdColnum() {
		return helper.getTableName("USER_ID_COLNUM");
	}
}
