/*
 * Stores and reads question-feedback rows in tb_sys_question through a named-parameter
 * JdbcTemplate, and wraps every outcome in a ReturnValueDomain. query builds a WHERE clause from
 * whichever fields of a SysQuestion filter are set, choosing date conversion by database type, and
 * runs a paged query that binds parameters from that same SysQuestion. add, update, deal and
 * delete each take the SysQuestion list from a QuestionListDomain and run one batch statement over
 * it; add, update and deal first give every item one shared operation serial number. The write
 * methods are @Transactional and rethrow database failures as TransactionException, while query
 * turns them into a fail result.
 */
package cn.pelvirio.fsdp.service.question;

import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysQuestion;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.question.domain.QuestionListDomain;
import cn.pelvirio.fsdp.service.question.domain.QuestionQueryDomain;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** **********************************************************
*******    @Description:  问题反馈服务类
 ************************************************************ */
@Service @Scope("singleton")
public class QuestionService {
	/**
	 * Named after the runtime class, so log lines show the concrete bean class.
	 */
	private final Logger		logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Supplies the dialect checks (isMysql, isOracle, isDb2), paged query and batch methods; every
	 * statement here uses :name placeholders that it resolves against SysQuestion properties.
	 */
	@Resource(name="fsdpJdbcTemplate")
	private JdbcTemplate	jdbcTemplate;//fsdp的JDBC模板类

	/**
	 * Produces the operation serial numbers and the per-record ids used by add, update and deal.
	 */
	@Autowired
	private IDUtil		idutil;

	/**
	 * Both fields stay null until Spring injects them, so the methods can only be used on the
	 * managed bean.
	 */
	public QuestionService(){}
	
