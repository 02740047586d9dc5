/*
 * Authenticates accounts against tb_sys_user and builds the LoginDomain that stands for a
 * logged-in user. Each login entry point passes through checkAccount, which applies the error
 * lock, password, state and date checks, and then through buildLoginDomain. buildLoginDomain loads
 * roles, organization, view tree, permissions and rights, issues a random UUID token and lets
 * optional IGetLoginExt beans attach extra data. Failed password checks raise a per-account
 * counter in tb_sys_loginerrlog and notify optional ILoginAfterEvent beans, while a fully
 * successful password login deletes that counter. Login and logout rows go to month-suffixed
 * tb_sys_loginlog_yyMM tables, and sysdate() picks the SQL clock expression for the database in
 * use.
 */
package cn.pelvirio.fsdp.service.sso;

import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysLoginerrlog;
import cn.pelvirio.common.pojo.SysLoginlog;
import cn.pelvirio.common.pojo.SysOpenuser;
import cn.pelvirio.common.pojo.SysOrganization;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.sec.DES;
import cn.pelvirio.fsdp.server.framework.ServerConfigUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.OpenAccountDomain;
import cn.pelvirio.fsdp.service.login.domain.UserPermissionViewDomain;
import cn.pelvirio.fsdp.service.login.domain.UserRightViewDomain;
import cn.pelvirio.fsdp.service.user.UserService;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 登录服务：账号密码校验、登录错误次数、登录信息（用户、岗位角色、权限）生成、登录日志
 */
@Service
@Scope("singleton")
public class SsoLoginService {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The statements below use :name placeholders, which are filled from the object passed with
	 * each query or update, e.g. :account from an AccountDomain and :userid from a SysUser.
	 */
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;
	/**
	 * Supplies the loginid of each login log row.
	 */
	@Autowired
	private IDUtil idutil;
	/**
	 * Used only by openauth, to find or create the user bound to a third-party account.
	 */
	@Autowired
	private UserService userService;
	/** 登录扩展数据（可无） */
	@Autowired(required = false)
	private List<IGetLoginExt> loginextlist;
	/** 登录错误事件（可无） */
	@Autowired(required = false)
	private List<ILoginAfterEvent> loginafterlist;

	/** 默认登录来源 */
	private static final String DEFAULT_LOGINSOURCE = "WEB应用";
	/** 默认允许的连续登录错误次数 */
	private static final int DEFAULT_MAXERRORNUM = 5;

	/** 用户信息（含人员信息），按用户编码 */
	private static final String USER_SQL = "SELECT a.optsn, a.userid, a.usercode, a.personid, a.effdate, a.expdate, a.state, a.loginpasswd, a.authcode, a.createtime, a.lastbptime, a.lastlptime, a.remark, "
			+ "b.personname, b.gender, b.idnumber, b.phoneno, b.email, b.postcode, b.address, b.photofile "
			+ "FROM tb_sys_user a LEFT JOIN tb_sys_person b ON a.personid=b.personid WHERE a.usercode=:usercode";
	/** 用户的岗位角色 */
	private static final String ROLE_SQL = "SELECT b.optsn, b.orgid, c.orgname, b.roleid, b.rolename, b.rolelvl, b.roletype, b.dutydesc, b.usercount, b.state, b.remark "
			+ "FROM tb_sys_userrole a, tb_sys_role b LEFT JOIN tb_sys_organization c ON b.orgid=c.orgid WHERE a.roleid=b.roleid AND a.userid=:userid";
	/** 用户所在组织 */
	private static final String ORG_SQL = "SELECT optsn, orgid, orgname, orgtype, orgdesc, parentorgid, linkman, phoneno, address, remark FROM tb_sys_organization WHERE orgid=:orgid";
	/** 用户的岗位角色及其继承的标准岗位角色 */
	private static final String USERROLEID_SQL = "SELECT r.roleid FROM tb_sys_userrole r WHERE r.userid=:userid "
			+ "UNION SELECT rr.stdroleid FROM tb_sys_userrole r, tb_sys_rolerel rr WHERE r.roleid=rr.roleid AND r.userid=:userid";

