/*
 * Manages system user accounts across tb_sys_user, tb_sys_person, tb_sys_userrole and
 * tb_sys_openuser through a shared named-parameter JdbcTemplate, and builds SQL for MySQL, SQL
 * Server or DB2, with an Oracle-style fallback. Incoming beans such as SysUser and SysOpenuser
 * also serve as the parameter source, so methods change them in place before binding: they add %
 * wildcards, assign ids, force a state or encrypt passwords. Read methods report failure through
 * ReturnValueDomain.setFail. The @Transactional write methods return setFail for validation
 * problems found before writing and throw TransactionException when a database call fails. add,
 * update, delete, password, lock and unlock refuse an entry whose usercode or userid equals
 * "superuser".
 */
package cn.pelvirio.fsdp.service.user;

import cn.pelvirio.common.bean.BeanUtil;
import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysCount;
import cn.pelvirio.common.pojo.SysOpenuser;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysSms;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.pojo.SysUserrole;
import cn.pelvirio.common.sec.DES;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.login.domain.OpenAccountDomain;
import cn.pelvirio.fsdp.service.sms.adapter.ISmsAdapter;
import cn.pelvirio.fsdp.service.user.domain.UserInfoDomain;
import cn.pelvirio.fsdp.service.user.domain.UserInfoListDomain;
import cn.pelvirio.fsdp.service.user.domain.UserListDomain;
import cn.pelvirio.fsdp.service.user.domain.UserQueryDomain;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Singleton Spring service that keeps no per-call state in fields; every method builds its SQL
 * strings and parameter beans locally, so concurrent calls share only the injected template and id
 * utility.
 */
@Service
@Scope("singleton")
public class UserService {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Named-parameter template looked up by bean name. Its isMysql, isSqlserv and isDb2 flags
	 * choose the SQL dialect, and the bean or map passed with each statement supplies the values
	 * for its :name placeholders.
	 */
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate      jdbcTemplate;
	/**
	 * Supplies operation serials through getOptsn and new keys through getID with a sequence name,
	 * here "sysuser" or "sysperson".
	 */
	@Autowired
	private IDUtil            idutil;
	
