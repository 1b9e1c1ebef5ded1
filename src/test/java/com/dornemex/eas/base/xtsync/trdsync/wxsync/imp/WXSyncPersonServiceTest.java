/*
 * Runs the person jobs of the sync against the same fixture and checks table rows and users read
 * back from the directory. GetAllPerson fills T_WX_PERSON and T_WX_ORGLEADER with directory user
 * ids, and bindPersons fills T_PM_EASWXUSERMAP. The Add, Update and Delete jobs then push ERP
 * person data to the directory. The update tests share one helper that changes a field after the
 * first bind and reads lisi's user back.
 */
package com.dornemex.eas.base.xtsync.trdsync.wxsync.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.eas.base.xtsync.trdsync.SyncTestBase;

import java.util.Arrays;

import org.junit.Test;

public class WXSyncPersonServiceTest extends SyncTestBase {

	@Test
	public void getAllPersonFillsThePersonAndLeaderTables() throws Exception {
		run("sync", "GetAllOrg");
		run("sync", "GetAllPerson");
		// GetAllOrg runs first, and the long names stored for each user are those held in
		// T_WX_ORG. xs01 has no long name and weight 0.
		assertEquals(Arrays.asList("lisi|数学组\\高一数学|11", "wangwu|语文组|20", "xs01|null|0", "zhangsan|数学组|10"),
				rows("select FUSERID, FORGLONGNAME, FWEIGHT from T_WX_PERSON order by FUSERID"));
		assertEquals(Arrays.asList("lisi|5", "zhangsan|3"), rows("select FUserId, FOrgIds from T_WX_ORGLEADER order by FUserId"));
	}

	@Test
	public void bindPersonMatchesByCellOrEmailAndHoldsBackBadCells() throws Exception {
		bindPersons();
		// Persons 1001 and 1002 are bound with FCANSYNC 1, while 1003 is bound with FCANSYNC 0. Of
		// the unbound persons, only 1004 and 1008 have FCANSYNC 1, and these are the two that
		// AddNewPerson creates next.
		assertEquals(Arrays.asList("1001|zhangsan|1", "1002|lisi|1", "1003|wangwu|0", "1004|null|1", "1005|null|0", "1006|null|0", "1007|null|0", "1008|null|1"),
				rows("select FPERSONNUMBER, FXTID, FCANSYNC from T_PM_EASWXUSERMAP order by FPERSONNUMBER"));
	}

	@Test
	public void addNewPersonCreatesAndBindsTheOthers() throws Exception {
		bindPersons();
		// Each created user takes its person number as userid, so 1004 and 1008 become the bound
		// FXTID values.
		assertEquals("2/0", counts("sync", "AddNewPerson"));
		JSONObject user = directory("user", "userid", "1004");
		assertEquals("[7]|false|赵六", user.getString("department") + "|" + user.getString("to_invite") + "|" + user.getString("name"));
		assertEquals(Arrays.asList("1004", "1008"), rows("select FXTID from T_PM_EASWXUSERMAP where FPERSONNUMBER in ('1004', '1008') order by 1"));
	}

	@Test
	public void addNewPersonBindsToTheUserThatHoldsTheMobileOrEmail() throws Exception {
		bindPersons();
		// These users already hold 1008's mobile and 1004's email. WXDirectoryServer.applyUser
		// therefore refuses both creates with 60104 or 60106, and each errmsg ends with the
		// holder's userid. The job binds each person to that userid instead, and the first figure
		// of the count stays 0.
		api("user/create", JSONObject.parseObject("{'userid':'wu10','name':'吴十','mobile':'13800000008','department':[8]}"));
		api("user/create", JSONObject.parseObject("{'userid':'zl','name':'赵六','email':'zhaoliu@school.cn','department':[7]}"));
		assertEquals("0/2", counts("sync", "AddNewPerson"));
		assertEquals(Arrays.asList("1004|zl", "1008|wu10"), rows("select FPERSONNUMBER, FXTID from T_PM_EASWXUSERMAP where FPERSONNUMBER in ('1004', '1008') order by 1"));
	}

