/*
 * Reads and writes the timer task table and its execution log through a named-parameter
 * JdbcTemplate, wrapping results in ReturnValueDomain. Write methods take a list and run it as one
 * batch inside a transaction; inserts choose the current-timestamp function by database type. Only
 * the tables change here, and nothing in this class touches the Quartz schedule.
 */
package cn.pelvirio.fsdp.service.timer;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertask;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertaskrec;
import cn.pelvirio.fsdp.service.timer.domain.TimerTaskListDomain;
import cn.pelvirio.fsdp.service.timer.domain.TimertaskQueryDomain;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 定时器任务服务
 */
@Service
@Scope("singleton")
public class TimerTaskService {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private IDUtil idutil;

	/**
	 * 获取定时任务
	 * */
	public ReturnValueDomain<List<SysTimertask>> loadtimertask(){
		ReturnValueDomain<List<SysTimertask>> ret = new ReturnValueDomain<>();
		// Reads every row with no filter. A query failure propagates as an exception instead of
		// producing a FAIL result.
		List<SysTimertask> list = jdbcTemplate.query("SELECT * FROM tb_sys_timertask", SysTimertask.class);
		ret.setObject(list);
		return ret.setSuccess("加载定时器任务配置成功");
	}
	
	/**
	 * 增加定时任务执行信息
	 * */
	@Transactional
	public ReturnValueDomain<String> addexecrec(List<SysTimertaskrec> reclist){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		
		for(SysTimertaskrec rec:reclist) {
				// Each record gets its own execid from getOptsn, which overwrites any execid
				// already set.
				String execid = idutil.getOptsn();
				rec.setExecid(execid);
		}
		
		String sql = "";
		// The branches differ only in the timestamp function, so exectime comes from the database
		// clock at insert time.
		if(jdbcTemplate.isOracle()) {
			sql = "INSERT INTO tb_sys_timertaskrec(execid, exectime, state, retmsg, id) VALUES(:execid, sysdate, :state, :retmsg, :id)";
		}else if(jdbcTemplate.isSqlserv()) {
			sql = "INSERT INTO tb_sys_timertaskrec(execid, exectime, state, retmsg, id) VALUES(:execid, getdate(), :state, :retmsg, :id)";
		}else if(jdbcTemplate.isDb2()) {
			sql = "INSERT INTO tb_sys_timertaskrec(execid, exectime, state, retmsg, id) VALUES(:execid, CURRENT TIMESTAMP, :state, :retmsg, :id)";
		}else {
			// 其他数据库先不变
			sql = "INSERT INTO tb_sys_timertaskrec(execid, exectime, state, retmsg, id) VALUES(:execid, now(), :state, :retmsg, :id)";
		}
		
		// The :name placeholders are bound from each record. A failure is not caught here and
		// propagates to the caller unchanged.
		jdbcTemplate.batchUpdate(sql, reclist);
		return ret.setSuccess("执行记录增加成功");
	}

	/**
	 * 定时器查询
	 * */
	public ReturnValueDomain<PageDomain<SysTimertask>> query(TimertaskQueryDomain querydomain){
		ReturnValueDomain<PageDomain<SysTimertask>> ret = new ReturnValueDomain<PageDomain<SysTimertask>>();
		StringBuffer sql = new StringBuffer("select id, name, beanname, method, cron, optdate from tb_sys_timertask");
		SysTimertask timertask = null;
		// A null querydomain, or a task without an id, leaves out the where clause and lists every
		// row.
		if(NonUtil.isNotNon(querydomain)) {
			timertask = querydomain.getTimertask();
			// 定时器id查询
			if(NonUtil.isNotNon(timertask) && NonUtil.isNotNon(timertask.getId())) { 
				sql.append(" where id=:id");
			}
		}
		sql.append(" order by optdate DESC");
		
		// Fixed paging values are used whatever querydomain carries; only for SQL Server is
		// getDefault given "id" and the result written back into querydomain.
		PageParamDomain pageparam = new PageParamDomain(0, 100000);
		if(jdbcTemplate.isSqlserv()) {
			pageparam = PageParamDomain.getDefault(pageparam, "id");
			if(NonUtil.isNotNon(querydomain)) {
				querydomain.setPageparam(pageparam);
			}
		}

		PageDomain<SysTimertask> page = null;
		try {
			// A query failure turns into a FAIL result instead of an exception.
			page = jdbcTemplate.queryForPage(sql.toString(), timertask, SysTimertask.class, pageparam);
		}catch(Exception e) {
			logger.error("查询用户信息异常", e);
			return ret.setFail("查询用户信息异常");
		}
		return ret.setSuccess("查询用户信息成功", page);
	}

