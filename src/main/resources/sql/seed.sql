-- FSDP seed rows for MySQL/MariaDB. Load after schema.sql; INSERT IGNORE keeps rows that already exist.
SET NAMES utf8mb4;

-- ---------------------------------------------------------------- root organization, super user, roles
-- Sign-in: user code admin, password admin123 (loginpasswd = DES.encryptString("admin123") with the stubs DES).
-- userid 'superuser' and roleid 'superrole' are the ids the code reserves; the user is "super" because its
-- code is listed under configure type 超级管理员账号 (user/issuperuser) and superrole holds every permission.
-- Root organization: orgid 'X' under parent '0', the ids the org trees start from (queryorgalltree, queryOrgTree).
INSERT IGNORE INTO tb_sys_organization (optsn, orgid, orgname, orgtype, orgdesc, parentorgid, linkman, phoneno, address, remark)
VALUES ('0', 'X', '根组织', '单位', '系统根组织', '0', NULL, NULL, NULL, '系统初始化');

INSERT IGNORE INTO tb_sys_person (optsn, personid, personname, gender, idnumber, phoneno, email, postcode, address, photofile, remark)
VALUES ('0', 'superuser', '超级管理员', '未知', NULL, NULL, NULL, NULL, NULL, NULL, '系统初始化');

INSERT IGNORE INTO tb_sys_user (optsn, userid, usercode, personid, effdate, expdate, state, loginpasswd, busipasswd, authcode, createtime, lastbptime, lastlptime, remark)
VALUES ('0', 'superuser', 'admin', 'superuser', '2014-01-01', '2099-01-01', '有效', '154E8CAB840A94F47F34546EEA8923BE', NULL, NULL, NOW(), NOW(), NOW(), '系统初始化');

INSERT IGNORE INTO tb_sys_role (optsn, orgid, roleid, rolename, rolelvl, roletype, dutydesc, usercount, state, remark) VALUES
('0', 'X', 'superrole', '超级管理员', NULL, '组织岗位角色', '拥有全部权限', 0, '有效', '系统保留岗位角色'),
('0', 'X', 'defaultrole', '普通用户', NULL, '组织岗位角色', '第三方登录新建账号的默认岗位', 0, '有效', '系统初始化');

INSERT IGNORE INTO tb_sys_userrole (optsn, userid, roleid, type, remark)
VALUES ('0', 'superuser', 'superrole', '基本岗位', '系统初始化');

-- ---------------------------------------------------------------- package, modules, permissions
INSERT IGNORE INTO tb_sys_package (optsn, packageid, packagename, packagedesc, remark)
VALUES ('0', 'FSDP', 'FSDP基础平台', 'FSDP基础平台功能', '系统初始化');

INSERT IGNORE INTO tb_sys_module (optsn, packageid, moduleid, modulename, moduledesc, state, version, remark) VALUES
('0', 'FSDP', 'FSDP_USER', '用户管理', '用户管理', '有效', '2.0', '系统初始化'),
('0', 'FSDP', 'FSDP_ORG', '组织管理', '组织管理', '有效', '2.0', '系统初始化'),
('0', 'FSDP', 'FSDP_ROLE', '岗位角色管理', '岗位角色与权限管理', '有效', '2.0', '系统初始化'),
('0', 'FSDP', 'FSDP_STATICDATA', '数据字典', '数据字典管理', '有效', '2.0', '系统初始化'),
('0', 'FSDP', 'FSDP_CONFIGURE', '系统参数', '系统参数配置', '有效', '2.0', '系统初始化'),
('0', 'FSDP', 'FSDP_SECURITY', '安全配置', '密码规则配置', '有效', '2.0', '系统初始化'),
('0', 'FSDP', 'FSDP_SMS', '短信管理', '短信管理', '有效', '2.0', '系统初始化'),
('0', 'FSDP', 'FSDP_EMAIL', '邮件管理', '邮件管理', '有效', '2.0', '系统初始化'),
('0', 'FSDP', 'FSDP_QUESTION', '问题管理', '问题管理', '有效', '2.0', '系统初始化'),
('0', 'FSDP', 'FSDP_MODULE', '功能权限管理', '功能模块、权限、权限视图管理', '有效', '2.0', '系统初始化');