	/** ***********************************************************************************
	 * @Description:  分页查询问题反馈
	 * @param: questionquerydomain 问题反馈查询Domain
	 * @return: return 查询结果分页
	 ************************************************************************************ */
	public ReturnValueDomain<PageDomain<SysQuestion>> query(QuestionQueryDomain questionquerydomain){
		ReturnValueDomain<PageDomain<SysQuestion>> ret = new ReturnValueDomain<PageDomain<SysQuestion>>();
		// With no filter this base statement is paged over the whole table.
		StringBuffer sql = new StringBuffer("SELECT * FROM tb_sys_question");
		// Both locals stay null when the query domain is absent, and are then passed as null to
		// queryForPage.
		SysQuestion sysquestion = null;
		PageParamDomain pageparam = null;
		if(NonUtil.isNotNon(questionquerydomain)){
			pageparam = questionquerydomain.getPageparam();
			sysquestion = questionquerydomain.getSysquestion();
			if(NonUtil.isNotNon(sysquestion)){
				StringBuffer condsql = new StringBuffer();
				// Equality filters bind to the same SysQuestion getters that decide whether they
				// are added.
				if(NonUtil.isNotNon(sysquestion.getQuestionid())){
					condsql.append(" AND questionid=:questionid");
				}
				if(NonUtil.isNotNon(sysquestion.getTitle())){
					condsql.append(" AND title=:title");
				}
				if(NonUtil.isNotNon(sysquestion.getQuestiondesc())){
					condsql.append(" AND questiondesc=:questiondesc");
				}
				// Time bounds are inclusive (>= for begin, <= for end), and the placeholder name
				// is passed through a dialect-specific ConvertUtil call whose text goes into the
				// SQL. If none of the three dialects matches, every time filter is left out.
				if(jdbcTemplate.isMysql()){
					if(NonUtil.isNotNon(sysquestion.getHappentimebegin())){
						condsql.append(" AND happentime >= ").append(ConvertUtil.stringToDateByMysql(":happentimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getHappentimeend())){
						condsql.append(" AND happentime <= ").append(ConvertUtil.stringToDateByMysql(":happentimeend"));
					}
					if(NonUtil.isNotNon(sysquestion.getCreatetimebegin())){
						condsql.append(" AND createtime >= ").append(ConvertUtil.stringToDateByMysql(":createtimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getCreatetimeend())){
						condsql.append(" AND createtime <= ").append(ConvertUtil.stringToDateByMysql(":createtimeend"));
					}
					if(NonUtil.isNotNon(sysquestion.getDealtimebegin())){
						condsql.append(" AND dealtime >= ").append(ConvertUtil.stringToDateByMysql(":dealtimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getDealtimeend())){
						condsql.append(" AND dealtime <= ").append(ConvertUtil.stringToDateByMysql(":dealtimeend"));
					}
					if(NonUtil.isNotNon(sysquestion.getOptimebegin())){
						condsql.append(" AND optime >= ").append(ConvertUtil.stringToDateByMysql(":optimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getOptimeend())){
						condsql.append(" AND optime <= ").append(ConvertUtil.stringToDateByMysql(":optimeend"));
					}
				}else if(jdbcTemplate.isOracle()){
					if(NonUtil.isNotNon(sysquestion.getHappentimebegin())){
						condsql.append(" AND happentime >= ").append(ConvertUtil.stringToDateByOra(":happentimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getHappentimeend())){
						condsql.append(" AND happentime <= ").append(ConvertUtil.stringToDateByOra(":happentimeend"));
					}
					if(NonUtil.isNotNon(sysquestion.getCreatetimebegin())){
						condsql.append(" AND createtime >= ").append(ConvertUtil.stringToDateByOra(":createtimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getCreatetimeend())){
						condsql.append(" AND createtime <= ").append(ConvertUtil.stringToDateByOra(":createtimeend"));
					}
					if(NonUtil.isNotNon(sysquestion.getDealtimebegin())){
						condsql.append(" AND dealtime >= ").append(ConvertUtil.stringToDateByOra(":dealtimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getDealtimeend())){
						condsql.append(" AND dealtime <= ").append(ConvertUtil.stringToDateByOra(":dealtimeend"));
					}
					if(NonUtil.isNotNon(sysquestion.getOptimebegin())){
						condsql.append(" AND optime >= ").append(ConvertUtil.stringToDateByOra(":optimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getOptimeend())){
						condsql.append(" AND optime <= ").append(ConvertUtil.stringToDateByOra(":optimeend"));
					}
				}else if(jdbcTemplate.isDb2()){
					if(NonUtil.isNotNon(sysquestion.getHappentimebegin())){
						condsql.append(" AND happentime >= ").append(ConvertUtil.stringToDateByDB2(":happentimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getHappentimeend())){
						condsql.append(" AND happentime <= ").append(ConvertUtil.stringToDateByDB2(":happentimeend"));
					}
					if(NonUtil.isNotNon(sysquestion.getCreatetimebegin())){
						condsql.append(" AND createtime >= ").append(ConvertUtil.stringToDateByDB2(":createtimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getCreatetimeend())){
						condsql.append(" AND createtime <= ").append(ConvertUtil.stringToDateByDB2(":createtimeend"));
					}
					if(NonUtil.isNotNon(sysquestion.getDealtimebegin())){
						condsql.append(" AND dealtime >= ").append(ConvertUtil.stringToDateByDB2(":dealtimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getDealtimeend())){
						condsql.append(" AND dealtime <= ").append(ConvertUtil.stringToDateByDB2(":dealtimeend"));
					}
					if(NonUtil.isNotNon(sysquestion.getOptimebegin())){
						condsql.append(" AND optime >= ").append(ConvertUtil.stringToDateByDB2(":optimebegin"));
					}
					if(NonUtil.isNotNon(sysquestion.getOptimeend())){
						condsql.append(" AND optime <= ").append(ConvertUtil.stringToDateByDB2(":optimeend"));
					}
				}
				// These equality filters are added whatever the database type.
				if(NonUtil.isNotNon(sysquestion.getInitiator())){
					condsql.append(" AND initiator=:initiator");
				}
				if(NonUtil.isNotNon(sysquestion.getStatus())){
					condsql.append(" AND status=:status");
				}
				if(NonUtil.isNotNon(sysquestion.getDealman())){
					condsql.append(" AND dealman=:dealman");
				}
				if(NonUtil.isNotNon(sysquestion.getDealdesc())){
					condsql.append(" AND dealdesc=:dealdesc");
				}
				if(NonUtil.isNotNon(sysquestion.getAttachment())){
					condsql.append(" AND attachment=:attachment");
				}
				if(NonUtil.isNotNon(sysquestion.getOpuserid())){
					condsql.append(" AND opuserid=:opuserid");
				}
				if(NonUtil.isNotNon(sysquestion.getRemark())){
					condsql.append(" AND remark=:remark");
				}
				if(NonUtil.isNotNon(sysquestion.getOptsn())){
					condsql.append(" AND optsn=:optsn");
				}
				// substring(4) drops the leading " AND". For example, " AND title=:title" becomes
				// " title=:title", giving "SELECT * FROM tb_sys_question WHERE  title=:title".
				if(NonUtil.isNotNon(condsql.toString())){
					sql.append(" WHERE ").append(condsql.substring(4));
				}
			}
		}
		PageDomain<SysQuestion> retpage = null;
		try{
			// sysquestion serves as the named-parameter source and pageparam controls paging.
			// Either may be null when no query domain was given.
			retpage = jdbcTemplate.queryForPage(sql.toString(), sysquestion,SysQuestion.class, pageparam);
		}catch (Exception e) {
			// Any failure is logged and returned as a fail result, so query never throws.
			logger.error("查询问题反馈异常", e);
			return ret.setFail("查询问题反馈异常");
		}
		return ret.setSuccess("查询问题反馈成功", retpage);
	}

	/** ***********************************************************************************
	 * @Description:  新增问题反馈
	 * @param: questionlistdomain 系统问题反馈实体Domain
	 * @return: return 新增结果
	 ************************************************************************************ */
	@Transactional
	public ReturnValueDomain<String> add(QuestionListDomain questionlistdomain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// A null domain fails before any id is drawn or SQL runs. The list inside it is not
		// checked here.
		if(NonUtil.isNon(questionlistdomain)){
			return ret.setFail("无问题反馈");
		}
		List<SysQuestion> sysquestionlist = questionlistdomain.getSysquestionlist();
		// Drawn once per call, so every row inserted by the same request carries the same serial
		// number.
		String optsn = idutil.getOptsn();
		try{
			// Each row gets a fresh id from idutil under the "sysquestion" key, and the status
			// "待处理". Any questionid or status sent by the caller is overwritten. If id generation
			// throws, a fail result is returned and nothing is inserted.
			for (SysQuestion sysquestion : sysquestionlist) {
				sysquestion.setOptsn(optsn);//设置操作流水号
				String questionid = idutil.getID("sysquestion");
				sysquestion.setQuestionid(questionid);
				sysquestion.setStatus("待处理");//设置状态为待处理
			}
		}catch(Exception ex){
			return ret.setFail(ex.getMessage());
		}
		// 300 is only the initial buffer capacity.
		StringBuilder sql = new StringBuilder(300);
		// The column list and the VALUES list must stay in the same order. createtime and optime
		// are filled from the database clock, not from the entity.
		sql.append("INSERT INTO tb_sys_question (questionid, title, questiondesc, happentime, initiator, createtime, status, ")
			.append("dealman, dealtime, dealdesc, attachment, opuserid, optime, remark, optsn, initiatorname, dealmanname) ")
			.append("VALUES (:questionid, :title, :questiondesc, :happentime, :initiator, ");
		if(jdbcTemplate.isMysql()){
			sql.append("NOW()");
		}else if(jdbcTemplate.isOracle()){
			sql.append("SYSDATE");
		}else if(jdbcTemplate.isDb2()){
			sql.append("CURRENT TIMESTAMP");
		}
		sql.append(", :status, :dealman, :dealtime, :dealdesc, :attachment, :opuserid, ");
		if(jdbcTemplate.isMysql()){
			sql.append("NOW()");
		}else if(jdbcTemplate.isOracle()){
			sql.append("SYSDATE");
		}else if(jdbcTemplate.isDb2()){
			sql.append("CURRENT TIMESTAMP");
		}
		sql.append(", :remark, :optsn, :initiatorname, :dealmanname)");
		// Logs the whole list after ids and status have been assigned.
		logger.info("QuestionService.add:{}", sysquestionlist);
		try{
			jdbcTemplate.batchUpdate(sql.toString(), sysquestionlist);
		}catch (Exception e) {
			logger.error("问题反馈新增异常", e);
			// Rethrown rather than returned, so the failure leaves this @Transactional method and
			// reaches its transaction handling.
			throw new TransactionException(e);
		}
		return ret.setSuccess("问题反馈新增成功");
	}

	/** ***********************************************************************************
	 * @Description:  修改问题反馈
	 * @param: questionlistdomain 系统问题反馈实体Domain
	 * @return: return 修改结果
	 ************************************************************************************ */
	@Transactional
	public ReturnValueDomain<String> update(QuestionListDomain questionlistdomain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if(NonUtil.isNon(questionlistdomain)){
			return ret.setFail("无问题反馈");
		}
		// Unlike add, ids are not regenerated. Each item's questionid is both written and matched
		// in the WHERE clause, so it stays unchanged.
		List<SysQuestion> sysquestionlist = questionlistdomain.getSysquestionlist();
		String optsn = idutil.getOptsn();
		try{
		for (SysQuestion sysquestion : sysquestionlist) {
			sysquestion.setOptsn(optsn);//设置操作流水号
		}
		}catch(Exception ex){
			return ret.setFail(ex.getMessage());
		}
		StringBuilder sql = new StringBuilder(300);
		// Leaves createtime and the handling columns (dealman, dealmanname, dealtime, dealdesc)
		// untouched; those are written only by add and deal.
		sql.append("UPDATE tb_sys_question SET questionid=:questionid, title=:title, questiondesc=:questiondesc, happentime=:happentime, initiator=:initiator, initiatorname=:initiatorname, status=:status, ")
			.append("attachment=:attachment, opuserid=:opuserid, optime=");
		if(jdbcTemplate.isMysql()){
			sql.append("NOW()");
		}else if(jdbcTemplate.isOracle()){
			sql.append("SYSDATE");
		}else if(jdbcTemplate.isDb2()){
			sql.append("CURRENT TIMESTAMP");
		}
		// Items whose questionid matches no row change nothing.
		sql.append(", remark=:remark, optsn=:optsn")
			.append(" WHERE questionid=:questionid");
		logger.info("QuestionService.update:{}", sysquestionlist);
		try{
			// update and deal use batchUpdateNohis, while add and delete use batchUpdate.
			jdbcTemplate.batchUpdateNohis(sql.toString(), sysquestionlist);
		}catch (Exception e) {
			logger.error("问题反馈修改异常", e);
			// Same wrapping as in add, so a batch failure escapes the transactional method instead
			// of being returned.
			throw new TransactionException(e);
		}
		return ret.setSuccess("问题反馈修改成功");
	}

	/** ***********************************************************************************
	 * @Description:  处理问题反馈
	 * @param: questionlistdomain 系统问题反馈实体Domain
	 * @return: return 处理结果
	 ************************************************************************************ */
	@Transactional
	public ReturnValueDomain<String> deal(QuestionListDomain questionlistdomain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if(NonUtil.isNon(questionlistdomain)){
			return ret.setFail("无问题反馈");
		}
		// Every item gets the shared serial number and the status "已处理", whatever status the
		// caller sent.
		List<SysQuestion> sysquestionlist = questionlistdomain.getSysquestionlist();
		String optsn = idutil.getOptsn();
		try{
			for (SysQuestion sysquestion : sysquestionlist) {
				sysquestion.setOptsn(optsn);//设置操作流水号
				sysquestion.setStatus("已处理");//设置状态为已处理
			}
		}catch(Exception ex){
			return ret.setFail(ex.getMessage());
		}
		StringBuilder sql = new StringBuilder(300);
		// Writes only the handling fields plus the operator, remark and serial-number columns;
		// title, description and creation data are kept.
		sql.append("UPDATE tb_sys_question SET status=:status, dealman=:dealman, dealmanname=:dealmanname, dealtime=:dealtime, ")
			.append("dealdesc=:dealdesc, opuserid=:opuserid, optime=");
		// optime takes the database's current time, chosen per dialect as in add.
		if(jdbcTemplate.isMysql()){
			sql.append("NOW()");
		}else if(jdbcTemplate.isOracle()){
			sql.append("SYSDATE");
		}else if(jdbcTemplate.isDb2()){
			sql.append("CURRENT TIMESTAMP");
		}
		sql.append(", remark=:remark, optsn=:optsn")
			.append(" WHERE questionid=:questionid");
		logger.info("QuestionService.deal:{}", sysquestionlist);
		try{
			jdbcTemplate.batchUpdateNohis(sql.toString(), sysquestionlist);
		}catch (Exception e) {
			// Same wrapping as in add and update.
			logger.error("问题反馈处理异常", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("问题反馈处理成功");
	}

	/** ***********************************************************************************
	 * @Description:  删除问题反馈
	 * @param: questionlistdomain 系统问题反馈实体Domain
	 * @return: return 删除结果
	 ************************************************************************************ */
	@Transactional
	public ReturnValueDomain<String> delete(QuestionListDomain questionlistdomain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		if(NonUtil.isNon(questionlistdomain)){
			return ret.setFail("无问题反馈");
		}
		// Only each item's questionid is read. No serial number is drawn, and no items are changed
		// before the batch.
		List<SysQuestion> sysquestionlist = questionlistdomain.getSysquestionlist();
		// Rows are removed from the table; no status is changed first.
		String sql = "DELETE FROM tb_sys_question WHERE questionid=:questionid";
		logger.info("QuestionService.delete:{}", sysquestionlist);
		try{
			jdbcTemplate.batchUpdate(sql, sysquestionlist);
		}catch (Exception e) {
			logger.error("问题反馈删除异常", e);
			// Wrapped and thrown like the other writes, so a failed batch delete leaves this
			// method as an exception.
			throw new TransactionException(e);
		}
		return ret.setSuccess("问题反馈删除成功");
	}
}
