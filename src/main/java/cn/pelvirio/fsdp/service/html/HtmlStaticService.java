/*
 * Serves the static-page generation data: plans in tb_static_plan, jobs in tb_static_job, and the
 * cached static-generation configuration group. Each method returns a ReturnValueDomain, but
 * database failures are logged and rethrown as TransactionException instead of becoming fail
 * results. Because no method declares throws, that exception is unchecked, so the three
 * @Transactional write methods roll back their whole batch when it is thrown. updateStaticPlan
 * sets lasttime to now, which by queryStaticPlan's condition keeps a plan out of the due list
 * until its staticrate minutes have passed again.
 */
package cn.pelvirio.fsdp.service.html;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamListDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticJobDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticJobListDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticPlanDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticPlanListDomain;

import java.util.Collections;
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
 * 静态化服务类
 */
@Service
@Scope("singleton")
public class HtmlStaticService {
	private final Logger logger = LoggerFactory.getLogger(getClass());//建立日志
	
	@Resource(name="fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;//数据库操作模板类
	@Autowired
	private IDUtil idutil;//ID生成器
	
	/**
	 * 查询静态化配置参数
	 * @return 静态化配置参数信息
	 */
	public ReturnValueDomain<SysConfigureParamListDomain> queryStaticConfig(){
		ReturnValueDomain<SysConfigureParamListDomain> ret = new ReturnValueDomain<SysConfigureParamListDomain>();
		// The cache entry is a map from configuration group name to its parameters; only the
		// static-generation group is handed back, as null inside the domain if that group is
		// absent.
		HashMap<String,List<SysConfigureparam>> map = (HashMap<String,List<SysConfigureparam>>)CacheUtil.query("CONFIGUREDATA");
		List<SysConfigureparam> list = map.get("静态化配置");
		SysConfigureParamListDomain domain = new SysConfigureParamListDomain();
		domain.setConfigureparamlist(list);
		return ret.setSuccess("获取静态化配置信息成功！", domain);
	}
	
	/**
	 * 查询静态化计划信息
	 * @return  静态化计划信息
	 */
	public ReturnValueDomain<StaticPlanListDomain> queryStaticPlan(){
		ReturnValueDomain<StaticPlanListDomain> ret = new ReturnValueDomain<StaticPlanListDomain>();
		// A plan is due once staticrate minutes have passed since lasttime and its starttime, if
		// set, has been reached; e.g. lasttime 10:00 with staticrate 30 makes it due from 10:30.
		// In MySQL a null lasttime makes DATE_ADD null, so such a plan is never returned.
		String sql ="SELECT planid, url, idsource, starttime, lasttime, opttime, staticrate, filterurl, optrid, remark FROM tb_static_plan "
					+"WHERE DATE_ADD(lasttime, INTERVAL staticrate MINUTE) <= NOW() and (starttime is null or starttime<=NOW())";
		try {
			List<StaticPlanDomain> list = jdbcTemplate.query(sql, StaticPlanDomain.class);
			StaticPlanListDomain domain = new StaticPlanListDomain();
			domain.setList(list);
			ret.setObject(domain);
		}catch(Exception e) {
			logger.error("查询静态化计划信息异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("查询静态化计划成功");
	}
	
	/**
	 * 查询业务ID源数据
	 * @param sql  查询语句，须为某静态化计划的ID源（idsource）
	 * @return  业务ID源数据
	 */
	public ReturnValueDomain<List<String>> queryIdsource(String sql){
		ReturnValueDomain<List<String>> ret = new ReturnValueDomain<List<String>>();
		try {
			// The statement runs only if it equals, as the database compares strings, the idsource
			// of some stored plan; otherwise a fail result is returned without executing it.
			if(jdbcTemplate.queryForList("SELECT planid FROM tb_static_plan WHERE idsource = :idsource", Collections.singletonMap("idsource", sql), String.class).isEmpty()) {
				return ret.setFail("ID源不是静态化计划的配置");
			}
			// The empty parameter map means the statement runs exactly as stored, and each row's
			// result is mapped to a String.
			List<String> list = jdbcTemplate.queryForList(sql, new HashMap<String, Object>(), String.class);
			ret.setObject(list);
		}catch(Exception e) {
			logger.error("查询ID源异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("查询成功");
	}
	
	/**
	 * 查询静态化工单信息
	 * @return  静态化工单信息
	 */
	public ReturnValueDomain<StaticJobListDomain> queryStaticJob(){
		ReturnValueDomain<StaticJobListDomain> ret = new ReturnValueDomain<StaticJobListDomain>();
		// Unlike plans, jobs are not filtered; every row is returned.
		String sql = "SELECT jobid, url, filterurl, planid, htmlfile FROM tb_static_job";
		try {
			List<StaticJobDomain> list = jdbcTemplate.query(sql, StaticJobDomain.class);
			StaticJobListDomain domain = new StaticJobListDomain();
			domain.setList(list);
			ret.setObject(domain);
		}catch(Exception e) {
			logger.error("查询静态化工单信息异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("查询静态化工单成功");
	}
	
	/**
	 * 增加静态化工单
	 * @param domain 待增加的静态化工单列表
	 * @return   增加成功与否
	 */
	@Transactional
	public ReturnValueDomain<String> addStaticJob(StaticJobListDomain domain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// A null domain or an empty list, as NonUtil.isNon reports it, ends with a fail result
		// before any ID is drawn.
		if(NonUtil.isNon(domain) || NonUtil.isNon(domain.getList()))
			return ret.setFail("无可增加的数据");
		List<StaticJobDomain> list = domain.getList();
		for(StaticJobDomain job : list) {
			// IDs are written onto the caller's objects before the insert, so any jobid sent by
			// the client is replaced, and the new IDs remain set on the list even if the batch
			// then fails.
			job.setJobid(idutil.getID("staticjobid"));
		}
		String sql = "INSERT INTO tb_static_job(jobid, url, filterurl, planid, htmlfile) VALUES(:jobid, :url, :filterurl, :planid, :htmlfile)";
		try {
			// Named parameters are filled from each job's properties; if any row fails, the
			// rethrown exception rolls back every row of the batch.
			jdbcTemplate.batchUpdate(sql, list);
		}catch(Exception e) {
			logger.error("静态化工单增加异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("静态化工单增加成功");
	}
	
	/**
	 * 删除静态化工单
	 * @param domain 待删除的静态化工单列表
	 * @return   删除成功与否
	 */
	@Transactional
	public ReturnValueDomain<String> deleteStaticJob(StaticJobListDomain domain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if(NonUtil.isNon(domain) || NonUtil.isNon(domain.getList()))
			return ret.setFail("无可删除的数据");
		// Only jobid is read from each listed job; its other fields have no effect.
		String sql = "DELETE FROM tb_static_job WHERE jobid = :jobid";
		try {
			jdbcTemplate.batchUpdate(sql, domain.getList());
		}catch(Exception e) {
			logger.error("静态化工单删除异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("静态化工单删除成功");
	}
	
	/**
	 * 更新静态化计划的最后一次静态化时间。
	 * @param domain  静态化计划列表
	 * @return  更新成功与否
	 */
	@Transactional
	public ReturnValueDomain<String> updateStaticPlan(StaticPlanListDomain domain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// Every listed plan gets the database's current time, not the client's, which restarts its
		// staticrate interval in queryStaticPlan.
		String sql = "UPDATE tb_static_plan set lasttime = NOW() WHERE planid = :planid";
		try {
			jdbcTemplate.batchUpdate(sql, domain.getList());
		}catch(Exception e) {
			logger.error("更新最后一次静态化时间异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("更新最后一次静态化时间成功");
	}
}