-- the permission ids named by @Permission and RightUtil.checkRight
INSERT IGNORE INTO tb_sys_modulepermission (optsn, permissionid, moduleid, permissionname, remark) VALUES
('0', 'FSDP_USER_01', 'FSDP_USER', '用户查询', NULL),
('0', 'FSDP_USER_02', 'FSDP_USER', '用户新增', NULL),
('0', 'FSDP_USER_03', 'FSDP_USER', '用户修改', NULL),
('0', 'FSDP_USER_04', 'FSDP_USER', '用户删除', NULL),
('0', 'FSDP_USER_05', 'FSDP_USER', '用户锁定', NULL),
('0', 'FSDP_USER_06', 'FSDP_USER', '用户解锁', NULL),
('0', 'FSDP_USER_08', 'FSDP_USER', '用户密码重置', NULL),
('0', 'FSDP_USER_09', 'FSDP_USER', '第三方账号登录', NULL),
('0', 'FSDP_ORG_02', 'FSDP_ORG', '组织新增', NULL),
('0', 'FSDP_ORG_03', 'FSDP_ORG', '组织修改', NULL),
('0', 'FSDP_ORG_04', 'FSDP_ORG', '组织删除', NULL),
('0', 'FSDP_ROLE_01', 'FSDP_ROLE', '岗位角色查询', NULL),
('0', 'FSDP_ROLE_02', 'FSDP_ROLE', '岗位角色新增', NULL),
('0', 'FSDP_ROLE_03', 'FSDP_ROLE', '岗位角色修改', NULL),
('0', 'FSDP_ROLE_04', 'FSDP_ROLE', '岗位角色删除', NULL),
('0', 'FSDP_ROLE_06', 'FSDP_ROLE', '岗位角色用户新增', NULL),
('0', 'FSDP_ROLE_07', 'FSDP_ROLE', '岗位角色用户删除', NULL),
('0', 'FSDP_ROLE_08', 'FSDP_ROLE', '岗位角色权限查询', NULL),
('0', 'FSDP_STATICDATA_02', 'FSDP_STATICDATA', '数据字典新增', NULL),
('0', 'FSDP_STATICDATA_03', 'FSDP_STATICDATA', '数据字典修改', NULL),
('0', 'FSDP_STATICDATA_04', 'FSDP_STATICDATA', '数据字典删除', NULL),
('0', 'FSDP_CONFIGURE_01', 'FSDP_CONFIGURE', '系统参数查询', NULL),
('0', 'FSDP_CONFIGURE_02', 'FSDP_CONFIGURE', '系统参数新增', NULL),
('0', 'FSDP_CONFIGURE_03', 'FSDP_CONFIGURE', '系统参数修改', NULL),
('0', 'FSDP_CONFIGURE_04', 'FSDP_CONFIGURE', '系统参数删除', NULL),
('0', 'FSDP_SECURITY_02', 'FSDP_SECURITY', '密码规则保存', NULL),
('0', 'FSDP_SMS_01', 'FSDP_SMS', '短信新增', NULL),
('0', 'FSDP_SMS_02', 'FSDP_SMS', '短信查询', NULL),
('0', 'FSDP_EMAIL_01', 'FSDP_EMAIL', '邮件发送', NULL),
('0', 'FSDP_EMAIL_02', 'FSDP_EMAIL', '邮件查询', NULL),
('0', 'FSDP_QUESTION_01', 'FSDP_QUESTION', '问题查询', NULL),
('0', 'FSDP_QUESTION_02', 'FSDP_QUESTION', '问题新增', NULL),
('0', 'FSDP_QUESTION_03', 'FSDP_QUESTION', '问题修改', NULL),
('0', 'FSDP_QUESTION_04', 'FSDP_QUESTION', '问题删除', NULL),
('0', 'FSDP_MODULE_01', 'FSDP_MODULE', '功能权限管理', NULL);

-- superrole holds every permission (ModuleService grants new ones to superrole the same way)
INSERT IGNORE INTO tb_sys_rolepermission (optsn, roleid, permissionid, remark)
SELECT '0', 'superrole', permissionid, '系统初始化' FROM tb_sys_modulepermission;

-- ---------------------------------------------------------------- view 'WEB应用' (the default login source) and its menu
INSERT IGNORE INTO tb_sys_view (optsn, viewid, viewname, viewtype, remark)
VALUES ('0', 'WEB应用', 'WEB应用', 'WEB', '系统初始化');