	/**
	 * 用户登录：校验账号密码，生成登录信息并记录登录日志
	 */
	public ReturnValueDomain<LoginDomain> auth(AccountDomain accountdomain) {
		// auth passes true, so the error lock and the error counter apply. It writes a login log
		// only when the login data was built successfully.
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain<LoginDomain>();
		ReturnValueDomain<SysUser> userret = checkAccount(accountdomain, true);
		if (userret.isFail()) {
			return ret.setFail(userret.getResultdesc());
		}
		// The token is created inside buildLoginDomain but is not registered with TokenUtil here;
		// of the methods in this class, only genToken registers it.
		ret = buildLoginDomain(userret.getObject(), accountdomain.getLoginsource(), accountdomain.getSessionid());
		if (ret.isSuccess()) {
			addLoginlog(ret.getObject(), accountdomain.getIpaddr());
		}
		return ret;
	}

	/**
	 * 按账号生成登录信息（单点登录票据换取本地登录信息）；传入密码时校验密码
	 */
	public ReturnValueDomain<LoginDomain> genLoginDomain(AccountDomain accountdomain) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain<LoginDomain>();
		// The password is checked only when one is supplied. With an empty password, the account
		// passes after the existence, state and date checks, and the error counter is neither read
		// nor changed.
		ReturnValueDomain<SysUser> userret = checkAccount(accountdomain, NonUtil.isNotNon(accountdomain.getPasswd()));
		if (userret.isFail()) {
			return ret.setFail(userret.getResultdesc());
		}
		// No login log is written here; genToken writes one after registering the token.
		return buildLoginDomain(userret.getObject(), accountdomain.getLoginsource(), accountdomain.getSessionid());
	}

	/**
	 * 开发环境登录：仅在配置了开发用户（developeruser）时可用，不校验密码
	 */
	public ReturnValueDomain<LoginDomain> devauth(AccountDomain accountdomain) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain<LoginDomain>();
		// An empty developeruser setting disables this path completely, returning 非法请求 before any
		// account lookup.
		String developeruser = ServerConfigUtil.getServiceConfig().getDeveloperuser();
		if (NonUtil.isNon(developeruser)) {
			return ret.setFail("非法请求");
		}
		// With no account given, the configured developer user is logged in, e.g.
		// developeruser=admin plus an empty account logs in as admin.
		if (NonUtil.isNon(accountdomain.getAccount())) {
			accountdomain.setAccount(developeruser);
		}
		// The password is never checked here, so the error lock is bypassed on this path as well.
		ReturnValueDomain<SysUser> userret = checkAccount(accountdomain, false);
		if (userret.isFail()) {
			return ret.setFail(userret.getResultdesc());
		}
		ret = buildLoginDomain(userret.getObject(), accountdomain.getLoginsource(), accountdomain.getSessionid());
		if (ret.isSuccess()) {
			addLoginlog(ret.getObject(), accountdomain.getIpaddr());
		}
		return ret;
	}

	/**
	 * 生成登录信息并保存token；传入密码时校验密码
	 */
	public ReturnValueDomain<LoginDomain> genToken(AccountDomain accountdomain) {
		ReturnValueDomain<LoginDomain> ret = genLoginDomain(accountdomain);
		if (ret.isFail()) {
			return ret;
		}
		LoginDomain logindomain = ret.getObject();
		// Registering the token is what lets quit find this login later through TokenUtil.query.
		TokenUtil.add(logindomain.getToken(), logindomain);
		addLoginlog(logindomain, accountdomain.getIpaddr());
		return ret;
	}

	/**
	 * 第三方账号登录：已绑定的账号直接登录，未绑定时新建系统账号并绑定
	 */
	public ReturnValueDomain<LoginDomain> openauth(OpenAccountDomain openaccount) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain<LoginDomain>();
		SysOpenuser openuser = new SysOpenuser();
		openuser.setOpenid(openaccount.getOpenid());
		openuser.setPlatform(openaccount.getPlatform());
		// The bound user is looked up by openid and platform together. A failed query aborts the
		// login, while a successful query with no user leads to creating one.
		ReturnValueDomain<SysUser> openret = userService.querybyopenid(openuser);
		if (openret.isFail()) {
			return ret.setFail(openret.getResultdesc());
		}
		String usercode = null;
		if (NonUtil.isNotNon(openret.getObject())) {
			usercode = openret.getObject().getUsercode();
		} else {
			// 新建的第三方账号用户：用户编码即openid
			ReturnValueDomain<String> addret = null;
			// An exception while creating the user is caught and turned into a failed result, so
			// the caller never sees it thrown.
			try {
				addret = userService.addopenuser(openaccount);
			} catch (Exception e) {
				logger.error("新增第三方账号用户信息异常", e);
				return ret.setFail("新增第三方账号用户信息失败");
			}
			if (addret.isFail()) {
				return ret.setFail(addret.getResultdesc());
			}
			usercode = openaccount.getOpenid();
		}
		AccountDomain accountdomain = new AccountDomain();
		accountdomain.setAccount(usercode);
		accountdomain.setIpaddr(openaccount.getIpaddr());
		accountdomain.setLoginsource(openaccount.getLoginsource());
		// Third-party logins skip the password, but the bound or new account must still pass the
		// state and date checks, so a disabled account cannot log in this way.
		ReturnValueDomain<SysUser> userret = checkAccount(accountdomain, false);
		if (userret.isFail()) {
			return ret.setFail(userret.getResultdesc());
		}
		// There is no session id for third-party logins, so null is stored.
		ret = buildLoginDomain(userret.getObject(), accountdomain.getLoginsource(), null);
		if (ret.isSuccess()) {
			addLoginlog(ret.getObject(), accountdomain.getIpaddr());
		}
		return ret;
	}

	/**
	 * 退出登录：记录退出时间并删除token
	 */
	public ReturnValueDomain<String> quit(String token) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if (NonUtil.isNon(token)) {
			return ret.setFail("未传入token");
		}
		LoginDomain logindomain = TokenUtil.query(token);
		if (NonUtil.isNon(logindomain)) {
			return ret.setFail("用户未登录");
		}
		// 登录日志在登录当月的表中
		Date logintime = NonUtil.isNon(logindomain.getLogintime()) ? new Date() : logindomain.getLogintime();
		String sql = new StringBuilder("UPDATE tb_sys_loginlog_").append(DateUtil.format(logintime, "yyMM"))
				.append(" SET state=:state, logouttype=:logouttype, logoutdate=").append(sysdate()).append(" WHERE token=:token").toString();
		SysLoginlog loginlog = new SysLoginlog();
		loginlog.setToken(token);
		loginlog.setState("退出");
		loginlog.setLogouttype("主动退出");
		// A failed log update is only logged, so the token is still deleted and quit still reports
		// success.
		try {
			jdbcTemplate.update(sql, loginlog);
		} catch (Exception e) {
			logger.error("记录退出日志异常", e);
		}
		TokenUtil.delete(token);
		return ret.setSuccess("退出成功");
	}

	/**
	 * 查询登录错误记录
	 */
	public ReturnValueDomain<List<SysLoginerrlog>> queryLoginerrornum() {
		ReturnValueDomain<List<SysLoginerrlog>> ret = new ReturnValueDomain<List<SysLoginerrlog>>();
		// Returns every account's counter row, the most recent error first.
		String sql = "SELECT account, errornum, ipaddr, loginsource, errtime FROM tb_sys_loginerrlog ORDER BY errtime DESC";
		List<SysLoginerrlog> list = null;
		try {
			list = jdbcTemplate.query(sql, SysLoginerrlog.class);
		} catch (Exception e) {
			logger.error("查询登录错误信息异常", e);
			return ret.setFail("查询登录错误信息异常");
		}
		return ret.setSuccess("查询登录错误信息成功", list);
	}

	/**
	 * 清理全部登录错误记录
	 */
	public ReturnValueDomain<String> clearLoginerrornum() {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		try {
			// Deleting all rows unlocks every account at once, because the lock check in
			// checkAccount reads only this table.
			jdbcTemplate.update("DELETE FROM tb_sys_loginerrlog");
		} catch (Exception e) {
			logger.error("清理登录错误信息异常", e);
			return ret.setFail("清理登录错误信息异常");
		}
		return ret.setSuccess("清理登录错误信息成功");
	}

	/**
	 * 账号校验：错误次数、账号存在、密码（checkpasswd时）、状态与有效期
	 */
	private ReturnValueDomain<SysUser> checkAccount(AccountDomain accountdomain, boolean checkpasswd) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		if (NonUtil.isNon(accountdomain) || NonUtil.isNon(accountdomain.getAccount())) {
			return ret.setFail("账号不能为空");
		}
		// The default is written onto the caller's object, so addLoginError and buildLoginDomain
		// see WEB应用 as well.
		if (NonUtil.isNon(accountdomain.getLoginsource())) {
			accountdomain.setLoginsource(DEFAULT_LOGINSOURCE);
		}
		try {
			if (checkpasswd) {
				// The lock is read before the user lookup, so a locked account is refused even
				// with the right password. Only the first row is examined; with the default limit
				// of 5, a row with errornum 5 blocks the login.
				int maxerrornum = getMaxErrornum();
				List<SysLoginerrlog> errlist = jdbcTemplate.query("SELECT account, errornum, ipaddr, loginsource, errtime FROM tb_sys_loginerrlog WHERE account=:account", accountdomain, SysLoginerrlog.class);
				if (NonUtil.isNotNon(errlist) && errlist.get(0).getErrornum() >= maxerrornum) {
					return ret.setFail(new StringBuilder("登录错误次数已达").append(maxerrornum).append("次，账号已锁定").toString());
				}
			}
			SysUser queryuser = new SysUser();
			queryuser.setUsercode(accountdomain.getAccount());
			// If several users share the user code, only the first returned row is used.
			List<SysUser> userlist = jdbcTemplate.query(USER_SQL, queryuser, SysUser.class);
			SysUser sysuser = NonUtil.isNon(userlist) ? null : userlist.get(0);
			if (checkpasswd) {
				// An unknown account, a user with no stored password and a wrong password all give
				// the same message and all add an error. Under the default limit, the fifth wrong
				// try raises errornum to 5 and locks the account. If recording the error throws,
				// the outer catch reports 账号校验异常 instead.
				if (NonUtil.isNon(sysuser) || NonUtil.isNon(sysuser.getLoginpasswd())
						|| !DES.encryptString(accountdomain.getPasswd()).equals(sysuser.getLoginpasswd())) {
					addLoginError(accountdomain);
					return ret.setFail("账号或密码错误");
				}
			} else if (NonUtil.isNon(sysuser)) {
				return ret.setFail("账号不存在");
			}
			// Only the exact state 有效 may log in; any other value, including null, is refused.
			if (!"有效".equals(sysuser.getState())) {
				return ret.setFail(new StringBuilder("账号状态为【").append(sysuser.getState()).append("】，不能登录").toString());
			}
			// Dates are compared as yyyy-MM-dd text using the first ten characters of effdate and
			// expdate. Both must therefore start in that form, and both the effective day and the
			// expiry day themselves are still allowed.
			String today = DateUtil.getNowTime("yyyy-MM-dd");
			if (NonUtil.isNotNon(sysuser.getEffdate()) && sysuser.getEffdate().substring(0, 10).compareTo(today) > 0) {
				return ret.setFail("账号未到生效日期");
			}
			if (NonUtil.isNotNon(sysuser.getExpdate()) && sysuser.getExpdate().substring(0, 10).compareTo(today) < 0) {
				return ret.setFail("账号已过期");
			}
			// The counter is cleared only after every check has passed, so a correct password on a
			// disabled or expired account keeps the earlier error count.
			if (checkpasswd) {
				jdbcTemplate.update("DELETE FROM tb_sys_loginerrlog WHERE account=:account", accountdomain);
			}
			// 密码不随登录信息下发
			sysuser.setLoginpasswd(null);
			return ret.setSuccess("账号校验成功", sysuser);
		} catch (Exception e) {
			// Any database or encryption exception, including one thrown from addLoginError, ends
			// in this single generic failure.
			logger.error("账号校验异常", e);
			return ret.setFail("账号校验异常");
		}
	}

	/**
	 * 登录错误次数加一，并通知登录错误事件
	 */
	private void addLoginError(AccountDomain accountdomain) throws Exception {
		String updatesql = new StringBuilder("UPDATE tb_sys_loginerrlog SET errornum=errornum+1, ipaddr=:ipaddr, loginsource=:loginsource, errtime=")
				.append(sysdate()).append(" WHERE account=:account").toString();
		String insertsql = new StringBuilder("INSERT INTO tb_sys_loginerrlog (account, errornum, ipaddr, loginsource, errtime) VALUES (:account, 1, :ipaddr, :loginsource, ")
				.append(sysdate()).append(")").toString();
		// The counter is updated first and a row is inserted only when none was updated, so each
		// account keeps one row: the first error creates it with errornum 1, and each later error
		// adds 1.
		if (jdbcTemplate.update(updatesql, accountdomain) == 0) {
			jdbcTemplate.update(insertsql, accountdomain);
		}
		// Listeners run after the counter has been written. An exception from one of them
		// propagates to checkAccount, which reports 账号校验异常, and any later listeners are skipped.
		if (NonUtil.isNotNon(loginafterlist)) {
			for (ILoginAfterEvent event : loginafterlist) {
				event.loginErrorEvent(accountdomain);
			}
		}
	}

	/**
	 * 生成登录信息：用户、岗位角色、组织、权限视图、权限集合、token、登录时间
	 */
	private ReturnValueDomain<LoginDomain> buildLoginDomain(SysUser sysuser, String loginsource, String sessionid) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain<LoginDomain>();
		LoginDomain logindomain = new LoginDomain();
		logindomain.setSysuser(sysuser);
		logindomain.setLoginsource(NonUtil.isNon(loginsource) ? DEFAULT_LOGINSOURCE : loginsource);
		logindomain.setSessionid(sessionid);
		// 权限查询的绑定参数：userid、loginsource
		SysLoginlog bind = new SysLoginlog();
		bind.setUserid(sysuser.getUserid());
		bind.setLoginsource(logindomain.getLoginsource());
		// Only nodes whose viewid equals the login source are read, so each source has its own
		// tree. Nodes without a permissionid are always included; other nodes only when one of the
		// user's roles holds that permission.
		String viewsql = new StringBuilder("SELECT v.permissionid, v.nodeid, v.nodename, v.parentnodeid FROM tb_sys_viewtree v WHERE v.viewid=:loginsource ")
				.append("AND (v.permissionid IS NULL OR v.permissionid='' OR v.permissionid IN (SELECT p.permissionid FROM tb_sys_rolepermission p WHERE p.roleid IN (")
				.append(USERROLEID_SQL).append("))) ORDER BY v.orderseq").toString();
		// USERROLEID_SQL is reused, so permissions and rights include those of the standard roles
		// linked through tb_sys_rolerel, not only the directly assigned roles; both of its :userid
		// uses bind to the same value.
		String permissionsql = new StringBuilder("SELECT DISTINCT p.permissionid FROM tb_sys_rolepermission p WHERE p.roleid IN (").append(USERROLEID_SQL).append(")").toString();
		String rightsql = new StringBuilder("SELECT DISTINCT t.rightid FROM tb_sys_roleright t WHERE t.roleid IN (").append(USERROLEID_SQL).append(")").toString();
		try {
			// 基本岗位与兼任岗位
			List<SysRole> stdrolelist = jdbcTemplate.query(ROLE_SQL + " AND a.type='基本岗位'", sysuser, SysRole.class);
			List<SysRole> otherrolelist = jdbcTemplate.query(ROLE_SQL + " AND (a.type IS NULL OR a.type<>'基本岗位')", sysuser, SysRole.class);
			// Only the first 基本岗位 role becomes stdrole. A user with none gets a null stdrole and
			// no organization.
			SysRole stdrole = NonUtil.isNon(stdrolelist) ? null : stdrolelist.get(0);
			logindomain.setStdrole(stdrole);
			logindomain.setOtherrolelist(otherrolelist);
			// 基本岗位所在组织
			if (NonUtil.isNotNon(stdrole) && NonUtil.isNotNon(stdrole.getOrgid())) {
				// :orgid is bound from the SysRole itself.
				List<SysOrganization> orglist = jdbcTemplate.query(ORG_SQL, stdrole, SysOrganization.class);
				if (NonUtil.isNotNon(orglist)) {
					logindomain.setSysorg(orglist.get(0));
					logindomain.setOrgnode(orglist.get(0).getOrgid());
				}
			}
			// 权限视图、权限集合、权限（rights）
			List<UserPermissionViewDomain> userpermissionlist = jdbcTemplate.query(viewsql, bind, UserPermissionViewDomain.class);
			logindomain.setUserpermissionlist(userpermissionlist);
			// These rows are mapped into UserPermissionViewDomain only to read permissionid, and
			// are then flattened into a HashSet for membership tests.
			List<UserPermissionViewDomain> permissionlist = jdbcTemplate.query(permissionsql, bind, UserPermissionViewDomain.class);
			Set<String> permissionSet = new HashSet<String>();
			for (UserPermissionViewDomain permission : permissionlist) {
				permissionSet.add(permission.getPermissionid());
			}
			logindomain.setPermissionSet(permissionSet);
			List<UserRightViewDomain> userrightlist = jdbcTemplate.query(rightsql, bind, UserRightViewDomain.class);
			logindomain.setUserrightlist(userrightlist);
		} catch (Exception e) {
			// Any query failure aborts the login before a token or login time is set.
			logger.error("获取用户登录信息异常", e);
			return ret.setFail("获取用户登录信息异常");
		}
		// The token is a random UUID. logintime is set here, and addLoginlog and quit both derive
		// the yyMM table from it.
		logindomain.setToken(UUID.randomUUID().toString());
		logindomain.setLogintime(new Date());
		// 扩展数据
		if (NonUtil.isNotNon(loginextlist)) {
			for (IGetLoginExt loginext : loginextlist) {
				ReturnValueDomain<Object> extret = loginext.getLoginExt(logindomain);
				// Each successful extension result replaces extdomain, so with several providers
				// the last successful one in list order wins; null or failed results are ignored.
				if (NonUtil.isNotNon(extret) && extret.isSuccess()) {
					logindomain.setExtdomain(extret.getObject());
				}
			}
		}
		return ret.setSuccess("登录成功", logindomain);
	}

	/**
	 * 登录日志写入当月表；失败只记日志，不影响登录
	 */
	private void addLoginlog(LoginDomain logindomain, String ipaddr) {
		// The suffix uses the same logintime that quit reads later, so the logout update finds
		// this row in the same month table.
		String sql = new StringBuilder("INSERT INTO tb_sys_loginlog_").append(DateUtil.format(logindomain.getLogintime(), "yyMM"))
				.append(" (loginid, token, userid, ipaddr, loginsource, logindate, state) VALUES (:loginid, :token, :userid, :ipaddr, :loginsource, ")
				.append(sysdate()).append(", :state)").toString();
		SysLoginlog loginlog = new SysLoginlog();
		// loginid comes from IDUtil, while logindate is filled in by the database clock.
		loginlog.setLoginid(idutil.getId());
		loginlog.setToken(logindomain.getToken());
		loginlog.setUserid(logindomain.getSysuser().getUserid());
		loginlog.setIpaddr(ipaddr);
		loginlog.setLoginsource(logindomain.getLoginsource());
		loginlog.setState("在线");
		try {
			jdbcTemplate.update(sql, loginlog);
		} catch (Exception e) {
			logger.error("写入登录日志异常", e);
		}
	}

	/**
	 * 允许的连续登录错误次数（登录配置/登录错误次数，缺省5）
	 */
	private int getMaxErrornum() {
		// The value is read on every password check, so a configuration change applies to the next
		// login. ' 3 ' is trimmed to 3, while a blank or non-numeric value such as '3x' falls back
		// to 5. A value of 0 locks every account that has a row in the error table.
		String str = ConfigureUtil.getParamByName("登录配置", "登录错误次数");
		if (NonUtil.isNotNon(str)) {
			try {
				return Integer.parseInt(str.trim());
			} catch (Exception e) {
				logger.error("登录错误次数配置有误：" + str);
			}
		}
		return DEFAULT_MAXERRORNUM;
	}

	/**
	 * 数据库当前时间
	 */
	private String sysdate() {
		// Returns SQL text, not a date: sysdate for Oracle, getdate() for SQL Server and now() for
		// any other database; callers splice it into their statements.
		if (jdbcTemplate.isOracle()) {
			return "sysdate";
		} else if (jdbcTemplate.isSqlserv()) {
			return "getdate()";
		}
		return "now()";
	}
}
