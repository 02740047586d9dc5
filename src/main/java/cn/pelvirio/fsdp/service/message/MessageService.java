/*
 * Reads and archives system messages held in tb_sys_message and per-user delivery rows held in
 * tb_sys_messageuser, using named-parameter SQL through the injected JdbcTemplate. query builds a
 * filtered select and returns it as a page. addsendrec and sendusertohis write or move delivery
 * rows, and delete and deleteTimeout copy message rows into tb_sys_message_his before removing
 * them. Each method catches database errors and reports them in a ReturnValueDomain instead of
 * throwing. sendusertohis, delete and deleteTimeout also mark the current transaction
 * rollback-only when they fail.
 */
package cn.pelvirio.fsdp.service.message;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.message.domain.SysMessageDomain;
import cn.pelvirio.fsdp.service.message.domain.SysMessageListDomain;
import cn.pelvirio.fsdp.service.message.domain.SysMessageQueryDomain;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@Scope("singleton")
public class MessageService {
	/** 日志 */
	private final Logger logger = LoggerFactory.getLogger(getClass());
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbctemplate;
	@Autowired
	private IDUtil idutil;
	/**
	 * 查询消息信息
	 * 
	 * @param sysmessagequery
	 * @return
	 */
	public ReturnValueDomain<PageDomain<SysMessageDomain>> query(
			SysMessageQueryDomain sysmessagequery) {
		ReturnValueDomain<PageDomain<SysMessageDomain>> ret = new ReturnValueDomain<PageDomain<SysMessageDomain>>();
		
		// Each filter is added only when its field is non-empty, so a null query or a null message
		// returns every row ordered by createtime.
		StringBuffer sql = new StringBuffer("SELECT * FROM tb_sys_message a");
		if (NonUtil.isNotNon(sysmessagequery)) {
			SysMessageDomain message = sysmessagequery.getMessage();
			if (NonUtil.isNotNon(message)) {
				StringBuffer tempsql = new StringBuffer("");
				if (NonUtil.isNotNon(message.getMessageid())) {
					tempsql.append(" AND a.messageid = :messageid");
				}
				if (NonUtil.isNotNon(message.getUserid())) {
					// The user filter keeps two kinds of message. A scope 'all' message is kept
					// only while this user has no delivery row for it. A scope 'user' message is
					// kept only while such a row exists. The same :userid parameter is bound in
					// both places.
					tempsql
							.append(
									" AND ((a.scope = 'all' and not exists(SELECT 1 FROM tb_sys_messageuser WHERE messageid = a.messageid AND userid = :userid)) or (a.scope = 'user' and exists(SELECT 1 FROM tb_sys_messageuser WHERE messageid = a.messageid AND userid = :userid)))");
				}
				if (NonUtil.isNotNon(message.getState())) {
					tempsql.append(" AND a.state = :state");
				}
				if (NonUtil.isNotNon(message.getApptype())) {
					tempsql.append(" AND a.apptype = :apptype");
				}
				
				// Every condition starts with " AND", and substring(4) strips that from the first
				// one. For example, " AND a.state = :state" becomes " a.state = :state" after
				// WHERE.
				if (tempsql.length() > 0) {
					sql.append(" WHERE ").append(
							tempsql.toString().substring(4));
				}
			}
		}
		sql.append(" ORDER BY a.createtime");
		
		PageDomain<SysMessageDomain> pagedomain = null;
		try {
			// Named parameters are bound from the message domain's properties. A null query object
			// gets past the filter block but fails on this call, and the catch turns that into a
			// failure result.
			pagedomain = jdbctemplate.queryForPage(sql.toString(),
					sysmessagequery.getMessage(), SysMessageDomain.class,
					sysmessagequery.getPageparam());
		}
		catch (Exception ex) {
			logger.error("查询消息异常", ex);
			return ret.setFail("查询消息异常");
		}
		return ret.setSuccess("消息查询成功", pagedomain);
	}
	