	/**
	 * 定时器新增
	 * */
	@Transactional
	public ReturnValueDomain<String> add(TimerTaskListDomain timertasklistdomain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if(NonUtil.isNon(timertasklistdomain)) {
			return ret.setFail("无定时器信息");
		}

		List<SysTimertask> timertasklist = timertasklistdomain.getTimertasklist();
		// 赋值操作日志和标识
		String optsn = idutil.getOptsn();
		try {
			for(SysTimertask timertask:timertasklist) {
				String id = idutil.getID("systimertask");
				timertask.setOptsn(optsn);
				timertask.setId(id);
			}
		}catch(Exception ex) {
			// An id generation failure returns FAIL before any row is written.
			return ret.setFail(ex.getMessage());
		}

		String sql = "";
		if(jdbcTemplate.isOracle()) {
			sql = "insert into tb_sys_timertask(id, name, beanname, method, cron, optdate, optrid, optsn) " 
					+ "values(:id, :name, :beanname, :method, :cron, sysdate, :optrid, :optsn) ";
		}else if(jdbcTemplate.isSqlserv()){
			sql = "insert into tb_sys_timertask(id, name, beanname, method, cron, optdate, optrid, optsn) " 
					+ "values(:id, :name, :beanname, :method, :cron, getdate(), :optrid, :optsn) ";
		}else if(jdbcTemplate.isDb2()){
			sql = "insert into tb_sys_timertask(id, name, beanname, method, cron, optdate, optrid, optsn) " 
					+ "values(:id, :name, :beanname, :method, :cron, CURRENT TIMESTAMP, :optrid, :optsn) ";
		}else {
			// 其他数据库先不变
			sql = "insert into tb_sys_timertask(id, name, beanname, method, cron, optdate, optrid, optsn) " 
					+ "values(:id, :name, :beanname, :method, :cron, now(), :optrid, :optsn) ";
		}
		
		logger.info("TimerTaskService.add:{}",timertasklist);
		try {
			jdbcTemplate.batchUpdate(sql,timertasklist);
		}catch(Exception e){
			logger.error("定时器新增异常",e);
			// TransactionException must be unchecked, because the method declares no throws, so
			// Spring's default rule rolls back every row in the batch.
			throw new TransactionException(e);
		}
		return ret.setSuccess("定时器新增成功");
	}

	/**
	 * 定时器修改
	 * */
	@Transactional
	public ReturnValueDomain<String> update(TimerTaskListDomain timertasklistdomain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if(NonUtil.isNon(timertasklistdomain)) {
			return ret.setFail("无定时器信息");
		}

		List<SysTimertask> timertasklist = timertasklistdomain.getTimertasklist();
		logger.info("TimerTaskService.update:{}",timertasklist);
		// Only name, method and cron change; beanname, optdate and optsn keep their stored values.
		String sql = "update tb_sys_timertask set name=:name, method=:method, cron=:cron where id=:id";
		
		try {
			jdbcTemplate.batchUpdate(sql, timertasklist);
		}catch(Exception e) {
			logger.error("定时器修改异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("定时器修改成功");
	}

	/**
	 * 定时器删除
	 * */
	@Transactional
	public ReturnValueDomain<String> delete(TimerTaskListDomain timertasklistdomain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if(NonUtil.isNon(timertasklistdomain)) {
			return ret.setFail("无定时器信息");
		}
		List<SysTimertask> timertasklist = timertasklistdomain.getTimertasklist();
		logger.info("TimerTaskService.delete:{}",timertasklist);
		
		// Only task rows are removed; their rows in tb_sys_timertaskrec stay.
		String sql = "delete from tb_sys_timertask where id=:id";

		try {
			jdbcTemplate.batchUpdate(sql,timertasklist);
		}catch(Exception e) {
			logger.error("定时器删除异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("定时器删除成功");
	}
	
	/**
	 * 定时器执行日志查询
	 * */
	public ReturnValueDomain<PageDomain<SysTimertaskrec>> querylog(TimertaskQueryDomain querydomain){
		ReturnValueDomain<PageDomain<SysTimertaskrec>> ret = new ReturnValueDomain<PageDomain<SysTimertaskrec>>();
		String sql = "select id, exectime, state, retmsg from tb_sys_timertaskrec where id=:id order by exectime desc";
		// Unlike query, this needs a non-null querydomain, whose timertask supplies :id. The
		// caller's pageparam is used as given, except that SQL Server passes it through getDefault
		// with "id".
		SysTimertask timertask = querydomain.getTimertask();
		PageParamDomain pageparam = querydomain.getPageparam();
		if(jdbcTemplate.isSqlserv()) {
			pageparam = PageParamDomain.getDefault(pageparam, "id");
		}
		
		PageDomain<SysTimertaskrec> page = null;
		try {
			page = jdbcTemplate.queryForPage(sql.toString(), timertask, SysTimertaskrec.class, pageparam);
		}catch(Exception e) {
			logger.error("定时器执行日志查询异常", e);
			return ret.setFail("定时器执行日志查询异常");
		}
		return ret.setSuccess("定时器执行日志查询成功", page);
	}
}
