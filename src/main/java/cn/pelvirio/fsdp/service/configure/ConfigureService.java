/*
 * Reads and writes three linked tables: configuration types (tb_sys_configure), the system
 * parameters under each type (tb_sys_configureparam), and per-user copies of those parameters
 * (tb_sys_configureuserparam). Each method builds named-parameter SQL, binds it against a domain
 * object or a list of them through the injected JdbcTemplate, and wraps the outcome in a
 * ReturnValueDomain. Queries append one AND clause per filter field that NonUtil.isNotNon accepts
 * and turn a failure into a fail result. Writes run in a transaction and rethrow a failure as
 * TransactionException. User rows are seeded on demand from system parameters of '用户级' types, and
 * the two load methods group joined rows into maps keyed by type name.
 */
package cn.pelvirio.fsdp.service.configure;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysBusilog;
import cn.pelvirio.common.pojo.SysConfigure;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.pojo.SysConfigureuserparam;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.common.log.LogUtil;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureListDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamListDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamQueryDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureQueryDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureUserParamListDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Singleton bean shared by all callers. Every method keeps its working state in locals, and the
 * fields only hold injected collaborators, so this class keeps no mutable state between calls.
 */
@Service
@Scope("singleton")
public class ConfigureService
{
    
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * Injected by bean name, so a bean named fsdpJdbcTemplate must exist. Its placeholders such as
     * :configtypeid are filled from the same-named properties of the object or list element passed
     * with the SQL.
     */
    @Resource(name="fsdpJdbcTemplate")
    private JdbcTemplate jdbctemplate = null;
    
    /**
     * Supplies row ids through getID with a per-table key, and the operation serial numbers
     * (optsn) stamped on written rows.
     */
    @Autowired
    private IDUtil idutil = null;
    
    /**
     * Used only by addconfigure, to record a business log entry after the insert.
     */
    @Autowired
    private LogUtil logutil = null;
    
    /**
     * Returns one page of configuration types, filtered by exact match on any of the four
     * supported fields and ordered by configtypelvl. A database error is logged and returned as a
     * fail result, not thrown.
     */
    public ReturnValueDomain<PageDomain<SysConfigure>> queryconfigure(SysConfigureQueryDomain sysconfigurequery)
    {
        ReturnValueDomain<PageDomain<SysConfigure>> ret = new ReturnValueDomain<>();
        
        // The constant WHERE 1=1 lets every optional filter be appended the same way as " AND
        // ...", whether or not an earlier filter was added.
        StringBuffer sql = new StringBuffer("SELECT * FROM tb_sys_configure WHERE 1=1 ");
        
        PageParamDomain ppd = null;
        SysConfigure sysconfigure = null;
        if (sysconfigurequery != null)
        {
            // On SQL Server a default page parameter keyed on configtypeid is filled in and
            // written back into the query object. On other databases the caller's page parameter
            // is passed as given.
            ppd = sysconfigurequery.getPageparam();
            if (this.jdbctemplate.isSqlserv() == true)
            {
                ppd = PageParamDomain.getDefault(ppd, "configtypeid");
                sysconfigurequery.setPageparam(ppd);
            }
            
            sysconfigure = sysconfigurequery.getSysconfigure();
            if (sysconfigure != null)
            {
                // A filter is added only when NonUtil.isNotNon accepts the field. The same
                // sysconfigure object later supplies the bound value for each placeholder added
                // here, so a placeholder and its property must stay in step.
                if (NonUtil.isNotNon(sysconfigure.getConfigtypeid()))
                {
                    sql.append(" AND configtypeid=:configtypeid");
                }
                
                if (NonUtil.isNotNon(sysconfigure.getConfigtypename()))
                {
                    sql.append(" AND configtypename=:configtypename");
                }
                
                if (NonUtil.isNotNon(sysconfigure.getConfigtypelvl()))
                {
                    sql.append(" AND configtypelvl=:configtypelvl");
                }
                
                if (NonUtil.isNotNon(sysconfigure.getOptsn()))
                {
                    sql.append(" AND optsn=:optsn");
                }
            }
        }
        
        sql.append(" ORDER BY configtypelvl");
        
        PageDomain<SysConfigure> page = null;
        try
        {
            // When sysconfigurequery is null, both sysconfigure and ppd stay null, and the
            // unfiltered SQL is passed with them as they are.
            page = this.jdbctemplate.queryForPage(sql.toString(), sysconfigure, SysConfigure.class, ppd);
        }
        catch (Exception ex)
        {
            this.logger.error("查询数据配置类型数据失败",
                              ex);
            
            return ret.setFail("查询数据配置类型数据失败");
        }
        
        return ret.setSuccess("查询数据配置类型数据成功", page);
    }
    
