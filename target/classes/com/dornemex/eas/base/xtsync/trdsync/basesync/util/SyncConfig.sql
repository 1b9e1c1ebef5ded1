-- 同步的共用SQL模板。{0} 映射表, {1} 同步表, {2} 映射表中第三方id列, {3} 第三方上级id列, {4} 不同步表
-- ERP 根组织 00000000-0000-0000-0000-000000000000CCE7AED4 不参与同步，其下级对应第三方的“教职工”

--@insertIntoSyncOrgTable
insert into {1} (FID, {2}, FORGLONGNAME, FNAME, FPARENTID, FWEIGHT) values (?,?,?,?,?,?)

--@insertNewOrgToMap
insert into {0} (FID, FEASORGID, FEASPARENTID, FNAME, FSTATUS, FWEIGHT)
select newid(), o.FID, o.FParentID, o.FName_l2, o.FIsSealUp, o.FIndex from T_ORG_Admin o
where o.FID <> '00000000-0000-0000-0000-000000000000CCE7AED4'
and not exists (select 1 from {0} m where m.FEASORGID = o.FID)

--@updateOrgLongName
with org (FID, FLongName) as (
select FID, FName_l2 from T_ORG_Admin where FParentID = '00000000-0000-0000-0000-000000000000CCE7AED4'
union all
select o.FID, concat(org.FLongName, '\', o.FName_l2) from T_ORG_Admin o inner join org on o.FParentID = org.FID)
update {0} set FORGLONGNAME = (select org.FLongName from org where org.FID = {0}.FEASORGID)
where exists (select 1 from org where org.FID = {0}.FEASORGID)

--@updateOrgName
update {0} set FNAME = (select o.FName_l2 from T_ORG_Admin o where o.FID = {0}.FEASORGID)
where exists (select 1 from T_ORG_Admin o where o.FID = {0}.FEASORGID)

--@updateOrgStatus
update {0} set FSTATUS = coalesce((select o.FIsSealUp from T_ORG_Admin o where o.FID = {0}.FEASORGID), 1)

--@bindOrgByOrgLongName
update {0} set {2} = (select min(xt.{2}) from {1} xt where xt.FORGLONGNAME = {0}.FORGLONGNAME)
where {2} is null and exists (select 1 from {1} xt where xt.FORGLONGNAME = {0}.FORGLONGNAME)

--@updateOrgEasParentId
update {0} set FEASPARENTID = (select o.FParentID from T_ORG_Admin o where o.FID = {0}.FEASORGID)
where exists (select 1 from T_ORG_Admin o where o.FID = {0}.FEASORGID)

--@updateOrgXtParentId
update {0} set {3} = case when FEASPARENTID = '00000000-0000-0000-0000-000000000000CCE7AED4'
then (select min(xt.{2}) from {1} xt where xt.FNAME = '教职工' and xt.FPARENTID = '1')
else (select min(p.{2}) from {0} p where p.FEASORGID = {0}.FEASPARENTID) end

--@selectMoveOrg
select map.FORGLONGNAME forglongname, map.FNAME fname, map.{2} fwxorgid, map.{3} fwxparentid
from {0} map inner join {1} xt on xt.{2} = map.{2}
where map.FSTATUS = 0 and map.{3} is not null and map.{3} <> xt.FPARENTID

--@selectSetOrgWeights
select map.FORGLONGNAME forglongname, map.FNAME fname, map.{2} fwxorgid, map.FWEIGHT fweight
from {0} map inner join {1} xt on xt.{2} = map.{2}
where map.FSTATUS = 0 and map.FWEIGHT <> xt.FWEIGHT

--@selectDeleteOrg
select map.FORGLONGNAME forglongname, map.FNAME fname, map.{2} fwxorgid
from {0} map inner join {1} xt on xt.{2} = map.{2}
where map.FSTATUS = 1 order by map.FORGLONGNAME desc

--@insertNewPersonToMap
insert into {0} (FID, FPERSONID, FPERSONNUMBER, FPERSONNAME, FCELL, FEMAIL, FISSYNCH, FSTATUS, FCANSYNC)
select newid(), p.FID, p.FNumber, p.FName_l2, p.FCell, p.FEmail, 0, 1, 1 from T_BD_Person p
where exists (select 1 from T_ORG_PositionMember pm where pm.FPersonID = p.FID and pm.FIsPrimary = 1)
and not exists (select 1 from {0} m where m.FPERSONID = p.FID)

--@bindPersonByCellAndName
update {0} set {2} = (select min(xt.FUSERID) from {1} xt where xt.FCELL = {0}.FCELL and xt.FPERSONNAME = {0}.FPERSONNAME), FISSYNCH = 1
where {2} is null and exists (select 1 from {1} xt where xt.FCELL = {0}.FCELL and xt.FPERSONNAME = {0}.FPERSONNAME)

--@bindPersonByEmailAndName
update {0} set {2} = (select min(xt.FUSERID) from {1} xt where xt.FEMAIL = {0}.FEMAIL and xt.FPERSONNAME = {0}.FPERSONNAME), FISSYNCH = 1
where {2} is null and exists (select 1 from {1} xt where xt.FEMAIL = {0}.FEMAIL and xt.FPERSONNAME = {0}.FPERSONNAME)

--@updateUserStatus
update {0} set FSTATUS = 1 where exists (select 1 from T_BD_Person p inner join T_HR_BDEmployeeType et on et.FID = p.FEmployeeTypeID
where p.FID = {0}.FPERSONID and et.FInService in (1, 4) and p.FDeletedStatus = 1)

--@updateUserStatus2
update {0} set FSTATUS = 0 where not exists (select 1 from T_BD_Person p inner join T_HR_BDEmployeeType et on et.FID = p.FEmployeeTypeID
where p.FID = {0}.FPERSONID and et.FInService in (1, 4) and p.FDeletedStatus = 1)

--@updateReNomalUserMap
update {0} set FISSYNCH = 1 where FSTATUS = 1 and FISSYNCH = 0 and {2} is not null

--@updateWhenNewUser
update {0} set FUSERID = (select min(u.FID) from T_PM_User u where u.FPersonId = {0}.FPERSONID) where FUSERID is null

--@updateUserCell
update {0} set FCELL = (select u.FCell from T_PM_User u where u.FID = {0}.FUSERID)
where exists (select 1 from T_PM_User u where u.FID = {0}.FUSERID and u.FCell <> '')

--@updateNoUserCell
update {0} set FCELL = (select p.FCell from T_BD_Person p where p.FID = {0}.FPERSONID) where FUSERID is null

--@updateUserEmail
update {0} set FEMAIL = (select u.FEmail from T_PM_User u where u.FID = {0}.FUSERID)
where exists (select 1 from T_PM_User u where u.FID = {0}.FUSERID and u.FEmail <> '')

--@updateNoUserEmail
update {0} set FEMAIL = (select p.FEmail from T_BD_Person p where p.FID = {0}.FPERSONID) where FUSERID is null

--@updatePersonPosition
update {0} set FPOSITION = (select min(pos.FName_l2) from T_ORG_PositionMember pm inner join T_ORG_Position pos on pos.FID = pm.FPositionID
where pm.FPersonID = {0}.FPERSONID and pm.FIsPrimary = 1)

--@updatePersonOrg
update {0} set FORGID = (select min(pos.FAdminOrgUnitID) from T_ORG_PositionMember pm inner join T_ORG_Position pos on pos.FID = pm.FPositionID
where pm.FPersonID = {0}.FPERSONID and pm.FIsPrimary = 1),
FORGLONGNAME = (select min(om.FORGLONGNAME) from T_ORG_PositionMember pm inner join T_ORG_Position pos on pos.FID = pm.FPositionID
inner join T_PM_EASWXORGMAP om on om.FEASORGID = pos.FAdminOrgUnitID where pm.FPersonID = {0}.FPERSONID and pm.FIsPrimary = 1)

--@updateNoUserName
update {0} set FPERSONNAME = (select p.FName_l2 from T_BD_Person p where p.FID = {0}.FPERSONID)
where exists (select 1 from T_BD_Person p where p.FID = {0}.FPERSONID)

--@updateUserName
update {0} set FUSERNAME = (select u.FName_l2 from T_PM_User u where u.FID = {0}.FUSERID) where FUSERID is not null

--@updatePCellWhenUCellNull
update {0} set FCELL = (select p.FCell from T_BD_Person p where p.FID = {0}.FPERSONID) where FCELL is null or FCELL = ''

--@updatePersonNumber
update {0} set FPERSONNUMBER = (select p.FNumber from T_BD_Person p where p.FID = {0}.FPERSONID)
where exists (select 1 from T_BD_Person p where p.FID = {0}.FPERSONID)

--@updatePersonTelephone
update {0} set FTELEPHONE = (select p.FOfficePhone from T_BD_Person p where p.FID = {0}.FPERSONID)

--@updatePersonAddress
update {0} set FADDRESS = (select p.FAddress_l2 from T_BD_Person p where p.FID = {0}.FPERSONID)

--@updatePEmailWhenUEmailNull
update {0} set FEMAIL = (select p.FEmail from T_BD_Person p where p.FID = {0}.FPERSONID) where FEMAIL is null or FEMAIL = ''

--@updateUserNumber
update {0} set FUSERNUMBER = (select u.FNumber from T_PM_User u where u.FID = {0}.FUSERID) where FUSERID is not null

--@setXtIdNULL
update {0} set {2} = null where {2} = ''
--@setCellNULL
update {0} set FCELL = null where FCELL = ''
--@setEmailNULL
update {0} set FEMAIL = null where FEMAIL = ''
--@setPositionNULL
update {0} set FPOSITION = null where FPOSITION = ''
--@setOrgLongNameNULL
update {0} set FORGLONGNAME = null where FORGLONGNAME = ''
--@setDescriptionNULL
update {0} set FDESCRIPTION = null where FDESCRIPTION = ''
--@setUserNameNULL
update {0} set FUSERNAME = null where FUSERNAME = ''
--@setUserNumberNULL
update {0} set FUSERNUMBER = null where FUSERNUMBER = ''
--@setPersonNameNULL
update {0} set FPERSONNAME = null where FPERSONNAME = ''
--@setUserIdNULL
update {0} set FUSERID = null where FUSERID = ''

--@canSyncWithCellNotNull
update {0} set FCANSYNC = 1, FDESCRIPTION = null where FCELL is not null

--@canSyncWithCellNotRepeat
update {0} set FCANSYNC = 1, FDESCRIPTION = null where FCELL in (select FCELL from {0} group by FCELL having count(*) = 1)

--@cantSyncWithCellNull
update {0} set FCANSYNC = 0, FDESCRIPTION = '缺失手机号码' where FCELL is null

--@cantSyncWithCellRepeat
update {0} set FCANSYNC = 0, FDESCRIPTION = '手机号码重复'
where FCELL in (select FCELL from {0} where FSTATUS = 1 group by FCELL having count(*) > 1)

--@cantSyncWithNoInservice
update {0} set FCANSYNC = 0, FDESCRIPTION = '离职' where FSTATUS = 0

--@cantSyncWithCellRepeat4User
update {0} set FCANSYNC = 0, FDESCRIPTION = '企业微信中手机号码重复'
where {2} is null and FCELL in (select FCELL from {1} group by FCELL having count(*) > 1)

--@cantSyncWithEmailRepeat
update {0} set FCANSYNC = 0, FDESCRIPTION = '邮箱重复'
where FEMAIL in (select FEMAIL from {0} where FSTATUS = 1 group by FEMAIL having count(*) > 1)

--@cantSyncWithEmailRepeat4User
update {0} set FCANSYNC = 0, FDESCRIPTION = '企业微信中邮箱重复'
where {2} is null and FEMAIL in (select FEMAIL from {1} group by FEMAIL having count(*) > 1)

--@cantSyncWithCellError
update {0} set FCANSYNC = 0, FDESCRIPTION = '手机号码格式错误' where len(FCELL) <> 11

--@cantSyncSameCellButDiffName
update {0} set FCANSYNC = 0, FDESCRIPTION = '手机号相同但姓名不同'
where {2} is null and exists (select 1 from {1} xt where xt.FCELL = {0}.FCELL and xt.FPERSONNAME <> {0}.FPERSONNAME)

--@fillUserId
update {0} set {2} = FPERSONNUMBER, FISSYNCH = 1
where {2} is null and exists (select 1 from {1} xt where xt.FUSERID = {0}.FPERSONNUMBER)

--@selectDeletePerson
select umap.FPERSONNUMBER FPersonNumber, umap.FPERSONNAME FPersonName, umap.{2} fxtid
from {0} umap inner join {1} xt on xt.FUSERID = umap.{2} where umap.FSTATUS = 0

--@getSyncCondition
select pm.FID isPrimary, et.FInService inService, et.FName_l2 inServiceName, p.FDeletedStatus deletedStatus,
u.FForbidden forbidden, u.FIsDelete udelete, u.FEmail umail, u.FCell ucell, p.FEmail pmail, p.FCell pcell
from T_BD_Person p left join T_PM_User u on u.FPersonId = p.FID
left join T_ORG_PositionMember pm on pm.FPersonID = p.FID and pm.FIsPrimary = 1
left join T_HR_BDEmployeeType et on et.FID = p.FEmployeeTypeID
where 1 = 1
