/*
 * Names the sync items that the org and person services branch on; a constant is reached by its
 * name, and getName and getValue expose that name and the constant's label.
 */
package com.dornemex.eas.base.xtsync.trdsync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 同步项：name is the item type the callers pass, value is what the sync logs record it under.
 */
public enum SyncItemType {
	GetAllOrg("获取全部组织"), AddNewOrg("新增组织"), DeleteOrg("删除组织"), MoveOrg("移动组织"),
	UpdateOrgName("修改组织名称"), SetOrgWeights("设置组织排序"),
	GetAllPerson("获取全部人员"), AddNewPerson("新增人员"), DeletePerson("删除人员"),
	UpdatePersonCell("修改人员手机"), UpdatePersonEmail("修改人员邮箱"), UpdatePersonOrg("修改人员部门"),
	UpdatePersonName("修改人员姓名"), UpdatePersonGender("修改人员性别"), UpdatePersonPosition("修改人员职位"),
	UpdatePersonTelephone("修改人员座机"), UpdatePersonAddress("修改人员地址"), UpdatePersonWeights("修改人员排序");

	private final String value;

	private SyncItemType(String value) {
		this.value = value;
	}

	public String getName() {
		return name();
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns a fresh ArrayList over values(), so a caller can add or remove entries without
	 * affecting any other caller's list.
	 */
	public static List<SyncItemType> getEnumList() {
		return new ArrayList<SyncItemType>(Arrays.asList(values()));
	}
}