    /**
     * Inserts every configuration type in the list in one batch and then writes a business log
     * entry. The caller's objects are modified in place: their optsn and configtypeid are
     * overwritten before the insert.
     */
    @Transactional
    public ReturnValueDomain<SysConfigure> addconfigure(SysConfigureListDomain sysconfigurelist)
    {
        ReturnValueDomain<SysConfigure> ret = new ReturnValueDomain<>();
        
        StringBuffer sql = new StringBuffer("INSERT INTO tb_sys_configure(configtypeid, configtypename, ");
        sql.append("configtypedesc, configtypelvl, optsn, remark) ");
        sql.append("VALUES (:configtypeid, :configtypename, ");
        sql.append(":configtypedesc, :configtypelvl, :optsn, :remark)");
        
        // One optsn is taken for the whole call. Each inserted row and the business log entry
        // carry that value, which ties them to a single operation.
        String optsn = this.idutil.getOptsn();
        List<SysConfigure> list = sysconfigurelist.getConfigurelist();
        for (SysConfigure sysconfigure : list)
        {
            sysconfigure.setOptsn(optsn);
            // Any configtypeid the caller supplied is replaced by a fresh id from the
            // "sysconfigure" sequence, so the returned objects hold the ids that were actually
            // stored.
            sysconfigure.setConfigtypeid(this.idutil.getID("sysconfigure"));
        }
        
        this.logger.info("ConfigureService.addconfigure:{}",
                         sysconfigurelist);
        try
        {
            this.jdbctemplate.batchUpdate(sql.toString(), list);
        }
        catch (Exception e)
        {
            this.logger.error("新增数据配置类型失败",
                              e);
            // The methods declare no checked exceptions, so TransactionException is unchecked.
            // When the call comes through the Spring proxy, throwing it rolls back the
            // @Transactional method under Spring's default rule.
            throw new TransactionException(e);
        }
        
        // Reached only when the batch insert did not throw, so a failed insert leaves no log
        // entry.
        SysBusilog busilog = new SysBusilog();
        busilog.setOptsn(optsn);
        busilog.setOpcode("新增数据配置类型");
        busilog.setOpname("新增数据配置类型");
        this.logutil.addBusilog(busilog);
        
        return ret.setSuccess("新增数据配置类型成功");
    }
    
    /**
     * Updates each type by configtypeid in one batch. Unlike addconfigure, no new optsn is
     * generated here; the optsn each element already holds is written as given.
     */
    @Transactional
    public ReturnValueDomain<SysConfigure> updateconfigure(SysConfigureListDomain sysconfigurelist)
    {
        ReturnValueDomain<SysConfigure> ret = new ReturnValueDomain<>();
        
        StringBuffer sql = new StringBuffer("UPDATE tb_sys_configure SET configtypeid=:configtypeid, ");
        sql.append("configtypename=:configtypename, configtypedesc=:configtypedesc, ");
        sql.append("configtypelvl=:configtypelvl, optsn=:optsn, remark=:remark ");
        // configtypeid is both set and matched, so it keeps its value, and an element whose id
        // matches no row updates nothing without any error.
        sql.append("WHERE configtypeid=:configtypeid");
        
        List<SysConfigure> list = sysconfigurelist.getConfigurelist();
        this.logger.info("ConfigureService.updateconfigure:{}",
                         sysconfigurelist);
        try
        {
            this.jdbctemplate.batchUpdate(sql.toString(), list);
        }
        catch (Exception e)
        {
            this.logger.error("更新数据配置类型失败",
                              e);
            throw new TransactionException(e);
        }
        
        return ret.setSuccess("更新数据配置类型成功");
    }
    
