-- FSDP schema for MySQL/MariaDB (utf8mb4). Tables and columns are the ones the SQL in 0*/src/main/java reads or writes.
-- Column names are lower case as the SQL writes them; JdbcRowMapper lower-cases result columns and calls set<Column>,
-- so tables read with SELECT * / b.* hold only columns their pojo has setters for.
-- Safe to load again: CREATE TABLE IF NOT EXISTS only. Load seed.sql after this file.
SET NAMES utf8mb4;

-- ---------------------------------------------------------------- users, persons, organizations, roles
CREATE TABLE IF NOT EXISTS tb_sys_user (
	optsn VARCHAR(64),
	userid VARCHAR(64) NOT NULL,
	usercode VARCHAR(64) NOT NULL,
	personid VARCHAR(64),
	effdate DATE,
	expdate DATE,
	state VARCHAR(16),
	loginpasswd VARCHAR(256),
	busipasswd VARCHAR(256),
	authcode VARCHAR(64),
	createtime DATETIME,
	lastbptime DATETIME,
	lastlptime DATETIME,
	remark VARCHAR(500),
	PRIMARY KEY (userid),
	UNIQUE KEY uk_sys_user_usercode (usercode),
	KEY idx_sys_user_personid (personid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_person (
	optsn VARCHAR(64),
	personid VARCHAR(64) NOT NULL,
	personname VARCHAR(100),
	gender VARCHAR(8),
	idnumber VARCHAR(32),
	phoneno VARCHAR(32),
	email VARCHAR(128),
	postcode VARCHAR(16),
	address VARCHAR(256),
	photofile VARCHAR(256),
	remark VARCHAR(500),
	PRIMARY KEY (personid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_openuser (
	optsn VARCHAR(64),
	openid VARCHAR(64) NOT NULL,
	userid VARCHAR(64),
	platform VARCHAR(16) NOT NULL,
	remark VARCHAR(500),
	PRIMARY KEY (platform, openid),
	KEY idx_sys_openuser_userid (userid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_userpasswdup (
	optsn VARCHAR(64) NOT NULL,
	usercode VARCHAR(64),
	passwd VARCHAR(256),
	passwdtype VARCHAR(16),
	reason VARCHAR(256),
	uptime DATETIME,
	PRIMARY KEY (optsn),
	KEY idx_sys_userpasswdup_usercode (usercode)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_securityconf (
	optsn VARCHAR(64),
	passwdtype VARCHAR(16) NOT NULL,
	validday INT,
	minlength INT,
	maxlength INT,
	specialnum INT,
	capitalnum INT,
	lowercasenum INT,
	digitalnum INT,
	remark VARCHAR(500),
	PRIMARY KEY (passwdtype)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_organization (
	optsn VARCHAR(64),
	orgid VARCHAR(64) NOT NULL,
	orgname VARCHAR(100),
	orgtype VARCHAR(32),
	orgdesc VARCHAR(500),
	parentorgid VARCHAR(64),
	linkman VARCHAR(64),
	phoneno VARCHAR(32),
	address VARCHAR(256),
	remark VARCHAR(500),
	PRIMARY KEY (orgid),
	KEY idx_sys_organization_parent (parentorgid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ancestor closure of tb_sys_organization (uplevel 1 = parent)
CREATE TABLE IF NOT EXISTS tb_sys_organizationtree (
	orgid VARCHAR(64) NOT NULL,
	uporgid VARCHAR(64) NOT NULL,
	uplevel INT,
	orgname VARCHAR(100),
	uporgname VARCHAR(100),
	orgtype VARCHAR(32),
	PRIMARY KEY (orgid, uporgid),
	KEY idx_sys_organizationtree_up (uporgid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_role (
	optsn VARCHAR(64),
	orgid VARCHAR(64),
	roleid VARCHAR(64) NOT NULL,
	rolename VARCHAR(100),
	rolelvl VARCHAR(32),
	roletype VARCHAR(16),
	dutydesc VARCHAR(500),
	usercount INT,
	state VARCHAR(16),
	remark VARCHAR(500),
	PRIMARY KEY (roleid),
	KEY idx_sys_role_orgid (orgid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_rolerel (
	roleid VARCHAR(64) NOT NULL,
	stdroleid VARCHAR(64) NOT NULL,
	optsn VARCHAR(64),
	PRIMARY KEY (roleid, stdroleid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_userrole (
	optsn VARCHAR(64),
	userid VARCHAR(64) NOT NULL,
	roleid VARCHAR(64) NOT NULL,
	type VARCHAR(16),
	remark VARCHAR(500),
	PRIMARY KEY (userid, roleid),
	KEY idx_sys_userrole_roleid (roleid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- modules, permissions, views (menus)
CREATE TABLE IF NOT EXISTS tb_sys_package (
	optsn VARCHAR(64),
	packageid VARCHAR(64) NOT NULL,
	packagename VARCHAR(100),
	packagedesc VARCHAR(500),
	remark VARCHAR(500),
	PRIMARY KEY (packageid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_module (
	optsn VARCHAR(64),
	packageid VARCHAR(64),
	moduleid VARCHAR(64) NOT NULL,
	modulename VARCHAR(100),
	moduledesc VARCHAR(500),
	state VARCHAR(16),
	version VARCHAR(32),
	remark VARCHAR(500),
	PRIMARY KEY (moduleid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_modulepermission (
	optsn VARCHAR(64),
	permissionid VARCHAR(64) NOT NULL,
	moduleid VARCHAR(64),
	permissionname VARCHAR(100),
	remark VARCHAR(500),
	PRIMARY KEY (permissionid),
	KEY idx_sys_modulepermission_module (moduleid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_rolepermission (
	optsn VARCHAR(64),
	roleid VARCHAR(64) NOT NULL,
	permissionid VARCHAR(64) NOT NULL,
	remark VARCHAR(500),
	PRIMARY KEY (roleid, permissionid),
	KEY idx_sys_rolepermission_perm (permissionid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- rights model (RightsService)
CREATE TABLE IF NOT EXISTS tb_sys_moduleright (
	rightid VARCHAR(64) NOT NULL,
	rightname VARCHAR(100),
	moduleid VARCHAR(64),
	PRIMARY KEY (rightid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_roleright (
	optsn VARCHAR(64),
	roleid VARCHAR(64) NOT NULL,
	rightid VARCHAR(64) NOT NULL,
	remark VARCHAR(500),
	PRIMARY KEY (roleid, rightid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- viewid is the login source (e.g. 'WEB应用')
CREATE TABLE IF NOT EXISTS tb_sys_view (
	optsn VARCHAR(64),
	viewid VARCHAR(64) NOT NULL,
	viewname VARCHAR(100),
	viewtype VARCHAR(32),
	remark VARCHAR(500),
	PRIMARY KEY (viewid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- menu tree; top nodes have parentnodeid '0'
CREATE TABLE IF NOT EXISTS tb_sys_viewtree (
	optsn VARCHAR(64),
	viewid VARCHAR(64),
	nodeid VARCHAR(64) NOT NULL,
	nodename VARCHAR(100),
	parentnodeid VARCHAR(64),
	permissionid VARCHAR(64),
	orderseq INT,
	permissionentry VARCHAR(500),
	isnavigation VARCHAR(8),
	remark VARCHAR(500),
	rightid VARCHAR(64),
	PRIMARY KEY (nodeid),
	KEY idx_sys_viewtree_view (viewid, permissionid),
	KEY idx_sys_viewtree_right (rightid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- tokens, sms codes
-- login failures per account (SsoLoginService): errornum counts failed sign-ins since the last clear
CREATE TABLE IF NOT EXISTS tb_sys_loginerrlog (
	account VARCHAR(64) NOT NULL,
	errornum INT,
	ipaddr VARCHAR(64),
	loginsource VARCHAR(64),
	errtime DATETIME,
	PRIMARY KEY (account)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_token (
	optsn VARCHAR(64),
	token VARCHAR(64) NOT NULL,
	exptime DATETIME,
	iplimit VARCHAR(64),
	userid VARCHAR(64),
	url VARCHAR(512),
	opentoken VARCHAR(64),
	tokentype VARCHAR(16),
	createtime DATETIME,
	PRIMARY KEY (token),
	KEY idx_sys_token_userid (userid),
	KEY idx_sys_token_exp (tokentype, exptime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_smsidentity (
	optsn VARCHAR(64),
	smsid VARCHAR(64) NOT NULL,
	userid VARCHAR(64),
	identitycontent VARCHAR(16),
	efftime DATETIME,
	exptime DATETIME,
	state VARCHAR(4),
	createtime DATETIME,
	remark VARCHAR(500),
	PRIMARY KEY (smsid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- configuration, ids, errors, static data
CREATE TABLE IF NOT EXISTS tb_sys_configure (
	configtypeid VARCHAR(64) NOT NULL,
	configtypename VARCHAR(100),
	configtypedesc VARCHAR(500),
	configtypelvl VARCHAR(16),
	optsn VARCHAR(64),
	remark VARCHAR(500),
	PRIMARY KEY (configtypeid),
	UNIQUE KEY uk_sys_configure_name (configtypename)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_configureparam (
	paramid VARCHAR(64) NOT NULL,
	paramname VARCHAR(100),
	paramvalue VARCHAR(1000),
	configtypeid VARCHAR(64),
	datatype VARCHAR(16),
	maxlength INT,
	minlength INT,
	optsn VARCHAR(64),
	remark VARCHAR(500),
	PRIMARY KEY (paramid),
	UNIQUE KEY uk_sys_configureparam_name (configtypeid, paramname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- not keyed on paramid: ConfigureService copies many rows with one :paramid
CREATE TABLE IF NOT EXISTS tb_sys_configureuserparam (
	paramid VARCHAR(64),
	paramname VARCHAR(100) NOT NULL,
	paramvalue VARCHAR(1000),
	configtypeid VARCHAR(64) NOT NULL,
	userid VARCHAR(64) NOT NULL,
	optsn VARCHAR(64),
	remark VARCHAR(500),
	PRIMARY KEY (userid, configtypeid, paramname),
	KEY idx_sys_configureuserparam_paramid (paramid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ID batches: an id is prefix + server union code + zero-filled number, idlength long in all
CREATE TABLE IF NOT EXISTS tb_sys_id (
	entityname VARCHAR(64) NOT NULL,
	prefix VARCHAR(16) NOT NULL,
	idnumber INT NOT NULL DEFAULT 0,
	idlength INT NOT NULL,
	remark VARCHAR(255),
	PRIMARY KEY (entityname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_error (
	errorcode VARCHAR(64) NOT NULL,
	errorlvl VARCHAR(16),
	errormsg VARCHAR(500),
	PRIMARY KEY (errorcode)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_statictype (
	optsn VARCHAR(64),
	typeid VARCHAR(64) NOT NULL,
	typename VARCHAR(100),
	typedesc VARCHAR(500),
	configtype VARCHAR(16) NOT NULL,
	lvl VARCHAR(16),
	moduleid VARCHAR(64),
	datatype VARCHAR(16),
	minlength INT,
	maxlength INT,
	remark VARCHAR(500),
	PRIMARY KEY (typeid),
	UNIQUE KEY uk_sys_statictype_name (typename)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_staticdata (
	optsn VARCHAR(64),
	typeid VARCHAR(64) NOT NULL,
	attrname VARCHAR(100) NOT NULL,
	attrvalue VARCHAR(500),
	orderseq INT,
	remark VARCHAR(500),
	PRIMARY KEY (typeid, attrname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the first two result columns of sqlscript are attrname, attrvalue
CREATE TABLE IF NOT EXISTS tb_sys_staticsql (
	typeid VARCHAR(64) NOT NULL,
	sqlscript TEXT,
	optsn VARCHAR(64),
	remark VARCHAR(500),
	PRIMARY KEY (typeid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_userstaticdata (
	typeid VARCHAR(64) NOT NULL,
	userid VARCHAR(64) NOT NULL,
	attrname VARCHAR(100) NOT NULL,
	attrvalue VARCHAR(500),
	PRIMARY KEY (typeid, userid, attrname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- read with SELECT * into SysCrossaction
CREATE TABLE IF NOT EXISTS tb_sys_crossaction (
	actionid VARCHAR(64) NOT NULL,
	uri VARCHAR(256),
	dangerstr VARCHAR(1000),
	PRIMARY KEY (actionid),
	KEY idx_sys_crossaction_uri (uri)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- read with SELECT * into SysUpdatebackup; a listed table needs <table>_his when updatebackup=config
CREATE TABLE IF NOT EXISTS tb_sys_updatebackup (
	backupid VARCHAR(64) NOT NULL,
	tablename VARCHAR(64),
	PRIMARY KEY (backupid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- files
CREATE TABLE IF NOT EXISTS tb_sys_entityfile (
	fileid VARCHAR(64) NOT NULL,
	optsn VARCHAR(64),
	filename VARCHAR(255),
	filetype VARCHAR(32),
	filesize BIGINT,
	hfilesize VARCHAR(32),
	filepath VARCHAR(255),
	createtime DATETIME,
	creator VARCHAR(64),
	entityid VARCHAR(64),
	entityname VARCHAR(64),
	downloadcount BIGINT DEFAULT 0,
	lastdownloadtime DATETIME,
	remark VARCHAR(255),
	PRIMARY KEY (fileid),
	KEY idx_sys_entityfile_entity (entityid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_entityfilerel (
	entityid VARCHAR(64) NOT NULL,
	fileid VARCHAR(64) NOT NULL,
	PRIMARY KEY (entityid, fileid),
	KEY idx_sys_entityfilerel_file (fileid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_filedownlog (
	optsn VARCHAR(64) NOT NULL,
	fileid VARCHAR(64),
	optrid VARCHAR(64),
	opttime DATETIME,
	ipaddr VARCHAR(64),
	PRIMARY KEY (optsn),
	KEY idx_sys_filedownlog_file (fileid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_sysfile (
	fileid VARCHAR(64) NOT NULL,
	filename VARCHAR(255),
	filepath VARCHAR(255),
	PRIMARY KEY (fileid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- sms, email, messages
CREATE TABLE IF NOT EXISTS tb_sys_sms (
	smsid VARCHAR(64) NOT NULL,
	phoneno VARCHAR(32),
	effdate DATETIME,
	smscontent VARCHAR(1000),
	state VARCHAR(16),
	optsn VARCHAR(64),
	remark VARCHAR(500),
	PRIMARY KEY (smsid),
	KEY idx_sys_sms_state (state, effdate)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- history of tb_sys_sms (SmsService writes both names); columns in tb_sys_sms order, then hisid, histime
CREATE TABLE IF NOT EXISTS tb_sys_smshis (
	smsid VARCHAR(64),
	phoneno VARCHAR(32),
	effdate DATETIME,
	smscontent VARCHAR(1000),
	state VARCHAR(16),
	optsn VARCHAR(64),
	remark VARCHAR(500),
	hisid VARCHAR(64) NOT NULL,
	histime DATETIME,
	PRIMARY KEY (hisid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_sms_his (
	smsid VARCHAR(64),
	phoneno VARCHAR(32),
	effdate DATETIME,
	smscontent VARCHAR(1000),
	state VARCHAR(16),
	optsn VARCHAR(64),
	remark VARCHAR(500),
	hisid VARCHAR(64) NOT NULL,
	histime DATETIME,
	PRIMARY KEY (hisid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_email (
	emailid VARCHAR(64) NOT NULL,
	emailaddr VARCHAR(1000),
	ccemailaddr VARCHAR(1000),
	subject VARCHAR(255),
	emailcontent MEDIUMTEXT,
	effdate DATETIME,
	state VARCHAR(16),
	optsn VARCHAR(64),
	remark VARCHAR(500),
	attachment VARCHAR(1000),
	PRIMARY KEY (emailid),
	KEY idx_sys_email_state (state, effdate)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_emailhis (
	emailid VARCHAR(64),
	emailaddr VARCHAR(1000),
	ccemailaddr VARCHAR(1000),
	subject VARCHAR(255),
	emailcontent MEDIUMTEXT,
	effdate DATETIME,
	state VARCHAR(16),
	optsn VARCHAR(64),
	remark VARCHAR(500),
	attachment VARCHAR(1000),
	hisid VARCHAR(64) NOT NULL,
	histime DATETIME,
	PRIMARY KEY (hisid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- read with SELECT * into SysMessageDomain; _his copies these columns in this order
CREATE TABLE IF NOT EXISTS tb_sys_message (
	messageid VARCHAR(64) NOT NULL,
	apptype VARCHAR(32),
	title VARCHAR(255),
	content TEXT,
	scope VARCHAR(8),
	createtime DATETIME,
	state VARCHAR(16),
	optsn VARCHAR(64),
	optrid VARCHAR(64),
	PRIMARY KEY (messageid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- one hisid is shared by all messages archived in one call
CREATE TABLE IF NOT EXISTS tb_sys_message_his (
	messageid VARCHAR(64),
	apptype VARCHAR(32),
	title VARCHAR(255),
	content TEXT,
	scope VARCHAR(8),
	createtime DATETIME,
	state VARCHAR(16),
	optsn VARCHAR(64),
	optrid VARCHAR(64),
	hisid VARCHAR(64),
	histime DATETIME,
	KEY idx_sys_message_his_id (messageid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_messageuser (
	messageid VARCHAR(64) NOT NULL,
	userid VARCHAR(64) NOT NULL,
	sendtime DATETIME,
	PRIMARY KEY (messageid, userid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_messageuser_his (
	messageid VARCHAR(64),
	userid VARCHAR(64),
	sendtime DATETIME,
	hisid VARCHAR(64),
	histime DATETIME,
	KEY idx_sys_messageuser_his_id (messageid, userid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- timers, todo, desk, questions
-- read with SELECT * into SysTimertask; beanname is a class name whose simple name, first letter lowered, is the bean
CREATE TABLE IF NOT EXISTS tb_sys_timertask (
	id VARCHAR(64) NOT NULL,
	name VARCHAR(100),
	beanname VARCHAR(255),
	method VARCHAR(100),
	cron VARCHAR(100),
	optdate DATETIME,
	optrid VARCHAR(64),
	optsn VARCHAR(64),
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_timertaskrec (
	execid VARCHAR(64) NOT NULL,
	exectime DATETIME,
	state VARCHAR(64),
	retmsg TEXT,
	id VARCHAR(64),
	PRIMARY KEY (execid),
	KEY idx_sys_timertaskrec_id (id, exectime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_todo (
	optsn VARCHAR(64),
	todoid VARCHAR(64) NOT NULL,
	serviceclass VARCHAR(255),
	servicedesc VARCHAR(500),
	todoname VARCHAR(100),
	terminal VARCHAR(32),
	remark VARCHAR(255),
	PRIMARY KEY (todoid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_deskmode (
	modeid VARCHAR(64) NOT NULL,
	modename VARCHAR(100),
	modecolumn VARCHAR(8),
	modeurl VARCHAR(500),
	sortnum INT,
	PRIMARY KEY (modeid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_deskusermode (
	optsn VARCHAR(64),
	userid VARCHAR(64) NOT NULL,
	usermode VARCHAR(2000),
	opttime DATETIME,
	PRIMARY KEY (userid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- read with SELECT * into SysQuestion
CREATE TABLE IF NOT EXISTS tb_sys_question (
	questionid VARCHAR(64) NOT NULL,
	title VARCHAR(255),
	questiondesc TEXT,
	happentime DATETIME,
	initiator VARCHAR(64),
	createtime DATETIME,
	status VARCHAR(16),
	dealman VARCHAR(64),
	dealtime DATETIME,
	dealdesc TEXT,
	attachment VARCHAR(1000),
	opuserid VARCHAR(64),
	optime DATETIME,
	remark VARCHAR(500),
	optsn VARCHAR(64),
	initiatorname VARCHAR(64),
	dealmanname VARCHAR(64),
	PRIMARY KEY (questionid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- html static plans
CREATE TABLE IF NOT EXISTS tb_static_plan (
	planid VARCHAR(64) NOT NULL,
	url VARCHAR(500),
	idsource TEXT,
	starttime DATETIME,
	lasttime DATETIME,
	opttime DATETIME,
	staticrate INT,
	filterurl VARCHAR(500),
	optrid VARCHAR(64),
	remark VARCHAR(255),
	PRIMARY KEY (planid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_static_job (
	jobid VARCHAR(64) NOT NULL,
	url VARCHAR(500),
	filterurl VARCHAR(500),
	planid VARCHAR(64),
	htmlfile VARCHAR(500),
	PRIMARY KEY (jobid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- history of tb_static_job (listed in tb_sys_updatebackup): its columns, then hisid and histime
CREATE TABLE IF NOT EXISTS tb_static_job_his (
	jobid VARCHAR(64) NOT NULL,
	url VARCHAR(500),
	filterurl VARCHAR(500),
	planid VARCHAR(64),
	htmlfile VARCHAR(500),
	hisid VARCHAR(64) NOT NULL,
	histime DATETIME,
	PRIMARY KEY (hisid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- app management and upgrade
CREATE TABLE IF NOT EXISTS tb_app_appinfo (
	appid VARCHAR(64) NOT NULL,
	appname VARCHAR(100),
	appdesc VARCHAR(500),
	remark VARCHAR(255),
	opuserid VARCHAR(64),
	optime DATETIME,
	optsn VARCHAR(64),
	PRIMARY KEY (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- version is numeric: compared with > and sorted
CREATE TABLE IF NOT EXISTS tb_app_appversion (
	versionid VARCHAR(64) NOT NULL,
	version DOUBLE,
	fileid VARCHAR(64),
	publisher VARCHAR(64),
	publishtime DATETIME,
	demand VARCHAR(32),
	versiontype VARCHAR(16),
	uptype VARCHAR(32),
	appid VARCHAR(64),
	content TEXT,
	platform VARCHAR(32),
	tag VARCHAR(64),
	PRIMARY KEY (versionid),
	KEY idx_app_appversion_appid (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_app_graypublish (
	objid VARCHAR(64) NOT NULL,
	appid VARCHAR(64) NOT NULL,
	PRIMARY KEY (objid, appid),
	KEY idx_app_graypublish_appid (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_app_upgraderec (
	uprecid VARCHAR(64) NOT NULL,
	objid VARCHAR(64),
	state VARCHAR(32),
	upgradetime DATETIME,
	versionid VARCHAR(64),
	PRIMARY KEY (uprecid),
	UNIQUE KEY uk_app_upgraderec (versionid, objid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- read with SELECT * into upgrade.domain.AppUpgrade (needs setters appid, versiontype, version)
CREATE TABLE IF NOT EXISTS tb_sys_appupgradeinspkg (
	appid VARCHAR(64) NOT NULL,
	versiontype VARCHAR(16) NOT NULL,
	version DOUBLE NOT NULL,
	PRIMARY KEY (appid, versiontype, version)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- read with SELECT * into upgrade.domain.AppGraypublish (needs setters appid, objid, state, upgradetime)
CREATE TABLE IF NOT EXISTS tb_sys_graypublish (
	appid VARCHAR(64) NOT NULL,
	objid VARCHAR(64) NOT NULL,
	state VARCHAR(32),
	upgradetime DATETIME,
	PRIMARY KEY (appid, objid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- read with SELECT * into upgrade.domain.AppUpgraderec
CREATE TABLE IF NOT EXISTS tb_sys_appupgraderec (
	uprecid VARCHAR(64) NOT NULL,
	objid VARCHAR(64),
	state VARCHAR(32),
	upgradetime DATETIME,
	appid VARCHAR(64),
	PRIMARY KEY (uprecid),
	UNIQUE KEY uk_sys_appupgraderec (appid, objid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- monthly tables
-- The code writes and reads <name>_yyMM (e.g. tb_sys_busilog_2607). The tables below without the suffix are the
-- templates; the statements at the end of this file make the current and the next month's tables from them
-- (CREATE TABLE ... LIKE). After that, AutoCreateTableTimer copies yesterday's yyMM table on the 1st of a month.
CREATE TABLE IF NOT EXISTS tb_sys_busilog (
	optsn VARCHAR(64),
	opcode VARCHAR(64),
	opname VARCHAR(255),
	opttime DATETIME,
	optrid VARCHAR(64),
	token VARCHAR(64),
	opdesc TEXT,
	remark VARCHAR(255),
	KEY idx_busilog_optsn (optsn),
	KEY idx_busilog_opttime (opttime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_loginlog (
	loginid VARCHAR(64) NOT NULL,
	token VARCHAR(64),
	userid VARCHAR(64),
	ipaddr VARCHAR(64),
	referipaddr VARCHAR(64),
	loginsource VARCHAR(64),
	logindate DATETIME,
	state VARCHAR(16),
	logouttype VARCHAR(16),
	logoutdate DATETIME,
	remark VARCHAR(255),
	PRIMARY KEY (loginid),
	KEY idx_loginlog_logindate (logindate)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_syslog (
	syslogid VARCHAR(64) NOT NULL,
	optsn VARCHAR(64),
	classname VARCHAR(255),
	exceptiontype VARCHAR(255),
	exceptioncontent TEXT,
	logtime DATETIME,
	opttime DATETIME,
	remark VARCHAR(255),
	PRIMARY KEY (syslogid),
	KEY idx_syslog_logtime (logtime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- begintime/endtime are bound as 'yyyy-MM-dd HH:mm:ss.SSS'
CREATE TABLE IF NOT EXISTS tb_sys_monitorservice (
	moinitorid VARCHAR(64) NOT NULL,
	servicename VARCHAR(255),
	serviceap VARCHAR(255),
	token VARCHAR(64),
	begintime DATETIME(3),
	endtime DATETIME(3),
	cost INT,
	remark VARCHAR(255),
	PRIMARY KEY (moinitorid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_monitorsql (
	monitorid VARCHAR(64) NOT NULL,
	begintime DATETIME(3),
	endtime DATETIME(3),
	cost INT,
	sqlscript TEXT,
	remark VARCHAR(255),
	PRIMARY KEY (monitorid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS tb_sys_monitorthirdapi (
	moinitorid VARCHAR(64) NOT NULL,
	apiname VARCHAR(255),
	apiuri VARCHAR(255),
	begintime DATETIME(3),
	endtime DATETIME(3),
	cost INT,
	inargs TEXT,
	outargs TEXT,
	PRIMARY KEY (moinitorid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- current month (yyMM of the database clock) and next month
SET @fsdp_yymm = DATE_FORMAT(NOW(), '%y%m');
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_busilog_', @fsdp_yymm, ' LIKE tb_sys_busilog');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_loginlog_', @fsdp_yymm, ' LIKE tb_sys_loginlog');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_syslog_', @fsdp_yymm, ' LIKE tb_sys_syslog');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_monitorservice_', @fsdp_yymm, ' LIKE tb_sys_monitorservice');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_monitorsql_', @fsdp_yymm, ' LIKE tb_sys_monitorsql');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_monitorthirdapi_', @fsdp_yymm, ' LIKE tb_sys_monitorthirdapi');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;

SET @fsdp_yymm = DATE_FORMAT(NOW() + INTERVAL 1 MONTH, '%y%m');
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_busilog_', @fsdp_yymm, ' LIKE tb_sys_busilog');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_loginlog_', @fsdp_yymm, ' LIKE tb_sys_loginlog');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_syslog_', @fsdp_yymm, ' LIKE tb_sys_syslog');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_monitorservice_', @fsdp_yymm, ' LIKE tb_sys_monitorservice');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_monitorsql_', @fsdp_yymm, ' LIKE tb_sys_monitorsql');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
SET @fsdp_s = CONCAT('CREATE TABLE IF NOT EXISTS tb_sys_monitorthirdapi_', @fsdp_yymm, ' LIKE tb_sys_monitorthirdapi');
PREPARE fsdp_st FROM @fsdp_s; EXECUTE fsdp_st; DEALLOCATE PREPARE fsdp_st;
