-- Settings of the WeChat Work sync (type 0): the directory replacement on this machine.
insert into T_BS_SyncSaveSetting (FID, FType, FKey, FValue) values
('S01', 0, 'apiUrl', 'http://127.0.0.1:18080'), ('S02', 0, 'corpid', 'ww-demo'),
('S03', 0, 'secret', 'app-secret'), ('S04', 0, 'selfBuildSecret', 'self-secret'),
('S05', 0, 'ExistsUser', '0'), ('S06', 0, 'UpdateDepartmentPerson', '1'),
('S07', 0, 'sycnAccording', '0'), ('S08', 0, 'isAutoInvite', '0');
