/*
 * Manages post roles and their links to users, inherited roles and function permissions on top of
 * a named-parameter JdbcTemplate. Validation and query failures come back in a ReturnValueDomain
 * rather than as exceptions. Queries build SQL with optional filters whose placeholders bind
 * fields of the passed SysRole by name, plus extra maps for keys the object lacks. The write
 * methods are @Transactional: they stamp each row with one optsn from IDUtil and validate first,
 * returning a failure before any write; then they run their inserts, updates and deletes and
 * rethrow any database error as TransactionException. roleadd and roleupdate both call
 * checkRolename, and rolePermissionQuery calls rolequery to load the role before reading its users
 * and permissions.
 */
package cn.pelvirio.fsdp.service.permission;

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
import cn.pelvirio.fsdp.service.permission.domain.RolePermissionDomain;
import cn.pelvirio.fsdp.service.permission.domain.RolePermissionNodeDomain;
import cn.pelvirio.fsdp.service.permission.domain.RoleQueryDomain;
import cn.pelvirio.fsdp.service.permission.domain.SysRoleListDomain;
import cn.pelvirio.fsdp.service.permission.domain.UserRoleListDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 权限服务处理: 角色与用户配置服务处理
 * 角色类型:
 * 1. 一种是标准岗位角色, 适用于系统中所有单位
 * 2. 另一种是组织岗位角色, 只适用于组织范围内可进行查询
 */
@Service
@Scope("singleton")
public class PermissionService {
    /**
     * Logs query failures with their exception, and logs the full input of each write method at
     * info level before it touches the database.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Named-parameter template from the bean fsdpJdbcTemplate; every statement here binds :name
     * placeholders from a bean's properties, a map, or both, and isSqlserv steers the paging
     * defaults in rolequery.
     */
    @Resource(name = "fsdpJdbcTemplate")
    private JdbcTemplate jdbcTemplate;
    /**
     * Supplies the optsn shared by every row that one write call produces and, in roleadd, the new
     * role id drawn under the key sysrole.
     */
    @Autowired
    private IDUtil idutil;

    /**
     * 岗位角色查询
     */
    public ReturnValueDomain<RolePermissionDomain> rolePermissionQuery(SysRole sysrole, LoginDomain logindomain) {
        // Builds one RolePermissionDomain from three reads: the role itself via rolequery, the
        // users assigned to it, and its function permissions; any read that fails ends the method
        // with a failure result, so nothing partial is returned.
        ReturnValueDomain<RolePermissionDomain> ret = new ReturnValueDomain<RolePermissionDomain>();
        RolePermissionDomain rolePermissionDomain = new RolePermissionDomain();

        // 岗位角色
        RoleQueryDomain rolequerydomain = new RoleQueryDomain();
        rolequerydomain.setSysrole(sysrole);
        // rolequery applies whatever filters are set on sysrole, so the caller must supply enough
        // of them, normally roleid, to single out one role.
        ReturnValueDomain<PageDomain<SysRole>> ret_roleinfo = rolequery(rolequerydomain);
        if(ret_roleinfo.isFail()) {
            return ret.setFail(ret_roleinfo.getResultdesc());
        }
        PageDomain<SysRole> ret_page = ret_roleinfo.getObject();
        // Zero rows and more than one row are both rejected; for example, a name fragment that
        // matches two roles fails here instead of the first match being picked.
        if(ret_page.getDatalist().size() != 1) {
            return ret.setFail("查询岗位角色信息失败");
        }
        SysRole roleinfodomain = ret_page.getDatalist().get(0);
        rolePermissionDomain.setSysrole(roleinfodomain);

        // 用户角色配置信息
        StringBuffer userrolesql = new StringBuffer("SELECT a.optsn, a.userid, a.roleid, a.type, d.personname as username ");
        userrolesql.append("FROM tb_sys_userrole a ");
        userrolesql.append("LEFT JOIN tb_sys_user c ON a.userid=c.userid ");
        userrolesql.append("LEFT JOIN tb_sys_person d ON c.personid=d.personid ");
        userrolesql.append("WHERE a.roleid=:roleid");
        List<SysUserrole> userrolelist = null;
        try {
            // Binds :roleid from the passed sysrole, not from the role row just loaded, so the
            // role id must already be set on the input.
            userrolelist = this.jdbcTemplate.query(userrolesql.toString(), sysrole, SysUserrole.class);
        } catch (Exception e) {
            logger.error("岗位角色权限信息查询异常", e);
            return ret.setFail("岗位角色权限信息查询异常");
        }
        rolePermissionDomain.setUserrolelist(userrolelist);

        // 岗位角色功能权限信息
        StringBuffer rolepermissionsql = new StringBuffer("SELECT a.optsn, a.roleid, a.permissionid, a.remark, b.permissionname, c.nodeid, c.nodename ");
        // Permission rows are inner-joined to the module permission table, so an assignment whose
        // permissionid has no module permission is dropped; the view tree is left-joined, so a
        // permission with no node in this login source's view still appears with null nodeid and
        // nodename.
        rolepermissionsql.append("FROM tb_sys_rolepermission a, tb_sys_modulepermission b ");
        rolepermissionsql.append("LEFT JOIN tb_sys_viewtree c ON b.permissionid=c.permissionid AND c.viewid=:loginsource ");
        rolepermissionsql.append("WHERE a.permissionid=b.permissionid AND a.roleid=:roleid");
        // 登录来源作为绑定参数传入
        HashMap<String, Object> viewargsmap = new HashMap<String, Object>();
        // loginsource is a key SysRole lacks, so it travels in this map passed alongside sysrole,
        // while :roleid is still read from sysrole.
        viewargsmap.put("loginsource", logindomain.getLoginsource());
        List<RolePermissionNodeDomain> rolepermissionlist = null;
        try {
            rolepermissionlist = this.jdbcTemplate.query(rolepermissionsql.toString(), sysrole, viewargsmap, RolePermissionNodeDomain.class);
        } catch (Exception e) {
            logger.error("岗位角色功能权限信息查询异常", e);
            return ret.setFail("岗位角色功能权限信息查询异常");
        }
        rolePermissionDomain.setRolepermissionlist(rolepermissionlist);
        return ret.setSuccess("岗位角色权限查询成功", rolePermissionDomain);
    }

