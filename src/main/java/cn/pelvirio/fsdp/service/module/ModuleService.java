/*
 * Reads and writes the tables behind modules and their access rules: packages, modules, module
 * permissions, module rights, views, view-tree nodes, and the role grant tables. Each query method
 * builds a base SELECT and collects optional " AND ..." filters from the non-empty fields of the
 * object it is given. It then turns the leading AND into WHERE and passes that same object as the
 * source for the named parameters, after rewriting any LIKE fields in place with % on both sides.
 * Most write methods take a list domain and return setFail when NonUtil.isNon flags the domain or
 * its list. They stamp optsn values from IDUtil and run one batched statement per element; on a
 * database error they log it and throw TransactionException. Adding permissions or rights also
 * grants them to the role 'superrole', and deleting them removes the grants held by every role.
 */
package cn.pelvirio.fsdp.service.module;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysCount;
import cn.pelvirio.common.pojo.SysModule;
import cn.pelvirio.common.pojo.SysModulepermission;
import cn.pelvirio.common.pojo.SysModuleright;
import cn.pelvirio.common.pojo.SysPackage;
import cn.pelvirio.common.pojo.SysView;
import cn.pelvirio.common.pojo.SysViewtree;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.module.domain.ModuleListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModuleQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulepermissionListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulepermissionQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulerightListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulerightQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ViewTreeListDomain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 功能模块服务类
 */
@Service
@Scope("singleton")
public class ModuleService
{
    /**
     * Keyed to the runtime class. The write methods log their whole input domain at info level
     * before or while writing, and each catch block logs the exception with its stack trace before
     * turning it into a result or rethrowing it.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The project's own JdbcTemplate, injected by the bean name "fsdpJdbcTemplate". Every
     * statement here uses :name placeholders, bound from a bean's properties or, in rightsadd,
     * from a Map. isSqlserv() on it decides whether the paged queries apply a default paging
     * parameter.
     */
    @Resource(name = "fsdpJdbcTemplate")
    private JdbcTemplate jdbcTemplate;
    
    /**
     * Supplies the optsn values stamped on inserted rows and the generated business keys;
     * moduleadd asks it for an id with the argument "sysmodule".
     */
    @Autowired
    private IDUtil idutil;

    /**
     * 查询用户权限视图
     * @param view
     * @return
     */
    public ReturnValueDomain<List<SysViewtree>> queryViewView(SysViewtree view)
    {
        ReturnValueDomain<List<SysViewtree>> ret=new ReturnValueDomain<List<SysViewtree>>();
        List<SysViewtree> userpermissionviewlist=null;

        StringBuffer sql=new StringBuffer();
        // The LEFT JOIN keeps tree nodes with no matching permission; c.moduleid, c.permissionid
        // and c.permissionname are then null. Mixing the comma join with LEFT JOIN is valid only
        // because the ON clause refers to b and c, not a.
        sql.append("SELECT a.viewid, a.viewname,b.nodeid, b.nodename, b.parentnodeid, b.orderseq, c.moduleid, c.permissionid, c.permissionname, b.permissionentry, b.isnavigation, b.remark ");
        sql.append("FROM tb_sys_view a, tb_sys_viewtree b ");
        sql.append("LEFT JOIN tb_sys_modulepermission c ON b.permissionid=c.permissionid ");
        // This condition turns the comma join of a and b into an inner join, so tree nodes whose
        // viewid has no row in tb_sys_view are dropped. Nodes without a permission are still kept
        // by the LEFT JOIN.
        sql.append("WHERE a.viewid=b.viewid");
        // :nodeid is appended only when view is non-null, so a null view is passed only to SQL
        // without placeholders.
        if(view!=null && NonUtil.isNotNon(view.getNodeid()))
        {
            sql.append(" and b.nodeid=:nodeid");
        }
        try
        {
            // Each row becomes one SysViewtree that carries the view's name and the permission's
            // name alongside the node's own columns, so one node appears once per matching view
            // row.
            userpermissionviewlist=jdbcTemplate.query(sql.toString(),view,SysViewtree.class);
        }
        catch(Exception e)
        {
            logger.error("查询权限视图异常",e);
            return ret.setFail("查询权限视图异常");
        }
        return ret.setSuccess("查询权限视图成功",userpermissionviewlist);
    }