    /**
     * Deletes each listed type together with its system parameters and all users' copies of them,
     * matching by configtypeid in all three tables.
     */
    @Transactional
    public ReturnValueDomain<SysConfigure> deleteconfigure(SysConfigureListDomain sysconfigurelist)
    {
        ReturnValueDomain<SysConfigure> ret = new ReturnValueDomain<>();
        
        String sql1 = "DELETE FROM tb_sys_configure WHERE configtypeid=:configtypeid";
        String sql2 = "DELETE FROM tb_sys_configureparam WHERE configtypeid=:configtypeid";
        String sql3 = "DELETE FROM tb_sys_configureuserparam WHERE configtypeid=:configtypeid";
        
        List<SysConfigure> list = sysconfigurelist.getConfigurelist();
        this.logger.info("ConfigureService.deleteconfigure:{}",
                         sysconfigurelist);
        try
        {
            // The three batches run in one transaction, so a failure in any of them rethrows below
            // and the whole deletion can be rolled back together. Each batch binds only
            // configtypeid from the list elements.
            this.jdbctemplate.batchUpdate(sql1.toString(), list);
            this.jdbctemplate.batchUpdate(sql2.toString(), list);
            this.jdbctemplate.batchUpdate(sql3.toString(), list);
        }
        catch (Exception e)
        {
            this.logger.error("删除数据配置类型失败",
                              e);
            throw new TransactionException(e);
        }
        
        return ret.setSuccess("删除数据配置类型成功");
    }
    
    /**
     * Returns one page of system parameters joined to their type's name and level, filtered by the
     * supported fields and ordered by type name.
     */
    public ReturnValueDomain<PageDomain<SysConfigureparam>> querysysparam(SysConfigureParamQueryDomain sysconfigurequery)
    {
        ReturnValueDomain<PageDomain<SysConfigureparam>> ret = new ReturnValueDomain<>();
        
        // The implicit join on configtypeid drops any parameter whose type row no longer exists.
        StringBuffer sql = new StringBuffer("SELECT a.configtypename, a.configtypelvl,  b.* ").append("FROM tb_sys_configure a, tb_sys_configureparam b ").append("WHERE a.configtypeid=b.configtypeid ");
        
        SysConfigureparam scp = null;
        
        PageParamDomain ppd = null;
        if (sysconfigurequery != null)
        {
            scp = sysconfigurequery.getSysconfigureparam();
            ppd = sysconfigurequery.getPageparam();
            if (this.jdbctemplate.isSqlserv() == true)
            {
                // As in queryconfigure, a default page parameter keyed on paramid is filled in on
                // SQL Server. Here, though, it is not written back into the query object; it is
                // only passed to queryForPage.
                ppd = PageParamDomain.getDefault(ppd, "paramid");
            }
            
            SysConfigureparam sysparam = sysconfigurequery.getSysconfigureparam();
            if (sysparam != null)
            {
                if (NonUtil.isNotNon(sysparam.getConfigtypeid()))
                {
                    sql.append(" AND a.configtypeid=:configtypeid");
                }
                
                if (NonUtil.isNotNon(sysparam.getConfigtypename()))
                {
                    sql.append(" AND a.configtypename like :configtypename");
                    // A LIKE filter wraps the stored value in % on scp, the object bound at query
                    // time. For example, a paramname of "time" becomes "%time%" and matches
                    // "timeout". This changes the caller's object, so reusing it would wrap the
                    // value again.
                    scp.setConfigtypename("%" + scp.getConfigtypename() + "%");
                }
                
                if (NonUtil.isNotNon(sysparam.getParamid()))
                {
                    sql.append(" AND b.paramid=:paramid");
                }
                
                if (NonUtil.isNotNon(sysparam.getParamname()))
                {
                    sql.append(" AND b.paramname like :paramname");
                    scp.setParamname("%" + scp.getParamname() + "%");
                }
                
                if (NonUtil.isNotNon(sysparam.getParamvalue()))
                {
                    sql.append(" AND b.paramvalue=:paramvalue");
                }
                
                if (NonUtil.isNotNon(sysparam.getOptsn()))
                {
                    sql.append(" AND b.optsn=:optsn");
                }
                
                if (NonUtil.isNotNon(sysparam.getDatatype()))
                {
                    sql.append(" AND b.datatype=:datatype");
                }
                
                if (NonUtil.isNotNon(sysparam.getMaxlength()))
                {
                    // The two length filters are bounds, not equality matches: maxlength=10 keeps
                    // rows whose maxlength is at most 10, and minlength=2 keeps rows whose
                    // minlength is at least 2.
                    sql.append(" AND b.maxlength <=:maxlength");
                }
                
                if (NonUtil.isNotNon(sysparam.getMinlength()))
                {
                    sql.append(" AND b.minlength >=:minlength");
                }
            }
        }
        
        sql.append(" ORDER BY a.configtypename");
        
        PageDomain<SysConfigureparam> page = null;
        try
        {
            // scp is null when sysconfigurequery is null, so the unfiltered SQL is bound against
            // null, in the same way as in queryconfigure.
            page = this.jdbctemplate.queryForPage(sql.toString(), scp, SysConfigureparam.class, ppd);
        }
        catch (Exception ex)
        {
            this.logger.error("查询系统配置数据失败",
                              ex);
            
            return ret.setFail("查询系统配置数据失败");
        }
        
        return ret.setSuccess("查询系统配置数据成功", page);
    }
    