    /**
     * 获取角色列表
     * 可以查询出标准岗位角色, 以及当前组织节点和下级组织的组织岗位角色
     */
    public ReturnValueDomain<PageDomain<SysRole>> rolequery(RoleQueryDomain rolequerydomain) {
        // Lists roles with their organization name as one page; every filter is optional, and a
        // null query object adds no filters and passes null paging and a null bind object.
        ReturnValueDomain<PageDomain<SysRole>> ret = new ReturnValueDomain<PageDomain<SysRole>>();
        StringBuffer sql = new StringBuffer("SELECT a.roleid, a.rolename, a.rolelvl, a.roletype, a.dutydesc, a.usercount, a.state, a.remark, b.orgid, b.orgname ");
        sql.append("FROM tb_sys_role a LEFT JOIN tb_sys_organization b ON a.orgid=b.orgid ");
        // 添加查询参数
        PageParamDomain pageparam = null;
        SysRole sysrole = null;
        StringBuffer wheresql = new StringBuffer();
        if(NonUtil.isNotNon(rolequerydomain)) {
            pageparam = rolequerydomain.getPageparam();
            sysrole = rolequerydomain.getSysrole();
            // On SQL Server the page parameter is replaced with
            // PageParamDomain.getDefault(pageparam, "roleid") and stored back on the query object,
            // so the caller sees the value that was used.
            if (this.jdbcTemplate.isSqlserv()) {
                pageparam = PageParamDomain.getDefault(pageparam, "roleid");
                rolequerydomain.setPageparam(pageparam);
            }
            if (NonUtil.isNotNon(sysrole)) {
                // Each filter is appended only when its field is non-empty per NonUtil, and each
                // one starts with "AND ", which the prefix check below relies on.
                if (NonUtil.isNotNon(sysrole.getRoleid())) {
                    wheresql.append("AND a.roleid=:roleid ");
                }
                if (NonUtil.isNotNon(sysrole.getRolename())) {
                    // Wraps the name for a contains match and writes it into the caller's SysRole;
                    // for example, "admin" becomes "%admin%", and the caller's object keeps the
                    // wrapped value after the call.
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
        // Base scope: every standard role, plus organization roles whose orgid is the :orgnode
        // organization itself or appears in the organization tree with :orgnode as its uporgid.
        sql.append(" WHERE (a.roletype = '标准岗位角色' or (a.roletype = '组织岗位角色" +
                   "' AND (EXISTS (SELECT 1 FROM tb_sys_organizationtree c WHERE a.orgid=c.orgid AND c.uporgid=:orgnode) OR a.orgid=:orgnode )))");
        // True whenever at least one filter was appended, since each begins with AND; the filters
        // then narrow the base scope.
        if(wheresql.toString().startsWith("AND")) {
           sql.append(" ").append(wheresql.toString());
        }
        sql.append(" ORDER BY b.orgid");

        PageDomain<SysRole> page = null;
        try {
            // queryForPage binds placeholders from sysrole and pages with pageparam; any exception
            // becomes a failure result.
            page = this.jdbcTemplate.queryForPage(sql.toString(), sysrole, SysRole.class, pageparam);
        } catch (Exception e) {
            logger.error("查询角色信息异常", e);
            return ret.setFail("查询角色信息异常");
        }
        return ret.setSuccess("查询岗位角色成功", page);
    }

    /**
     * sysrole.state=有效
     * sysrole.roletype
     * sysrole.rolename like
     * sysrole.orgid
     * sysrole.roleid not in
     */
    public ReturnValueDomain<List<SysRole>> queryBySelect(SysRole role) {
        // Returns active roles of one type for selection lists, optionally narrowed by name, by
        // organization subtree and by excluded ids.
        ReturnValueDomain<List<SysRole>> ret = new ReturnValueDomain<List<SysRole>>();
        if(NonUtil.isNon(role)) {
            return ret.setFail("请输入查询条件");
        }
        // Forces state to 有效 on the caller's object, so any state passed in is ignored; roletype
        // is always bound from the input.
        role.setState("有效");
        StringBuilder sql = new StringBuilder("SELECT a.roleid, a.rolename, a.orgid, b.orgname FROM tb_sys_role a LEFT JOIN tb_sys_organization b ON a.orgid=b.orgid ");
        sql.append("WHERE a.state = :state AND a.roletype = :roletype");
        if(NonUtil.isNotNon(role.getRolename())) {
            sql.append(" AND a.rolename like :rolename");
            role.setRolename("%" + role.getRolename() + "%");
        }
        if(NonUtil.isNotNon(role.getOrgid())) {
            // Matches roles of the given organization and roles whose orgid has it as uporgid in
            // the organization tree, the same rule rolequery applies with :orgnode.
            sql.append(" AND (EXISTS (SELECT 1 FROM tb_sys_organizationtree c WHERE a.orgid=c.orgid AND c.uporgid=:orgid) OR a.orgid=:orgid )");
        }
        HashMap<String, Object> argsmap = new HashMap<String, Object>();
        if(NonUtil.isNotNon(role.getRoleid())) {
            sql.append(" AND a.roleid NOT IN (");
            // roleid holds a comma-separated exclusion list; each non-empty token gets its own
            // placeholder named by its array index, so "r1,,r3" yields :roleid0,:roleid2 with map
            // keys roleid0 and roleid2, and the empty middle token is skipped.
            String[] roleidAry = role.getRoleid().split(",");
            boolean isFirst = true;
            for(int index = 0; index < roleidAry.length; index++) {
                if(NonUtil.isNon(roleidAry[index])) {
                    continue;
                }
                // isFirst keeps the comma out of the first placeholder; index cannot be used for
                // that test because skipped tokens shift which index comes first.
                if(isFirst) {
                    isFirst = false;
                } else {
                    sql.append(",");
                }
                sql.append(":roleid").append(index);
                argsmap.put("roleid" + index, roleidAry[index]);
            }
            sql.append(")");
        }

        try {
            List<SysRole> rolelist = null;
            // With no exclusions the map is empty, so the bean-only query is used; otherwise both
            // the bean and the map provide values.
            if(NonUtil.isNon(argsmap)) {
                rolelist = this.jdbcTemplate.query(sql.toString(), role, SysRole.class);
            } else {
                rolelist = this.jdbcTemplate.query(sql.toString(), role, argsmap, SysRole.class);
            }
            ret.setObject(rolelist);
        } catch (Exception e) {
            logger.error("查询角色信息异常", e);
            return ret.setFail("查询角色信息异常");
        }
        // The list was already stored on ret, so the result carries it even though this setSuccess
        // call takes only a message.
        return ret.setSuccess("岗位角色查询成功");
    }


    /**
     * sysrole.roleid
     */
    public ReturnValueDomain<List<SysRole>> queryByRoleid(SysRole role) {
        // Looks up roles by a comma-separated list of ids; an absent role or an empty roleid
        // returns failure before any SQL runs.
        ReturnValueDomain<List<SysRole>> ret = new ReturnValueDomain<List<SysRole>>();
        if(NonUtil.isNon(role)) {
            return ret.setFail("请输入查询条件");
        }
        if(NonUtil.isNon(role.getRoleid())) {
            return ret.setFail("请输入查询条件");
        }

        StringBuilder sql = new StringBuilder("SELECT a.roleid, a.rolename, a.orgid, b.orgname FROM tb_sys_role a LEFT JOIN tb_sys_organization b ON a.orgid=b.orgid ");
        // WHERE 1=1 lets the IN clause be appended with a leading AND.
        sql.append("WHERE 1=1");
        HashMap<String, Object> argsmap = new HashMap<String, Object>();
        sql.append(" AND a.roleid IN (");
        // Uses the same placeholder scheme as queryBySelect: the token at index i binds as :roleid
        // plus i and empty tokens are skipped, so "a,b" gives IN (:roleid0,:roleid1).
        String[] roleidAry = role.getRoleid().split(",");
        boolean isFirst = true;
        for(int index = 0; index < roleidAry.length; index++) {
            if(NonUtil.isNon(roleidAry[index])) {
                continue;
            }
            if(isFirst) {
                isFirst = false;
            } else {
                sql.append(",");
            }
            sql.append(":roleid").append(index);
            argsmap.put("roleid" + index, roleidAry[index]);
        }
        sql.append(")");

        try {
            List<SysRole> rolelist = null;
            // Only the map is bound here, not the SysRole, so every placeholder must come from
            // argsmap.
            rolelist = this.jdbcTemplate.query(sql.toString(), argsmap, SysRole.class);
            ret.setObject(rolelist);
        } catch (Exception e) {
            logger.error("查询角色信息异常", e);
            return ret.setFail("查询角色信息异常");
        }
        return ret.setSuccess("岗位角色查询成功");
    }

    /**
     * 岗位角色新增事务处理
     *   sysrole   : 1个岗位角色
     *   rolerellist  : 岗位角色继承关系
     *   rolepermission: 岗位角色可用的功能权限
     *   userrole: 关联的岗位角色中用户信息
     */
    @Transactional
    public ReturnValueDomain<String> roleadd(RolePermissionDomain rolePermissionDomain) {
        // Creates one role with its inheritance links, permissions and user assignments; all rows
        // share one optsn and the newly drawn roleid, which overwrite any ids the caller set.
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        StringBuffer rolesql = new StringBuffer("INSERT INTO tb_sys_role (optsn, orgid, roleid, rolename, rolelvl, roletype, dutydesc, usercount, state, remark) ");
        rolesql.append("VALUES(:optsn, :orgid, :roleid, :rolename, :rolelvl, :roletype, :dutydesc, :usercount, '有效', :remark)");
        String rolerelsql = "INSERT INTO tb_sys_rolerel(roleid, stdroleid, optsn) VALUES(:roleid, :stdroleid, :optsn)";
        String rolepermissionsql = "INSERT INTO tb_sys_rolepermission(optsn, roleid, permissionid, remark) VALUES(:optsn, :roleid, :permissionid, :remark)";
        String userrolesql = "INSERT INTO tb_sys_userrole(optsn, userid, roleid, type, remark) VALUES (:optsn, :userid, :roleid, :type, :remark)";
        String optsn = idutil.getOptsn();
        String roleid = idutil.getID("sysrole"); // 生成新的岗位角色ID

        // 岗位角色
        SysRole sysrole = rolePermissionDomain.getSysrole();
        sysrole.setOptsn(optsn);
        sysrole.setRoleid(roleid);
        // 标准岗位角色下orgid为空
        if(sysrole.getRoletype().equals("标准岗位角色")) {
            sysrole.setOrgid(null);
        }
        // 当前岗位(如是标准岗位, 就是整个系统; 如是组织岗位, 就是所处组织)下唯一
        ReturnValueDomain<String> checkret = checkRolename(sysrole);
        // A duplicate name returns failure before any insert; the new roleid is already set, so
        // the roleid != clause in checkRolename excludes an id that no stored row has yet.
        if(checkret.isFail()) {
            return ret.setFail(checkret.getResultdesc());
        }

        // 岗位角色继承信息
        List<SysRolerel> rolerellist = rolePermissionDomain.getRolerellist();
        // The three lists are iterated directly, so each must be non-null; the role-type check
        // sits inside the loop, so a standard role fails only when it brings at least one
        // inheritance link, and an empty list passes.
        for(SysRolerel sysrolerel : rolerellist) {
            // 标准岗位角色不能继承其他岗位角色
            if(sysrole.getRoletype().equals("标准岗位角色")) {
                return ret.setFail("标准岗位角色【】不能继承任何其他岗位角色");
            }
            sysrolerel.setRoleid(roleid);
            sysrolerel.setOptsn(optsn);
        }

        // 岗位角色包含权限信息-去掉permissionid相同配置记录
        List<RolePermissionNodeDomain> rolepermissionlist = rolePermissionDomain.getRolepermissionlist();
        HashSet<String> permissionset = new HashSet<String>();
        List<RolePermissionNodeDomain> addrolepermissionlist = new ArrayList<RolePermissionNodeDomain>();
        // Keeps the first entry for each permissionid and drops later ones, so ids P1, P2, P1
        // insert only P1 and P2; the kept entries are the caller's own objects, now stamped with
        // optsn and roleid.
        for(RolePermissionNodeDomain rolepermission : rolepermissionlist) {
            if(permissionset.contains(rolepermission.getPermissionid())) {
                continue;
            }
            permissionset.add(rolepermission.getPermissionid());
            rolepermission.setOptsn(optsn);
            rolepermission.setRoleid(roleid);
            addrolepermissionlist.add(rolepermission);
        }

        // 岗位角色用户信息-无需去掉重复数据
        List<SysUserrole> userrolelist = rolePermissionDomain.getUserrolelist();
        for(SysUserrole sysuserrole : userrolelist) {
            // Each user row gets the new roleid so it links to the role inserted below.
            sysuserrole.setOptsn(optsn);
            sysuserrole.setRoleid(roleid);
        }

        // Logged after stamping, so the log shows the optsn and roleid that will be written.
        logger.info("PermissionService.roleadd:{}", rolePermissionDomain);
        // The role row is inserted before its dependent rows, and each batch is skipped when its
        // list is empty.
        try {
            // 新增角色信息
            this.jdbcTemplate.update(rolesql.toString(), sysrole);
            // 继承岗位信息
            if(NonUtil.isNotNon(rolerellist)) {
                this.jdbcTemplate.batchUpdate(rolerelsql, rolerellist);
            }
            // 权限信息
            if(NonUtil.isNotNon(addrolepermissionlist)) {
                this.jdbcTemplate.batchUpdate(rolepermissionsql, addrolepermissionlist);
            }
            // 用户角色信息
            if(NonUtil.isNotNon(userrolelist)) {
                this.jdbcTemplate.batchUpdate(userrolesql, userrolelist);
            }
        } catch (Exception e) {
            logger.error("岗位角色新增失败", e);
            // Database errors leave the method as a thrown TransactionException rather than as a
            // failure result.
            throw new TransactionException(e);
        }
        // 返回处理结果码
        return ret.setSuccess("岗位角色新增成功");
    }

    /**
     * 岗位角色修改事务处理: 岗位角色修改时，岗位角色相关的权限信息重新编辑
     *   sysrole   : 1个岗位角色
     *   rolerellist  : 岗位角色继承关系
     *   rolepermission: 岗位角色可用的功能权限
     *
     * 修改流程：
     *   1.角色信息修改
     *   2.继承信息删除，重新新增
     *   3.权限信息删除，重新新增
     *   4.用户信息删除，重新新增
     */
    @Transactional
    public ReturnValueDomain<String> roleupdate(RolePermissionDomain rolePermissionDomain) {
        // Rewrites one role: updates its row, then replaces its inheritance links, permissions and
        // user assignments by delete-then-insert under a fresh optsn.
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        String rolesql = "UPDATE tb_sys_role SET optsn=:optsn, orgid=:orgid, rolename=:rolename, rolelvl=:rolelvl, roletype=:roletype, "
                       + "dutydesc=:dutydesc, usercount=:usercount, state=:state, remark=:remark WHERE roleid=:roleid";
        String rolereldelsql = "DELETE FROM tb_sys_rolerel WHERE roleid=:roleid";
        String rolerelinsertsql = "INSERT INTO tb_sys_rolerel(roleid, stdroleid, optsn) VALUES(:roleid, :stdroleid, :optsn)";
        String rolepermissiondelsql = "DELETE FROM tb_sys_rolepermission WHERE roleid=:roleid";
        String rolepermissioninsertsql = "INSERT INTO tb_sys_rolepermission(optsn, roleid, permissionid, remark) VALUES(:optsn, :roleid, :permissionid, :remark)";
        String userroledelsql = "DELETE FROM tb_sys_userrole WHERE roleid=:roleid";
        String userroleinsertsql = "INSERT INTO tb_sys_userrole(optsn, userid, roleid, type, remark) VALUES (:optsn, :userid, :roleid, :type, :remark)";
        String optsn = idutil.getOptsn();

        SysRole sysrole = rolePermissionDomain.getSysrole();
        // roleid is dereferenced next, so it must be set; the reserved id superrole is refused
        // before any check or write.
        sysrole.setOptsn(optsn);
        // superrole不允许操作
        if(sysrole.getRoleid().equals("superrole")) {
            return ret.setFail("superrole为系统保留岗位角色, 不容许操作");
        }
        // 标准岗位角色下orgid为空
        if(sysrole.getRoletype().equals("标准岗位角色")) {
            sysrole.setOrgid(null);
        }
        // 当前岗位(如是标准岗位, 就是整个系统; 如是组织岗位, 就是所处组织)下唯一
        ReturnValueDomain<String> checkret = checkRolename(sysrole);
        // Here roleid is the existing role's id, so the count excludes the role itself, and the
        // check fails only when another role in the same scope has the same name.
        if(checkret.isFail()) {
            return ret.setFail(checkret.getResultdesc());
        }
        // 获取修改的角色ID
        String roleid = sysrole.getRoleid();
        // 岗位角色继承信息
        List<SysRolerel> rolerellist = rolePermissionDomain.getRolerellist();
        // As in roleadd, a standard role is refused only when at least one inheritance link is
        // passed.
        for(SysRolerel sysrolerel : rolerellist) {
            // 标准岗位角色不能继承其他岗位角色
            if(sysrole.getRoletype().equals("标准岗位角色")) {
                return ret.setFail("标准岗位角色【】不能继承任何其他岗位角色");
            }
            sysrolerel.setRoleid(roleid);
            sysrolerel.setOptsn(optsn);
        }

        // 岗位角色包含权限信息-去掉permissionid相同配置记录
        List<RolePermissionNodeDomain> rolepermissionlist = new ArrayList<RolePermissionNodeDomain>();
        HashSet<String> permissionset = new HashSet<String>();
        // Applies the same first-wins deduplication by permissionid as roleadd.
        for(RolePermissionNodeDomain rolepermission : rolePermissionDomain.getRolepermissionlist()) {
            if(permissionset.contains(rolepermission.getPermissionid())) {
                continue;
            }
            permissionset.add(rolepermission.getPermissionid());
            rolepermission.setOptsn(optsn);
            rolepermission.setRoleid(roleid);
            rolepermissionlist.add(rolepermission);
        }

        // 岗位角色用户信息-无需去掉重复数据
        List<SysUserrole> userrolelist = rolePermissionDomain.getUserrolelist();
        for(SysUserrole sysuserrole : userrolelist) {
            sysuserrole.setOptsn(optsn);
            sysuserrole.setRoleid(roleid);
        }

        logger.info("PermissionService.roleupdate:{}", rolePermissionDomain);
        // The role row is updated from every field of sysrole, including state, so the caller must
        // send the state to keep.
        try {
            // 修改角色信息
            this.jdbcTemplate.update(rolesql, sysrole);
            // 继承岗位信息
            if(NonUtil.isNotNon(rolerellist)) {
                // 岗位角色继承信息重新编辑
                this.jdbcTemplate.update(rolereldelsql, sysrole);
                // Links are deleted and reinserted only when new links are given; an empty list
                // leaves the stored links unchanged, unlike permissions below.
                this.jdbcTemplate.batchUpdate(rolerelinsertsql, rolerellist);
            }
            // 权限信息
            // 岗位角色权限信息重新编辑
            this.jdbcTemplate.update(rolepermissiondelsql, sysrole);
            if(NonUtil.isNotNon(rolepermissionlist)) {
                // An empty permission list clears the stored permissions.
                this.jdbcTemplate.batchUpdate(rolepermissioninsertsql, rolepermissionlist);
            }
            // 用户角色信息
            if(NonUtil.isNotNon(userrolelist)) {
                // 岗位角色用户信息重新编辑
                this.jdbcTemplate.update(userroledelsql, sysrole);
                // Stored user assignments are likewise replaced only when the new list is
                // non-empty; an empty list keeps them.
                this.jdbcTemplate.batchUpdate(userroleinsertsql, userrolelist);
            }
        } catch (Exception e) {
            logger.error("岗位角色修改失败", e);
            // Any database error leaves as a thrown TransactionException after the error is
            // logged.
            throw new TransactionException(e);
        }
        // 返回处理结果码
        return ret.setSuccess("岗位角色修改成功");
    }

    /**
     * 岗位角色删除(删除角色信息，删除角色继承信息，删除角色功能权限信息，删除关联的角色用户信息)
     */
    @Transactional
    public ReturnValueDomain<String> roledelete(SysRoleListDomain rolelistdomain) {
        // Deletes each listed role and every row tied to it by roleid; a superrole anywhere in the
        // list rejects the whole request before any delete.
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        List<SysRole> rolelist = rolelistdomain.getRolelist();
        for(SysRole sysrole : rolelist) {
            // superrole不允许操作
            if(sysrole.getRoleid().equals("superrole")) {
                return ret.setFail("superrole为系统保留岗位角色, 不容许操作");
            }
        }
        String rolesql = "DELETE FROM tb_sys_role WHERE roleid=:roleid";
        String rolerelsql = "DELETE FROM tb_sys_rolerel WHERE roleid=:roleid";
        String rolepermissionsql = "DELETE FROM tb_sys_rolepermission WHERE roleid=:roleid";
        String userrolesql = "DELETE FROM tb_sys_userrole WHERE roleid=:roleid";
        logger.info("PermissionService.roledelete:{}", rolelistdomain);
        try {
            // Each batch binds :roleid from every SysRole in the list: permissions go first, then
            // the role, its user assignments and its own inheritance links; links in which another
            // role names a deleted role as stdroleid are left in place.
            this.jdbcTemplate.batchUpdate(rolepermissionsql, rolelist);
            this.jdbcTemplate.batchUpdate(rolesql, rolelist);
            this.jdbcTemplate.batchUpdate(userrolesql, rolelist);
            this.jdbcTemplate.batchUpdate(rolerelsql, rolelist);
        } catch (Exception e) {
            logger.error("岗位角色删除失败", e);
            throw new TransactionException(e);
        }
        // 返回处理结果码
        return ret.setSuccess("岗位角色删除成功");
    }

    /**
     * 用户岗位角色新增
     *   用户岗位角色，包括基本岗位与自选岗位
     *   基本岗位：基本岗位有且只有一个
     *   自选岗位：自选岗位有0、1-N个
     */
    @Transactional
    public ReturnValueDomain<String> userroleadd(UserRoleListDomain userrolelistdomain) {
        // Adds user-role assignments after checking that no user ends up with two 基本岗位 rows,
        // counting both stored rows and earlier rows in this same list.
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        String querysql = "SELECT COUNT(1) as count FROM tb_sys_userrole WHERE userid=:userid AND type='基本岗位'";
        String insertsql = "INSERT INTO tb_sys_userrole (optsn, userid, roleid, type, remark) VALUES (:optsn, :userid, :roleid, :type, :remark)";
        String optsn = idutil.getOptsn();
        List<SysUserrole> userrolelist = userrolelistdomain.getUserrolelist();
        HashSet<String> baseuserset = new HashSet<String>();

        for(SysUserrole userrole : userrolelist) {
            // 数据有效性的判断
            try {
                // The count query runs for every entry, but only a 基本岗位 entry acts on it; an
                // exception here returns failure before any insert.
                SysCount syscount = this.jdbcTemplate.queryForObject(querysql, userrole, SysCount.class);
                // A base entry fails if the user already has one stored, or if add returns false
                // because an earlier base entry in this list has the same user; for example, with
                // two base entries for u1 and none stored, the first adds u1 and the second fails.
                if(userrole.getType().equals("基本岗位") && (syscount.getCount() > 0 || !baseuserset.add(userrole.getUserid()))) {
                    return ret.setFail("一个用户有且只能有一个基本岗位, userid【" + userrole.getUserid() + "】已经存在了基本岗位角色配置");
                }
            } catch (Exception e) {
                logger.error("岗位与用户关系新增异常", e);
                return ret.setFail("岗位与用户关系新增异常");
            }

            // Only optsn is stamped; userid, roleid, type and remark are inserted as the caller
            // sent them.
            userrole.setOptsn(optsn);
        }

        // 新增用户角色信息
        logger.info("PermissionService.userroleadd:{}", userrolelistdomain);
        try {
            // All entries go in one batch, and only after every entry has passed validation.
            this.jdbcTemplate.batchUpdate(insertsql, userrolelist);
        } catch (Exception e) {
            logger.error("用户岗位角色新增失败", e);
            throw new TransactionException(e);
        }
        // 返回处理结果码
        return ret.setSuccess("用户岗位角色新增成功");
    }

    /**
     * 用户岗位角色删除
     *   sysuserrole.userid
     *   sysuserrole.roleid
     */
    @Transactional
    public ReturnValueDomain<String> userroledelete(UserRoleListDomain userrolelistdomain) {
        // Removes the assignment matching both the userid and the roleid of each entry; an entry
        // that matches no row changes nothing.
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        String sql = "DELETE FROM tb_sys_userrole WHERE userid=:userid AND roleid=:roleid";
        List<SysUserrole> userrolelist = userrolelistdomain.getUserrolelist();
        logger.info("PermissionService.userroledelete:{}", userrolelistdomain);
        try {
            this.jdbcTemplate.batchUpdate(sql, userrolelist);
        } catch (Exception e) {
            logger.error("用户岗位角色删除失败", e);
            throw new TransactionException(e);
        }
        // 返回处理结果码
        return ret.setSuccess("用户岗位角色删除成功");
    }

    /**
     * 查询岗位角色继承信息
     */
    @SuppressWarnings("unused")
    private ReturnValueDomain<List<SysRolerel>> queryrolerel(String roleid) {
        // Reads the roles that a given role inherits from, with each inherited role's name as
        // stdrolename; the inner join leaves out links whose stdroleid has no role row.
        ReturnValueDomain<List<SysRolerel>> ret = new ReturnValueDomain<List<SysRolerel>>();
        String sql = "SELECT a.roleid, a.stdroleid, a.optsn, b.rolename AS stdrolename FROM tb_sys_rolerel a, tb_sys_role b WHERE a.stdroleid=b.roleid AND a.roleid=:roleid ";
        // A SysRolerel carries roleid so the template can bind :roleid from its properties.
        SysRolerel rolerel = new SysRolerel();
        rolerel.setRoleid(roleid);
        List<SysRolerel> list = null;
        try {
            list = this.jdbcTemplate.query(sql, rolerel, SysRolerel.class);
        } catch (Exception e) {
            logger.error("查询岗位角色继承关系异常", e);
            return ret.setFail("查询岗位角色继承关系异常");
        }
        return ret.setSuccess("查询岗位角色继承关系成功", list);
    }

    /**
     * 岗位角色相同岗位角色名称检查
     */
    private ReturnValueDomain<String> checkRolename(SysRole sysrole) {
        // Counts roles with the same name in the scope of the role type: organization roles within
        // the same orgid, and any other type across all roles.
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        StringBuffer sql = new StringBuffer("SELECT COUNT(1) as count FROM tb_sys_role WHERE rolename=:rolename");
        if (sysrole.getRoletype().equals("组织岗位角色")) {
            sql.append(" AND orgid=:orgid");
        }
        // With a roleid set, the role itself is excluded, so an update that keeps its own name
        // passes; renaming role R2 to a name that R1 holds in the same scope counts 1 and fails.
        if (NonUtil.isNotNon(sysrole.getRoleid())) {
            sql.append(" AND roleid != :roleid");
        }
        SysCount syscount = null;
        try {
            // A failed count returns failure, which roleadd and roleupdate pass on before any
            // write.
            syscount = this.jdbcTemplate.queryForObject(sql.toString(), sysrole, SysCount.class);
        } catch (Exception e) {
            logger.error("检查岗位角色名称异常", e);
            return ret.setFail("检查岗位角色名称异常");
        }
        // 已排除自身, 存在任一同名角色即为重复
        if (syscount.getCount() > 0) {
            return ret.setFail("岗位角色名称不能重复");
        }
        return ret.setSuccess("岗位角色名称检查通过");
    }
}