    /**
     * 功能模块查询
     */
    public ReturnValueDomain<PageDomain<SysModule>> modulequery(ModuleQueryDomain modulequerydomain)
    {
        ReturnValueDomain<PageDomain<SysModule>> ret=new ReturnValueDomain<PageDomain<SysModule>>();
        // Only a null domain is turned away here. The SysModule inside it is read below, so
        // callers must supply one, with every field empty if they want all modules listed.
        if(NonUtil.isNon(modulequerydomain))
        {
            return ret.setFail("查询参数为空，没有返回的记录");
        }

        if(jdbcTemplate.isSqlserv()) // sqlserver必选默认参数
        {
            // On SQL Server the paging parameter is replaced by PageParamDomain.getDefault with
            // moduleid as the key column. Other databases use the caller's pageparam unchanged.
            PageParamDomain ppd=PageParamDomain.getDefault(modulequerydomain.getPageparam(), "moduleid");
            modulequerydomain.setPageparam(ppd);
        }

        // a-表：tb_sys_module
        // b-表：tb_sys_package
        StringBuffer sbSQL=new StringBuffer();
        // The LEFT JOIN keeps modules whose packageid has no package row, with a null packagename.
        // A packagename filter below uses LIKE on b.packagename, and LIKE on null is never true,
        // so such modules drop out once that filter is set.
        sbSQL.append("SELECT a.optsn,a.packageid as packageid,b.packagename as packagename,a.moduleid as moduleid,a.modulename as modulename,a.moduledesc as moduledesc,a.state as state,a.version as version,a.remark as remark ")
             .append("FROM tb_sys_module a LEFT JOIN tb_sys_package b ON a.packageid=b.packageid ");

        // 查询条件
        StringBuffer sbSqlCon=new StringBuffer();
        SysModule module=modulequerydomain.getModule();
        // The raw values are copied out before any rewriting, so the checks below test what the
        // caller sent, and the % wrapping is applied to the bean only afterwards.
        String packageid=module.getPackageid();
        String packagename=module.getPackagename();
        String moduleid=module.getModuleid();
        String modulename=module.getModulename();
        String state=module.getState();
        // packageid and moduleid match exactly; packagename, modulename and state match as
        // substrings through LIKE.
        if(!NonUtil.isNon(packageid))
        {
            sbSqlCon.append(" AND a.packageid=:packageid ");
        }
        if(!NonUtil.isNon(moduleid))
        {
            sbSqlCon.append(" AND a.moduleid=:moduleid ");
        }
        
        if(!NonUtil.isNon(packagename))
        {
            sbSqlCon.append(" AND b.packagename like :packagename ");
            // The % wrapping is written back into the caller's SysModule, because that object is
            // the named-parameter source. "user" becomes "%user%", and reusing the same object
            // wraps it again to "%%user%%".
            module.setPackagename(new StringBuilder("%").append(packagename).append("%").toString());
        }
        if(!NonUtil.isNon(modulename))
        {
            sbSqlCon.append(" AND a.modulename like :modulename ");
            module.setModulename(new StringBuilder("%").append(modulename).append("%").toString());
        }
        if(!NonUtil.isNon(state))
        {
            sbSqlCon.append(" AND a.state like :state ");
            // state is matched with LIKE as a substring, not by equality, so "1" also matches any
            // state containing "1".
            module.setState(new StringBuilder("%").append(state).append("%").toString());
        }
        if(NonUtil.isNon(sbSqlCon.toString())==false)
        {
            // The first condition always starts with " AND", so replacing the first "AND" turns
            // the chain into a WHERE clause. With packageid and modulename set, " AND
            // a.packageid=:packageid  AND a.modulename like :modulename " becomes " WHERE
            // a.packageid=:packageid  AND a.modulename like :modulename ". With no filters nothing
            // is appended, so all modules are returned.
            sbSQL.append(sbSqlCon.toString().replaceFirst("AND", "WHERE"));
        }
        // Logs the statement text only; the bound values stay as :name placeholders in the output.
        logger.debug(new StringBuilder("功能模块查询服务sql: ").append(sbSQL.toString()).toString());
        // This query has no try/catch, so a database error propagates to the caller. The other
        // query methods turn errors into setFail instead.
        PageDomain<SysModule> ms=jdbcTemplate.queryForPage(sbSQL.toString(), module, SysModule.class, modulequerydomain.getPageparam());

        return ret.setSuccess("查询功能模块成功", ms);
    }
    
    /**
     * 功能模块增加
     */
    @Transactional
    public ReturnValueDomain<SysModule> moduleadd(ModuleListDomain modulelistdomain)
    {
        ReturnValueDomain<SysModule> ret=new ReturnValueDomain<SysModule>();
        if(NonUtil.isNon(modulelistdomain))
        {
            return ret.setFail("更新数据不存在，没有返回的记录");
        }
        
        // The generated values are written into the caller's own SysModule objects, so after the
        // call the caller's list holds the new optsn and moduleid of every row.
        List<SysModule> modulelist=modulelistdomain.getModulelist();
        for(SysModule module:modulelist)
        {
            // Both optsn and moduleid are generated for each row, so any moduleid the caller
            // supplied is overwritten before the insert.
            module.setOptsn(idutil.getOptsn());
            module.setModuleid(idutil.getID("sysmodule"));
        }
        
        StringBuffer sbSQL=new StringBuffer();
        sbSQL.append("INSERT INTO tb_sys_module (optsn, packageid, moduleid, modulename, moduledesc, state, version, remark) ")
             .append(" VALUES(:optsn, :packageid, :moduleid, :modulename, :moduledesc, :state, :version, :remark) ");
        // Logged after the ids are assigned, so the log line already shows the generated
        // moduleids.
        logger.info("ModuleService.moduleadd:{}",modulelistdomain);

        try
        {
            // One INSERT runs per list element. An empty list inserts nothing and still reports
            // success.
            jdbcTemplate.batchUpdate(sbSQL.toString(), modulelist);
        }
        catch(Exception e)
        {
            logger.error("功能模块新增失败",e);
            // Errors are rethrown rather than returned as setFail, so the failure leaves this
            // @Transactional method as an exception and not as a normal result.
            throw new TransactionException(e);
        }

        return ret.setSuccess("功能模块新增成功");
    }
    