INSERT IGNORE INTO tb_sys_viewtree (optsn, viewid, nodeid, nodename, parentnodeid, permissionid, orderseq, permissionentry, isnavigation, remark) VALUES
('0', 'WEB应用', 'FSDP_MENU', '系统管理', '0', NULL, 1, NULL, '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_USER', '用户管理', 'FSDP_MENU', 'FSDP_USER_01', 1, '/pelvirio/user/userlist', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_ORG', '组织管理', 'FSDP_MENU', NULL, 2, '/pelvirio/organization/orglist', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_ROLE', '岗位角色', 'FSDP_MENU', 'FSDP_ROLE_01', 3, '/pelvirio/role/rolelist', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_STATICDATA', '数据字典', 'FSDP_MENU', NULL, 4, '/pelvirio/staticdata/list', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_SYSPARAM', '系统参数', 'FSDP_MENU', 'FSDP_CONFIGURE_01', 5, '/pelvirio/sysparam/list', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_SECURITY', '密码规则', 'FSDP_MENU', NULL, 6, '/pelvirio/securityconf/list', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_QUESTION', '问题管理', 'FSDP_MENU', 'FSDP_QUESTION_01', 7, '/pelvirio/question/list', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_MESSAGE', '短信邮件', 'FSDP_MENU', NULL, 8, NULL, '是', NULL),
('0', 'WEB应用', 'FSDP_USER_02', '用户新增', 'FSDP_MENU_USER', 'FSDP_USER_02', 1, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_USER_03', '用户修改', 'FSDP_MENU_USER', 'FSDP_USER_03', 2, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_USER_04', '用户删除', 'FSDP_MENU_USER', 'FSDP_USER_04', 3, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_USER_05', '用户锁定', 'FSDP_MENU_USER', 'FSDP_USER_05', 4, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_USER_06', '用户解锁', 'FSDP_MENU_USER', 'FSDP_USER_06', 5, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_USER_08', '用户密码重置', 'FSDP_MENU_USER', 'FSDP_USER_08', 6, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_ORG_02', '组织新增', 'FSDP_MENU_ORG', 'FSDP_ORG_02', 1, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_ORG_03', '组织修改', 'FSDP_MENU_ORG', 'FSDP_ORG_03', 2, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_ORG_04', '组织删除', 'FSDP_MENU_ORG', 'FSDP_ORG_04', 3, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_ROLE_02', '岗位角色新增', 'FSDP_MENU_ROLE', 'FSDP_ROLE_02', 1, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_ROLE_03', '岗位角色修改', 'FSDP_MENU_ROLE', 'FSDP_ROLE_03', 2, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_ROLE_04', '岗位角色删除', 'FSDP_MENU_ROLE', 'FSDP_ROLE_04', 3, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_ROLE_06', '岗位角色用户新增', 'FSDP_MENU_ROLE', 'FSDP_ROLE_06', 4, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_ROLE_07', '岗位角色用户删除', 'FSDP_MENU_ROLE', 'FSDP_ROLE_07', 5, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_ROLE_08', '岗位角色权限查询', 'FSDP_MENU_ROLE', 'FSDP_ROLE_08', 6, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_STATICDATA_02', '数据字典新增', 'FSDP_MENU_STATICDATA', 'FSDP_STATICDATA_02', 1, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_STATICDATA_03', '数据字典修改', 'FSDP_MENU_STATICDATA', 'FSDP_STATICDATA_03', 2, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_STATICDATA_04', '数据字典删除', 'FSDP_MENU_STATICDATA', 'FSDP_STATICDATA_04', 3, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_CONFIGURE_02', '系统参数新增', 'FSDP_MENU_SYSPARAM', 'FSDP_CONFIGURE_02', 1, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_CONFIGURE_03', '系统参数修改', 'FSDP_MENU_SYSPARAM', 'FSDP_CONFIGURE_03', 2, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_CONFIGURE_04', '系统参数删除', 'FSDP_MENU_SYSPARAM', 'FSDP_CONFIGURE_04', 3, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_SECURITY_02', '密码规则保存', 'FSDP_MENU_SECURITY', 'FSDP_SECURITY_02', 1, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_QUESTION_02', '问题新增', 'FSDP_MENU_QUESTION', 'FSDP_QUESTION_02', 1, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_SMS_01', '短信新增', 'FSDP_MENU_MESSAGE', 'FSDP_SMS_01', 1, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_SMS_02', '短信查询', 'FSDP_MENU_MESSAGE', 'FSDP_SMS_02', 2, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_EMAIL_01', '邮件发送', 'FSDP_MENU_MESSAGE', 'FSDP_EMAIL_01', 3, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_EMAIL_02', '邮件查询', 'FSDP_MENU_MESSAGE', 'FSDP_EMAIL_02', 4, NULL, '否', NULL),
('0', 'WEB应用', 'FSDP_MENU_MODULE', '功能权限', 'FSDP_MENU', 'FSDP_MODULE_01', 9, '/pelvirio/permission/moduleview', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_LOG', '登录日志', 'FSDP_MENU', NULL, 10, '/pelvirio/log/logloginlist', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_MONITOR', '系统监控', 'FSDP_MENU', NULL, 11, NULL, '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_MONITOR_SQL', 'SQL监控', 'FSDP_MENU_MONITOR', NULL, 1, '/pelvirio/monitor/sqllist', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_MONITOR_SERVICE', '服务监控', 'FSDP_MENU_MONITOR', NULL, 2, '/pelvirio/monitor/servicelist', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_MONITOR_ONLINE', '在线用户', 'FSDP_MENU_MONITOR', NULL, 3, '/pelvirio/monitor/onlinelist', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_MONITOR_LOGINERROR', '登录错误', 'FSDP_MENU_MONITOR', NULL, 4, '/pelvirio/monitor/loginerrorlist', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_TIMER', '定时任务', 'FSDP_MENU', NULL, 12, '/pelvirio/timer/list', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_TOKEN', '接口令牌', 'FSDP_MENU', NULL, 13, '/pelvirio/token/index', '是', NULL),
('0', 'WEB应用', 'FSDP_MENU_APP', '应用管理', 'FSDP_MENU', NULL, 14, '/pelvirio/app/applist', '是', NULL);

-- rights model: the right ids RightUtil.checkRight names (RightsServiceAP), all held by superrole
INSERT IGNORE INTO tb_sys_moduleright (rightid, rightname, moduleid) VALUES
('FSDP_ROLE_02', '岗位角色新增', 'FSDP_ROLE'),
('FSDP_ROLE_03', '岗位角色修改', 'FSDP_ROLE'),
('FSDP_ROLE_04', '岗位角色删除', 'FSDP_ROLE'),
('FSDP_ROLE_06', '岗位角色用户新增', 'FSDP_ROLE'),
('FSDP_ROLE_07', '岗位角色用户删除', 'FSDP_ROLE');

INSERT IGNORE INTO tb_sys_roleright (optsn, roleid, rightid, remark)
SELECT '0', 'superrole', rightid, '系统初始化' FROM tb_sys_moduleright;

-- ---------------------------------------------------------------- configure types and params (ConfigureUtil.getParamByName(type, name))
-- 系统基本参数 is type '1' and its log level param is '1012': the ids sysparam/setloglevel writes.
INSERT IGNORE INTO tb_sys_configure (configtypeid, configtypename, configtypedesc, configtypelvl, optsn, remark) VALUES
('1', '系统基本参数', '系统基本参数', '系统级', '0', NULL),
('CFG02', 'ID规则配置', 'ID生成规则', '系统级', '0', NULL),
('CFG03', '分页配置', '分页配置', '系统级', '0', NULL),
('CFG04', '登录配置', '登录配置', '系统级', '0', NULL),
('CFG05', 'FSDP单点登录', '单点登录配置', '系统级', '0', NULL),
('CFG06', '组织节点层级配置', '组织节点层级配置', '系统级', '0', NULL),
('CFG07', '短信发送配置', '短信发送配置', '系统级', '0', NULL),
('CFG08', '第三方登录配置', '第三方登录配置', '系统级', '0', NULL),
('CFG09', '微信公众号', '微信公众号配置', '系统级', '0', NULL),
('CFG10', 'QQ登录配置', 'QQ登录配置', '系统级', '0', NULL),
('CFG11', 'WEIBO登录配置', '微博登录配置', '系统级', '0', NULL),
('CFG12', '验证码图片配置', '各登录来源是否要验证码（是/否）', '系统级', '0', NULL),
('CFG13', '超级管理员账号', '每个参数值是一个超级管理员的用户代码', '系统级', '0', NULL),
('CFG14', '容联云通讯短信配置', '短信网关配置', '系统级', '0', NULL);

INSERT IGNORE INTO tb_sys_configureparam (paramid, paramname, paramvalue, configtypeid, datatype, maxlength, minlength, optsn, remark) VALUES
('CFG01_01', '初始化ID数量', '1000', '1', 'INTEGER', 10, 1, '0', '每次从tb_sys_id预留的ID数量'),
('1012', 'log4j日志级别', 'INFO', '1', 'STRING', 10, 1, '0', NULL),
('CFG01_03', '上传路径', '/tmp/fsdp/upload', '1', 'STRING', 255, 1, '0', '上传文件保存目录'),
('CFG01_04', '临时文件路径', '/tmp/fsdp/temp', '1', 'STRING', 255, 1, '0', '分片上传临时目录'),
('CFG01_05', '上传文件类型验证', '', '1', 'STRING', 255, 0, '0', '文件类型校验服务地址，空为不校验'),
('CFG02_01', 'ID规则', '前缀_定长序号', 'CFG02', 'STRING', 32, 1, '0', '前缀_定长序号 或 前缀_YYYYMM_定长序号'),
('CFG03_01', '每页行数', '20', 'CFG03', 'INTEGER', 10, 1, '0', NULL),
('CFG04_01', 'TOKEN最长活动时间(小时)', '24', 'CFG04', 'INTEGER', 10, 1, '0', NULL),
('CFG04_02', '历史密码保留数', '5', 'CFG04', 'INTEGER', 10, 1, '0', NULL),
('CFG05_01', 'TOKEN有效分钟', '30', 'CFG05', 'INTEGER', 10, 1, '0', NULL),
('CFG05_02', 'SSO退出地址', '', 'CFG05', 'STRING', 255, 0, '0', '空为不通知单点登录服务'),
('CFG05_03', 'SSO登录信息地址', 'http://127.0.0.1:8080/fsdp/pelvirio/auth/getLoginDomain', 'CFG05', 'STRING', 255, 1, '0', '票据换取登录信息的地址'),
('CFG06_01', '最大层级', '100', 'CFG06', 'INTEGER', 10, 1, '0', NULL),
('CFG07_01', '短信发送接口', 'smsSendAdapter', 'CFG07', 'STRING', 64, 1, '0', '发送短信的bean名称'),
('CFG08_01', '新建主账号默认角色', 'defaultrole', 'CFG08', 'STRING', 64, 1, '0', '岗位角色ID'),
('CFG09_01', 'WEIXIN_APPID', 'local-weixin-appid', 'CFG09', 'STRING', 64, 1, '0', NULL),
('CFG09_02', 'WEIXIN_APPSECRET', 'local-weixin-appsecret', 'CFG09', 'STRING', 64, 1, '0', NULL),
('CFG09_03', '分享页面URL', 'http://127.0.0.1:8080/fsdp/pelvirio/auth/index,http://127.0.0.1:8080/fsdp/pelvirio/auth/myview', 'CFG09', 'STRING', 1000, 1, '0', '多个URL以逗号分隔'),
('CFG10_01', 'QQ_APPID', 'local-qq-appid', 'CFG10', 'STRING', 64, 1, '0', NULL),
('CFG10_02', 'QQ_APPKEY', 'local-qq-appkey', 'CFG10', 'STRING', 64, 1, '0', NULL),
('CFG10_03', 'QQ_REDIRECTURI', 'http://127.0.0.1:8080/fsdp/pelvirio/auth/qqlogin', 'CFG10', 'STRING', 255, 1, '0', NULL),
('CFG11_01', 'WEIBO_APPID', 'local-weibo-appid', 'CFG11', 'STRING', 64, 1, '0', NULL),
('CFG11_02', 'WEIBO_APPKEY', 'local-weibo-appkey', 'CFG11', 'STRING', 64, 1, '0', NULL),
('CFG11_03', 'WEIBO_REDIRECTURI', 'http://127.0.0.1:8080/fsdp/pelvirio/auth/weibologin', 'CFG11', 'STRING', 255, 1, '0', NULL),
('CFG12_01', 'WEB应用-验证码', '否', 'CFG12', 'STRING', 1, 1, '0', NULL),
('CFG13_01', '超级管理员', 'admin', 'CFG13', 'STRING', 64, 1, '0', NULL),
('CFG14_01', '服务器IP地址', '127.0.0.1', 'CFG14', 'STRING', 64, 1, '0', NULL),
('CFG14_02', '服务器端口', '8883', 'CFG14', 'INTEGER', 5, 1, '0', NULL),
('CFG14_03', '主账号ID', 'local-account-sid', 'CFG14', 'STRING', 64, 1, '0', NULL),
('CFG14_04', '主账号TOKEN', 'local-account-token', 'CFG14', 'STRING', 64, 1, '0', NULL),
('CFG14_05', '应用ID', 'local-app-id', 'CFG14', 'STRING', 64, 1, '0', NULL);

-- login password policy (SecurityconfService); admin123 passes it
INSERT IGNORE INTO tb_sys_securityconf (optsn, passwdtype, validday, minlength, maxlength, specialnum, capitalnum, lowercasenum, digitalnum, remark)
VALUES ('0', '登录密码', 365, 6, 20, 0, 0, 0, 0, '系统初始化');

-- ---------------------------------------------------------------- ID batches (IDUtil.getID(entityname) / getOptsn())
-- idnumber is the last number handed out; start-up reserves the next 初始化ID数量 numbers per entity.
-- optsn has a digit prefix: MessageService.deleteTimeout writes the optsn unquoted into SQL.
INSERT IGNORE INTO tb_sys_id (entityname, prefix, idnumber, idlength, remark) VALUES
('optsn', '1', 0, 20, '业务操作流水号'),
('sysuser', 'U', 0, 20, '用户'),
('sysperson', 'P', 0, 20, '人员'),
('sysorganization', 'O', 0, 20, '组织'),
('sysrole', 'R', 0, 20, '岗位角色'),
('sysmodule', 'M', 0, 20, '模块'),
('sysconfigure', 'CT', 0, 20, '配置类型'),
('sysconfigureparam', 'CP', 0, 20, '配置参数'),
('sysconfigureuserparam', 'CU', 0, 20, '用户配置参数'),
('sysstatictype', 'ST', 0, 20, '数据字典类型'),
('syssmsidentity', 'SI', 0, 20, '短信验证码'),
('sysentityfile', 'F', 0, 20, '文件'),
('syssms', 'S', 0, 20, '短信'),
('sysemail', 'E', 0, 20, '邮件'),
('sysquestion', 'Q', 0, 20, '问题'),
('systimertask', 'T', 0, 20, '定时任务'),
('systodo', 'TD', 0, 20, '待办'),
('appinfo', 'A', 0, 20, '应用'),
('appversionid', 'AV', 0, 20, '应用版本'),
('appuprecid', 'AU', 0, 20, '应用升级记录'),
('appupgraderecid', 'AR', 0, 20, '升级包升级记录'),
('staticjobid', 'SJ', 0, 20, '静态化任务');

-- ---------------------------------------------------------------- static data (attrname = shown text, attrvalue = stored value)
INSERT IGNORE INTO tb_sys_statictype (optsn, typeid, typename, typedesc, configtype, lvl, moduleid, datatype, minlength, maxlength, remark) VALUES
('0', 'SD01', '性别', '人员性别', 'keyvalue', '系统级', 'FSDP_STATICDATA', 'STRING', 1, 8, NULL),
('0', 'SD02', '用户状态', '用户状态', 'keyvalue', '系统级', 'FSDP_STATICDATA', 'STRING', 1, 16, NULL),
('0', 'SD03', '岗位类型', '用户所在岗位的类型', 'keyvalue', '系统级', 'FSDP_STATICDATA', 'STRING', 1, 16, NULL),
('0', 'SD04', '岗位角色类型', '岗位角色类型', 'keyvalue', '系统级', 'FSDP_STATICDATA', 'STRING', 1, 16, NULL),
('0', 'SD05', '组织类型', '组织类型', 'keyvalue', '系统级', 'FSDP_STATICDATA', 'STRING', 1, 32, NULL),
('0', 'SD06', '密码类型', '密码类型', 'keyvalue', '系统级', 'FSDP_STATICDATA', 'STRING', 1, 16, NULL),
('0', 'SD07', '配置类型级别', '配置类型级别', 'keyvalue', '系统级', 'FSDP_STATICDATA', 'STRING', 1, 16, NULL),
('0', 'SD08', '第三方平台', '第三方登录平台', 'keyvalue', '系统级', 'FSDP_STATICDATA', 'STRING', 1, 16, NULL);

INSERT IGNORE INTO tb_sys_staticdata (optsn, typeid, attrname, attrvalue, orderseq, remark) VALUES
('0', 'SD01', '男', '男', 1, NULL),
('0', 'SD01', '女', '女', 2, NULL),
('0', 'SD01', '未知', '未知', 3, NULL),
('0', 'SD02', '有效', '有效', 1, NULL),
('0', 'SD02', '锁定', '锁定', 2, NULL),
('0', 'SD03', '基本岗位', '基本岗位', 1, NULL),
('0', 'SD03', '兼任岗位', '兼任岗位', 2, NULL),
('0', 'SD04', '标准岗位角色', '标准岗位角色', 1, NULL),
('0', 'SD04', '组织岗位角色', '组织岗位角色', 2, NULL),
('0', 'SD05', '单位', '单位', 1, NULL),
('0', 'SD05', '部门', '部门', 2, NULL),
('0', 'SD06', '登录密码', '登录密码', 1, NULL),
('0', 'SD06', '交易密码', '交易密码', 2, NULL),
('0', 'SD07', '系统级', '系统级', 1, NULL),
('0', 'SD07', '用户级', '用户级', 2, NULL),
('0', 'SD08', '微信', 'WEIXIN', 1, NULL),
('0', 'SD08', 'QQ', 'QQ', 2, NULL),
('0', 'SD08', '微博', 'WEIBO', 3, NULL);

-- ---------------------------------------------------------------- timers (TimerTaskScheduler; Quartz cron)
INSERT IGNORE INTO tb_sys_timertask (id, name, beanname, method, cron, optdate, optrid, optsn) VALUES
('TIMER01', '按月自动建表', 'cn.pelvirio.fsdp.service.timertask.AutoCreateTableTimer', 'create', '30 0 0 * * ?', NOW(), 'superuser', '0'),
('TIMER02', 'TOKEN清理', 'cn.pelvirio.fsdp.service.timertask.TokenCleanTimer', 'cleanToken', '0 0/30 * * * ?', NOW(), 'superuser', '0'),
('TIMER03', '文件下载验证码清理', 'cn.pelvirio.fsdp.service.timertask.CodeCleanTimer', 'clearnCode', '0 0/10 * * * ?', NOW(), 'superuser', '0'),
('TIMER04', '登录错误次数清理', 'cn.pelvirio.fsdp.service.timertask.LoginErrorCleanTimer', 'cleanLoginError', '0 30 0 * * ?', NOW(), 'superuser', '0'),
('TIMER05', '消息唤醒', 'cn.pelvirio.fsdp.service.message.MessageTimer', 'schedule', '0/5 * * * * ?', NOW(), 'superuser', '0'),
('TIMER06', '超时消息入历史', 'cn.pelvirio.fsdp.service.message.MessageService', 'deleteTimeout', '0 0 1 * * ?', NOW(), 'superuser', '0'),
('TIMER07', '微信JS-SDK签名', 'cn.pelvirio.fsdp.service.weixin.JsapiSignTimer', 'sign', '0 0 0/1 * * ?', NOW(), 'superuser', '0'),
('TIMER08', '定时器测试', 'cn.pelvirio.fsdp.service.timer.TimerTest', 'test', '0 0 2 * * ?', NOW(), 'superuser', '0');

-- error codes: the result codes the services answer with (listed by error/query, cached at start as SYSERROR)
INSERT IGNORE INTO tb_sys_error (errorcode, errorlvl, errormsg) VALUES
('SUCCESS', '提示', '操作成功'),
('FAIL', '错误', '操作失败'),
('AUTH_FAIL', '错误', '鉴权失败，登录超时或账号在其它地方登录!'),
('ILLEGAL_REQUEST', '错误', '非法请求!');

-- tb_sys_crossaction: a uri without a row gets the default danger list (| $ @ < > + CR LF eval document cookie ...).
-- e-mail: addresses carry '@' and the HTML body '<', '>' and line breaks
INSERT IGNORE INTO tb_sys_crossaction (actionid, uri, dangerstr) VALUES
('CA_EMAIL_ADD', '/pelvirio/email/addEmail', '|,$,eval,document,cookie,javascript,onerror,iframe,alert,window');

-- update backup (fsdp2.xml updatebackup=config): UPDATE/DELETE through JdbcTemplate.update/batchUpdate first copies
-- the rows into <table>_his
INSERT IGNORE INTO tb_sys_updatebackup (backupid, tablename) VALUES ('BK_STATICJOB', 'tb_static_job');

-- page static configuration (service/pelvirio/html/queryStaticConfig answers the params of this type)
INSERT IGNORE INTO tb_sys_configure (configtypeid, configtypename, configtypedesc, configtypelvl, optsn, remark) VALUES
('CFG_HTML', '静态化配置', '页面静态化配置', '系统级', '0', NULL);
INSERT IGNORE INTO tb_sys_configureparam (paramid, paramname, paramvalue, configtypeid, datatype, maxlength, minlength, optsn, remark) VALUES
('CFG_HTML_01', '静态页面目录', '/tmp/fsdp/html', 'CFG_HTML', 'STRING', 255, 1, '0', '静态页面保存目录');

-- static plans: a plan is due when lasttime + staticrate minutes has passed and its starttime (if any) has come
INSERT IGNORE INTO tb_static_plan (planid, url, idsource, starttime, lasttime, opttime, staticrate, filterurl, optrid, remark) VALUES
('PLAN_EACH', 'http://127.0.0.1/fsdp/', NULL, NULL, '2000-01-01 00:00:00', NOW(), 0, NULL, 'superuser', '每次都静态化'),
('PLAN_HOURLY', 'http://127.0.0.1/fsdp/', NULL, NULL, '2000-01-01 00:00:00', NOW(), 60, NULL, 'superuser', '每小时静态化'),
('PLAN_LATER', 'http://127.0.0.1/fsdp/', NULL, '2999-01-01 00:00:00', '2000-01-01 00:00:00', NOW(), 0, NULL, 'superuser', '未到开始时间');

-- apps (AppManageServiceAP @Permission FSDP_APP_01..09, held by superrole) and desktop modes (deskmode/query, setlayout)
INSERT IGNORE INTO tb_sys_module (optsn, packageid, moduleid, modulename, moduledesc, state, version, remark)
VALUES ('0', 'FSDP', 'FSDP_APP', '应用管理', '应用、版本与灰度发布管理', '有效', '2.0', '系统初始化');
INSERT IGNORE INTO tb_sys_modulepermission (optsn, permissionid, moduleid, permissionname, remark) VALUES
('0', 'FSDP_APP_01', 'FSDP_APP', '应用查询', NULL),
('0', 'FSDP_APP_02', 'FSDP_APP', '应用新增', NULL),
('0', 'FSDP_APP_03', 'FSDP_APP', '应用修改', NULL),
('0', 'FSDP_APP_04', 'FSDP_APP', '应用删除', NULL),
('0', 'FSDP_APP_05', 'FSDP_APP', '应用版本查询', NULL),
('0', 'FSDP_APP_06', 'FSDP_APP', '应用版本发布', NULL),
('0', 'FSDP_APP_07', 'FSDP_APP', '灰度目标新增', NULL),
('0', 'FSDP_APP_08', 'FSDP_APP', '灰度目标删除', NULL),
('0', 'FSDP_APP_09', 'FSDP_APP', '灰度目标导入', NULL);
INSERT IGNORE INTO tb_sys_rolepermission (optsn, roleid, permissionid, remark)
SELECT '0', 'superrole', permissionid, '系统初始化' FROM tb_sys_modulepermission WHERE moduleid = 'FSDP_APP';
INSERT IGNORE INTO tb_sys_deskmode (modeid, modename, modecolumn, modeurl, sortnum) VALUES
('DM01', '待办事项', '1', '/pelvirio/todo/queryTodo', 1),
('DM02', '问题反馈', '2', '/pelvirio/question/list', 2);
