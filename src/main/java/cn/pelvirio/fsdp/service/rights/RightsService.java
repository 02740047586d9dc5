/*
 * Serves post roles: it queries roles together with their inherited standard roles, users and
 * rights, and it adds, updates and deletes roles and user-role links through named-parameter SQL.
 * Query failures come back as a ReturnValueDomain marked failed with a description. Write failures
 * are logged and rethrown as TransactionException from inside the class-level transaction instead
 * of being returned. rolerightquery builds on rolequery, which fills each mapped row's inheritance
 * list through queryrolerel. roleadd and roleupdate first check names through checkRolename, then
 * stamp one optsn and the roleid onto every child row, and write the role row before its child
 * tables.
 */
package cn.pelvirio.fsdp.service.rights;

import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysCount;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysRolerel;
import cn.pelvirio.common.pojo.SysUserrole;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleInfoDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleQueryDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleRightDomain;
import cn.pelvirio.fsdp.service.rights.domain.RoleRightNodeDomain;
import cn.pelvirio.fsdp.service.rights.domain.SysRoleListDomain;
import cn.pelvirio.fsdp.service.rights.domain.UserRoleListDomain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Scope("singleton")
public class RightsService {

	private static Logger logger = LogManager.getLogger();

	/**
	 * Every call below passes SQL with :name placeholders plus an object whose same-named
	 * properties supply the values, so that object must carry each property its SQL uses.
	 */
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;

	/**
	 * Supplies the operation serial through getOptsn and new role ids through getID with the
	 * "sysrole" key.
	 */
	@Autowired
	private IDUtil idutil;

	/**
	 * Maps one row of the rolequery SELECT into a RoleInfoDomain that holds only the SysRole; the
	 * inheritance list and its comma string stay unset here and are filled afterwards by
	 * rolequery.
	 */
	private ParameterizedRowMapper<RoleInfoDomain> rolerowmapper = new ParameterizedRowMapper<RoleInfoDomain>() {

		@Override
		public RoleInfoDomain mapRow(ResultSet rs, int row) throws SQLException {

			RoleInfoDomain roleinfo = new RoleInfoDomain();

			SysRole sysrole = new SysRole();
			sysrole.setRoleid(rs.getString("roleid"));
			sysrole.setRolename(rs.getString("rolename"));
			sysrole.setRolelvl(rs.getString("rolelvl"));
			sysrole.setRoletype(rs.getString("roletype"));
			sysrole.setDutydesc(rs.getString("dutydesc"));
			sysrole.setUsercount(ConvertUtil.stringToInteger(rs.getString("usercount")));
			sysrole.setState(rs.getString("state"));
			sysrole.setRemark(rs.getString("remark"));
			sysrole.setOrgid(rs.getString("orgid"));
			sysrole.setOrgname(rs.getString("orgname"));

			roleinfo.setSysrole(sysrole);

			return roleinfo;
		}
	};