    /**
     * 权限视图新增
     */
    @Transactional
    public ReturnValueDomain<SysViewtree> permissionviewadd(ViewTreeListDomain domain)
    {
        ReturnValueDomain<SysViewtree> ret=new ReturnValueDomain<SysViewtree>();
        if(NonUtil.isNon(domain) || NonUtil.isNon(domain.getViewtree()))
        {
            return ret.setFail("更新数据不存在，没有返回的记录");
        }
        
        // Each node gets its own optsn, overwriting any value the caller put on it.
        List<SysViewtree> modulelist=domain.getViewtree();
        for(SysViewtree viewtree:modulelist)
        {
            // Only optsn is generated here. viewid, nodeid and parentnodeid come from the caller
            // as given.
            viewtree.setOptsn(idutil.getOptsn());
        }
        logger.info("ModuleService.permissionviewadd:{}",domain);

        try
        {
            StringBuffer sbSQL=new StringBuffer();
            // The node's link is stored in the permissionid column here, while rightsviewadd fills
            // the rightid column of the same table. The column a path does not list takes the
            // table default.
            sbSQL.append("INSERT INTO tb_sys_viewtree (optsn,viewid,nodeid,nodename,parentnodeid, permissionid, orderseq,permissionentry, isnavigation, remark) ")
                 .append(" VALUES(:optsn, :viewid,:nodeid,:nodename,:parentnodeid, :permissionid, :orderseq,:permissionentry, :isnavigation, :remark) ");
            
            jdbcTemplate.batchUpdate(sbSQL.toString(), modulelist);
        }
        catch(Exception e)
        {
            logger.error("权限视图新增异常",e);
            throw new TransactionException(e);
        }

        return ret.setSuccess("权限视图新增成功");
    }
    
    /**
     * 权限视图更新
     */
    @Transactional
    public ReturnValueDomain<SysViewtree> permissionviewupdate(ViewTreeListDomain module)
    {
        ReturnValueDomain<SysViewtree> ret=new ReturnValueDomain<SysViewtree>();
        if(NonUtil.isNon(module) || NonUtil.isNon(module.getViewtree()))
        {
            return ret.setFail("插入数据不存在，没有返回的记录");
        }
        
        logger.info("ModuleService.permissionviewupdate:{}",module);

        List<SysViewtree> modulelist=module.getViewtree();
        try
        {
            StringBuffer sbSQL=new StringBuffer();
            // Rows are matched on nodeid alone; viewid is neither updated nor used to narrow the
            // match.
            sbSQL.append("UPDATE tb_sys_viewtree SET permissionid=:permissionid, nodename=:nodename, parentnodeid=:parentnodeid,")
                 .append("permissionentry=:permissionentry,isnavigation=:isnavigation,orderseq=:orderseq,remark=:remark ")
                 .append(" WHERE nodeid=:nodeid ");

            jdbcTemplate.batchUpdate(sbSQL.toString(), modulelist);
        }
        catch(Exception e)
        {
            logger.error("权限视图更新异常",e);
            throw new TransactionException(e);
        }

        return ret.setSuccess("权限视图更新成功");
    }
    
    /**
     * 权限视图删除
     */
    @Transactional
    public ReturnValueDomain<SysViewtree> permissionviewdelete(ViewTreeListDomain module)
    {
        ReturnValueDomain<SysViewtree> ret=new ReturnValueDomain<SysViewtree>();
        if(NonUtil.isNon(module) || NonUtil.isNon(module.getViewtree()))
        {
            return ret.setFail("数据不存在，没有返回的记录");
        }
        
        logger.info("ModuleService.permissionviewdelete:{}",module);

        List<SysViewtree> modulelist=module.getViewtree();
        try
        {
            StringBuffer sbSQL=new StringBuffer();
            // Deletes by nodeid only. Child nodes whose parentnodeid points at a deleted node are
            // left in place.
            sbSQL.append("DELETE FROM tb_sys_viewtree")
                 .append(" WHERE nodeid=:nodeid ");

            jdbcTemplate.batchUpdate(sbSQL.toString(), modulelist);
        }
        catch(Exception e)
        {
            logger.error("权限删除异常",e);
            throw new TransactionException(e);
        }

        return ret.setSuccess("权限删除成功");
    }
    
