-- Sample ERP data: a root org with four sub-orgs, positions and eight persons.
insert into T_ORG_Admin (FID, FNumber, FName_l2, FLongNumber, FParentID, FIsSealUp, FIndex) values
('00000000-0000-0000-0000-000000000000CCE7AED4', 'SCH', '示范学校', 'SCH', null, 0, 0),
('ORG-MATH', 'SCH01', '数学组', 'SCH!SCH01', '00000000-0000-0000-0000-000000000000CCE7AED4', 0, 10),
('ORG-MATH1', 'SCH0101', '高一数学', 'SCH!SCH01!SCH0101', 'ORG-MATH', 0, 11),
('ORG-CHN', 'SCH02', '语文组', 'SCH!SCH02', '00000000-0000-0000-0000-000000000000CCE7AED4', 0, 20),
('ORG-PHY', 'SCH03', '物理组', 'SCH!SCH03', '00000000-0000-0000-0000-000000000000CCE7AED4', 0, 30),
('ORG-ENG', 'SCH04', '英语组', 'SCH!SCH04', '00000000-0000-0000-0000-000000000000CCE7AED4', 0, 40),
('ORG-ENG1', 'SCH0401', '高一英语', 'SCH!SCH04!SCH0401', 'ORG-ENG', 0, 41);
insert into T_ORG_Position (FID, FNumber, FName_l2, FAdminOrgUnitID, FIndex) values
('POS-MATH', 'P01', '数学教师', 'ORG-MATH', 10), ('POS-MATH1', 'P02', '高一数学教师', 'ORG-MATH1', 11),
('POS-CHN', 'P03', '语文教师', 'ORG-CHN', 20), ('POS-ENG', 'P04', '英语教师', 'ORG-ENG', 40),
('POS-ENG1', 'P05', '高一英语教师', 'ORG-ENG1', 41);
insert into T_HR_BDEmployeeType (FID, FName_l2, FInService) values ('ET-ON', '在职', 1), ('ET-OFF', '离职', 2);
insert into T_BD_Person (FID, FNumber, FName_l2, FCell, FEmail, FGender, FOfficePhone, FAddress_l2, FEmployeeTypeID) values
('P1', '1001', '张三', '13800000001', 'zhangsan@school.cn', '1', null, null, 'ET-ON'),
('P2', '1002', '李四', '13800000002', null, '2', null, null, 'ET-ON'),
('P3', '1003', '王五', null, 'wangwu@school.cn', '1', null, null, 'ET-ON'),
('P4', '1004', '赵六', '13800000004', 'zhaoliu@school.cn', '2', '010-1004', '一号楼', 'ET-ON'),
('P5', '1005', '钱七', null, null, '1', null, null, 'ET-ON'),
('P6', '1006', '孙八', '13800000006', null, '1', null, null, 'ET-ON'),
('P7', '1007', '周九', '13800000006', null, '2', null, null, 'ET-ON'),
('P8', '1008', '吴十', '13800000008', 'wushi@school.cn', '1', null, null, 'ET-ON');
insert into T_ORG_PositionMember (FID, FPersonID, FPositionID, FIsPrimary) values
('PM1', 'P1', 'POS-MATH', 1), ('PM2', 'P2', 'POS-MATH1', 1), ('PM3', 'P3', 'POS-CHN', 1), ('PM4', 'P4', 'POS-ENG', 1),
('PM5', 'P5', 'POS-ENG', 1), ('PM6', 'P6', 'POS-ENG', 1), ('PM7', 'P7', 'POS-ENG', 1), ('PM8', 'P8', 'POS-ENG1', 1);
insert into T_PM_User (FID, FNumber, FName_l2, FPersonId, FCell, FEmail) values ('U1', 'zhangsan', '张三', 'P1', '13800000001', 'zhangsan@school.cn');
insert into t_wx_part (FID, FUSERID, FORGIDS) values ('PART1', 'lisi', '[5]');
