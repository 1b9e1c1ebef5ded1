-- 企业微信同步的SQL(表名直接写出)

--@updateOrgWeights_sqlServer
update T_PM_EASWXORGMAP set FWEIGHT = (select o.FIndex from T_ORG_Admin o where o.FID = T_PM_EASWXORGMAP.FEASORGID)
where exists (select 1 from T_ORG_Admin o where o.FID = T_PM_EASWXORGMAP.FEASORGID)

--@selectAddNewOrgInfo
select map.FORGLONGNAME forglongname, map.FWXORGID fwxorgid, map.FNAME fname, map.FEASPARENTID fparentId
from T_PM_EASWXORGMAP map
where map.FWXORGID is null and map.FSTATUS = 0
and not exists (select 1 from T_WX_NoSyncOrg n where n.FORGID = map.FEASORGID)
order by map.FORGLONGNAME

--@selectUpdateOrgName
select map.FORGLONGNAME forglongname, map.FNAME fname, map.FWXORGID fwxorgid
from T_PM_EASWXORGMAP map inner join T_WX_ORG xt on xt.FWXORGID = map.FWXORGID
where map.FSTATUS = 0 and map.FNAME <> xt.FNAME

--@insertIntoSyncPersonTable
insert into {1} (FID, FUSERID, FPERSONNAME, FCELL, FEMAIL, FORGLONGNAME, FPOSITION, FTELEPHONE, FGENDER, FADDRESS, FWEIGHT, FSTATUS, FOPENUSERID, FMAINDEPT)
values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)

--@selectAddNewPersonInfo
select umap.FPERSONNUMBER FPersonNumber, umap.FPERSONNAME FPersonName, umap.FCELL FCell, om.FWXORGID FDepartment, umap.FWEIGHT FWeight,
umap.FPOSITION FPosition, p.FGender FGender, umap.FEMAIL FEmail, p.FOfficePhone FTelephone, p.FAddress_l2 FAddress
from T_PM_EASWXUSERMAP umap inner join T_BD_Person p on p.FID = umap.FPERSONID
inner join T_PM_EASWXORGMAP om on om.FEASORGID = umap.FORGID
where umap.FXTID is null and umap.FCANSYNC = 1 and umap.FSTATUS = 1 and om.FWXORGID is not null
and not exists (select 1 from T_WX_NoSyncPerson n where n.FPERSONID = umap.FPERSONID)

--@selectAddNewPersonInfoByPersonName
select umap.FPERSONNAME FPersonNumber, umap.FPERSONNAME FPersonName, umap.FCELL FCell, om.FWXORGID FDepartment, umap.FWEIGHT FWeight,
umap.FPOSITION FPosition, p.FGender FGender, umap.FEMAIL FEmail, p.FOfficePhone FTelephone, p.FAddress_l2 FAddress
from T_PM_EASWXUSERMAP umap inner join T_BD_Person p on p.FID = umap.FPERSONID
inner join T_PM_EASWXORGMAP om on om.FEASORGID = umap.FORGID
where umap.FXTID is null and umap.FCANSYNC = 1 and umap.FSTATUS = 1 and om.FWXORGID is not null
and not exists (select 1 from T_WX_NoSyncPerson n where n.FPERSONID = umap.FPERSONID)

--@selectPersonChangeInfo
select umap.FPERSONNUMBER FPersonNumber, umap.FPERSONNAME FPersonName, umap.FXTID fxtid, umap.FCELL FCell, umap.FEMAIL FEmail,
umap.FPOSITION FPosition, umap.FWEIGHT FWeight, om.FWXORGID FDepartment, p.FGender FGender, p.FOfficePhone FTelephone,
p.FAddress_l2 FAddress, case when umap.FUSERID is null then umap.FPERSONNAME else umap.FUSERNAME end FName
from T_PM_EASWXUSERMAP umap inner join T_BD_Person p on p.FID = umap.FPERSONID
inner join T_WX_PERSON xt on xt.FUSERID = umap.FXTID
left join T_PM_EASWXORGMAP om on om.FEASORGID = umap.FORGID
where umap.FSTATUS = 1

