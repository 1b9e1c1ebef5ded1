-- Stand-in for the ERP host's own tables: only the columns that the sync tool's SQL uses.
create table T_ORG_Admin (FID varchar(80) primary key, FNumber varchar(80), FName_l2 varchar(255), FLongNumber varchar(1000), FParentID varchar(80),
	FIsSealUp int default 0, FIndex int default 0);
create table T_ORG_Position (FID varchar(80) primary key, FNumber varchar(80), FName_l2 varchar(255), FAdminOrgUnitID varchar(80), FIndex int default 0);
create table T_ORG_PositionMember (FID varchar(80) primary key, FPersonID varchar(80), FPositionID varchar(80), FIsPrimary int default 1);
create table T_HR_BDEmployeeType (FID varchar(80) primary key, FName_l2 varchar(80), FInService int);
create table T_BD_Person (FID varchar(80) primary key, FNumber varchar(80), FName_l2 varchar(255), FCell varchar(40), FEmail varchar(255), FGender varchar(10),
	FOfficePhone varchar(40), FAddress_l2 varchar(255), FEmployeeTypeID varchar(80), FDeletedStatus int default 1);
create table T_PM_User (FID varchar(80) primary key, FNumber varchar(80), FName_l2 varchar(255), FPersonId varchar(80), FCell varchar(40), FEmail varchar(255),
	FForbidden int default 0, FIsDelete int default 0);
create table T_BD_PersonDelete (FID varchar(80), FPersonId varchar(80));
create table T_LOG_App (FID varchar(80) primary key, FOpName varchar(255), FObjectType varchar(80), FUserID varchar(80), FDescription varchar(4000),
	FLogType varchar(80), FOrgUnitID varchar(80), FStatus int, FTime timestamp, FEntityAlias_l2 varchar(80));
create table T_BS_SynchTime (FID varchar(80) primary key, FType int, FSynchTime timestamp);
create table T_BS_SyncSaveSetting (FID varchar(80) primary key, FType int, FKey varchar(80), FValue varchar(1000));