	/**
	 * Builds the full edit view of one role: its base row and inherited roles from rolequery, then
	 * its linked users and rights. The same sysrole object supplies :roleid to both later queries,
	 * so it must identify one role.
	 */
	public ReturnValueDomain<RoleRightDomain> rolerightquery(SysRole sysrole, LoginDomain logindomain) {

		ReturnValueDomain<RoleRightDomain> ret = new ReturnValueDomain<RoleRightDomain>();
		RoleRightDomain rolerightdomain = new RoleRightDomain();

		// 查询岗位角色基本信息
		RoleQueryDomain rolequerydomain = new RoleQueryDomain();
		// No page parameter is set, so rolequery pages with null unless it is on SQL Server.
		// rolequery also rewrites a non-empty rolename on this same object into %name%, and the
		// later queries here see that change.
		rolequerydomain.setSysrole(sysrole);

		ReturnValueDomain<PageDomain<RoleInfoDomain>> ret_roleinfo = rolequery(rolequerydomain);
		if (ret_roleinfo.hasFail()) {
			return ret.setFail(ret_roleinfo.getResultdesc());
		}

		PageDomain<RoleInfoDomain> ret_page = ret_roleinfo.getObject();
		// Exactly one matching row is required. For example, a sysrole with no roleid whose org
		// filter matches three roles yields 3 rows and fails, and an unknown roleid yields 0 rows
		// and fails too.
		if (ret_page.getDatalist().size() != 1) {
			return ret.setFail("查询岗位角色信息失败");
		}

		RoleInfoDomain roleinfodomain = ret_page.getDatalist().get(0);
		rolerightdomain.setSysrole(roleinfodomain.getSysrole());
		rolerightdomain.setRolerellist(roleinfodomain.getRolerellist());
		rolerightdomain.setRolerelstring(roleinfodomain.getRolerelstring());

		// 查询岗位用户关联信息
		StringBuffer userrolesql = new StringBuffer("SELECT a.optsn, a.userid, a.roleid, a.type, d.personname as username ");
		// The left joins keep a link row whose user or person row is absent; its username then
		// comes back null.
		userrolesql.append("FROM tb_sys_userrole a ");
		userrolesql.append("LEFT JOIN tb_sys_user c ON a.userid=c.userid ");
		userrolesql.append("LEFT JOIN tb_sys_person d ON c.personid=d.personid ");
		userrolesql.append("WHERE a.roleid=:roleid");

		List<SysUserrole> userrolelist = null;
		try {
			userrolelist = jdbcTemplate.query(userrolesql.toString(), sysrole, SysUserrole.class);
		}
		catch (Exception e) {
			logger.error(e.toString());
			return ret.setFail(e.getMessage());
		}

		rolerightdomain.setUserrolelist(userrolelist);

		// 查询岗位权限关联信息
		// 登录来源直接拼入SQL, 单引号需转义
		String loginsource = logindomain.getLoginsource();
		// The module-right table is joined through the WHERE clause, so a roleright row without a
		// moduleright entry is dropped. The viewtree join is a LEFT JOIN limited to the login
		// source's view, so a right with no node in that view still appears, with null nodeid and
		// nodename.
		StringBuffer rolerightsql = new StringBuffer("SELECT a.optsn, a.roleid, a.rightid, a.remark, b.rightname, c.nodeid, c.nodename ");
		rolerightsql.append("FROM tb_sys_roleright a, tb_sys_moduleright b ");
		rolerightsql.append("LEFT JOIN tb_sys_viewtree c ON b.rightid=c.rightid AND c.viewid='" + (loginsource == null ? null : loginsource.replace("'", "''")) + "' ");
		rolerightsql.append("WHERE a.rightid=b.rightid AND a.roleid=:roleid");

		List<RoleRightNodeDomain> rolerightlist = null;
		try {
			rolerightlist = jdbcTemplate.query(rolerightsql.toString(), sysrole,
					RoleRightNodeDomain.class);
		}
		catch (Exception e) {
			logger.error(e.toString());
			return ret.setFail(e.getMessage());
		}

		rolerightdomain.setRolerightslist(rolerightlist);

		return ret.setSuccess("岗位角色权限查询成功", rolerightdomain);
	}

