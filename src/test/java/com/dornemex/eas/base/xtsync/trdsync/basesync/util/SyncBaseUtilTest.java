/*
 * Drives the sync host's commands against the sample ERP data and stub directory, then checks the
 * tables and JSON those commands leave. Each test gets a fresh in-memory database and stub server,
 * so mappings and no-sync rows come only from runs inside that test.
 */
package com.dornemex.eas.base.xtsync.trdsync.basesync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.eas.base.xtsync.trdsync.SyncTestBase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SyncBaseUtilTest extends SyncTestBase {

	/**
	 * Marking ORG-ENG no-sync together with its persons must list ORG-ENG and ORG-ENG1 plus
	 * persons P4 to P8, and must write one app log row. Unmarking empties both tables.
	 */
	@Test
	public void setNoSyncOrgTakesTheSubtreeAndItsPersonsOutAndBack() throws Exception {
		assertEquals("true", run("setNoSyncOrg", "true", "true", "ORG-ENG"));
		assertEquals(Arrays.asList("ORG-ENG", "ORG-ENG1"), rows("select FORGID from T_WX_NoSyncOrg order by 1"));
		assertEquals(Arrays.asList("P4", "P5", "P6", "P7", "P8"), rows("select FPERSONID from T_WX_NoSyncPerson order by 1"));
		assertEquals(Arrays.asList("1|同步工具"), rows("select FStatus, FEntityAlias_l2 from T_LOG_App"));
		assertEquals("true", run("setNoSyncOrg", "false", "true", "ORG-ENG"));
		assertEquals("[0|0]", rows("select (select count(*) from T_WX_NoSyncOrg), count(*) from T_WX_NoSyncPerson").toString());
	}

	/**
	 * Persons are synced and bound first. Marking the position then records P2 and a row for the
	 * position id itself in parentheses, both with FTYPE 2.
	 */
	@Test
	public void setNoSyncPositionRecordsTheBoundHoldersAndRemovesThem() throws Exception {
		run("sync", "GetAllPerson");
		run("bind", "Person");
		assertEquals("true", run("setNoSyncPosition", "true", "false", "POS-MATH1"));
		assertEquals(Arrays.asList("(POS-MATH1)|2", "P2|2"), rows("select FPERSONID, FTYPE from T_WX_NoSyncPerson where FPOSITIONID = 'POS-MATH1' order by 1"));
		assertEquals("true", run("setNoSyncPosition", "false", "false", "POS-MATH1"));
		assertEquals("[0]", rows("select count(*) from T_WX_NoSyncPerson").toString());
	}

	/**
	 * Giving P5 twice in one call and again in a later call still yields one row each for P5 and
	 * P6.
	 */
	@Test
	public void setNoSyncPersonAddsEachPersonOnceAndRemovesThem() throws Exception {
		run("setNoSyncPerson", "true", "P5", "P6", "P5");
		run("setNoSyncPerson", "true", "P5");
		assertEquals(Arrays.asList("P5", "P6"), rows("select FPERSONID from T_WX_NoSyncPerson order by 1"));
		run("setNoSyncPerson", "false", "P5", "P6");
		assertEquals("[0]", rows("select count(*) from T_WX_NoSyncPerson").toString());
	}

	/**
	 * Looks a person up by userid and by personid. Setting P3's employee type to ET-OFF changes
	 * its in-time status, and an unknown personid returns the not-found text in isPrimary.
	 */
	@Test
	public void getSyncConditionReportsAPersonsStateOrThatThereIsNone() throws Exception {
		JSONObject user = JSONObject.parseObject(run("getSyncCondition", "{\"userid\":\"U1\"}"));
		assertEquals("有|在职|正常|在职", user.getString("isPrimary") + "|" + user.getString("inService") + "|" + user.getString("forbidden") + "|" + user.getString("inTimeStatus"));
		sql("update T_BD_Person set FEmployeeTypeID = 'ET-OFF' where FID = 'P3'");
		assertEquals("离职", JSONObject.parseObject(run("getSyncCondition", "{\"personid\":\"P3\"}")).getString("inTimeStatus"));
		assertEquals("查无此人", JSONObject.parseObject(run("getSyncCondition", "{\"personid\":\"nobody\"}")).getString("isPrimary"));
	}

	/**
	 * With one row per page, page 2 holds the second of two matches. A filter containing a quote
	 * gives null, and status codes 2 and 0 come back as text labels.
	 */
	@Test
	public void getXtPerson4BindPagesAndFiltersAndRefusesSql() throws Exception {
		run("sync", "GetAllOrg");
		run("sync", "GetAllPerson");
		JSONObject page = JSONObject.parseObject(run("getXtPerson4Bind", "{\"filter\":\"数学\",\"page\":2,\"rowCount\":1}"));
		assertEquals("2|lisi", page.getString("total") + "|" + page.getJSONArray("list").getJSONObject(0).getString("fid"));
		assertNull(run("getXtPerson4Bind", "{\"filter\":\"x' or '1'='1\",\"page\":1,\"rowCount\":10}"));
		sql("update T_WX_PERSON set FSTATUS = case FUSERID when 'lisi' then '2' else '0' end");
		page = JSONObject.parseObject(run("getXtPerson4Bind", "{\"filter\":\"数学\",\"page\":1,\"rowCount\":10}"));
		assertEquals("禁用|注销", page.getJSONArray("list").getJSONObject(0).getString("fstatus") + "|" + page.getJSONArray("list").getJSONObject(1).getString("fstatus"));
	}

	/**
	 * An empty last argument, or an 81-character user id built by %081d, returns false, leaving P1
	 * as the only person mapped to zs.
	 */
	@Test
	public void handBindXtIdSetsTheIdOrRefusesWithoutIds() throws Exception {
		run("bind", "Person");
		assertEquals("true", run("handBindXtId", "zs", "", "P1"));
		assertEquals("false", run("handBindXtId", "zs", "", ""));
		assertEquals("false", run("handBindXtId", String.format("%081d", 0), "", "P1"));
		assertEquals(Arrays.asList("P1"), rows("select FPERSONID from T_PM_EASWXUSERMAP where FXTID = 'zs'"));
	}

	/**
	 * Deleting by personid P7 and by userid U1 must leave six mappings, none of them for P1 or P7.
	 */
	@Test
	public void deleteFromMiddleRemovesMappingsByUserOrPerson() throws Exception {
		run("bind", "Person");
		assertEquals("true", run("deleteFromMiddle", "{\"personid\":\"P7\"}"));
		assertEquals("true", run("deleteFromMiddle", "{\"userid\":\"U1\"}"));
		assertEquals("[6|0]", rows("select count(*), sum(case when FPERSONID in ('P1', 'P7') then 1 else 0 end) from T_PM_EASWXUSERMAP").toString());
	}

	/**
	 * With P2 listed in T_BD_PersonDelete, person 1001 must be the only bound person numbered
	 * below 1003, with FISSYNCH 0.
	 */
	@Test
	public void updatePersonRealDeleteUnbindsAndDropsDeletedPersons() throws Exception {
		run("sync", "GetAllPerson");
		run("bind", "Person");
		sql("insert into T_BD_PersonDelete (FID, FPersonId) values ('D1', 'P2')");
		run("updatePersonRealDelete", "zhangsan", "lisi");
		assertEquals(Arrays.asList("1001|0"), rows("select FPERSONNUMBER, FISSYNCH from T_PM_EASWXUSERMAP where FXTID is not null and FPERSONNUMBER < '1003'"));
	}

	/**
	 * Before any sync the fixed earliest time is reported. After AddNewOrg writes a sync time, the
	 * reported text starts with 20.
	 */
	@Test
	public void lastSyncTimeIsTheEarliestUntilASyncRuns() throws Exception {
		assertEquals("{\"syncTime\":\"1900-01-01 01:01:01\"}", run("lastSyncTime"));
		bindOrgs();
		run("sync", "AddNewOrg");
		assertTrue(run("lastSyncTime").startsWith("{\"syncTime\":\"20"));
	}

	/**
	 * The sample settings count as saved, so isFirstSync is false. After every settings row is
	 * deleted it is true, and the check must not write any rows back.
	 */
	@Test
	public void isFirstSyncUntilTheTypesSettingsAreSaved() throws Exception {
		assertEquals("false", run("isFirstSync"));
		sql("delete from T_BS_SyncSaveSetting");
		assertEquals("true", run("isFirstSync"));
		assertEquals(Collections.emptyList(), rows("select 1 from T_BS_SyncSaveSetting"));
	}
}