	/**
	 * 根据条件查询用户详细信息，包括用户信息和岗位角色信息
	 * @param userquerydomain
	 * @return ReturnValueDomain<PageDomain<UserInfoDomain>>
	 */
	public ReturnValueDomain<PageDomain<UserInfoDomain>> query(UserQueryDomain userquerydomain) {
		ReturnValueDomain<PageDomain<UserInfoDomain>> ret = new ReturnValueDomain<PageDomain<UserInfoDomain>>();
		StringBuffer sql = new StringBuffer();
		// Only the start of the select list depends on the dialect. effdate and expdate are
		// returned as text, so the SysUser bean receives date strings rather than date objects.
		if (jdbcTemplate.isMysql()) {
			sql = new StringBuffer("SELECT a.userid, a.usercode, date_format(a.effdate, '%Y-%m-%d') as effdate, date_format(a.expdate, '%Y-%m-%d') as expdate, "
					+ "a.state, a.createtime, a.remark, ");
		} else if (jdbcTemplate.isSqlserv()) {
			// SQL Server builds the date by joining year, month and day converted to varchar.
			// Single-digit months and days therefore come out without zero padding, unlike the
			// date_format and to_char branches.
			sql = new StringBuffer("SELECT a.userid, a.usercode, convert(varchar(4),Year(a.effdate)) + '-' + convert(varchar(2), month(a.effdate))+ '-' "
					+ "+ convert(varchar(2), day(a.effdate)) as effdate, convert(varchar(4),Year(a.expdate)) + '-' + convert(varchar(2), month(a.expdate))+ '-' + "
					+ "convert(varchar(2), day(a.expdate)) as expdate, a.state, a.createtime, a.remark, ");
		} else if (jdbcTemplate.isDb2()) {
			sql = new StringBuffer("SELECT a.userid, a.usercode, to_char(a.effdate, 'yyyy-mm-dd') as effdate, to_char(a.expdate, 'yyyy-mm-dd') as expdate, "
					+ "a.state, a.createtime, a.remark, ");
		} else {
			sql = new StringBuffer("SELECT a.userid, a.usercode, to_char(a.effdate, 'yyyy-mm-dd') as effdate, to_char(a.expdate, 'yyyy-mm-dd') as expdate, "
					+ "a.state, a.createtime, a.remark, ");
		}
		// Person columns complete the select list. The WHERE clause opens with the personid join,
		// so every optional filter below can start with AND, and users without a matching person
		// row never appear.
		sql.append("b.personid, b.personname, b.gender, b.idnumber, b.phoneno, b.email, b.postcode, b.address, b.photofile ");
		sql.append("FROM tb_sys_user a, tb_sys_person b ");
		sql.append("WHERE a.personid=b.personid");

		// 赋值查询条件
		SysUser sysuser = null;
		PageParamDomain pageparam = null;
		// A null query domain leaves sysuser and pageparam null. No filter or organization scope
		// is added, and queryForPage receives a null parameter bean and a null page parameter.
		if (NonUtil.isNotNon(userquerydomain)) {
			pageparam = userquerydomain.getPageparam();
			sysuser = userquerydomain.getSysuser();
			// Under SQL Server the page parameter goes through PageParamDomain.getDefault with
			// userid as the column name, and the result is also stored back into the query domain.
			if (jdbcTemplate.isSqlserv()) {
				pageparam = PageParamDomain.getDefault(pageparam, "userid");
				userquerydomain.setPageparam(pageparam);
			}
			if (NonUtil.isNotNon(sysuser)) {
				// userid and usercode become contains-matches by overwriting the bean value in
				// place. For example, a userid of " 12 " is trimmed and becomes "%12%", while a
				// usercode is wrapped without trimming.
				if (NonUtil.isNotNon(sysuser.getUserid())) {
					sql.append(" AND a.userid like :userid");
					sysuser.setUserid(new StringBuilder("%").append(sysuser.getUserid().trim()).append("%").toString());
				}
				if (NonUtil.isNotNon(sysuser.getUsercode())) {
					sql.append(" AND a.usercode like :usercode");
					sysuser.setUsercode(new StringBuilder("%").append(sysuser.getUsercode()).append("%").toString());
				}
				// Date bounds are bound as text and converted inside the SQL. The ConvertUtil
				// helper receives the placeholder text, and the SQL fragment it returns is
				// appended after the comparison operator.
				if (NonUtil.isNotNon(sysuser.getEffdatebegin())) {
					if (jdbcTemplate.isMysql()) {
						sql.append(new StringBuilder(" AND a.effdate >= ").append(ConvertUtil.stringToDateByMysql(":effdatebegin")).toString());
					} else if (jdbcTemplate.isSqlserv()) {
						sql.append(new StringBuilder(" AND a.effdate >= ").append(ConvertUtil.stringToDateBySqlserv(":effdatebegin")).toString());
					} else if (jdbcTemplate.isDb2()) {
						// The DB2 helper gets an explicit YYYY-MM-DD format for the effdate and
						// expdate bounds, whereas the createtime bounds below call it without a
						// format.
						sql.append(new StringBuilder(" AND a.effdate >= ").append(ConvertUtil.stringToDateByDB2(":effdatebegin", "YYYY-MM-DD")).toString());
					} else {
						sql.append(new StringBuilder(" AND a.effdate >= ").append(ConvertUtil.stringToDateByOra(":effdatebegin")).toString());
					}	
				}
				if (NonUtil.isNotNon(sysuser.getEffdateend())) {
					if (jdbcTemplate.isMysql()) {
						sql.append(new StringBuilder(" AND a.effdate <= ").append(ConvertUtil.stringToDateByMysql(":effdateend")).toString());
					} else if (jdbcTemplate.isSqlserv()) {
						sql.append(new StringBuilder(" AND a.effdate <= ").append(ConvertUtil.stringToDateBySqlserv(":effdateend")).toString());
					} else if (jdbcTemplate.isDb2()) {
						sql.append(new StringBuilder(" AND a.effdate <= ").append(ConvertUtil.stringToDateByDB2(":effdateend", "YYYY-MM-DD")).toString());
					} else {
						sql.append(new StringBuilder(" AND a.effdate <= ").append(ConvertUtil.stringToDateByOra(":effdateend")).toString());
					}
				}
				if (NonUtil.isNotNon(sysuser.getExpdatebegin())) {
					if (jdbcTemplate.isMysql()) {
						sql.append(new StringBuilder(" AND a.expdate >= ").append(ConvertUtil.stringToDateByMysql(":expdatebegin")).toString());
					} else if (jdbcTemplate.isSqlserv()) {
						sql.append(new StringBuilder(" AND a.expdate >= ").append(ConvertUtil.stringToDateBySqlserv(":expdatebegin")).toString());
					} else if (jdbcTemplate.isDb2()) {
						sql.append(new StringBuilder(" AND a.expdate >= ").append(ConvertUtil.stringToDateByDB2(":expdatebegin", "YYYY-MM-DD")).toString());
					} else {
						sql.append(new StringBuilder(" AND a.expdate >= ").append(ConvertUtil.stringToDateByOra(":expdatebegin")).toString());
					}
				}
				if (NonUtil.isNotNon(sysuser.getExpdateend())) {
					if (jdbcTemplate.isMysql()) {
						sql.append(new StringBuilder(" AND a.expdate <= ").append(ConvertUtil.stringToDateByMysql(":expdateend")).toString());
					} else if (jdbcTemplate.isSqlserv()) {
						sql.append(new StringBuilder(" AND a.expdate <= ").append(ConvertUtil.stringToDateBySqlserv(":expdateend")).toString());
					} else if (jdbcTemplate.isDb2()) {
						sql.append(new StringBuilder(" AND a.expdate <= ").append(ConvertUtil.stringToDateByDB2(":expdateend", "YYYY-MM-DD")).toString());
					} else {
						sql.append(new StringBuilder(" AND a.expdate <= ").append(ConvertUtil.stringToDateByOra(":expdateend")).toString());
					}
				}
				// state and authcode filters are exact matches, with no wildcard wrapping.
				if (NonUtil.isNotNon(sysuser.getState())) {
					sql.append(" AND a.state=:state");
				}
				if (NonUtil.isNotNon(sysuser.getAuthcode())) {
					sql.append(" AND a.authcode=:authcode");
				}
				if (NonUtil.isNotNon(sysuser.getCreatetimebegin())) {
					if (jdbcTemplate.isMysql()) {
						sql.append(new StringBuilder(" AND a.createtime >= ").append(ConvertUtil.stringToDateByMysql(":createtimebegin")).toString());
					} else if (jdbcTemplate.isSqlserv()) {
						sql.append(new StringBuilder(" AND a.createtime >= ").append(ConvertUtil.stringToDateBySqlserv(":createtimebegin")).toString());
					} else if (jdbcTemplate.isDb2()) {
						sql.append(new StringBuilder(" AND a.createtime >= ").append(ConvertUtil.stringToDateByDB2(":createtimebegin")).toString());
					} else {
						sql.append(new StringBuilder(" AND a.createtime >= ").append(ConvertUtil.stringToDateByOra(":createtimebegin")).toString());
					}
				}
				if (NonUtil.isNotNon(sysuser.getCreatetimeend())) {
					if (jdbcTemplate.isMysql()) {
						sql.append(new StringBuilder(" AND a.createtime <= ").append(ConvertUtil.stringToDateByMysql(":createtimeend")).toString());
					} else if (jdbcTemplate.isSqlserv()) {
						sql.append(new StringBuilder(" AND a.createtime <= ").append(ConvertUtil.stringToDateBySqlserv(":createtimeend")).toString());
					} else if (jdbcTemplate.isDb2()) {
						sql.append(new StringBuilder(" AND a.createtime <= ").append(ConvertUtil.stringToDateByDB2(":createtimeend")).toString());
					} else {
						sql.append(new StringBuilder(" AND a.createtime <= ").append(ConvertUtil.stringToDateByOra(":createtimeend")).toString());
					}
				}
				if (NonUtil.isNotNon(sysuser.getPersonid())) {
					sql.append(" AND b.personid=:personid");
				}
				// personname is wrapped in % like the code fields. gender, idnumber, phoneno and
				// email must match exactly.
				if (NonUtil.isNotNon(sysuser.getPersonname())) {
					sysuser.setPersonname(new StringBuilder("%").append(sysuser.getPersonname()).append("%").toString());
					sql.append(" AND b.personname LIKE :personname");
				}
				if (NonUtil.isNotNon(sysuser.getGender())) {
					sql.append(" AND b.gender=:gender");
				}
				if (NonUtil.isNotNon(sysuser.getIdnumber())) {
					sql.append(" AND b.idnumber=:idnumber");
				}
				if (NonUtil.isNotNon(sysuser.getPhoneno())) {
					sql.append(" AND b.phoneno=:phoneno");
				}
				if (NonUtil.isNotNon(sysuser.getEmail())) {
					sql.append(" AND b.email=:email");
				}
			}
		}
		// 查询管辖范围内用户
		if (NonUtil.isNotNon(sysuser) && NonUtil.isNotNon(sysuser.getOrgnode())) {
			// 仅获取本机构人员
			if ("本级".equals(sysuser.getRemark())) {
				// A remark of "本级" narrows the scope to users whose "基本岗位" role belongs directly
				// to the orgnode organization. In this method, remark selects the scope and is not
				// used as a column filter.
				sql.append(" AND EXISTS(select 1 from tb_sys_userrole c, tb_sys_role d, tb_sys_organization e WHERE a.userid=c.userid AND c.roleid=d.roleid AND c.type = '基本岗位' AND d.orgid=e.orgid AND e.orgid=:orgnode)");
			} else {
				// Otherwise a user matches if their "基本岗位" role sits in an organization whose
				// tb_sys_organizationtree row has orgnode as uporgid, or in orgnode itself. Both
				// EXISTS clauses sit in one parenthesis, so the OR stays inside a single AND
				// condition.
				sql.append(" AND (EXISTS(SELECT 1 FROM tb_sys_userrole c, tb_sys_role d, tb_sys_organizationtree e WHERE a.userid=c.userid AND c.roleid=d.roleid AND c.type = '基本岗位' AND d.orgid=e.orgid AND e.uporgid=:orgnode)");
				sql.append(" OR EXISTS(select 1 from tb_sys_userrole c, tb_sys_role d, tb_sys_organization e WHERE a.userid=c.userid AND c.roleid=d.roleid AND c.type = '基本岗位' AND d.orgid=e.orgid AND e.orgid=:orgnode))");
			}
		}
		PageDomain<SysUser> page = null;
		try {
			// Runs the assembled SQL with sysuser as the parameter bean and pageparam for paging.
			// Any exception ends the call with a fail result before roles are fetched.
			page = jdbcTemplate.queryForPage(sql.toString(), sysuser, SysUser.class, pageparam);
		} catch (Exception e) {
			logger.error("用户信息查询异常", e);
			return ret.setFail("用户信息查询异常");
		}
		// Copies the paging counters of the SysUser page into a new UserInfoDomain page; only the
		// row list is rebuilt, one entry per user.
		PageDomain<UserInfoDomain> retpage = new PageDomain<UserInfoDomain>();
		retpage.setPageindex(page.getPageindex());
		retpage.setPagecount(page.getPagecount());
		retpage.setRowcount(page.getRowcount());
		retpage.setRownumperpage(page.getRownumperpage());
		List<UserInfoDomain> retlist = new ArrayList<UserInfoDomain>();
		// 查询用户岗位角色
		String userrolesql = "SELECT a.optsn, a.userid, a.roleid, b.rolename, a.type, a.remark, c.orgid, c.orgname "
				+ "FROM tb_sys_userrole a, tb_sys_role b left join tb_sys_organization c on b.orgid = c.orgid "
				+ "WHERE a.roleid=b.roleid AND a.userid=:userid";
		// Roles are read with one query per user on the page, and :userid is bound from that
		// SysUser row. The left join keeps roles whose orgid has no organization row; their orgid
		// and orgname come back null.
		List<SysUser> list = page.getDatalist();
		for (SysUser oneuser : list) {
			SysUserrole stdrole = null;
			List<SysUserrole> otherrolelist = new ArrayList<SysUserrole>();
			List<SysUserrole> userrolelist = null;
			try {
				userrolelist = jdbcTemplate.query(userrolesql, oneuser, SysUserrole.class);
			} catch (Exception e) {
				logger.error("获取用户岗位角色信息异常", e);
				// A failure for any user discards the rows already assembled and returns a fail
				// result for the whole page.
				return ret.setFail("获取用户岗位角色信息异常");
			}
			// A role of type "基本岗位" becomes stdrole, and every other type goes to otherrolelist.
			// If a user has several primary-post rows, the last one read wins; if there are none,
			// stdrole stays null.
			for (SysUserrole userrole : userrolelist) {
				if (userrole.getType().equals("基本岗位")) {
					stdrole = userrole;
				} else {
					otherrolelist.add(userrole);
				}
			}
			UserInfoDomain userinfo = new UserInfoDomain();
			userinfo.setUser(oneuser);
			userinfo.setStdrole(stdrole);
			userinfo.setOtherrolelist(otherrolelist);
			retlist.add(userinfo);
		}
		retpage.setDatalist(retlist);
		return ret.setSuccess("查询用户信息成功", retpage);
	}
	