	/**
	 * Pages through roles that match the non-empty fields of sysrole, then attaches each row's
	 * inherited standard roles. A null rolequerydomain runs with no optional filters, a null
	 * sysrole and null paging.
	 */
	public ReturnValueDomain<PageDomain<RoleInfoDomain>> rolequery(RoleQueryDomain rolequerydomain) {

		ReturnValueDomain<PageDomain<RoleInfoDomain>> ret = new ReturnValueDomain<PageDomain<RoleInfoDomain>>();

		// 查询岗位角色信息

		StringBuffer sql = new StringBuffer("SELECT a.roleid, a.rolename, a.rolelvl, a.roletype, a.dutydesc, a.usercount, a.state, a.remark, b.orgid, b.orgname ");
		sql.append("FROM tb_sys_role a LEFT JOIN tb_sys_organization b ON a.orgid=b.orgid ");

		PageParamDomain pageparam = null;
		SysRole sysrole = null;
		StringBuffer wheresql = new StringBuffer();

		// Each optional filter below is added only when its field is non-empty, and it binds under
		// the same property name from sysrole.
		if (NonUtil.isNotNon(rolequerydomain)) {

			pageparam = rolequerydomain.getPageparam();
			sysrole = rolequerydomain.getSysrole();

			// On SQL Server, PageParamDomain.getDefault supplies paging keyed on roleid. It is
			// written back into the request, so the caller sees the paging actually used.
			if (jdbcTemplate.isSqlserv()) {
				pageparam = PageParamDomain.getDefault(pageparam, "roleid");
				rolequerydomain.setPageparam(pageparam);
			}

			if (NonUtil.isNotNon(sysrole)) {

				if (NonUtil.isNotNon(sysrole.getRoleid())) {
					wheresql.append("AND a.roleid=:roleid ");
				}

				if (NonUtil.isNotNon(sysrole.getRolename())) {
					// Wraps the name for a contains match: "abc" becomes "%abc%". The caller's
					// SysRole keeps the wrapped value afterwards.
					sysrole.setRolename("%" + sysrole.getRolename() + "%");
					wheresql.append("AND a.rolename LIKE :rolename ");
				}

				if (NonUtil.isNotNon(sysrole.getRolelvl())) {
					wheresql.append("AND a.rolelvl=:rolelvl ");
				}

				if (NonUtil.isNotNon(sysrole.getRoletype())) {
					wheresql.append("AND a.roletype=:roletype ");
				}

				if (NonUtil.isNotNon(sysrole.getState())) {
					wheresql.append("AND a.state=:state ");
				}

				if (NonUtil.isNotNon(sysrole.getOrgid())) {
					wheresql.append("AND b.orgid=:orgid ");
				}
			}
		}

		// 加上组织权限过滤
		sql.append(" WHERE (a.roletype = '标准岗位角色' or (a.roletype = '组织岗位角色' AND (EXISTS (SELECT 1 FROM tb_sys_organizationtree c WHERE a.orgid=c.orgid AND c.uporgid=:orgnode) OR a.orgid=:orgnode )))");
		// The fixed WHERE above keeps every 标准岗位角色 and only those 组织岗位角色 whose orgid equals
		// :orgnode or sits under it as uporgid in the organization tree; :orgnode binds from
		// sysrole. The optional filters each begin with AND, so they are joined on only when at
		// least one was added.
		if (wheresql.toString().startsWith("AND")) {
			sql.append(" ").append(wheresql.toString());
		}
		// Rows are ordered by organization id; standard roles, which roleadd saves with a null
		// orgid, sort together.
		sql.append(" ORDER BY b.orgid");

		PageDomain<RoleInfoDomain> page = null;

		try {
			page = jdbcTemplate.queryForPage(sql.toString(), sysrole, rolerowmapper, pageparam);
		}
		catch (Exception e) {
			logger.error(e.toString());
			return ret.setFail(e.getMessage());
		}

		// 查询岗位角色继承的标准岗位角色信息
		List<RoleInfoDomain> list = (List<RoleInfoDomain>) page.getDatalist();
		for (RoleInfoDomain roleinfo : list) {

			// A failed or empty inheritance lookup is skipped, so that role keeps an unset list
			// and string rather than failing the whole page.
			ReturnValueDomain<List<SysRolerel>> rolerelret = queryrolerel(roleinfo.getSysrole().getRoleid());
			if (rolerelret.hasFail()) {
				continue;
			}

			List<SysRolerel> rolerellist = rolerelret.getObject();
			if (NonUtil.isNon(rolerellist)) {
				continue;
			}

			// Joins the inherited standard role names with commas, e.g. names A and B give "A,B".
			StringBuffer rolerelstring = new StringBuffer();
			for (SysRolerel rolerel : rolerellist) {
				if (rolerelstring.length() > 0) {
					rolerelstring.append(",");
				}
				rolerelstring.append(rolerel.getStdrolename());
			}

			roleinfo.setRolerellist(rolerellist);
			roleinfo.setRolerelstring(rolerelstring.toString());

		}

		return ret.setSuccess("查询岗位角色成功", page);
	}