    /**
     * Inserts system parameters in one batch. Each element's optsn and paramid are overwritten
     * before the insert, and no business log entry is written here.
     */
    @Transactional
    public ReturnValueDomain<SysConfigureparam> insertsysparam(SysConfigureParamListDomain sysconfigureparamlist)
    {
        ReturnValueDomain<SysConfigureparam> ret = new ReturnValueDomain<>();
        
        StringBuffer sql = new StringBuffer("INSERT INTO tb_sys_configureparam(paramid, paramname, paramvalue, configtypeid, datatype, ");
        sql.append("maxlength, minlength, optsn, remark) ");
        sql.append("VALUES (:paramid, :paramname, :paramvalue, :configtypeid, :datatype, ");
        sql.append(":maxlength, :minlength, :optsn, :remark)");
        
        List<SysConfigureparam> list = sysconfigureparamlist.getConfigureparamlist();
        // All rows of the batch share one optsn, while each gets its own paramid from the
        // "sysconfigureparam" sequence.
        String optsn = this.idutil.getOptsn();
        for (SysConfigureparam sysparam : list)
        {
            sysparam.setOptsn(optsn);
            sysparam.setParamid(this.idutil.getID("sysconfigureparam"));
        }
        
        this.logger.info("ConfigureService.insertsysparam:{}",
                         sysconfigureparamlist);
        try
        {
            this.jdbctemplate.batchUpdate(sql.toString(), list);
        }
        catch (Exception e)
        {
            this.logger.error("新增系统配置数据失败",
                              e);
            throw new TransactionException(e);
        }
        
        return ret.setSuccess("新增系统配置数据成功");
    }
    
    /**
     * Updates system parameters by paramid. Every column except remark is rewritten from the
     * element, and all rows get one new optsn in place of the caller's.
     */
    @Transactional
    public ReturnValueDomain<SysConfigureparam> updatesysparam(SysConfigureParamListDomain sysconfigureparamlist)
    {
        ReturnValueDomain<SysConfigureparam> ret = new ReturnValueDomain<>();
        
        String sql = "UPDATE tb_sys_configureparam SET paramname=:paramname, paramvalue=:paramvalue, configtypeid=:configtypeid, datatype=:datatype, "
                     + "maxlength=:maxlength, minlength=:minlength, optsn=:optsn WHERE paramid=:paramid";
        
        String optsn = this.idutil.getOptsn();
        List<SysConfigureparam> list = sysconfigureparamlist.getConfigureparamlist();
        for (SysConfigureparam sysparam : list)
        {
            sysparam.setOptsn(optsn);
        }
        
        this.logger.info("ConfigureService.updatesysparam:{}",
                         sysconfigureparamlist);
        try
        {
            this.jdbctemplate.batchUpdate(sql, list);
        }
        catch (Exception e)
        {
            this.logger.error("更新系统配置数据失败",
                              e);
            throw new TransactionException(e);
        }
        
        return ret.setSuccess("更新系统配置数据成功");
    }
    
    /**
     * Deletes system parameters by paramid only. Users' copies in tb_sys_configureuserparam are
     * left in place because nothing here touches that table, and their paramids are derived
     * strings rather than this paramid.
     */
    @Transactional
    public ReturnValueDomain<SysConfigureparam> deletesysparam(SysConfigureParamListDomain sysconfigureparamlist)
    {
        ReturnValueDomain<SysConfigureparam> ret = new ReturnValueDomain<>();
        
        String sql = "DELETE FROM tb_sys_configureparam WHERE paramid=:paramid";
        
        List<SysConfigureparam> list = sysconfigureparamlist.getConfigureparamlist();
        this.logger.info("ConfigureService.deletesysparam:{}",
                         sysconfigureparamlist);
        
        try
        {
            this.jdbctemplate.batchUpdate(sql, list);
        }
        catch (Exception e)
        {
            this.logger.error("删除配置数据失败",
                              e);
            throw new TransactionException(e);
        }
        
        return ret.setSuccess("删除配置数据成功");
    }
    
