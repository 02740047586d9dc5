package cn.pelvirio.fsdp.service.todo;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysTodo;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.todo.domain.TodoQueryDomain;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 功能:代办注册管理
 * 业务流:
 * 1.新增代办
 * 提供代办名称，服务名称，服务说明，终端类型等字段进行注册
 * 2.删除代办
 * 提供代办ID进行删除
 * 3.代办查询
 * 按代办ID倒序分页查询
 */
@Service
@Scope(value = "singleton")
public class TodoService {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Resource(name = "fsdpJdbcTemplate")
    private JdbcTemplate      jdbcTemplate;
    @Autowired
    private IDUtil            idutil;

    /**
     * 新增代办注册信息接口
     * 
     * @param systodo
     *                新增内容
     * @return ReturnValueDomain<SysTodo>:返回值结构
     */
    @Transactional
    public ReturnValueDomain<SysTodo> addTodo(SysTodo systodo) {
        ReturnValueDomain<SysTodo> ret = new ReturnValueDomain<SysTodo>();
        int result = 0;
        // The column list and the :name placeholders in VALUES must stay in the same order and
        // spelling, since each placeholder is bound from systodo by name.
        StringBuffer straddSql = new StringBuffer(
                "INSERT INTO tb_sys_todo" +
                        "(optsn,todoid,serviceclass,servicedesc,todoname,terminal,remark)");
        straddSql.append("VALUES(" + ":optsn" + ",:todoid"
                + ",:serviceclass" + ",:servicedesc" + ",:todoname" + ",:terminal"
                + ",:remark" + ")");
        if (NonUtil.isNon(systodo.getTodoid())) {
            systodo.setTodoid(idutil.getID("systodo"));
        }
        if (NonUtil.isNon(systodo.getOptsn())) {
            systodo.setOptsn(idutil.getOptsn());
        }
        try {
            // These are checked again after generation: if IDUtil still yields an empty value, the
            // method fails without touching the table.
            if (NonUtil.isNon(systodo.getTodoid())) {
                return ret.setFail("新增代办信息失败!");
            }
            if (NonUtil.isNon(systodo.getOptsn())) {
                return ret.setFail("新增代办信息失败!");
            }
            result = jdbcTemplate.update(straddSql.toString(), systodo);
            // Zero affected rows is reported as a failure result without throwing.
            if (result == 0) {
                return ret.setFail("新增代办信息失败!");
            }

        }
        catch (Exception e) {
            logger.error("新增代办信息失败", e);
            //所有数据库异常均需要回滚事务
            throw new TransactionException(e);
        }
        return ret.setSuccess("新增代办信息成功!");
    }

    /**
     * 删除代办接口
     * 
     * @param systodo
     *               待办信息,按todoid删除
     * @return 返回值
     */
    @Transactional
    public ReturnValueDomain<SysTodo> deleteTodo(SysTodo systodo) {
        ReturnValueDomain<SysTodo> ret = new ReturnValueDomain<SysTodo>();
        StringBuffer strmodifySql = new StringBuffer();
        strmodifySql.append("DELETE FROM tb_sys_todo WHERE todoid=:todoid ");
        try {
            int result = jdbcTemplate.update(strmodifySql.toString(),
                    systodo);
            if (result == 0) {
                logger.info(
                        "jinlai" + strmodifySql + "===" + systodo.getTodoid());
                return ret.setFail("新增代办信息失败!");
            }

        }
        catch (Exception e) {
            logger.error("删除代办信息失败", e);
            //所有数据库异常均需要回滚事务
            throw new TransactionException(e);
        }
        return ret.setSuccess("删除代办信息成功!");
    }

    /**
     * 查询代办接口
     * 
     * @param tododomain
     *                   代办查询条件实体类
     */
    public ReturnValueDomain<PageDomain<SysTodo>> queryTodo(TodoQueryDomain tododomain) {
        ReturnValueDomain<PageDomain<SysTodo>> ret = new ReturnValueDomain<PageDomain<SysTodo>>();
        PageDomain<SysTodo> pd = new PageDomain<SysTodo>();
        StringBuffer strpersql = new StringBuffer();
        strpersql.append(
                "SELECT " + "optsn,todoid,serviceclass,servicedesc,todoname,terminal,remark ");
        strpersql.append(" FROM tb_sys_todo ");
        //排序
        strpersql.append(" ORDER BY " + "todoid" + " DESC ");
        logger.debug("查询人员信息SQL===" + strpersql.toString());
        //设置默认的排序字段
        if (jdbcTemplate.isSqlserv()) {
            PageParamDomain ppd = PageParamDomain.getDefault(
                    tododomain.getPageparam(), "todoid");
            tododomain.setPageparam(ppd);
        }
        //查询
        try {
            pd = jdbcTemplate.queryForPage(strpersql.toString(),
                    tododomain.getTodo(), SysTodo.class, tododomain.getPageparam());
        }
        catch (Exception e) {
            logger.error("查询代办信息失败", e);
            return ret.setFail("查询人员信息失败!");
        }
        return ret.setSuccess("查询代办信息成功!", pd);
    }

}