	/**
	 * Inserts a new role with its inheritance, rights and user links. The three lists are iterated
	 * directly, so each must be non-null, though each may be empty.
	 */
	public ReturnValueDomain<String> roleadd(RoleRightDomain rolerightdomain) {

		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 岗位角色信息
		StringBuffer rolesql = new StringBuffer("INSERT INTO tb_sys_role (optsn, orgid, roleid, rolename, rolelvl, roletype, dutydesc, usercount, state, remark) ");
		rolesql.append("VALUES(:optsn, :orgid, :roleid, :rolename, :rolelvl, :roletype, :dutydesc, :usercount, '有效', :remark)");

		// 岗位角色继承关系信息
		String rolerelsql = "INSERT INTO tb_sys_rolerel(roleid, stdroleid, optsn) VALUES(:roleid, :stdroleid, :optsn)";

		// 岗位角色权限信息
		String rolerightsql = "INSERT INTO tb_sys_roleright(optsn, roleid, rightid, remark) VALUES(:optsn, :roleid, :rightid, :remark)";

		// 用户角色信息
		String userrolesql = "INSERT INTO tb_sys_userrole(optsn, userid, roleid, type, remark) VALUES (:optsn, :userid, :roleid, :type, :remark)";

		// One optsn is shared by the role and every child row. The freshly generated roleid is
		// written into the caller's SysRole and later into each child.
		String optsn = idutil.getOptsn();
		String roleid = idutil.getID("sysrole");

		SysRole sysrole = rolerightdomain.getSysrole();
		sysrole.setOptsn(optsn);
		sysrole.setRoleid(roleid);

		// 如果岗位角色类型为标准岗位角色, 则orgid为NULL
		if (sysrole.getRoletype().equals("标准岗位角色")) {
			sysrole.setOrgid(null);
		}

		// 岗位角色名称检查
		ReturnValueDomain<String> checkret = checkRolename(sysrole);
		if (checkret.hasFail()) {
			return ret.setFail(checkret.getResultdesc());
		}

		List<SysRolerel> rolerellist = rolerightdomain.getRolerellist();

		// A standard role may not inherit: any element in rolerellist fails the call before
		// anything is written, while an empty list passes.
		for (SysRolerel sysrolerel : rolerellist) {

			if (sysrole.getRoletype().equals("标准岗位角色")) {
				return ret.setFail("标准岗位角色【】不能继承任何其他岗位角色");
			}

			sysrolerel.setRoleid(roleid);
			sysrolerel.setOptsn(optsn);
		}

		List<RoleRightNodeDomain> rolerightlist = rolerightdomain.getRolerightslist();
		for (RoleRightNodeDomain roleright : rolerightlist) {
			roleright.setOptsn(optsn);
			roleright.setRoleid(roleid);
		}

		List<SysUserrole> userrolelist = rolerightdomain.getUserrolelist();
		for (SysUserrole sysuserrole : userrolelist) {
			sysuserrole.setOptsn(optsn);
			sysuserrole.setRoleid(roleid);
		}

		// The role row goes first, then each non-empty child list as one batch. Any exception is
		// logged and rethrown as TransactionException rather than returned as a failed result.
		try {
			jdbcTemplate.update(rolesql.toString(), sysrole);

			if (NonUtil.isNotNon(rolerellist)) {
				jdbcTemplate.batchUpdate(rolerelsql, rolerellist);
			}

			if (NonUtil.isNotNon(rolerightlist)) {
				jdbcTemplate.batchUpdate(rolerightsql, rolerightlist);
			}

			if (NonUtil.isNotNon(userrolelist)) {
				jdbcTemplate.batchUpdate(userrolesql, userrolelist);
			}
		}
		catch (Exception e) {
			logger.error("岗位角色新增失败：" + e.getMessage());
			throw new TransactionException(e);
		}

		return ret.setSuccess("岗位角色新增成功");
	}