    /**
     * 权限新增
     */
    @Transactional
    public ReturnValueDomain<SysModulepermission> permissionadd(ModulepermissionListDomain domain)
    {
        ReturnValueDomain<SysModulepermission> ret=new ReturnValueDomain<SysModulepermission>();
        if(NonUtil.isNon(domain) || NonUtil.isNon(domain.getModulepermission()))
        {
            return ret.setFail("更新数据不存在，没有返回的记录");
        }
        
        List<SysModulepermission> modulelist=domain.getModulepermission();
        logger.info("ModuleService.permissionadd:{}",domain);

        try
        {
            StringBuffer sql=new StringBuffer();
            // The count(*) column is aliased "count" so it can be read through
            // SysCount.getCount().
            sql.append("SELECT count(*) as count FROM tb_sys_modulepermission WHERE permissionid=:permissionid");
            for(SysModulepermission modulepermission:modulelist)
            {
                // One count query runs per entry, and any existing permissionid stops the whole
                // call. Two entries with the same permissionid in one list both pass, because
                // nothing is inserted until the loop ends.
                SysCount count=jdbcTemplate.queryForObject(sql.toString(), modulepermission, SysCount.class);
                if(count.getCount()>0)
                {
                    // This return happens before any write, so a single clash leaves no rows
                    // inserted for the rest of the list.
                    return ret.setFail(new StringBuilder("权限ID【").append(modulepermission.getPermissionid()).append("】已经存在！").toString());
                }
            }

            // One optsn is shared by all permission rows and all superrole grants of this call.
            // moduleadd instead draws a fresh optsn for each row.
            String optsn=idutil.getOptsn();
            for(SysModulepermission modulepermission:modulelist)
            {
                modulepermission.setOptsn(optsn);
            }
            // The same buffer is reused for each statement, and clearing it first keeps the
            // previous SQL out of the next one.
            sql.delete(0, sql.length());
            sql.append("INSERT INTO tb_sys_modulepermission (optsn, permissionid, moduleid, permissionname, remark) ")
               .append(" VALUES(:optsn, :permissionid, :moduleid, :permissionname, :remark) ");
            // Each element now carries the shared optsn, which the batch binds as :optsn alongside
            // the caller's permissionid, moduleid, permissionname and remark.
            jdbcTemplate.batchUpdate(sql.toString(), modulelist);
            
            sql.delete(0, sql.length());
            // Grants every new permission to the role 'superrole' in the same transaction. NOT
            // EXISTS skips a permission that role already holds, so it never gets a second grant
            // row. The SELECT reads tb_sys_modulepermission, so this must run after the insert
            // above or it finds nothing to grant.
            sql.append("INSERT INTO tb_sys_rolepermission (optsn, roleid, permissionid) SELECT '")
               .append(optsn)
               .append("','superrole',A.permissionid FROM tb_sys_modulepermission A ")
               .append("WHERE A.permissionid=:permissionid AND NOT EXISTS(SELECT 1 FROM tb_sys_rolepermission B ")
               .append("WHERE B.roleid='superrole' AND A.permissionid=B.permissionid)");
            jdbcTemplate.batchUpdate(sql.toString(), modulelist); // 新权限同时授予superrole角色
        }
        catch(Exception e)
        {
            logger.error("权限新增异常",e);
            throw new TransactionException(e);
        }

        return ret.setSuccess("权限新增成功");
    }

    /**
     * 权限更新
     */
    @Transactional
    public ReturnValueDomain<SysModulepermission> permissionupdate(ModulepermissionListDomain module)
    {
        ReturnValueDomain<SysModulepermission> ret=new ReturnValueDomain<SysModulepermission>();
        if(NonUtil.isNon(module) || NonUtil.isNon(module.getModulepermission()))
        {
            return ret.setFail("插入数据不存在，没有返回的记录");
        }
        
        logger.info("ModuleService.permissionupdate:{}",module);

        List<SysModulepermission> modulelist=module.getModulepermission();
        try
        {
            StringBuffer sbSQL=new StringBuffer();
            // permissionid is the key and cannot be changed here. moduleid can be changed, which
            // moves a permission to another module while its role grants, keyed on permissionid,
            // stay in place.
            sbSQL.append("UPDATE tb_sys_modulepermission SET moduleid=:moduleid, permissionname=:permissionname, remark=:remark ")
                 .append(" WHERE permissionid=:permissionid ");

            jdbcTemplate.batchUpdate(sbSQL.toString(), modulelist);
        }
        catch(Exception e)
        {
            logger.error("权限更新异常",e);
            throw new TransactionException(e);
        }

        return ret.setSuccess("权限更新成功");
    }
    
    /**
     * 权限删除
     */
    @Transactional
    public ReturnValueDomain<SysModulepermission> permissiondelete(ModulepermissionListDomain module)
    {
        ReturnValueDomain<SysModulepermission> ret=new ReturnValueDomain<SysModulepermission>();
        if(NonUtil.isNon(module) || NonUtil.isNon(module.getModulepermission()))
        {
            return ret.setFail("数据不存在，没有返回的记录");
        }
        
        logger.info("ModuleService.permissiondelete:{}",module);

        List<SysModulepermission> modulelist=module.getModulepermission();
        try
        {
            StringBuffer sbSQL=new StringBuffer(100);
            sbSQL.append("DELETE FROM tb_sys_modulepermission")
                 .append(" WHERE permissionid=:permissionid ");
            // Grants are removed by permissionid directly, so the second DELETE does not need the
            // permission rows to exist, and the two statements would give the same result in
            // either order.
            jdbcTemplate.batchUpdate(sbSQL.toString(), modulelist);
            
            sbSQL.delete(0, sbSQL.length());
            // Removes the grants of the deleted permissions for every role, including the
            // superrole grants added by permissionadd, in the same transaction as the delete
            // above.
            sbSQL.append("DELETE FROM tb_sys_rolepermission WHERE permissionid=:permissionid");
            jdbcTemplate.batchUpdate(sbSQL.toString(), modulelist);
        }
        catch(Exception e)
        {
            logger.error("权限删除异常",e);
            throw new TransactionException(e);
        }

        return ret.setSuccess("权限删除成功");
    }
    
