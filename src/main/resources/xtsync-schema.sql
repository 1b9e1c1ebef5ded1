-- 同步工具自己的表(企业微信)
create table T_WX_ORG (FID varchar(80) primary key, FWXORGID varchar(80), FORGLONGNAME varchar(1000), FNAME varchar(255), FPARENTID varchar(80), FWEIGHT int);
create table T_PM_EASWXORGMAP (FID varchar(80) primary key, FEASORGID varchar(80), FEASPARENTID varchar(80), FWXORGID varchar(80), FWXPARENTID varchar(80),
	FORGLONGNAME varchar(1000), FNAME varchar(255), FWEIGHT int default 0, FSTATUS int default 0);
create table T_WX_NoSyncOrg (FORGID varchar(80));
create table T_WX_PERSON (FID varchar(80) primary key, FUSERID varchar(80), FPERSONNAME varchar(255), FCELL varchar(40), FEMAIL varchar(255), FORGLONGNAME varchar(1000),
	FPOSITION varchar(255), FTELEPHONE varchar(40), FGENDER varchar(10), FADDRESS varchar(255), FWEIGHT varchar(20), FSTATUS varchar(10), FOPENUSERID varchar(80), FMAINDEPT varchar(80));
create table T_PM_EASWXUSERMAP (FID varchar(80) primary key, FPERSONID varchar(80), FPERSONNUMBER varchar(80), FPERSONNAME varchar(255), FUSERID varchar(80),
	FUSERNAME varchar(255), FUSERNUMBER varchar(80), FCELL varchar(40), FEMAIL varchar(255), FPOSITION varchar(255), FTELEPHONE varchar(40), FADDRESS varchar(255),
	FORGID varchar(80), FORGLONGNAME varchar(1000), FWEIGHT varchar(20) default '0', FXTID varchar(80), FISSYNCH int default 0, FSTATUS int default 1,
	FCANSYNC int default 1, FDESCRIPTION varchar(255));
create table T_WX_NoSyncPerson (FPERSONID varchar(120), FPOSITIONID varchar(80), FTYPE int);
create table t_wx_part (FID varchar(80), FUSERID varchar(80), FORGIDS varchar(1000));
create table T_WX_ORGLEADER (FID varchar(80) primary key, FUSERID varchar(80), FORGIDS varchar(1000));
create table T_BS_SYNCLOG (FID varchar(80) primary key, FTYPE int, FSYNCTIME timestamp, FITEMTYPE varchar(80), FISSUCC int, FERRCODE varchar(20),
	FERRMSG varchar(1000), FLOGINFO varchar(4000));