    @Transactional
    public ReturnValueDomain<List<SysConfigureuserparam>> queryuserparam(SysConfigureuserparam userparam)
    {
        ReturnValueDomain<List<SysConfigureuserparam>> ret = new ReturnValueDomain<>();
        
        // The method is @Transactional even though it is a query, because it first writes. It
        // copies system parameters of '用户级' types into the user table. A parameter is copied only
        // when no user row exists yet for its configtypeid and paramname pair, for that user. The
        // copied rows are marked '系统默认'.
        StringBuffer insertsql = new StringBuffer("INSERT tb_sys_configureuserparam (paramid, paramname, paramvalue, configtypeid, userid, optsn, remark) ");
        insertsql.append("SELECT CONCAT(:paramid, a.paramid), a.paramname, a.paramvalue, a.configtypeid, :userid, :optsn, '系统默认' ");
        insertsql.append("FROM tb_sys_configureparam a, tb_sys_configure b ");
        insertsql.append("WHERE a.configtypeid=b.configtypeid AND b.configtypelvl='用户级' ");
        insertsql.append("AND NOT EXISTS (SELECT 1 FROM tb_sys_configureuserparam c WHERE b.configtypeid=c.configtypeid AND a.paramname=c.paramname AND c.userid=:userid)");
        
        // The LEFT JOINs keep a parameter row even when its user or person row is missing; in that
        // case username comes back null.
        StringBuffer usersql = new StringBuffer("SELECT a.configtypename, a.configtypelvl, b.*, d.personname as username ");
        usersql.append("FROM tb_sys_configure a, tb_sys_configureuserparam b ");
        usersql.append("LEFT JOIN tb_sys_user c ON b.userid=C.userid ");
        usersql.append("LEFT JOIN tb_sys_person d ON c.personid=d.personid ");
        usersql.append("WHERE a.configtypeid=b.configtypeid AND a.configtypelvl='用户级' ");
        
        // These filters bind against the caller's userparam, while the insert above binds against
        // userparamforinsert, so the two statements take their values from different objects.
        if (NonUtil.isNotNon(userparam.getConfigtypeid()) == true)
        {
            usersql.append(" AND a.configtypeid=:configtypeid");
        }
        
        if (NonUtil.isNotNon(userparam.getConfigtypename()) == true)
        {
            usersql.append(" AND a.configtypename=:configtypename");
        }
        
        if (NonUtil.isNotNon(userparam.getParamid()) == true)
        {
            usersql.append(" AND b.paramid=:paramid");
        }
        
        if (NonUtil.isNotNon(userparam.getParamname()) == true)
        {
            usersql.append(" AND b.paramname=:paramname");
        }
        
        if (NonUtil.isNotNon(userparam.getParamvalue()) == true)
        {
            usersql.append(" AND b.paramvalue=:paramvalue");
        }
        
        if (NonUtil.isNotNon(userparam.getOptsn()) == true)
        {
            usersql.append(" AND b.optsn=:optsn");
        }
        
        if (NonUtil.isNotNon(userparam.getUserid()) == true)
        {
            // userid is optional for the select, so with no userid the result covers every user's
            // rows, while the insert step still binds userparam.getUserid() as it is.
            usersql.append(" AND b.userid=:userid");
        }
        
        usersql.append(" ORDER BY a.configtypename");
        
        SysConfigureuserparam userparamforinsert = new SysConfigureuserparam();
        // One generated paramid and one optsn are bound for the whole INSERT ... SELECT; each copied
        // row's paramid is that id followed by the system parameter's paramid, so it stays unique.
        userparamforinsert.setParamid(this.idutil.getID("sysconfigureuserparam"));
        userparamforinsert.setUserid(userparam.getUserid());
        userparamforinsert.setOptsn(this.idutil.getOptsn());
        
        List<SysConfigureuserparam> userparamlist = null;
        try
        {
            // The insert runs first, so rows seeded in this call are already visible to the select
            // in the same transaction.
            this.jdbctemplate.update(insertsql.toString(), userparamforinsert);
            
            userparamlist = this.jdbctemplate.query(usersql.toString(), userparam, SysConfigureuserparam.class);
        }
        catch (Exception ex)
        {
            this.logger.error("查询用户配置数据失败", ex);
            return ret.setFail("查询用户配置数据失败");
        }
        
        return ret.setSuccess("查询用户配置数据成功", userparamlist);
    }
    