	/**
	 * 根据提供的查询条件查询员工信息
	 * @param user
	 * @return ReturnValueDomain<List<SysUser>>
	 */
	public ReturnValueDomain<List<SysUser>> queryBySelect(SysUser user) {
		// 出参定义
		ReturnValueDomain<List<SysUser>> ret = new ReturnValueDomain<List<SysUser>>();

		// 入参检查
		if (NonUtil.isNon(user)) {
			// A null bean is rejected. Later the bean's state is set to "有效", so only accounts in
			// that state are returned.
			return ret.setFail("请输入查询条件");
		}
		// 构建语句
		StringBuilder sql = new StringBuilder("SELECT a.userid, a.usercode, b.personname from tb_sys_user a, tb_sys_person b WHERE a.personid = b.personid AND a.state = :state");
		// The single search text in usercode is matched four ways: exactly against usercode, and
		// as a contains-pattern against personname, phoneno and email. Those three bean fields are
		// filled with %text% further down.
		if (NonUtil.isNotNon(user.getUsercode())) {
			sql.append(" AND (a.usercode = :usercode or b.personname like :personname or b.phoneno like :phoneno or b.email like :email)");
		}
		// argsmap holds the generated NOT IN placeholders, which have no matching SysUser property
		// to bind from.
		HashMap<String, Object> argsmap = new HashMap<String, Object>();
		// Here userid is read as a comma-separated list of user codes to exclude. Each non-blank
		// item gets its own placeholder :usercodeN, where N is the item's position in the split
		// array.
		if (NonUtil.isNotNon(user.getUserid())) {
			sql.append(" AND a.usercode NOT IN (");
			String[] usercodeAry = user.getUserid().split(",");
			// 处理编码之间的逗号
			boolean isFirst = true;
			// Example: "A,,B" splits into [A, "", B]. The blank item is skipped, giving
			// ":usercode0,:usercode2" with argsmap {usercode0=A, usercode2=B}. isFirst puts commas
			// only between placeholders that were actually written.
			for (int index = 0; index < usercodeAry.length; index ++) {
				if (!NonUtil.isNon(usercodeAry[index])) {
					if (isFirst) {
						isFirst = false;
					} else {
						sql.append(",");
					}
					sql.append(":usercode").append(index);
					argsmap.put(new StringBuilder("usercode").append(index).toString(), usercodeAry[index]);
				}
			}
			sql.append(")");
		}
		// Uses the same organization-subtree scope as the default branch of query; this method has
		// no "本级" option.
		if (NonUtil.isNotNon(user.getOrgnode())) {
			sql.append(" AND (EXISTS(SELECT 1 FROM tb_sys_userrole c, tb_sys_role d, tb_sys_organizationtree e WHERE a.userid=c.userid AND c.roleid=d.roleid AND c.type = '基本岗位' AND d.orgid=e.orgid AND e.uporgid=:orgnode)");
			sql.append(" OR EXISTS(select 1 from tb_sys_userrole c, tb_sys_role d, tb_sys_organization e WHERE a.userid=c.userid AND c.roleid=d.roleid AND c.type = '基本岗位' AND d.orgid=e.orgid AND e.orgid=:orgnode))");
		}
		// 赋值
		user.setPersonname(new StringBuilder("%").append(user.getUsercode()).append("%").toString());
		user.setPhoneno(new StringBuilder("%").append(user.getUsercode()).append("%").toString());
		user.setEmail(new StringBuilder("%").append(user.getUsercode()).append("%").toString());
		// state is overwritten with "有效" whatever the caller sent. The personname, phoneno and
		// email values set just above are used by the SQL only when a non-empty usercode added the
		// OR clause.
		user.setState("有效");
		// 执行查询
		try {
			List<SysUser> userlist = null;
			// Without exclusion placeholders only the bean is bound. Otherwise the overload that
			// takes both the bean and argsmap is used, so :usercodeN and the bean fields are both
			// available.
			if (NonUtil.isNon(argsmap)) {
				userlist = jdbcTemplate.query(sql.toString(), user, SysUser.class);
			} else {
				userlist = jdbcTemplate.query(sql.toString(), user, argsmap, SysUser.class);
			}
			ret.setObject(userlist);
		} catch (Exception e) {
			logger.error("查询用户信息异常", e);
			return ret.setFail("查询用户信息异常");
		}
		return ret.setSuccess("用户查询成功");
	}
		