	/**
	 * Updates a role and replaces its child rows. Unlike roleadd, the roleid comes from the caller
	 * and the state column is taken from sysrole.
	 */
	public ReturnValueDomain<String> roleupdate(RoleRightDomain rolerightdomain) {

		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 岗位角色信息
		String rolesql = "UPDATE tb_sys_role SET optsn=:optsn, orgid=:orgid, rolename=:rolename, rolelvl=:rolelvl, roletype=:roletype, dutydesc=:dutydesc, usercount=:usercount, state=:state, remark=:remark WHERE roleid=:roleid";

		// 岗位角色继承关系信息
		String rolereldelsql = "DELETE FROM tb_sys_rolerel WHERE roleid=:roleid";
		String rolerelinsertsql = "INSERT INTO tb_sys_rolerel(roleid, stdroleid, optsn) VALUES(:roleid, :stdroleid, :optsn)";

		// 岗位角色权限信息
		String rolerightdelsql = "DELETE FROM tb_sys_roleright WHERE roleid=:roleid";
		String rolerightinsertsql = "INSERT INTO tb_sys_roleright(optsn, roleid, rightid, remark) VALUES(:optsn, :roleid, :rightid, :remark)";

		// 用户角色信息
		String userroledelsql = "DELETE FROM tb_sys_userrole WHERE roleid=:roleid";
		String userroleinsertsql = "INSERT INTO tb_sys_userrole(optsn, userid, roleid, type, remark) VALUES (:optsn, :userid, :roleid, :type, :remark)";

		String optsn = idutil.getOptsn();

		SysRole sysrole = rolerightdomain.getSysrole();
		sysrole.setOptsn(optsn);

		// 系统保留岗位角色【superrole】不能进行更新操作
		if (sysrole.getRoleid().equals("superrole")) {
			return ret.setFail("superrole为系统保留岗位角色, 不容许操作");
		}

		// 如果岗位角色类型为标准岗位角色, 则orgid为NULL
		if (sysrole.getRoletype().equals("标准岗位角色")) {
			sysrole.setOrgid(null);
		}

		// 岗位角色名称检查
		ReturnValueDomain<String> checkret = checkRolename(sysrole);
		if (checkret.hasFail()) {
			return ret.setFail(checkret.getResultdesc());
		}

		// From here on, the caller's roleid is written into every child row.
		String roleid = sysrole.getRoleid();

		List<SysRolerel> rolerellist = rolerightdomain.getRolerellist();

		for (SysRolerel sysrolerel : rolerellist) {

			if (sysrole.getRoletype().equals("标准岗位角色")) {
				return ret.setFail("标准岗位角色【】不能继承任何其他岗位角色");
			}

			sysrolerel.setRoleid(roleid);
			sysrolerel.setOptsn(optsn);
		}

		List<RoleRightNodeDomain> rolerightlist = rolerightdomain.getRolerightslist();
		for (RoleRightNodeDomain roleright : rolerightlist) {
			roleright.setOptsn(optsn);
			roleright.setRoleid(roleid);
		}

		List<SysUserrole> userrolelist = rolerightdomain.getUserrolelist();
		for (SysUserrole sysuserrole : userrolelist) {
			sysuserrole.setOptsn(optsn);
			sysuserrole.setRoleid(roleid);
		}

		try {
			jdbcTemplate.update(rolesql, sysrole);

			// Inheritance rows and user links are deleted and re-inserted only when the new list
			// is non-empty, so an empty list leaves the stored rows as they were. Rights are
			// always deleted first, so an empty rights list removes every right of the role.
			if (NonUtil.isNotNon(rolerellist)) {
				jdbcTemplate.update(rolereldelsql, sysrole);
				jdbcTemplate.batchUpdate(rolerelinsertsql, rolerellist);
			}

			jdbcTemplate.update(rolerightdelsql, sysrole);
			if (NonUtil.isNotNon(rolerightlist)) {
				jdbcTemplate.batchUpdate(rolerightinsertsql, rolerightlist);
			}

			if (NonUtil.isNotNon(userrolelist)) {
				jdbcTemplate.update(userroledelsql, sysrole);
				jdbcTemplate.batchUpdate(userroleinsertsql, userrolelist);
			}
		}
		catch (Exception e) {
			logger.error("岗位角色修改失败：" + e.getMessage());
			throw new TransactionException(e);
		}

		return ret.setSuccess("岗位角色修改成功");
	}