    /**
     * Updates users' parameters by paramid. Only paramvalue, remark and optsn change; one new
     * optsn, generated here, replaces the caller's on every element.
     */
    @Transactional
    public ReturnValueDomain<SysConfigureuserparam> updateuserparam(SysConfigureUserParamListDomain userconfigureparamlist)
    {
        ReturnValueDomain<SysConfigureuserparam> ret = new ReturnValueDomain<>();
        
        String sql = "UPDATE tb_sys_configureuserparam SET paramvalue=:paramvalue, optsn=:optsn, remark=:remark WHERE paramid=:paramid";
        
        String optsn = this.idutil.getOptsn();
        List<SysConfigureuserparam> list = userconfigureparamlist.getConfigureuserparamlist();
        for (SysConfigureuserparam userparam : list)
        {
            userparam.setOptsn(optsn);
        }
        
        this.logger.info("ConfigureService.updateuserparam:{}",
                         userconfigureparamlist);
        try
        {
            this.jdbctemplate.batchUpdate(sql, list);
        }
        catch (Exception e)
        {
            this.logger.error("更新用户配置数据失败",
                              e);
            throw new TransactionException(e);
        }
        
        return ret.setSuccess("更新用户配置数据成功");
    }
    
    /**
     * Puts a user's parameters back to the system defaults: it deletes all of that user's rows,
     * copies the current system values again, and returns the result as a page. Any failure is
     * rethrown so the delete and insert can roll back together.
     */
    @Transactional
    public ReturnValueDomain<PageDomain<SysConfigureuserparam>> resetuserparam(SysConfigureuserparam userparam)
    {
        ReturnValueDomain<PageDomain<SysConfigureuserparam>> ret = new ReturnValueDomain<>();
        
        // The delete removes the user's rows from every type, not only '用户级' ones. The select
        // below returns '用户级' rows only.
        String deletesql = "DELETE FROM tb_sys_configureuserparam WHERE userid=:userid";
        
        StringBuffer insertsql = new StringBuffer("INSERT tb_sys_configureuserparam (paramid, paramname, paramvalue, configtypeid, userid, optsn, remark) ");
        insertsql.append("SELECT CONCAT(:paramid, a.paramid), a.paramname, a.paramvalue, a.configtypeid, :userid, :optsn, '系统默认' ");
        insertsql.append("FROM tb_sys_configureparam a, tb_sys_configure b ");
        insertsql.append("WHERE a.configtypeid=b.configtypeid AND b.configtypelvl='用户级' ");
        insertsql.append("AND NOT EXISTS (SELECT 1 FROM tb_sys_configureuserparam c WHERE b.configtypeid=c.configtypeid AND a.paramname=c.paramname AND c.userid=:userid)");
        
        StringBuffer usersql = new StringBuffer("SELECT a.configtypename, a.configtypelvl, b.*, d.personname as username ");
        usersql.append("FROM tb_sys_configure a, tb_sys_configureuserparam b ");
        usersql.append("LEFT JOIN tb_sys_user c ON b.userid=C.userid ");
        usersql.append("LEFT JOIN tb_sys_person d ON c.personid=d.personid ");
        usersql.append("WHERE a.configtypeid=b.configtypeid AND a.configtypelvl='用户级' AND b.userid=:userid");
        
        usersql.append(" ORDER BY a.configtypename");
        
        SysConfigureuserparam userparamforinsert = new SysConfigureuserparam();
        userparamforinsert.setParamid(this.idutil.getID("sysconfigureuserparam"));
        userparamforinsert.setUserid(userparam.getUserid());
        userparamforinsert.setOptsn(this.idutil.getOptsn());
        
        PageDomain<SysConfigureuserparam> page = null;
        try
        {
            // Deleting first means the NOT EXISTS check in the insert finds none of this user's
            // rows, so every system parameter of a '用户级' type is copied, with '系统默认' as its
            // remark.
            this.jdbctemplate.update(deletesql, userparam);
            
            this.jdbctemplate.update(insertsql.toString(), userparamforinsert);
            
            // The caller's page parameter is not used here; a fixed PageParamDomain(1, -1) is
            // passed instead.
            page = this.jdbctemplate.queryForPage(usersql.toString(), userparam, SysConfigureuserparam.class, new PageParamDomain(1, -1));
        }
        catch (Exception e)
        {
            this.logger.error("重置用户配置数据失败",
                              e);
            throw new TransactionException(e);
        }
        
        return ret.setSuccess("重置用户配置数据成功", page);
    }
    