    /**
     * 功能模块更新
     */
    @Transactional
    public ReturnValueDomain<SysModule> moduleupdate(ModuleListDomain module)
    {
        ReturnValueDomain<SysModule> ret=new ReturnValueDomain<SysModule>();
        if(NonUtil.isNon(module))
        {
            return ret.setFail("插入数据不存在，没有返回的记录");
        }
        
        logger.info("ModuleService.moduleupdate:{}",module);

        List<SysModule> modulelist=module.getModulelist();
        StringBuffer sbSQL=new StringBuffer();
        // moduleid is the match key and optsn is left as stored. The other six columns are
        // overwritten from each element, so nulls on an element clear those values.
        sbSQL.append("UPDATE tb_sys_module SET packageid=:packageid, modulename=:modulename, state=:state, version=:version, moduledesc=:moduledesc, remark=:remark ")
             .append(" WHERE moduleid=:moduleid ");

        try
        {
            // Rows are matched on moduleid. An element whose moduleid matches no row updates
            // nothing and still counts as success.
            jdbcTemplate.batchUpdate(sbSQL.toString(), modulelist);
        }
        catch(Exception e)
        {
            logger.error("功能模块更新异常",e);
            throw new TransactionException(e);
        }

        return ret.setSuccess("功能模块更新成功");
    }
    
    /**
     * 功能模块删除
     */
    @Transactional
    public ReturnValueDomain<SysModule> moduledelete(ModuleListDomain module)
    {
        ReturnValueDomain<SysModule> ret=new ReturnValueDomain<SysModule>();
        if(NonUtil.isNon(module))
        {
            return ret.setFail("插入数据不存在，没有返回的记录");
        }
        
        logger.info("ModuleService.moduledelete:{}",module);

        List<SysModule> modulelist=module.getModulelist();
        String sql="DELETE FROM tb_sys_module WHERE moduleid=:moduleid";
        try
        {
            // The module rows go first. The two statements that follow find their rows through
            // tb_sys_modulepermission.moduleid, not through tb_sys_module, so deleting the module
            // first does not hide anything from them.
            jdbcTemplate.batchUpdate(sql, modulelist);
            
            // Role grants of the module's permissions are removed while those permissions still exist.
            sql="DELETE FROM tb_sys_rolepermission WHERE permissionid IN (SELECT permissionid FROM tb_sys_modulepermission WHERE moduleid=:moduleid)";
            jdbcTemplate.batchUpdate(sql, modulelist);
            
            // Permissions are removed by the module ids just deleted. This uses the same list and
            // parameter name, so every module passes :moduleid to each statement.
            sql="DELETE FROM tb_sys_modulepermission WHERE moduleid=:moduleid";
            jdbcTemplate.batchUpdate(sql, modulelist);
        }
        catch(Exception e)
        {
            logger.error("功能模块删除异常",e);
            throw new TransactionException(e);
        }

        return ret.setSuccess("功能模块删除成功");
    }
    
    /**
     * 功能权限查询
     */
    public ReturnValueDomain<PageDomain<SysModulepermission>> moduleRightQuery(ModulepermissionQueryDomain modulepermissionQueryDomain)
    {
        ReturnValueDomain<PageDomain<SysModulepermission>> ret=new ReturnValueDomain<PageDomain<SysModulepermission>>();
        if(NonUtil.isNon(modulepermissionQueryDomain))
        {
            return ret.setFail("查询参数为空，没有返回的记录");
        }

        if(jdbcTemplate.isSqlserv()) // sqlserver必选默认参数
        {
            // Same SQL Server paging default as modulequery, keyed on permissionid.
            PageParamDomain ppd=PageParamDomain.getDefault(modulepermissionQueryDomain.getPageparam(), "permissionid");
            modulepermissionQueryDomain.setPageparam(ppd);
        }

        // a-表：tb_sys_modulepermission
        // b-表：tb_sys_module
        StringBuffer sbSQL=new StringBuffer();
        // Lists permissions, not modules. A permission whose moduleid has no module row is kept by
        // the LEFT JOIN, but the selected moduleid is b.moduleid, so both moduleid and modulename
        // come back null for it even when a.moduleid is set.
        sbSQL.append("SELECT a.optsn,a.permissionid,b.moduleid,b.modulename,a.permissionname,a.remark ")
             .append("FROM tb_sys_modulepermission a LEFT JOIN tb_sys_module b ON a.moduleid=b.moduleid ");

        // 查询条件
        StringBuffer sbSqlCon=new StringBuffer();
        SysModulepermission modulepermission=modulepermissionQueryDomain.getModulepermission();
        String permissionid=modulepermission.getPermissionid();
        String moduleid=modulepermission.getModuleid();
        String modulename=modulepermission.getModulename();
        String permissionname=modulepermission.getPermissionname();
        if(!NonUtil.isNon(permissionid))
        {
            sbSqlCon.append(" AND a.permissionid=:permissionid ");
        }
        if(!NonUtil.isNon(moduleid))
        {
            // The moduleid filter uses a.moduleid, so it also matches permissions whose module row
            // is missing from tb_sys_module.
            sbSqlCon.append(" AND a.moduleid=:moduleid ");
        }
        
        if(!NonUtil.isNon(modulename))
        {
            sbSqlCon.append(" AND b.modulename like :modulename ");
            // As in modulequery, the % wrapping changes the caller's SysModulepermission. "edit"
            // becomes "%edit%".
            modulepermission.setModulename(new StringBuilder("%").append(modulename).append("%").toString());
        }
        if(!NonUtil.isNon(permissionname))
        {
            sbSqlCon.append(" AND a.permissionname like :permissionname ");
            modulepermission.setPermissionname(new StringBuilder("%").append(permissionname).append("%").toString());
        }
        if(NonUtil.isNon(sbSqlCon.toString())==false)
        {
            // Same AND-to-WHERE rewrite as modulequery: " AND a.permissionid=:permissionid "
            // becomes " WHERE a.permissionid=:permissionid ".
            sbSQL.append(sbSqlCon.toString().replaceFirst("AND", "WHERE"));
        }
        logger.debug(new StringBuilder("功能权限查询服务sql: ").append(sbSQL.toString()).toString());
        // As in modulequery, this call is not wrapped in try/catch, so a database error leaves the
        // method as an exception.
        PageDomain<SysModulepermission> mrs=jdbcTemplate.queryForPage(sbSQL.toString(), modulepermission, SysModulepermission.class, modulepermissionQueryDomain.getPageparam());

        return ret.setSuccess("查询功能权限成功", mrs);
    }
    
