/*
 * Runs the department jobs of the WeChat Work sync by name through the SyncTestBase helpers, then
 * checks the result as '|'-joined table rows or as departments read back from the directory.
 * GetAllOrg fills T_WX_ORG and bindOrgs fills T_PM_EASWXORGMAP. The Add, Update, Move, SetWeights
 * and Delete jobs then act on the bound orgs. Where a test edits T_ORG_Admin, it binds again after
 * the edit and before the job.
 */
package com.dornemex.eas.base.xtsync.trdsync.wxsync.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.base.xtsync.trdsync.SyncTestBase;

import java.util.Arrays;

import org.junit.Test;

public class WXSyncDeptServiceTest extends SyncTestBase {

	@Test
	public void getAllOrgKeepsTheStaffSubtreeWithTheSelfBuiltSecret() throws Exception {
		run("sync", "GetAllOrg");
		// Department 2's long name is a lone backslash. Deeper long names join the names below 2
		// with backslashes, so 4, which sits under 3, reads 数学组\高一数学.
		assertEquals(Arrays.asList("2|\\|1", "3|数学组|2", "4|数学组\\高一数学|3", "5|语文组|2", "6|物理组|2"),
				rows("select FWXORGID, FORGLONGNAME, FPARENTID from T_WX_ORG order by FWXORGID"));
	}

	@Test
	public void aRefusedSecretEndsInTheErrmsgAndKeepsTheTable() throws Exception {
		run("sync", "GetAllOrg");
		// WXDirectoryServer answers gettoken for a secret it does not hold with 40001 'invalid
		// credential', which is the message expected below.
		sql("update T_BS_SyncSaveSetting set FValue = 'wrong' where FKey = 'selfBuildSecret'");
		try {
			run("sync", "GetAllOrg");
			fail();
		} catch (BOSException e) {
			assertEquals("invalid credential", e.getMessage());
		}
		// The five rows of the first fetch are still there after the refused one.
		assertEquals("[5]", rows("select count(*) from T_WX_ORG").toString());
	}

	@Test
	public void bindOrgMapsEveryOrgBelowTheRootByLongName() throws Exception {
		bindOrgs();
		// ORG-ENG has no department, but its parent maps to 2. ORG-ENG1's parent is the unbound
		// ORG-ENG, so both of its ids stay null.
		assertEquals(Arrays.asList("ORG-CHN|语文组|5|2", "ORG-ENG|英语组|null|2", "ORG-ENG1|英语组\\高一英语|null|null",
				"ORG-MATH|数学组|3|2", "ORG-MATH1|数学组\\高一数学|4|3", "ORG-PHY|物理组|6|2"),
				rows("select FEASORGID, FORGLONGNAME, FWXORGID, FWXPARENTID from T_PM_EASWXORGMAP order by FEASORGID"));
	}

	@Test
	public void addNewOrgCreatesTheUnboundOnesOnce() throws Exception {
		bindOrgs();
		// WXDirectoryServer.createDepartment hands out the highest id plus one. After 6, ORG-ENG
		// gets 7 and its child then gets 8 under parent 7. The second run creates nothing.
		assertEquals("2/0", counts("sync", "AddNewOrg"));
		assertEquals("2", directory("department", "id", 7).getString("parentid"));
		assertEquals("高一英语", directory("department", "parentid", 7).getString("name"));
		assertEquals(Arrays.asList("7", "8"), rows("select FWXORGID from T_PM_EASWXORGMAP where FEASORGID like 'ORG-ENG%' order by FEASORGID"));
		assertEquals("0/0", counts("sync", "AddNewOrg"));
		assertNull(directory("department", "id", 9));
	}

	@Test
	public void addNewOrgStopsAtAnOrgWhoseParentHasNoMapping() throws Exception {
		sql("insert into T_WX_NoSyncOrg (FORGID) values ('ORG-ENG')");
		bindOrgs();
		try {
			run("sync", "AddNewOrg");
			fail();
		} catch (BOSException e) {
			assertEquals("高一英语上级组织不存在", e.getMessage());
		}
		assertNull(directory("department", "name", "高一英语"));
	}

	@Test
	public void updateOrgNameRenamesTheDepartment() throws Exception {
		bindOrgs();
		sql("update T_ORG_Admin set FName_l2 = '语文教研组' where FID = 'ORG-CHN'");
		bindOrgs();
		assertEquals("1/0", counts("sync", "UpdateOrgName"));
		assertEquals("语文教研组", directory("department", "id", 5).getString("name"));
	}

	@Test
	public void moveOrgMovesTheDepartment() throws Exception {
		bindOrgs();
		// ORG-MATH is bound to department 3, so department 3 becomes the new parent of department
		// 6.
		sql("update T_ORG_Admin set FParentID = 'ORG-MATH' where FID = 'ORG-PHY'");
		bindOrgs();
		assertEquals("1/0", counts("sync", "MoveOrg"));
		assertEquals("3", directory("department", "id", 6).getString("parentid"));
	}

	@Test
	public void setOrgWeightsReordersTheDepartment() throws Exception {
		sql("update T_ORG_Admin set FIndex = 15 where FID = 'ORG-MATH'");
		bindOrgs();
		assertEquals("1/0", counts("sync", "SetOrgWeights"));
		assertEquals("15", directory("department", "id", 3).getString("order"));
	}

	@Test
	public void deleteOrgRemovesSealedDepartmentsAndCountsARefusal() throws Exception {
		// Department 5 (语文组) is refused with 60005, the code WXDirectoryServer gives for a
		// department that still has users. One delete therefore succeeds and one failure is
		// logged.
		sql("update T_ORG_Admin set FIsSealUp = 1 where FID in ('ORG-PHY', 'ORG-CHN')");
		bindOrgs();
		assertEquals("1/1", counts("sync", "DeleteOrg"));
		assertNull(directory("department", "id", 6));
		assertEquals("语文组", directory("department", "id", 5).getString("name"));
		assertEquals(Arrays.asList("60005"), rows("select FERRCODE from T_BS_SYNCLOG where FISSUCC = 0"));
	}
}