	/**
	 * 根据提供的用户编码查询员工信息
	 * @param user
	 * @return ReturnValueDomain<List<SysUser>>
	 */
	public ReturnValueDomain<List<SysUser>> queryByUsercode(SysUser user) {
		// 出参定义
		ReturnValueDomain<List<SysUser>> ret = new ReturnValueDomain<List<SysUser>>();

		// 入参检查
		if (NonUtil.isNon(user)) {
			return ret.setFail("请输入查询条件");
		}
		// Both a null bean and an empty usercode are rejected before any SQL is built.
		if (NonUtil.isNon(user.getUsercode())) {
			return ret.setFail("请输入查询条件");
		}
		// 构建语句
		StringBuilder sql = new StringBuilder("SELECT a.userid, a.usercode, b.personname from tb_sys_user a, tb_sys_person b WHERE a.personid = b.personid");
		HashMap<String, Object> argsmap = new HashMap<String, Object>();
		sql.append(" AND a.usercode IN (");
		// usercode is a comma-separated list, and each non-blank item becomes :usercodeN in an IN
		// list. Items are not trimmed: "A, B" yields values "A" and " B".
		String[] usercodeAry = user.getUsercode().split(",");
		// 处理编码之间的逗号
		boolean isFirst = true;
		for (int index = 0; index < usercodeAry.length; index ++) {
			if (!NonUtil.isNon(usercodeAry[index])) {
				if (isFirst) {
					isFirst = false;
				} else {
					sql.append(",");
				}
				sql.append(":usercode").append(index);
				argsmap.put(new StringBuilder("usercode").append(index).toString(), usercodeAry[index]);
			}
		}
		sql.append(")");
		// 执行查询
		try {
			// Only the map is bound, so the SQL can reference nothing but the :usercodeN names.
			// Unlike queryBySelect, this query has no state filter.
			List<SysUser> userlist = jdbcTemplate.query(sql.toString(), argsmap, SysUser.class);
			ret.setObject(userlist);
		} catch (Exception e) {
			logger.error("查询用户信息异常", e);
			return ret.setFail("查询用户信息异常");
		}
		return ret.setSuccess("用户查询成功");
	}
	
