/*
 * Hands out sequential IDs for each entity from in-memory counters held in the "SYSID_IDENTIFIER"
 * cache, reserving numbers from table tb_sys_id in batches. queryid and queryintid lock the cached
 * SysId of an entity. When its counter reaches the batch ceiling stored in remark, they call
 * loadSysid to reserve a new batch, then increment the counter. queryid also formats the number
 * with the prefix, the server union code and optionally the month, using one of two rules chosen
 * by configuration. The cache must already hold the entity's SysId before either method is called.
 */
package cn.pelvirio.fsdp.service.id;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysId;
import cn.pelvirio.common.string.StringUtil;
import cn.pelvirio.fsdp.server.framework.ServerFeature;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope(value = "singleton")
public class IdService {
	/** 输出实例 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Resource(name="fsdpJdbcTemplate")
	private JdbcTemplate jdbctemplate;
	/**
	 * 根据实体名称生成ID
	 * @param sysidentity
	 * @return
	 */
	public ReturnValueDomain<String> queryid(SysId sysidentity) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if(NonUtil.isNon(sysidentity)){
			return ret.setFail("传入的sysid对象不能为空");
		}
		// Default rule; a configured value other than the two known rules also falls back to the
		// prefix plus fixed-length sequence format.
		String idrule = "前缀_定长序号";
		String configRule = (String)ConfigureUtil.getParamByName("ID规则配置", "ID规则");
		if(NonUtil.isNotNon(configRule)){
			idrule = configRule;
		}
		String id = null;//begin real query id action
		String entityname = sysidentity.getEntityname();
		//begin normal id generate
		@SuppressWarnings("unchecked")
		ConcurrentHashMap<String, SysId> sysidmap = (ConcurrentHashMap<String, SysId>)CacheUtil.query("SYSID_IDENTIFIER");
		SysId sysid = sysidmap.get(entityname);
		// An entity missing from the cache yields null rather than a failure result, so callers
		// must check for null.
		if(NonUtil.isNon(sysid)){
			return null;
		}
		// Locking the shared cached object serialises every ID request for one entity across
		// threads, so the check, the reload and the increment act as one step and no number is
		// handed out twice.
		synchronized(sysid){
			// remark holds the last number of the reserved batch; for example, after a load reads
			// 5000 with a batch of 1000, remark is 6000, and this branch runs once the counter
			// reaches 6000, reserving 6001 to 7000.
			if(sysid.getIdnumber()>= Integer.parseInt(sysid.getRemark())){
				ReturnValueDomain<ConcurrentHashMap<String, SysId>> idret = loadSysid(sysid);
				@SuppressWarnings("unchecked")
				SysId nsysid = idret.getObject().get(sysid.getEntityname());
				// Only the counter and the ceiling are copied into the cached object, so threads
				// waiting on this same lock see the new batch.
				sysid.setIdnumber(nsysid.getIdnumber());
				sysid.setRemark(nsysid.getRemark());
			}
			sysid.setIdnumber(sysid.getIdnumber()+1);
			if(idrule.equals("前缀_定长序号")){
				id = genIdByRule1(sysid.getIdnumber()+"",sysid);
			}else if(idrule.equals("前缀_YYYYMM_定长序号")){
				id = genIdByRule2(sysid.getIdnumber()+"",sysid);
			}else{
				id = genIdByRule1(sysid.getIdnumber()+"",sysid);
			}
		}
		return ret.setSuccess("生成ID成功",id);
	}
	
	/**
	 * 根据实体名称生成ID
	 * @param sysidentity
	 * @return
	 */
	public ReturnValueDomain<Integer> queryintid(SysId sysidentity) {
		ReturnValueDomain<Integer> ret = new ReturnValueDomain<Integer>();
		if(NonUtil.isNon(sysidentity)){
			return ret.setFail("传入的sysid对象不能为空");
		}
		Integer id = 0;//begin real query id action
		String entityname = sysidentity.getEntityname();
		//begin normal id generate
		@SuppressWarnings("unchecked")
		ConcurrentHashMap<String, SysId> sysidmap = (ConcurrentHashMap<String, SysId>)CacheUtil.query("SYSID_IDENTIFIER");
		SysId sysid = sysidmap.get(entityname);
		if(NonUtil.isNon(sysid)){
			return null;
		}
		synchronized(sysid){
			// Same batch refill as in queryid; the integer returned is the raw counter with no
			// prefix or padding.
			if(sysid.getIdnumber()>= Integer.parseInt(sysid.getRemark())){
				ReturnValueDomain<ConcurrentHashMap<String, SysId>> idret = loadSysid(sysid);
				@SuppressWarnings("unchecked")
				SysId nsysid = idret.getObject().get(sysid.getEntityname());
				sysid.setIdnumber(nsysid.getIdnumber());
				sysid.setRemark(nsysid.getRemark());
			}
			sysid.setIdnumber(sysid.getIdnumber()+1);
			id = sysid.getIdnumber();
		}
		return ret.setSuccess("生成ID成功",id);
	}

	/**
	 * Reads the counter rows and advances them in the database by the batch size, so the caller
	 * owns the numbers from the read value plus one up to the ceiling placed in remark. With an
	 * entity name, only that row is touched, and an explicit commit is issued unless the database
	 * is SQL Server; otherwise every row is read and advanced. Any failure, including a
	 * non-numeric batch size, is logged and rethrown as TransactionException.
	 */
	@Transactional
	public ReturnValueDomain<ConcurrentHashMap<String, SysId>> loadSysid(SysId sysidItem){
		ReturnValueDomain<ConcurrentHashMap<String, SysId>> ret = new ReturnValueDomain<ConcurrentHashMap<String, SysId>>();
		List<SysId> list = null;
		String configmaxidnum = (String)ConfigureUtil.getParamByName("系统基本参数", "初始化ID数量");
		if(NonUtil.isNon(configmaxidnum)){
			configmaxidnum = "1000";
		}
		// The select runs before the update, so the idnumber read is the start of the newly
		// reserved batch.
		String querysql = "SELECT prefix, idnumber ,idlength,entityname FROM tb_sys_id";
		String updatesql = "UPDATE tb_sys_id SET idnumber=idnumber+"+configmaxidnum;
		try {
			if(NonUtil.isNotNon(sysidItem) && NonUtil.isNotNon(sysidItem.getEntityname())){
				list = jdbctemplate.query(querysql+" WHERE entityname=:entityname", sysidItem, SysId.class);
				jdbctemplate.update(updatesql+" WHERE entityname=:entityname", sysidItem);
				if(!jdbctemplate.isSqlserv()){
					jdbctemplate.update("commit");
				}
			}else{
				list = jdbctemplate.query(querysql, SysId.class);
				jdbctemplate.update(updatesql);
			}
			ConcurrentHashMap<String, SysId> sysidmap = new ConcurrentHashMap<String, SysId>();
			for(SysId sysid : list){
				// remark 保存本批次可用的最大序号
				sysid.setRemark(""+(sysid.getIdnumber()+Integer.parseInt(configmaxidnum)));
				sysidmap.put(sysid.getEntityname(), sysid);
			}
			ret.setObject(sysidmap);
		} catch (Exception e) {
			logger.error("查询ID异常",e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("查询ID成功");
	}

	/**
	 * Shortcut for the fixed entity name "optsn"; like queryid, it returns null if that entity is
	 * not cached.
	 */
	public ReturnValueDomain<String> queryoptsn() {
		SysId sysid = new SysId();
		sysid.setEntityname("optsn");
		return queryid(sysid);
	}
	

	/**
	 * 根据规则生成ID
	 * @param seq
	 * @param sysid
	 * @return
	 */
	private String genIdByRule1(String seq,SysId sysid){
		String prefix = sysid.getPrefix();
		String unioncode = ServerFeature.SERVER_UNIONCODE;
		// Digits left for the sequence after the prefix and the union code; for example, idlength
		// 12 with a one-character prefix and a two-character union code leaves 9, so sequence 42
		// becomes prefix, code and 000000042.
		int length = sysid.getIdlength() - prefix.length() - unioncode.length();
		return sysid.getPrefix()+unioncode+StringUtil.preFillZero(seq, length);
	}

	/**
	 * 根据规则生成ID
	 * @param seq
	 * @param sysid
	 * @return
	 */
	private String genIdByRule2(String seq,SysId sysid){
		String prefix = sysid.getPrefix();
		String unioncode = ServerFeature.SERVER_UNIONCODE;
		String yyyymm = DateUtil.getNowTime("YYYYMM");
		// Same as genIdByRule1, except the current month stamp sits between the union code and the
		// sequence, and its length is also taken from the padding width.
		int length = sysid.getIdlength() - prefix.length() - yyyymm.length() - unioncode.length();
		return sysid.getPrefix()+unioncode+yyyymm+StringUtil.preFillZero(seq, length);
	}
}