    /**
     * 权限视图查询
     */
    public ReturnValueDomain<List<SysView>> queryView(SysView view)
    {
        ReturnValueDomain<List<SysView>> ret=new ReturnValueDomain<List<SysView>>();
        List<SysView> viewlist=null;

        StringBuffer sql=new StringBuffer();
        // No ORDER BY is given, so the rows come back in whatever order the database returns them.
        sql.append("SELECT optsn, viewname, viewid, viewtype, remark FROM tb_sys_view");
        StringBuilder tempsql=new StringBuilder();
        // A view whose viewid NonUtil reports as empty adds no condition, so it lists every view,
        // exactly as a null view does.
        if(NonUtil.isNotNon(view) && NonUtil.isNotNon(view.getViewid()))
        {
            tempsql.append("AND viewid=:viewid");
        }
        if(tempsql.length()>0)
        {
            // substring(4) drops the leading "AND " (4 characters). "AND viewid=:viewid" becomes
            // "viewid=:viewid".
            sql.append(" WHERE ").append(tempsql.toString().substring(4));
        }

        try
        {
            // view is null here only when the SQL has no :viewid placeholder, which the check
            // above guarantees.
            viewlist=jdbcTemplate.query(sql.toString(),view,SysView.class);
        }
        catch(Exception e)
        {
            logger.error("查询权限视图异常",e);
            return ret.setFail("查询权限视图异常");
        }
        return ret.setSuccess("查询权限视图成功",viewlist);
    }
    
    /**
     * 包查询
     */
    public ReturnValueDomain<List<SysPackage>> queryPackage(SysPackage syspackage)
    {
        ReturnValueDomain<List<SysPackage>> ret=new ReturnValueDomain<List<SysPackage>>();
        List<SysPackage> syspackagelist=null;

        StringBuffer sql=new StringBuffer();
        sql.append("SELECT optsn, packageid, packagename, packagedesc, remark FROM tb_sys_package");
        StringBuilder tempsql=new StringBuilder();
        if(NonUtil.isNotNon(syspackage) && NonUtil.isNotNon(syspackage.getPackageid()))
        {
            tempsql.append("AND packageid=:packageid");
        }
        if(tempsql.length()>0)
        {
            // Same trimming as queryView: "AND packageid=:packageid" becomes
            // "packageid=:packageid". A null syspackage produces no placeholder, so a null
            // parameter source only reaches a query without parameters.
            sql.append(" WHERE ").append(tempsql.toString().substring(4));
        }
        
        try
        {
            syspackagelist=jdbcTemplate.query(sql.toString(),syspackage,SysPackage.class);
        }
        catch(Exception e)
        {
            logger.error("查询功能模块包异常",e);
            return ret.setFail("查询功能模块包异常");
        }
        return ret.setSuccess("查询功能模块包成功",syspackagelist);
    }

    /**
     * 模块功能权限查询
     */
    public ReturnValueDomain<PageDomain<SysModuleright>> modulerightquery(ModulerightQueryDomain querydomain)
    {
        ReturnValueDomain<PageDomain<SysModuleright>> ret=new ReturnValueDomain<PageDomain<SysModuleright>>();
        if(NonUtil.isNon(querydomain))
        {
            return ret.setFail("查询参数为空，没有返回的记录");
        }
        // A missing SysModuleright is replaced by an empty one, so the checks below and the
        // parameter binding never see null, and with no fields set every right is listed. When the
        // caller did supply one, the rightname wrapping below changes the caller's object.
        SysModuleright moduleright=querydomain.getModuleright()==null?new SysModuleright():querydomain.getModuleright();

        // a-表：tb_sys_moduleright
        // b-表：tb_sys_module
        StringBuilder sql=new StringBuilder("SELECT a.rightid, a.rightname, a.moduleid, b.modulename FROM tb_sys_moduleright a LEFT JOIN tb_sys_module b ON a.moduleid=b.moduleid");
        StringBuilder con=new StringBuilder();
        if(NonUtil.isNotNon(moduleright.getRightid()))
        {
            con.append(" AND a.rightid=:rightid");
        }
        if(NonUtil.isNotNon(moduleright.getModuleid()))
        {
            con.append(" AND a.moduleid=:moduleid");
        }
        if(NonUtil.isNotNon(moduleright.getRightname()))
        {
            con.append(" AND a.rightname like :rightname");
            moduleright.setRightname("%"+moduleright.getRightname()+"%");
        }
        if(con.length()>0)
        {
            // con always starts with " AND", and substring(4) drops those four characters. " AND
            // a.rightid=:rightid AND a.moduleid=:moduleid" becomes " WHERE a.rightid=:rightid AND
            // a.moduleid=:moduleid".
            sql.append(" WHERE").append(con.substring(4));
        }
        try
        {
            // No SQL Server paging default is applied here, so the page parameter goes through
            // exactly as the caller set it. Errors are caught and returned through setFail.
            PageDomain<SysModuleright> page=jdbcTemplate.queryForPage(sql.toString(), moduleright, SysModuleright.class, querydomain.getPageparam());
            return ret.setSuccess("查询模块功能权限成功", page);
        }
        catch(Exception e)
        {
            logger.error("查询模块功能权限异常",e);
            return ret.setFail("查询模块功能权限异常");
        }
    }