	/**
	 * 添加用户信息入库
	 * @param userinfolistdomain
	 * @return ReturnValueDomain<String>
	 */
	@Transactional
	public ReturnValueDomain<String> add(UserInfoListDomain userinfolistdomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// A null domain is rejected. The user list itself is first read inside the try block
		// below, so a null list or null user ends as a TransactionException.
		if (NonUtil.isNon(userinfolistdomain)) {
			return ret.setFail("无用户信息");
		}
		List<SysUser> sysuserlist = new ArrayList<SysUser>();
		List<SysUserrole> sysuserrolelist = new ArrayList<SysUserrole>();
		// One operation serial is shared by every user, person and role row that this call
		// inserts.
		String optsn = idutil.getOptsn();
		List<UserInfoDomain> userinfolist = userinfolistdomain.getUserlist();
		try {
			// This first pass only prepares beans and does not touch the database. It checks the
			// reserved code, upper-cases the code, assigns new ids, sets the state and encrypts
			// the password. Any rejection here returns before anything is written.
			for(UserInfoDomain userinfo : userinfolist) {
				SysUser sysuser = userinfo.getUser();
				// The reserved-code comparison runs before upper-casing and is case-sensitive, so
				// it matches only the exact lowercase "superuser".
				if (sysuser.getUsercode().equals("superuser")) {
					return ret.setFail("superuser为系统保留用户, 不容许操作");
				} else {
					sysuser.setUsercode(sysuser.getUsercode().toUpperCase());
				}
				// userid and personid come from separate IDUtil sequences. personid is also the
				// key of the tb_sys_person row inserted from this same bean.
				String userid = idutil.getID("sysuser");
				sysuser.setOptsn(optsn);
				sysuser.setUserid(userid);
				sysuser.setPersonid(idutil.getID("sysperson"));
				sysuser.setState("有效");
				// The stored value is the DES-encrypted form of the password the caller submitted.
				sysuser.setLoginpasswd(DES.encryptString(sysuser.getLoginpasswd()));
				sysuserlist.add(sysuser);
				// 基本岗位
				SysUserrole stdrole = userinfo.getStdrole();
				// Every user needs a primary-post role. Its type is forced to "基本岗位" whatever the
				// caller sent, and otherrolelist entries are forced to "兼任岗位". otherrolelist may
				// be empty.
				if (NonUtil.isNon(stdrole)) {
					return ret.setFail(new StringBuilder("用户【").append(sysuser.getUsercode()).append("】必须配置基本岗位角色").toString());
				}
				stdrole.setOptsn(optsn);
				stdrole.setType("基本岗位");
				stdrole.setUserid(userid);
				sysuserrolelist.add(stdrole);
				// 兼任岗位
				List<SysUserrole> otherrolelist = userinfo.getOtherrolelist();
				for (SysUserrole otherrole : otherrolelist) {
					otherrole.setOptsn(optsn);
					otherrole.setType("兼任岗位");
					otherrole.setUserid(userid);
					sysuserrolelist.add(otherrole);
				}
			}
		} catch (Exception e) {
			logger.error("用户信息新增异常", e);
			throw new TransactionException(e);
		}
		// The person insert and the user insert both bind from SysUser beans, so SysUser carries
		// the person fields such as personname, phoneno and photofile.
		String usercodesql = "SELECT COUNT(1) as count FROM tb_sys_user WHERE usercode=:usercode";
		StringBuffer personsql = new StringBuffer("INSERT INTO tb_sys_person(optsn, personid, personname, gender, idnumber, phoneno, email, postcode, address, photofile) ");
		personsql.append("VALUES (:optsn, :personid, :personname, :gender, :idnumber, :phoneno, :email, :postcode, :address, :photofile) ");
		StringBuffer usersql = new StringBuffer("INSERT INTO tb_sys_user(optsn, userid, usercode, personid, effdate, expdate, state, loginpasswd, busipasswd, authcode, createtime, lastbptime, lastlptime, remark) ");
		// effdate and expdate arrive as strings and are converted by the dialect helper.
		// createtime, lastbptime and lastlptime take the database's current time.
		if (jdbcTemplate.isMysql()) {
			usersql.append(new StringBuilder(" VALUES(:optsn, :userid, :usercode, :personid, ").append(ConvertUtil.stringToDateByMysql(":effdate")).append(", ").append(ConvertUtil.stringToDateByMysql(":expdate")).append(", :state, :loginpasswd, :busipasswd, :authcode, now(), now(), now(), :remark) ").toString());
		} else if (jdbcTemplate.isSqlserv()) {	
			usersql.append(new StringBuilder(" VALUES(:optsn, :userid, :usercode, :personid, ").append(ConvertUtil.stringToDateBySqlserv(":effdate")).append(", ").append(ConvertUtil.stringToDateBySqlserv(":expdate")).append(", :state, :loginpasswd, :busipasswd, :authcode, getdate(), getdate(), getdate(), :remark) ").toString());
		} else if (jdbcTemplate.isDb2()) {
			usersql.append(new StringBuilder(" VALUES(:optsn, :userid, :usercode, :personid, ").append(ConvertUtil.stringToDateByDB2(":effdate", "YYYY-MM-DD")).append(", ").append(ConvertUtil.stringToDateByDB2(":expdate", "YYYY-MM-DD")).append(", :state, :loginpasswd, :busipasswd, :authcode, CURRENT TIMESTAMP, CURRENT TIMESTAMP, CURRENT TIMESTAMP, :remark) ").toString());
		} else {
			usersql.append(new StringBuilder(" VALUES(:optsn, :userid, :usercode, :personid, ").append(ConvertUtil.stringToDateByOra(":effdate")).append(", ").append(ConvertUtil.stringToDateByOra(":expdate")).append(", :state, :loginpasswd, :busipasswd, :authcode, sysdate, sysdate, sysdate, :remark) ").toString());
		}
		String userrolesql = "INSERT INTO tb_sys_userrole(optsn, userid, roleid, type, remark) VALUES(:optsn, :userid, :roleid, :type, :remark)";
		// The phone and email checks exclude the bean's own personid. For a new user that id was
		// just generated, so any existing row with the same value counts as a conflict.
		String personphonenosql = "SELECT COUNT(1) as count FROM  tb_sys_person WHERE phoneno = :phoneno AND personid!=:personid";
		String personemailsql = "SELECT COUNT(1) as count FROM  tb_sys_person WHERE email = :email AND personid!=:personid";
		// 执行数据库操作
		try {
			// All uniqueness checks run for every user before any insert, so a conflict returns a
			// fail result with nothing written. Users within one request are checked only against
			// existing rows, not against each other.
			for (SysUser oneuser : sysuserlist) {
				SysCount syscount = jdbcTemplate.queryForObject(usercodesql, oneuser, SysCount.class);
				SysCount personphonecount = jdbcTemplate.queryForObject(personphonenosql, oneuser, SysCount.class);
				if (syscount.getCount() > 0) {
					return ret.setFail(new StringBuilder("用户编码【").append(oneuser.getUsercode()).append("】已存在").toString());
				}
				// The phone check is unconditional; with a null phoneno the = comparison matches
				// no rows and the count is 0. The email check runs only when an email is present.
				if (personphonecount.getCount() > 0) {
					return ret.setFail(new StringBuilder("手机号码【").append(oneuser.getPhoneno()).append("】已存在").toString());
				}
				if (NonUtil.isNotNon(oneuser.getEmail())) {
					SysCount personemailcount = jdbcTemplate.queryForObject(personemailsql, oneuser, SysCount.class);
					if (personemailcount.getCount() > 0) {
						return ret.setFail(new StringBuilder("邮箱【").append(oneuser.getEmail()).append("】已存在").toString());
					}	
				}	
			}
			logger.info("UserService.add.userlist:{}", sysuserlist);
			logger.info("UserService.add.userrolelist:{}", sysuserrolelist);
			// Inserts run as person, then user, then roles, so each user's personid and each
			// role's userid refer to rows already written earlier in the same transaction.
			jdbcTemplate.batchUpdate(personsql.toString(), sysuserlist);
			jdbcTemplate.batchUpdate(usersql.toString(), sysuserlist);
			jdbcTemplate.batchUpdate(userrolesql, sysuserrolelist);
		} catch (Exception e) {
			logger.error("用户信息新增异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("用户新增成功");
	}
	
	/**
	 * 修改用户信息
	 * @param userinfolistdomain
	 * @return ReturnValueDomain<String>
	 */
	@Transactional
	public ReturnValueDomain<String> update(UserInfoListDomain userinfolistdomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if (NonUtil.isNon(userinfolistdomain)) {
			return ret.setFail("无用户信息");
		}
		List<SysUser> sysuserlist = new ArrayList<SysUser>();
		List<SysUserrole> sysuserrolelist = new ArrayList<SysUserrole>();
		String optsn = idutil.getOptsn();
		List<UserInfoDomain> userinfolist = userinfolistdomain.getUserlist();
		try {
			// Unlike add, this pass keeps the caller's userid, personid and usercode casing as
			// given, and it does not read or change any password field.
			for(UserInfoDomain userinfo : userinfolist) {
				SysUser sysuser = userinfo.getUser();
				if (sysuser.getUsercode().equals("superuser")) {
					return ret.setFail("superuser为系统保留用户, 不容许操作");
				}
				// Role rows are keyed to the existing userid. The bean must already carry
				// personid, because the person UPDATE below matches on it.
				String userid = sysuser.getUserid();
				sysuser.setOptsn(optsn);
				sysuserlist.add(sysuser);
				// 基本岗位
				SysUserrole stdrole = userinfo.getStdrole();
				if (NonUtil.isNon(stdrole)) {
					return ret.setFail(new StringBuilder("用户【").append(sysuser.getUsercode()).append("】必须配置基本岗位角色").toString());
				}
				stdrole.setOptsn(optsn);
				stdrole.setType("基本岗位");
				stdrole.setUserid(userid);
				sysuserrolelist.add(stdrole);
				// 兼任岗位
				List<SysUserrole> otherrolelist = userinfo.getOtherrolelist();
				for (SysUserrole otherrole : otherrolelist) {
					otherrole.setOptsn(optsn);
					otherrole.setType("兼任岗位");
					otherrole.setUserid(userid);
					sysuserrolelist.add(otherrole);
				}
			}
		} catch (Exception ex) {
			logger.error("用户更新异常", ex);
			throw new TransactionException(ex);
		}
		// The person update also writes remark from the SysUser bean. The user update sets code,
		// dates, state, authcode and remark, but not passwords or createtime.
		String personsql = "UPDATE tb_sys_person SET optsn=:optsn, personname=:personname, gender=:gender, idnumber=:idnumber, phoneno=:phoneno, email=:email, postcode=:postcode, address=:address, photofile=:photofile, remark=:remark WHERE personid=:personid";
		String usersql = null;
		if (jdbcTemplate.isMysql()) {
			usersql = new StringBuilder("UPDATE tb_sys_user SET optsn=:optsn, usercode=:usercode, effdate=").append(ConvertUtil.stringToDateByMysql(":effdate")).append(", expdate=").append(ConvertUtil.stringToDateByMysql(":expdate")).append(", state=:state, authcode=:authcode, remark=:remark WHERE userid=:userid").toString();
		} else if (jdbcTemplate.isSqlserv()) {
			usersql = new StringBuilder("UPDATE tb_sys_user SET optsn=:optsn, usercode=:usercode, effdate=").append(ConvertUtil.stringToDateBySqlserv(":effdate")).append(", expdate=").append(ConvertUtil.stringToDateBySqlserv(":expdate")).append(", state=:state, authcode=:authcode, remark=:remark WHERE userid=:userid").toString();
		} else if (jdbcTemplate.isDb2()) {
			usersql = new StringBuilder("UPDATE tb_sys_user SET optsn=:optsn, usercode=:usercode, effdate=").append(ConvertUtil.stringToDateByDB2(":effdate", "YYYY-MM-DD")).append(", expdate=").append(ConvertUtil.stringToDateByDB2(":expdate", "YYYY-MM-DD")).append(", state=:state, authcode=:authcode, remark=:remark WHERE userid=:userid").toString();
		} else {
			usersql = new StringBuilder("UPDATE tb_sys_user SET optsn=:optsn, usercode=:usercode, effdate=").append(ConvertUtil.stringToDateByOra(":effdate")).append(", expdate=").append(ConvertUtil.stringToDateByOra(":expdate")).append(", state=:state, authcode=:authcode, remark=:remark WHERE userid=:userid").toString();
		}
		String userroledelsql   = "DELETE FROM tb_sys_userrole WHERE userid=:userid";
		String userroleinsertsql   = "INSERT INTO tb_sys_userrole(optsn, userid, roleid, type, remark) VALUES(:optsn, :userid, :roleid, :type, :remark)";
		// Unlike add, the usercode check excludes the user's own userid, so keeping an unchanged
		// code is not a conflict.
		String usercodesql = "SELECT COUNT(1) as count FROM tb_sys_user WHERE usercode=:usercode AND userid!=:userid";
		String personphonenosql = "SELECT COUNT(1) as count FROM  tb_sys_person WHERE phoneno = :phoneno AND personid!=:personid";
		String personemailsql = "SELECT COUNT(1) as count FROM  tb_sys_person WHERE email = :email AND personid!=:personid";
		// 执行数据库操作
		try {
			for (SysUser oneuser : sysuserlist) {
				SysCount syscount = jdbcTemplate.queryForObject(usercodesql, oneuser, SysCount.class);
				SysCount personphonecount = jdbcTemplate.queryForObject(personphonenosql, oneuser, SysCount.class);
				if (syscount.getCount() > 0) {
					return ret.setFail(new StringBuilder("用户编码【").append(oneuser.getUsercode()).append("】已存在").toString());
				}
				if (personphonecount.getCount() > 0) {
					return ret.setFail(new StringBuilder("手机号码【").append(oneuser.getPhoneno()).append("】已存在").toString());
				}
				if (NonUtil.isNotNon(oneuser.getEmail())) {
					SysCount personemailcount = jdbcTemplate.queryForObject(personemailsql, oneuser, SysCount.class);
					if (personemailcount.getCount() > 0) {
						return ret.setFail(new StringBuilder("邮箱【").append(oneuser.getEmail()).append("】已存在").toString());
					}	
				}	
			}
			logger.info("UserService.update.userlist:{}", sysuserlist);
			logger.info("UserService.update.userrolelist:{}", sysuserrolelist);
			// Roles are replaced in full: every existing tb_sys_userrole row of each user is
			// deleted, then the submitted primary and concurrent roles are inserted. Deleting
			// before inserting keeps old rows from remaining beside the new ones.
			jdbcTemplate.batchUpdate(personsql.toString(), sysuserlist);
			jdbcTemplate.batchUpdate(usersql.toString(), sysuserlist);
			jdbcTemplate.batchUpdate(userroledelsql, sysuserlist);	
			jdbcTemplate.batchUpdate(userroleinsertsql, sysuserrolelist);
		} catch (Exception e) {
			logger.error("用户信息修改异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("用户信息修改成功");
	}
	
	/**
	 * 删除用户信息
	 * @param userlistdomain
	 * @return ReturnValueDomain<SysUser>
	 */
	@Transactional
	public ReturnValueDomain<SysUser> delete(UserListDomain userlistdomain) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		if (NonUtil.isNon(userlistdomain)) {
			return ret.setFail("无用户信息");
		}
		// Here the reserved check compares userid rather than usercode. The whole list is checked
		// before any delete runs.
		List<SysUser> userlist = userlistdomain.getUserlist();
		// 查询删除用户信息
		for (SysUser sysuser : userlist) {
			if (sysuser.getUserid().equals("superuser")) {
				return ret.setFail("superuser为系统保留用户, 不容许操作");
			}
			// personid is looked up per user because the person row is keyed by it and the caller
			// supplies only userid. If getPersonid returns null, that user's person delete matches
			// no row.
			sysuser.setPersonid(getPersonid(sysuser.getUserid()));
		}
		logger.info("UserService.delete.userlist:{}", userlist);
		String personsql = "DELETE FROM tb_sys_person WHERE personid=:personid";
		String usersql   = "DELETE FROM tb_sys_user WHERE userid=:userid";
		String userrolesql = "DELETE FROM tb_sys_userrole WHERE userid=:userid";
		// 执行数据库操作
		try {
			// Deletes run as person, then user, then role rows, all inside the surrounding
			// transaction.
			jdbcTemplate.batchUpdate(personsql.toString(), userlist);
			jdbcTemplate.batchUpdate(usersql.toString(), userlist);
			jdbcTemplate.batchUpdate(userrolesql.toString(), userlist);
		} catch (Exception e) {
			logger.error("用户信息删除异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("用户删除成功");
	}
	
	/**
	 * 重置用户的密码
	 * @param userlistdomain
	 * @return ReturnValueDomain<SysUser>
	 */
	@Transactional
	public ReturnValueDomain<SysUser> password(UserListDomain userlistdomain) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		if (NonUtil.isNon(userlistdomain)) {
			return ret.setFail("无用户信息");
		}
		// One SysSms instance is reused, and its fields are overwritten for each user.
		SysSms sms = new SysSms();
		List<SysUser> userlist = userlistdomain.getUserlist();
		StringBuilder sql = new StringBuilder(200);
		// MySQL and SQL Server get their own current-time function; DB2 and every other database
		// get SYSDATE.
		String sysdate = "";
		if (jdbcTemplate.isMysql()) {
			sysdate = "NOW()";
		} else if (jdbcTemplate.isSqlserv()) {
			sysdate = "GETDATE()";
		} else {
			sysdate = "SYSDATE";
		}
		try {
			for (SysUser sysuser : userlist) {
				if (sysuser.getUsercode().equals("superuser")) {
					return ret.setFail("superuser为系统保留用户, 不容许操作");
				}
				// The builder is emptied on each pass because the SET list depends on which
				// passwords that user's bean flags.
				sql.delete(0, sql.length());
				sql.append("UPDATE tb_sys_user SET lastlptime=").append(sysdate);
				// A non-empty loginpasswd or busipasswd only marks that password for reset. The
				// submitted value is replaced by the DES encryption of a new 8-character string
				// from getCharAndNumr, and that encrypted value is what gets bound.
				if (NonUtil.isNotNon(sysuser.getLoginpasswd())) {
					sql.append(",loginpasswd=:loginpasswd,lastlptime=").append(sysdate);
					sysuser.setLoginpasswd(DES.encryptString(getCharAndNumr(8)));
				}
				if (NonUtil.isNotNon(sysuser.getBusipasswd())) {
					sql.append(",busipasswd=:busipasswd,lastbptime=").append(sysdate);
					sysuser.setBusipasswd(DES.encryptString(getCharAndNumr(8)));
				}
				sql.append(" WHERE userid=:userid");
				jdbcTemplate.update(sql.toString(), sysuser);
				// 发送短信密码提示
				sms.setPhoneno(sysuser.getPhoneno());
				// Both the SMS text and its remark hold the decrypted new login password, and
				// orgnode is set to the userid.
				sms.setSmscontent(new StringBuilder("你的密码已重置为：").append(new String(DES.decryptString(sysuser.getLoginpasswd()))).toString());
				sms.setOrgnode(sysuser.getUserid());
				sms.setRemark(new String(DES.decryptString(sysuser.getLoginpasswd())));
				// The adapter bean name is read from configuration on each pass. If no name is
				// configured or the lookup yields null, the password update still stands and no
				// message is sent.
				String smssendbeanname = ConfigureUtil.getParamByName("短信发送配置", "短信发送接口");
				if (NonUtil.isNotNon(smssendbeanname)) {
					ISmsAdapter adapter = (ISmsAdapter)BeanUtil.getBean(smssendbeanname, null);
					if (NonUtil.isNotNon(adapter)) {
						adapter.send(sysuser, sms);
					}
				}
			}
		} catch (Exception ex) {
			logger.error("用户修改密码异常", ex);
			throw new TransactionException(ex);
		}
		return ret.setSuccess("修改密码成功");
	}
	
	/**
	 * 重置密码随机生成规则
	 * @param length
	 * @return String
	 */
	public static String getCharAndNumr(int length) {
		// A length of 0 or less returns an empty string. Each character is appended by string
		// concatenation using SecureRandom.
		String val = "";
		Random random = new SecureRandom();
		for (int i = 0; i < length; i ++) {
			// Each position picks one of three classes with equal chance: letter, digit or symbol.
			// nextInt(3) is already below 3, so the % 3 leaves the value unchanged.
			int isChar = random.nextInt(3) % 3;
			String charOrNum ;
			if (isChar == 0) {
				charOrNum = "char";
			} else if (isChar == 1) {
				charOrNum = "num";
			} else {
				charOrNum = "symbol";
			}
			if ("char".equalsIgnoreCase(charOrNum)) {
				// A letter is 65 ('A') or 97 ('a') plus 0 to 25, chosen with equal chance; for
				// example 97 + 2 gives 'c'.
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			} else {
				// A symbol is drawn uniformly from the 18 characters of this string.
				String symbol = "!@#$%&*()-+=,.?/;:";
				val += symbol.charAt(random.nextInt(symbol.length()));
			}
		}
		return val;
	}
	
	/**
	 * 锁定用户
	 * @param userlistdomain
	 * @return ReturnValueDomain<SysUser>
	 */
	@Transactional
	public ReturnValueDomain<SysUser> lock(UserListDomain userlistdomain) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		if (NonUtil.isNon(userlistdomain)) {
			return ret.setFail("无用户信息");
		}
		// Every bean gets the same optsn, but the UPDATE below binds only userid.
		String optsn = idutil.getOptsn();
		List<SysUser> userlist = userlistdomain.getUserlist();
		for (SysUser sysuser : userlist) {
			// The whole list is checked before the batch runs, so one reserved entry blocks every
			// lock in the request.
			if (sysuser.getUserid().equals("superuser")) {
				return ret.setFail("superuser为系统保留用户, 不容许操作");
			}
			sysuser.setOptsn(optsn);
		}
		logger.info("UserService.lock:{}", userlist);
		String sql = "UPDATE tb_sys_user SET state='锁定' WHERE userid=:userid";
		// 执行数据库操作
		try {
			jdbcTemplate.batchUpdate(sql, userlist);
		} catch (Exception e) {
			logger.error("用户锁定异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("用户锁定成功");
	}
	
	/**
	 * 解锁用户
	 * @param userlistdomain
	 * @return ReturnValueDomain<SysUser>
	 */
	@Transactional
	public ReturnValueDomain<SysUser> unlock(UserListDomain userlistdomain) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		if (NonUtil.isNon(userlistdomain)) {
			return ret.setFail("无用户信息");
		}
		String optsn = idutil.getOptsn();
		List<SysUser> userlist = userlistdomain.getUserlist();
		// Same flow as lock, with state set back to "有效". One reserved userid blocks the whole
		// batch.
		for (SysUser sysuser : userlist) {
			if (sysuser.getUserid().equals("superuser")) {
				return ret.setFail("superuser为系统保留用户, 不容许操作");
			}
			sysuser.setOptsn(optsn);
		}
		logger.info("UserService.unlock:{}", userlist);
		String sql = "UPDATE tb_sys_user SET state='有效' WHERE userid=:userid";
		// 执行数据库操作
		try {
			jdbcTemplate.batchUpdate(sql, userlist);
		} catch (Exception e) {
			logger.error("用户解锁异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("用户解锁成功");
	}
	
	/**
	 * 根据第三方帐号ID查询系统帐号
	 * @param openuser
	 * @return ReturnValueDomain<SysUser>
	 */
	public  ReturnValueDomain<SysUser> querybyopenid(SysOpenuser openuser) {
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain<SysUser>();
		// Finds users bound to this openid on this platform. Only the first row is returned, and
		// no binding counts as success with a null object.
		String sql = "SELECT b.userid, b.usercode, b.personid, b.effdate, b.expdate, b.state, b.createtime FROM tb_sys_openuser a, tb_sys_user b WHERE a.userid=b.userid AND a.openid=:openid AND a.platform=:platform";
		List<SysUser> sysuserlist = null;
		try {
			sysuserlist = jdbcTemplate.query(sql, openuser, SysUser.class);
		} catch (Exception e) {
			logger.error("查询OPENUSER信息异常", e);
			return ret.setFail("查询OPENUSER信息失败");
		}
		if (NonUtil.isNon(sysuserlist)) {
			return ret.setSuccess("查询OPENUSER信息成功", null);
		} else {
			return ret.setSuccess("查询OPENUSER信息成功", sysuserlist.get(0));
		}
	}
	
	/**
	 * 根据平台ID查询系统帐号与第三方账号绑定信息
	 * @param openuser
	 * @return ReturnValueDomain<SysOpenuser>
	 */
	public ReturnValueDomain<SysOpenuser> queryOpenuser(SysOpenuser openuser) {
		ReturnValueDomain<SysOpenuser> ret = new ReturnValueDomain<SysOpenuser>();
		StringBuilder sql = new StringBuilder(150);
		// platform is always bound; openid and userid are added only when present.
		sql.append("SELECT A.optsn, A.openid, A.userid, A.platform, A.remark FROM tb_sys_openuser A, tb_sys_user B WHERE A.userid = B.userid AND A.platform=:platform");
		if (NonUtil.isNotNon(openuser.getOpenid())) {
			sql.append(" AND A.openid=:openid");
		}
		if (NonUtil.isNotNon(openuser.getUserid())) {
			// The userid field may hold either a userid or a usercode; the IN list compares it
			// against both columns.
			sql.append(" AND :userid in (B.userid, B.usercode)");
		}
		try {
			List<SysOpenuser> list = jdbcTemplate.query(sql.toString(), openuser, SysOpenuser.class);
			// Unlike querybyopenid, an empty result here is reported as a fail result, and only
			// the first binding is returned.
			if (NonUtil.isNon(list)) {
				return ret.setFail("查询系统账号与第三方账号绑定信息为空");
			}
			ret.setObject(list.get(0));
		} catch (Exception e) {
			logger.error("查询系统账号与第三方绑定账号异常", e);
			return ret.setFail("查询系统账号与第三方绑定账号失败");
		}
		return ret.setSuccess("查询第三方绑定账号成功");
	}
	
	/**
	 * 绑定系统账号与第三方账号
	 * @param openuser
	 * @return ReturnValueDomain<String>
	 */
	@Transactional
	public ReturnValueDomain<String> bindOpenuser(SysOpenuser openuser) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		String sql = "INSERT INTO tb_sys_openuser(optsn, openid, userid, platform, remark) VALUES (:optsn, :openid, :userid, :platform, :remark)";
		logger.info("UserService.bindOpenuser:{}", openuser);
		try {
			// A fresh operation serial is set on the bean before the insert binds it.
			openuser.setOptsn(idutil.getOptsn());
			jdbcTemplate.update(sql, openuser);
		} catch (Exception e) {
			logger.error("绑定系统账号与第三方账号异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("系统账号与第三方账号绑定成功");
	}
	
	/**
	 * 解绑系统账号与第三方账号
	 * @param openuser
	 * @return ReturnValueDomain<String>
	 */
	@Transactional
	public ReturnValueDomain<String> unbindOpenuser(SysOpenuser openuser) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// openid, userid and platform must all match. A delete that touches no row still returns
		// success.
		String sql = "DELETE FROM tb_sys_openuser WHERE openid=:openid AND userid=:userid AND platform=:platform";
		logger.info("UserService.unbindOpenuser:{}", openuser);
		try {
			jdbcTemplate.update(sql, openuser);
		} catch (Exception e) {
			logger.error("解绑系统账号与第三方账号异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("系统账号与第三方账号解绑成功");
	}
	
	/**
	 * 第三方账号新用户信息入库
	 * @param openaccount
	 * @return ReturnValueDomain<String>
	 */
	@Transactional
	public ReturnValueDomain<String> addopenuser(OpenAccountDomain openaccount) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		String personsql = "INSERT INTO tb_sys_person(optsn, personid, personname, gender, photofile) VALUES (:optsn, :personid, :personname, :gender, :photofile)";
		String usersql   = "INSERT INTO tb_sys_user(optsn, userid, usercode, personid, effdate, expdate, state, loginpasswd, createtime, lastbptime, lastlptime)";
		// effdate is the current time and expdate is a fixed far-future literal. Only the fallback
		// branch wraps that literal in to_date; the other dialects pass it as a plain string.
		if (jdbcTemplate.isMysql()) {
			usersql += "VALUES (:optsn, :userid, :usercode, :personid, now(), '2099-01-01', :state, :loginpasswd, now(), now(), now())";
		} else if (jdbcTemplate.isSqlserv()) {
			usersql += "VALUES (:optsn, :userid, :usercode, :personid, getdate(), '2099-01-01', :state, :loginpasswd, getdate(), getdate(), getdate())";
		} else if (jdbcTemplate.isDb2()) {
			usersql += "VALUES (:optsn, :userid, :usercode, :personid, CURRENT TIMESTAMP, '2099-01-01', :state, :loginpasswd, CURRENT TIMESTAMP, CURRENT TIMESTAMP, CURRENT TIMESTAMP)";
		} else {
			usersql += "VALUES (:optsn, :userid, :usercode, :personid, sysdate, to_date('2099-01-01', 'YYYY-MM-DD'), :state, :loginpasswd, sysdate, sysdate, sysdate)";
		}
		String openusersql = "INSERT INTO tb_sys_openuser(optsn, openid, userid, platform) VALUES (:optsn, :openid, :userid, :platform)";
		String userrolesql = "INSERT INTO tb_sys_userrole(optsn, userid, roleid, type) VALUES (:optsn, :userid, :roleid, :type)";
		String optsn = idutil.getOptsn();
		String personid = idutil.getID("sysperson");
		// The open id becomes both userid and usercode of the new account, so the userrole and
		// openuser rows point at it directly.
		String userid   = openaccount.getOpenid();
		SysPerson person = new SysPerson();
		person.setOptsn(optsn);
		person.setPersonid(personid);
		person.setPersonname(openaccount.getNickname());
		person.setGender(openaccount.getGender());
		person.setPhotofile(openaccount.getPhotofile());
		SysUser user = new SysUser();
		user.setOptsn(optsn);
		user.setUserid(userid);
		user.setUsercode(userid);
		user.setPersonid(personid);
		user.setState("有效");
		// The login password is the encrypted nickname. An encryption failure returns fail before
		// any row is written.
		try {
			user.setLoginpasswd(DES.encryptString(openaccount.getNickname()));
		} catch (Exception ex) {
			ex.printStackTrace();
			return ret.setFail(ex.getMessage());
		}
		SysOpenuser openuser = new SysOpenuser();
		openuser.setOptsn(optsn);
		openuser.setOpenid(openaccount.getOpenid());
		openuser.setUserid(userid);
		openuser.setPlatform(openaccount.getPlatform());
		// The primary-post role id is read from the third-party login configuration rather than
		// taken from the caller.
		String roleid = ConfigureUtil.getParamByName("第三方登录配置", "新建主账号默认角色");
		SysUserrole userrole = new SysUserrole();
		userrole.setOptsn(optsn);
		userrole.setRoleid(roleid);
		userrole.setUserid(userid);
		userrole.setType("基本岗位");
		logger.info("UserService.addopenuser.user:{}", user);
		logger.info("UserService.addopenuser.person:{}", person);
		logger.info("UserService.addopenuser.openuser:{}", openuser);
		logger.info("UserService.addopenuser.userrole:{}", userrole);
		// Inserts run as person, user, binding, then role, so each row refers to rows written
		// earlier in the same transaction.
		try {
			jdbcTemplate.update(personsql, person);
			jdbcTemplate.update(usersql, user);
			jdbcTemplate.update(openusersql, openuser);
			jdbcTemplate.update(userrolesql, userrole);
		} catch (Exception e) {
			logger.error("新增第三方账号用户信息异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("新增第三方账号用户信息成功");
	}
	
	/**
	 * 找回密码操作
	 * @param sysuser
	 * @return ReturnValueDomain<String>
	 */
	public ReturnValueDomain<String> querypasswd(SysUser sysuser) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		String userpasswd = null;
		SysUser queryuser;
		// Looks the user up by usercode and returns the decrypted login password as the result
		// object. If no user is found it returns fail, and any exception also becomes fail.
		String sql="SELECT loginpasswd FROM tb_sys_user WHERE usercode=:usercode";
		try {
			queryuser = jdbcTemplate.queryForObject(sql, sysuser, SysUser.class);
			if (NonUtil.isNon(queryuser)) {
				return ret.setFail("用户不存在,请正确输入密码找回的账号");
			} 
			userpasswd=new String(DES.decryptString(queryuser.getLoginpasswd()));
		} catch (Exception e) {
			logger.error("密码找回异常", e);
			return ret.setFail("密码找回失败");
		}
		return ret.setSuccess("密码找回成功", userpasswd);
	}
	
	/**
	 * 根据角色名称获取角色ID
	 * @param rolename
	 * @return String
	 */
	public String getRoleid(String rolename) {
		// Returns the roleid of the role with this name. It returns null when no role matches or
		// the query throws; in that case only the exception text is logged.
		String sql = "SELECT roleid FROM tb_sys_role WHERE rolename=:rolename";
		SysRole sysrole = new SysRole();
		sysrole.setRolename(rolename);
		SysRole queryrole = null;
		try {
			queryrole = jdbcTemplate.queryForObject(sql, sysrole, SysRole.class);
		} catch (Exception e) {
			logger.error(e.toString());
			return null;
		}
		if (NonUtil.isNotNon(queryrole)) {
			return queryrole.getRoleid();
		}
		return null;
	}

	/**
	 * 根据用户ID查询人员ID
	 * @param userid
	 * @return String
	 */
	private String getPersonid(String userid) {
		// Used by delete to fill in personid. It returns null when there is no row or the query
		// fails, and the failure is logged with its stack trace.
		String sql = "SELECT personid FROM tb_sys_user WHERE userid=:userid";
		SysUser sysuser = new SysUser();
		sysuser.setUserid(userid);
		SysUser queryuser = null;
		try {
			queryuser = jdbcTemplate.queryForObject(sql, sysuser, SysUser.class);
		} catch (Exception e) {
			logger.error("根据用户ID查询人员ID异常", e);
			return null;
		}
		if (NonUtil.isNotNon(queryuser)) {
			return queryuser.getPersonid();
		}
		return null;
	}
	
}