--@selectOrgChanged
select umap.FPERSONNUMBER FPersonNumber, umap.FPERSONNAME FPersonName, umap.FXTID fxtid, om.FWXORGID FDepartment
from T_PM_EASWXUSERMAP umap inner join T_WX_PERSON xt on xt.FUSERID = umap.FXTID
inner join T_PM_EASWXORGMAP om on om.FEASORGID = umap.FORGID
where umap.FSTATUS = 1 and om.FWXORGID is not null and (xt.FMAINDEPT is null or xt.FMAINDEPT <> om.FWXORGID)
and not exists (select 1 from T_WX_NoSyncPerson n where n.FPERSONID = umap.FPERSONID)

--@bindPersonAfterSuccessByCell
update T_PM_EASWXUSERMAP set FXTID = ?, FISSYNCH = 1 where FCELL = ? and FPERSONNAME = ? and FXTID is null

--@bindPersonAfterSuccessByEmail
update T_PM_EASWXUSERMAP set FXTID = ?, FISSYNCH = 1 where FEMAIL = ? and FPERSONNAME = ? and FXTID is null

--@bindPersonAfterFailByCell
update T_PM_EASWXUSERMAP set FXTID = ?, FISSYNCH = 1 where FCELL = ? and FXTID is null

--@bindPersonAfterFailByEmail
update T_PM_EASWXUSERMAP set FXTID = ?, FISSYNCH = 1 where FEMAIL = ? and FXTID is null

--@insertNoSyncPerson
insert into T_WX_NoSyncPerson (FPERSONID, FTYPE)
select distinct pm.FPersonID, 1 from T_ORG_PositionMember pm inner join T_ORG_Position pos on pos.FID = pm.FPositionID
inner join T_WX_NoSyncOrg nso on nso.FORGID = pos.FAdminOrgUnitID
where pm.FIsPrimary = 1 and not exists (select 1 from T_WX_NoSyncPerson n where n.FPERSONID = pm.FPersonID)

--@insertNoSyncPersonByPosition
insert into T_WX_NoSyncPerson (FPERSONID, FPOSITIONID, FTYPE)
select distinct pm.FPersonID, pm.FPositionID, 2 from T_ORG_PositionMember pm
inner join T_WX_NoSyncPerson ph on ph.FPOSITIONID = pm.FPositionID and ph.FPERSONID = concat('(', pm.FPositionID, ')')
where pm.FIsPrimary = 1 and not exists (select 1 from T_WX_NoSyncPerson n where n.FPERSONID = pm.FPersonID)

--@insertNoUserPerson
insert into T_WX_NoSyncPerson (FPERSONID, FTYPE)
select m.FPERSONID, 3 from T_PM_EASWXUSERMAP m
where m.FUSERID is null and not exists (select 1 from T_WX_NoSyncPerson n where n.FPERSONID = m.FPERSONID)

--@deleteExistsUserPerson
delete from T_WX_NoSyncPerson where FTYPE = 3 and FPERSONID in (select FPERSONID from T_PM_EASWXUSERMAP where FUSERID is not null)

--@deleteAllExistsUserPerson
delete from T_WX_NoSyncPerson where FTYPE = 3

--@updatePersonWeights_sqlServer
update T_PM_EASWXUSERMAP set FWEIGHT = (select max(pos.FIndex) from T_ORG_PositionMember pm inner join T_ORG_Position pos on pos.FID = pm.FPositionID
where pm.FPersonID = T_PM_EASWXUSERMAP.FPERSONID and pm.FIsPrimary = 1)
where exists (select 1 from T_ORG_PositionMember pm where pm.FPersonID = T_PM_EASWXUSERMAP.FPERSONID and pm.FIsPrimary = 1)