    /**
     * 模块功能权限新增（同时授予superrole角色）
     */
    @Transactional
    public ReturnValueDomain<SysModuleright> rightsadd(ModulerightListDomain domain)
    {
        ReturnValueDomain<SysModuleright> ret=new ReturnValueDomain<SysModuleright>();
        if(NonUtil.isNon(domain) || NonUtil.isNon(domain.getModuleright()))
        {
            return ret.setFail("更新数据不存在，没有返回的记录");
        }
        logger.info("ModuleService.rightsadd:{}",domain);
        List<SysModuleright> rightlist=domain.getModuleright();
        try
        {
            // Every rightid is checked before anything is written, so one rightid already in the
            // table stops the whole list with no rows inserted. Entries within the list are not
            // compared with each other.
            for(SysModuleright right:rightlist)
            {
                SysCount count=jdbcTemplate.queryForObject("SELECT count(*) as count FROM tb_sys_moduleright WHERE rightid=:rightid", right, SysCount.class);
                if(count.getCount()>0)
                {
                    return ret.setFail(new StringBuilder("权限ID【").append(right.getRightid()).append("】已经存在！").toString());
                }
            }
            // The right rows carry no optsn; the optsn drawn next is stamped only on the grant
            // rows.
            jdbcTemplate.batchUpdate("INSERT INTO tb_sys_moduleright (rightid, rightname, moduleid) VALUES(:rightid, :rightname, :moduleid)", rightlist);
            String optsn=idutil.getOptsn();
            for(SysModuleright right:rightlist)
            {
                // A fresh Map for each right binds :optsn and :rightid as parameters. These grants
                // therefore run as one update per right rather than as a single batch.
                Map<String, Object> argsmap=new HashMap<String, Object>();
                argsmap.put("optsn", optsn);
                argsmap.put("rightid", right.getRightid());
                // The grant is made only when the right row exists and 'superrole' has no grant
                // for it yet, so this must run after the insert above or it finds nothing to
                // grant.
                jdbcTemplate.update("INSERT INTO tb_sys_roleright (optsn, roleid, rightid) SELECT :optsn,'superrole',A.rightid FROM tb_sys_moduleright A WHERE A.rightid=:rightid "
                    + "AND NOT EXISTS(SELECT 1 FROM tb_sys_roleright B WHERE B.roleid='superrole' AND A.rightid=B.rightid)", argsmap);
            }
        }
        catch(Exception e)
        {
            logger.error("模块功能权限新增异常",e);
            throw new TransactionException(e);
        }
        return ret.setSuccess("模块功能权限新增成功");
    }

    /**
     * 模块功能权限修改
     */
    @Transactional
    public ReturnValueDomain<SysModuleright> rightsupdate(ModulerightListDomain domain)
    {
        ReturnValueDomain<SysModuleright> ret=new ReturnValueDomain<SysModuleright>();
        if(NonUtil.isNon(domain) || NonUtil.isNon(domain.getModuleright()))
        {
            return ret.setFail("插入数据不存在，没有返回的记录");
        }
        logger.info("ModuleService.rightsupdate:{}",domain);
        try
        {
            // rightid is the key and is not changed. rightname and moduleid are overwritten, and
            // the grants in tb_sys_roleright, which reference only rightid, stay in place.
            jdbcTemplate.batchUpdate("UPDATE tb_sys_moduleright SET rightname=:rightname, moduleid=:moduleid WHERE rightid=:rightid", domain.getModuleright());
        }
        catch(Exception e)
        {
            logger.error("模块功能权限更新异常",e);
            throw new TransactionException(e);
        }
        return ret.setSuccess("模块功能权限更新成功");
    }

    /**
     * 模块功能权限删除（同时删除各角色的授权）
     */
    @Transactional
    public ReturnValueDomain<SysModuleright> rightsdelete(ModulerightListDomain domain)
    {
        ReturnValueDomain<SysModuleright> ret=new ReturnValueDomain<SysModuleright>();
        if(NonUtil.isNon(domain) || NonUtil.isNon(domain.getModuleright()))
        {
            return ret.setFail("数据不存在，没有返回的记录");
        }
        logger.info("ModuleService.rightsdelete:{}",domain);
        try
        {
            // The right rows and every role's grants for them are deleted by rightid directly, so
            // neither DELETE depends on the other. A rightid with no rows removes nothing and
            // still reports success.
            jdbcTemplate.batchUpdate("DELETE FROM tb_sys_moduleright WHERE rightid=:rightid", domain.getModuleright());
            jdbcTemplate.batchUpdate("DELETE FROM tb_sys_roleright WHERE rightid=:rightid", domain.getModuleright());
        }
        catch(Exception e)
        {
            logger.error("模块功能权限删除异常",e);
            throw new TransactionException(e);
        }
        return ret.setSuccess("模块功能权限删除成功");
    }