	/**
	 * 添加消息投递记录
	 * 
	 * @param messageuserlist
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<String> addsendrec(
			SysMessageListDomain messageuserlist) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// The database's now() supplies sendtime. Each list element must carry messageid and
		// userid.
		String sql = "INSERT INTO tb_sys_messageuser(messageid, userid, sendtime) VALUES(:messageid, :userid, now())";
		try {
			jdbctemplate.batchUpdate(sql, messageuserlist.getMessagelist());
		}
		catch (Exception ex) {
			logger.error("增加消息发送记录异常", ex);
			return ret.setFail("增加消息发送记录异常");
		}
		return ret.setSuccess("增加消息发送记录成功");
	}
	
	/**
	 * 发送用户表数据入历史
	 * 
	 * @param messageuserlist
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<String> sendusertohis(
			SysMessageListDomain messageuserlist) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		String hissql = "INSERT INTO tb_sys_messageuser_his(messageid, userid, sendtime) VALUES(:messageid, :userid, now())";
		String delsql = "DELETE FROM tb_sys_messageuser WHERE messageid = :messageid AND userid = :userid";
		try {
			// Both statements take their values from the same list, so the history copy does not
			// depend on the live rows. The copied sendtime is a fresh now(), not the original
			// delivery time.
			jdbctemplate.batchUpdate(hissql, messageuserlist.getMessagelist());
			jdbctemplate.batchUpdate(delsql, messageuserlist.getMessagelist());
		}
		catch (Exception ex) {
			logger.error("发送目标用户入历史异常", ex);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return ret.setFail("发送目标用户入历史异常");
		}
		return ret.setSuccess("发送目标用户入历史成功");
	}
	
	/**
	 * 删除消息
	 * 
	 * @param messagelist
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<String> delete(SysMessageListDomain messagelist) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		List<SysMessageDomain> list = messagelist.getMessagelist();
		if (NonUtil.isNon(list)) {
			return ret.setFail("无可删除的消息");
		}
		// One operation serial is used as hisid for every message deleted in this call.
		String optsn = idutil.getOptsn();
		for (SysMessageDomain message : list) {
			message.setHisid(optsn);
		}
		String delsql = "DELETE FROM tb_sys_message WHERE messageid = :messageid";
		String hissql = "INSERT INTO tb_sys_message_his(messageid, apptype, title, content, scope, createtime, state, optsn, optrid, hisid, histime) VALUES(:messageid, :apptype, :title, :content, :scope, :createtime, :state, :optsn, :optrid, :hisid, now())";
		
		try {
			// The history insert binds every column from the list elements rather than re-reading
			// the deleted rows, so callers must pass fully populated messages.
			jdbctemplate.batchUpdate(delsql, list);
			jdbctemplate.batchUpdate(hissql, list);
		}
		catch (Exception ex) {
			logger.error("消息删除异常", ex);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return ret.setFail("消息删除异常");
		}
		return ret.setSuccess("消息删除成功");
	}
	
	/**
	 * 删除超时消息
	 * 
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<String> deleteTimeout() {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		try {
			String optsn = idutil.getOptsn();
			StringBuffer sql = new StringBuffer(
					"INSERT INTO tb_sys_message_his(messageid, apptype, title, content, scope, createtime, state, optsn, optrid, hisid, histime) SELECT messageid, apptype, title, content, scope, createtime, state, optsn, optrid, ");
			// The optsn value goes into the SELECT list as the hisid for every copied row. Rows
			// qualify when TIMESTAMPDIFF reports more than 7 whole days since createtime.
			sql.append(optsn)
					.append(
							", now() FROM tb_sys_message WHERE TIMESTAMPDIFF(day,createtime,NOW()) > 7");
			jdbctemplate.update(sql.toString());
			
			sql = new StringBuffer(
					"DELETE FROM tb_sys_message WHERE TIMESTAMPDIFF(day,createtime,NOW()) > 7");
			jdbctemplate.update(sql.toString());
			
			// This step must run after the message delete. It moves every delivery row whose
			// message no longer exists, which includes rows left behind by delete().
			sql = new StringBuffer(
					"INSERT INTO tb_sys_messageuser_his(messageid, userid, sendtime) SELECT messageid, userid, sendtime FROM tb_sys_messageuser a WHERE NOT EXISTS(SELECT 1 FROM tb_sys_message where messageid = a.messageid)");
			jdbctemplate.update(sql.toString());
			sql = new StringBuffer(
					"DELETE FROM tb_sys_messageuser WHERE NOT EXISTS(SELECT 1 FROM tb_sys_message where messageid = tb_sys_messageuser.messageid)");
			jdbctemplate.update(sql.toString());
		}
		catch (Exception ex) {
			logger.error("消息删除异常", ex);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return ret.setFail("消息删除异常");
		}
		return ret.setSuccess("超时消息删除成功");
	}
}