	/**
	 * Deletes each listed role with its rights, user links and inheritance rows, and each SysRole
	 * needs only a roleid. superrole anywhere in the list fails the whole call before any delete.
	 */
	public ReturnValueDomain<String> roledelete(SysRoleListDomain rolelistdomain) {

		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 系统保留岗位角色【superrole】不能删除
		List<SysRole> rolelist = rolelistdomain.getRolelist();
		for (SysRole sysrole : rolelist) {
			if (sysrole.getRoleid().equals("superrole")) {
				return ret.setFail("superrole为系统保留岗位角色, 不容许操作");
			}
		}

		// 岗位角色信息
		String rolesql = "DELETE FROM tb_sys_role WHERE roleid=:roleid";

		// 岗位角色继承关系信息
		String rolerelsql = "DELETE FROM tb_sys_rolerel WHERE roleid=:roleid";

		// 岗位角色权限信息
		String rolerightsql = "DELETE FROM tb_sys_roleright WHERE roleid=:roleid";

		// 用户角色信息
		String userrolesql = "DELETE FROM tb_sys_userrole WHERE roleid=:roleid";

		try {
			// Each batch runs once per role in rolelist, binding that role's roleid, and the four
			// tables are cleared in this order.
			jdbcTemplate.batchUpdate(rolerightsql, rolelist);
			jdbcTemplate.batchUpdate(rolesql, rolelist);
			jdbcTemplate.batchUpdate(userrolesql, rolelist);
			jdbcTemplate.batchUpdate(rolerelsql, rolelist);
		}
		catch (Exception e) {
			logger.error("岗位角色删除失败：" + e.getMessage());
			throw new TransactionException(e);
		}

		return ret.setSuccess("岗位角色删除成功");
	}

	/**
	 * Adds user-role links in one batch and allows at most one 基本岗位 (basic post) per user,
	 * counting both this request and the rows already stored.
	 */
	public ReturnValueDomain<String> userroleadd(UserRoleListDomain userrolelistdomain) {

		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// 一个用户有且只能有一个基本岗位
		String querysql = "SELECT COUNT(1) as count FROM tb_sys_userrole WHERE userid=:userid AND type='基本岗位'";
		String insertsql = "INSERT INTO tb_sys_userrole (optsn, userid, roleid, type, remark) VALUES (:optsn, :userid, :roleid, :type, :remark)";

		String optsn = idutil.getOptsn();
		List<SysUserrole> userrolelist = userrolelistdomain.getUserrolelist();
		// Holds the userids already seen with a basic post in this request; add returns false on a
		// repeat. Example: two basic entries for user u1 make the second one fail.
		Set<String> basicusers = new HashSet<String>();

		for (SysUserrole userrole : userrolelist) {

			if ("基本岗位".equals(userrole.getType()) && !basicusers.add(userrole.getUserid())) {
				return ret.setFail("一个用户有且只能有一个基本岗位, userid【" + userrole.getUserid() + "】已经存在了基本岗位角色配置");
			}

			try {

				// Counts the user's stored basic rows. A count above zero blocks only an incoming
				// basic entry, so an entry of any other type still passes for a user who already
				// has a basic post.
				SysCount syscount = jdbcTemplate.queryForObject(querysql, userrole, SysCount.class);
				if (syscount.getCount() > 0) {

					if (userrole.getType().equals("基本岗位")) {
						return ret.setFail("一个用户有且只能有一个基本岗位, userid【" + userrole.getUserid() + "】已经存在了基本岗位角色配置");
					}
				}
			}
			catch (Exception e) {
				logger.error(e.toString());
				return ret.setFail(e.getMessage());
			}

			// optsn is stamped only after both checks pass, and the same value goes onto every
			// inserted row.
			userrole.setOptsn(optsn);
		}

		try {
			jdbcTemplate.batchUpdate(insertsql, userrolelist);
		}
		catch (Exception e) {
			logger.error("用户岗位角色新增失败：" + e.getMessage());
			throw new TransactionException(e);
		}

		return ret.setSuccess("用户岗位角色新增成功");
	}