    /**
     * 权限视图树查询：节点及其关联的模块功能权限（节点入口即 rightentry）
     */
    public ReturnValueDomain<List<SysViewtree>> rightsviewquery(SysViewtree view)
    {
        ReturnValueDomain<List<SysViewtree>> ret=new ReturnValueDomain<List<SysViewtree>>();
        // permissionentry is returned under the alias rightentry, the same name that rightsviewadd
        // and rightsviewupdate bind back into that column. The LEFT JOIN keeps nodes without a
        // right, leaving rightname and moduleid null.
        StringBuilder sql=new StringBuilder("SELECT a.optsn, a.viewid, a.nodeid, a.nodename, a.parentnodeid, a.orderseq, a.isnavigation, a.remark, ")
            .append("a.rightid, b.rightname, b.moduleid, a.permissionentry as rightentry ")
            .append("FROM tb_sys_viewtree a LEFT JOIN tb_sys_moduleright b ON a.rightid=b.rightid");
        StringBuilder con=new StringBuilder();
        if(view!=null && NonUtil.isNotNon(view.getNodeid()))
        {
            con.append(" AND a.nodeid=:nodeid");
        }
        if(view!=null && NonUtil.isNotNon(view.getViewid()))
        {
            con.append(" AND a.viewid=:viewid");
        }
        if(con.length()>0)
        {
            // With only viewid set, " AND a.viewid=:viewid" loses its leading four characters and
            // becomes " WHERE a.viewid=:viewid".
            sql.append(" WHERE").append(con.substring(4));
        }
        // Appended after any WHERE so it stays last in the statement. The nodes come back as one
        // flat list sorted by orderseq across every matched view; parentnodeid is returned but not
        // used to nest them.
        sql.append(" ORDER BY a.orderseq");
        try
        {
            // view is null here only when no condition was added, so no placeholder is left
            // needing a value.
            List<SysViewtree> list=jdbcTemplate.query(sql.toString(), view, SysViewtree.class);
            return ret.setSuccess("查询权限视图成功", list);
        }
        catch(Exception e)
        {
            logger.error("查询权限视图异常",e);
            return ret.setFail("查询权限视图异常");
        }
    }

    /**
     * 权限视图树节点新增
     */
    @Transactional
    public ReturnValueDomain<SysViewtree> rightsviewadd(ViewTreeListDomain domain)
    {
        ReturnValueDomain<SysViewtree> ret=new ReturnValueDomain<SysViewtree>();
        if(NonUtil.isNon(domain) || NonUtil.isNon(domain.getViewtree()))
        {
            return ret.setFail("更新数据不存在，没有返回的记录");
        }
        // Only optsn is generated, replacing whatever the caller set; viewid, nodeid and
        // parentnodeid are stored as the caller gives them.
        for(SysViewtree viewtree:domain.getViewtree())
        {
            viewtree.setOptsn(idutil.getOptsn());
        }
        logger.info("ModuleService.rightsviewadd:{}",domain);
        try
        {
            // Each node's rightentry property fills the permissionentry column and rightid fills
            // the rightid column. permissionid is not listed, so it takes the table default.
            jdbcTemplate.batchUpdate("INSERT INTO tb_sys_viewtree (optsn, viewid, nodeid, nodename, parentnodeid, rightid, orderseq, permissionentry, isnavigation, remark) "
                + "VALUES(:optsn, :viewid, :nodeid, :nodename, :parentnodeid, :rightid, :orderseq, :rightentry, :isnavigation, :remark)", domain.getViewtree());
        }
        catch(Exception e)
        {
            logger.error("权限视图新增异常",e);
            throw new TransactionException(e);
        }
        return ret.setSuccess("权限视图新增成功");
    }

    /**
     * 权限视图树节点修改
     */
    @Transactional
    public ReturnValueDomain<SysViewtree> rightsviewupdate(ViewTreeListDomain domain)
    {
        ReturnValueDomain<SysViewtree> ret=new ReturnValueDomain<SysViewtree>();
        if(NonUtil.isNon(domain) || NonUtil.isNon(domain.getViewtree()))
        {
            return ret.setFail("插入数据不存在，没有返回的记录");
        }
        logger.info("ModuleService.rightsviewupdate:{}",domain);
        try
        {
            // Matched on nodeid alone, leaving viewid, optsn and permissionid as stored, with
            // permissionentry again taken from :rightentry. A field left null on a node clears the
            // stored value, and a nodeid with no row changes nothing and still reports success.
            jdbcTemplate.batchUpdate("UPDATE tb_sys_viewtree SET rightid=:rightid, nodename=:nodename, parentnodeid=:parentnodeid, "
                + "permissionentry=:rightentry, isnavigation=:isnavigation, orderseq=:orderseq, remark=:remark WHERE nodeid=:nodeid", domain.getViewtree());
        }
        catch(Exception e)
        {
            logger.error("权限视图更新异常",e);
            throw new TransactionException(e);
        }
        return ret.setSuccess("权限视图更新成功");
    }
}