	/** Changes the ERP, fetches and binds again, runs the job and gives lisi's field in the directory. */
	private String update(String change, String job, String field) throws Exception {
		// The change comes after the first bind, so only the second fetch and bind carry P2's new
		// value to the job. The job must then count exactly one person to give 1/0.
		bindPersons();
		sql(change);
		run("sync", "GetAllPerson");
		run("bind", "Person");
		assertEquals("1/0", counts("sync", job));
		return directory("user", "userid", "lisi").getString(field);
	}

	@Test
	public void updatePersonCellChangesTheMobile() throws Exception {
		assertEquals("13811111111", update("update T_BD_Person set FCell = '13811111111' where FID = 'P2'", "UpdatePersonCell", "mobile"));
	}

	@Test
	public void updatePersonEmailChangesTheEmail() throws Exception {
		assertEquals("lisi@school.cn", update("update T_BD_Person set FEmail = 'lisi@school.cn' where FID = 'P2'", "UpdatePersonEmail", "email"));
	}

	@Test
	public void updatePersonNameChangesTheName() throws Exception {
		assertEquals("李思", update("update T_BD_Person set FName_l2 = '李思' where FID = 'P2'", "UpdatePersonName", "name"));
	}

	@Test
	public void updatePersonGenderChangesTheGender() throws Exception {
		assertEquals("1", update("update T_BD_Person set FGender = '1' where FID = 'P2'", "UpdatePersonGender", "gender"));
	}

	@Test
	public void updatePersonPositionChangesThePosition() throws Exception {
		// lisi's position name comes from POS-MATH1, so renaming that position row changes lisi's
		// position.
		assertEquals("组长", update("update T_ORG_Position set FName_l2 = '组长' where FID = 'POS-MATH1'", "UpdatePersonPosition", "position"));
	}

	@Test
	public void updatePersonTelephoneChangesTheOfficePhone() throws Exception {
		assertEquals("010-2", update("update T_BD_Person set FOfficePhone = '010-2' where FID = 'P2'", "UpdatePersonTelephone", "telephone"));
	}

	@Test
	public void updatePersonAddressChangesTheAddress() throws Exception {
		assertEquals("二号楼", update("update T_BD_Person set FAddress_l2 = '二号楼' where FID = 'P2'", "UpdatePersonAddress", "address"));
	}

	@Test
	public void updatePersonOrgMovesTheUserWithTheExtraDepartments() throws Exception {
		// Moving member row PM2 to POS-ENG makes 7 the main department, and 5 stays as the second
		// department.
		assertEquals("[7,5]", update("update T_ORG_PositionMember set FPositionID = 'POS-ENG' where FID = 'PM2'", "UpdatePersonOrg", "department"));
		assertEquals("7", directory("user", "userid", "lisi").getString("main_department"));
	}

	@Test
	public void updatePersonWeightsSendsAnOrderForEachDepartment() throws Exception {
		// The order array holds one entry per department: 12 from POS-MATH1's FIndex for the first
		// department and 0 for the second.
		assertEquals("[12,0]", update("update T_ORG_Position set FIndex = 12 where FID = 'POS-MATH1'", "UpdatePersonWeights", "order"));
	}

	@Test
	public void deletePersonRemovesTheUserOfAPersonWhoLeft() throws Exception {
		bindPersons();
		// Giving P3 the employee type ET-OFF and binding again is enough for DeletePerson to
		// remove wangwu, with no new fetch.
		sql("update T_BD_Person set FEmployeeTypeID = 'ET-OFF' where FID = 'P3'");
		run("bind", "Person");
		assertEquals("1/0", counts("sync", "DeletePerson"));
		assertNull(directory("user", "userid", "wangwu"));
	}
}