	/**
	 * Removes links matched by the userid and roleid pair of each entry, in one batch.
	 */
	public ReturnValueDomain<String> userroledelete(UserRoleListDomain userrolelistdomain) {

		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		String sql = "DELETE FROM tb_sys_userrole WHERE userid=:userid AND roleid=:roleid";

		List<SysUserrole> userrolelist = userrolelistdomain.getUserrolelist();

		try {
			jdbcTemplate.batchUpdate(sql, userrolelist);
		}
		catch (Exception e) {
			logger.error("用户岗位角色删除失败：" + e.getMessage());
			throw new TransactionException(e);
		}

		return ret.setSuccess("用户岗位角色删除成功");
	}

	// 查询岗位角色继承关系信息
	private ReturnValueDomain<List<SysRolerel>> queryrolerel(String roleid) {

		ReturnValueDomain<List<SysRolerel>> ret = new ReturnValueDomain<List<SysRolerel>>();

		// The inner join with tb_sys_role supplies the standard role's name as stdrolename. A
		// relation whose stdroleid has no role row is not returned.
		String sql = "SELECT a.roleid, a.stdroleid, a.optsn, b.rolename AS stdrolename FROM tb_sys_rolerel a, tb_sys_role b WHERE a.stdroleid=b.roleid AND a.roleid=:roleid ";

		// This SysRolerel serves only as the source of the :roleid parameter.
		SysRolerel rolerel = new SysRolerel();
		rolerel.setRoleid(roleid);

		List<SysRolerel> list = null;
		try {
			list = jdbcTemplate.query(sql, rolerel, SysRolerel.class);
		}
		catch (Exception e) {
			logger.error(e.toString());
			return ret.setFail(e.getMessage());
		}

		return ret.setSuccess("查询岗位角色继承关系成功", list);
	}

	// 岗位角色名称检查 (rolename+orgid)
	private ReturnValueDomain<String> checkRolename(SysRole sysrole) {

		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		// Counts other roles with the same name. For 组织岗位角色 the check narrows to the same orgid,
		// so two organizations may each have a role named X; for other types the name must be
		// unique across the table. With a roleid set, the role's own row is excluded, so saving
		// without a rename passes.
		StringBuffer sql = new StringBuffer("SELECT COUNT(1) as count FROM tb_sys_role WHERE rolename=:rolename");
		if (sysrole.getRoletype().equals("组织岗位角色")) {
			sql.append(" AND orgid=:orgid");
		}

		if (NonUtil.isNotNon(sysrole.getRoleid())) {
			sql.append(" AND roleid != :roleid");
		}

		SysCount syscount = null;
		try {
			syscount = jdbcTemplate.queryForObject(sql.toString(), sysrole, SysCount.class);
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			return ret.setFail(e.getMessage());
		}

		// Any count above zero rejects the name, and a failed count query is returned as a failure
		// as well.
		if (syscount.getCount() > 0) {
			return ret.setFail("岗位角色名称不能重复");
		}

		return ret.setSuccess("岗位角色名称检查通过");
	}

}