    /**
     * Loads every system parameter's type name, parameter name and value, and groups them into a
     * map from type name to that type's parameter list.
     */
    public ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> loadconfigure()
    {
        ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> ret = new ReturnValueDomain<>();
        
        // The grouping below relies on this ORDER BY: rows with the same configtypename must be
        // adjacent, or a later run of a name would replace the earlier list stored under that
        // name.
        String sql = "SELECT a.configtypename, b.paramname, b.paramvalue FROM tb_sys_configure a, tb_sys_configureparam b WHERE a.configtypeid=b.configtypeid ORDER BY a.configtypename";
        
        List<SysConfigureparam> list = null;
        try
        {
            list = this.jdbctemplate.query(sql, SysConfigureparam.class);
        }
        catch (Exception ex)
        {
            this.logger.error("加载系统配置数据失败", ex);
            
            return ret.setFail("加载系统配置数据失败");
        }
        
        HashMap<String, List<SysConfigureparam>> hm = new HashMap<String, List<SysConfigureparam>>();
        
        // Traced on rows named A, A, B: the first A sets preconfigtypename and is added, the
        // second A is added, and B differs, so A maps to the first two rows and a new list starts
        // holding B. The final put after the loop stores B's list.
        String preconfigtypename = null;
        List<SysConfigureparam> paralist = new ArrayList<SysConfigureparam>();
        for (SysConfigureparam sc : list)
        {
            String configtypename = sc.getConfigtypename();
            
            if (preconfigtypename == null)
            {
                preconfigtypename = configtypename;
            }
            
            if (configtypename.equals(preconfigtypename) == false)
            {
                hm.put(preconfigtypename, paralist);
                preconfigtypename = configtypename;
                paralist = new ArrayList<SysConfigureparam>();
            }
            
            paralist.add(sc);
        }
        
        // Stores the last run, which the loop never stores itself. If the query returned no rows,
        // this puts an empty list under a null key, and HashMap allows that key.
        hm.put(preconfigtypename, paralist);
        
        return ret.setSuccess("加载系统配置数据成功", hm);
    }
    
    /**
     * Groups every user's parameter rows by type name, using the same run-based grouping as
     * loadconfigure. One list holds rows for all users, told apart only by each row's userid.
     */
    public ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>> loaduserconfigure()
    {
        ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>> ret = new ReturnValueDomain<>();
        
        // The ORDER BY on configtypename is what keeps each type's rows together for the grouping
        // loop below.
        String sql = "SELECT a.configtypename, b.paramname, b.paramvalue, b.userid FROM tb_sys_configure a, tb_sys_configureuserparam b WHERE a.configtypeid=b.configtypeid ORDER BY a.configtypename";
        
        List<SysConfigureuserparam> list = null;
        try
        {
            list = this.jdbctemplate.query(sql, SysConfigureuserparam.class);
        }
        catch (Exception ex)
        {
            this.logger.error("加载用户配置数据失败", ex);
            
            return ret.setFail("加载用户配置数据失败");
        }
        
        HashMap<String, List<SysConfigureuserparam>> hm = new HashMap<String, List<SysConfigureuserparam>>();
        
        String preconfigtypename = null;
        List<SysConfigureuserparam> paralist = new ArrayList<SysConfigureuserparam>();
        for (SysConfigureuserparam sc : list)
        {
            String configtypename = sc.getConfigtypename();
            
            if (preconfigtypename == null)
            {
                preconfigtypename = configtypename;
            }
            
            if (configtypename.equals(preconfigtypename) == false)
            {
                hm.put(preconfigtypename, paralist);
                preconfigtypename = configtypename;
                paralist = new ArrayList<SysConfigureuserparam>();
            }
            
            paralist.add(sc);
        }
        
        // As in loadconfigure, this stores the final run, or puts an empty list under a null key
        // when the query returned no rows.
        hm.put(preconfigtypename, paralist);
        
        return ret.setSuccess("加载用户配置数据成功", hm);
    }
}
