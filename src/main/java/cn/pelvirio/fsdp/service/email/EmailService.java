/*
 * Queries, queues and archives system email records in tb_sys_email through a named-parameter
 * JdbcTemplate. query builds a filtered, paged SELECT from the fields set on a sample SysEmail.
 * add inserts a batch of new rows marked 待发送 under one shared operation serial. send copies a
 * batch into tb_sys_emailhis and then deletes the originals, inside one transaction. A static
 * block fills a shared Properties object with mail server settings when the class loads, from
 * config.properties if it can be read and otherwise from built-in defaults.
 */
package cn.pelvirio.fsdp.service.email;

import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEmail;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.email.domain.EmailListDomain;
import cn.pelvirio.fsdp.service.email.domain.EmailQueryDomain;

import java.io.FileInputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 邮件业务处理类
 */
@Service
@Scope("singleton")
public class EmailService {

	private static final Logger logger = LoggerFactory.getLogger(EmailService.class);
	
	/**
	 * Mail server settings shared by all instances, filled once by the static initializer.
	 */
	private static final Properties prop = new Properties();
	
	static {
		// The resource is looked up on the class path and then opened as a file through
		// URL.getPath(). If it is absent, or opening or loading it throws, init() supplies the
		// default values instead.
		URL url = EmailService.class.getClassLoader().getResource("config.properties");
		if(NonUtil.isNotNon(url)) {
			try(FileInputStream in = new FileInputStream(url.getPath())) {
				prop.load(in);
			}catch(Exception e) {
				logger.error("系统配置文件存在，使用系统默认设置");
				init();
			}
		}else {
			init();
		}
	}
	
	/**
	 * Writes the default host, port, account and password keys.
	 */
	private static void init() {
		prop.put("MailServerHost", "smtp.sina.com");
		prop.put("MailServerPort", "25");
		prop.put("MailServerserName", "mailsender@mail.example");
		prop.put("MailServerserNamePassword", "<MAIL_PASSWORD>");
	}
	
	/**
	 * Named-parameter JDBC helper: each ":name" placeholder is filled from the matching property
	 * of the bean or list passed with the statement.
	 */
	@Resource(name = "fsdpJdbcTemplate") 
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private IDUtil idutil;
	
	/**
	 * Returns a page of email rows matching the set fields. A null query domain leaves both filter
	 * and page parameters null, so the unfiltered SELECT goes to queryForPage. Any exception is
	 * logged and turned into a fail result rather than thrown.
	 */
	public ReturnValueDomain<PageDomain<SysEmail>> query(EmailQueryDomain emailquerydomain){
		ReturnValueDomain<PageDomain<SysEmail>> ret = new ReturnValueDomain<>();
		StringBuffer sql = new StringBuffer("SELECT emailid,emailaddr,ccemailaddr,subject,emailcontent,effdate,state,optsn,remark,attachment FROM tb_sys_email a");
		SysEmail sysemail = null;
		PageParamDomain pageparam = null;
		if(NonUtil.isNotNon(emailquerydomain)) {
			pageparam = emailquerydomain.getPageparam();
			sysemail = emailquerydomain.getSysemail();
			// On SQL Server the page parameters are replaced by PageParamDomain.getDefault, with
			// emailid as its column argument.
			if(jdbcTemplate.isSqlserv()) {
				pageparam = PageParamDomain.getDefault(pageparam, "emailid");
			}
			StringBuffer sbSqlCon = new StringBuffer();
			if(NonUtil.isNotNon(sysemail)) {
				if(NonUtil.isNotNon(sysemail.getEmailid())){
					sbSqlCon.append(" AND a.emailid=:emailid");
				}
				if(NonUtil.isNotNon(sysemail.getEmailaddr())){
					// Text filters are wrapped in % for a contains match. This rewrites the
					// caller's SysEmail, which then supplies the :emailaddr value.
					sysemail.setEmailaddr(new StringBuilder("%").append(sysemail.getEmailaddr()).append("%").toString());
					sbSqlCon.append(" AND a.emailaddr like :emailaddr");
				}
				if(NonUtil.isNotNon(sysemail.getCcemailaddr())){
					sysemail.setCcemailaddr(new StringBuilder("%").append(sysemail.getCcemailaddr()).append("%").toString());
					sbSqlCon.append(" AND a.ccemailaddr like :ccemailaddr");
				}
				if(NonUtil.isNotNon(sysemail.getEmailcontent())){
					sysemail.setEmailcontent(new StringBuilder("%").append(sysemail.getEmailcontent()).append("%").toString());
					sbSqlCon.append(" AND a.emailcontent like :emailcontent");
				}
				if(NonUtil.isNotNon(sysemail.getEffdatebegin())){
					sbSqlCon.append(" AND a.effdate >= :effdatebegin");
				}
				if(NonUtil.isNotNon(sysemail.getEffdateend())){
					sbSqlCon.append(" AND a.effdate <= :effdateend");
				}
				if(NonUtil.isNotNon(sysemail.getState())){
					sbSqlCon.append(" AND a.state=:state");
				}
				if(NonUtil.isNotNon(sysemail.getOptsn())){
					sbSqlCon.append(" AND a.optsn=:optsn");
				}
				if(NonUtil.isNotNon(sysemail.getSubject())){
					sysemail.setSubject(new StringBuilder("%").append(sysemail.getSubject()).append("%").toString());
					sbSqlCon.append(" AND a.subject like :subject");
				}
				if(NonUtil.isNotNon(sysemail.getRemark())){
					sysemail.setRemark(new StringBuilder("%").append(sysemail.getRemark()).append("%").toString());
					sbSqlCon.append(" AND a.remark like :remark");
				}
			}
			// Every condition starts with " AND", so replacing only the first AND yields a valid
			// clause: emailid and state set give " WHERE a.emailid=:emailid AND a.state=:state".
			if(NonUtil.isNotNon(sbSqlCon.toString()) && sbSqlCon.length() > 0) {
				sql.append(sbSqlCon.toString().replaceFirst("AND", "WHERE"));
			}
		}
		PageDomain<SysEmail> page = null;
		try {
			page = jdbcTemplate.queryForPage(sql.toString(), sysemail, SysEmail.class, pageparam);
		}catch(Exception e) {
			logger.error("查询邮件信息异常", e);
			return ret.setFail("查询邮件信息异常");
		}
		return ret.setSuccess("查询邮件信息成功", page);
	}
	
	/**
	 * Stamps every email before the batch insert: one optsn fetched once for the whole call, a
	 * fresh emailid per row, state 待发送, and the current time as effdate when none was given. A
	 * failed insert is logged and rethrown as TransactionException, so the error leaves this
	 * method instead of becoming a fail result.
	 */
	@Transactional
	public ReturnValueDomain<String> add(EmailListDomain emailListDomain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("INSERT INTO tb_sys_email(emailid, emailaddr, ccemailaddr, subject, emailcontent, effdate, state, optsn, remark, attachment) ")
			 .append(" VALUES(:emailid, :emailaddr, :ccemailaddr, :subject, :emailcontent, :effdate, :state, :optsn, :remark, :attachment) ");
		String optsn = idutil.getOptsn();
		List<SysEmail> list = emailListDomain.getEmaillist();
		for(SysEmail email: list) {
			email.setOptsn(optsn);
			email.setEmailid(idutil.getID("sysemail"));
			email.setState("待发送");
			if(NonUtil.isNon(email.getEffdate())) {
				email.setEffdate(DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
			}
		}
		try {
			jdbcTemplate.batchUpdate(sbSQL.toString(), list);
		}catch(Exception e) {
			logger.error("邮件发送失败", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("邮件发送成功");
	}
	
	/**
	 * Moves a batch of emails into the history table, then removes them from tb_sys_email by
	 * emailid. The history id and timestamp come from database functions chosen per dialect, with
	 * sys_guid()/sysdate as the fallback.
	 */
	@Transactional
	public ReturnValueDomain<String> send(EmailListDomain emailListDomain){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		StringBuffer sbSQL = new StringBuffer();
		if(jdbcTemplate.isMysql()) {
			sbSQL.append("INSERT INTO tb_sys_emailhis(emailid, emailaddr, ccemailaddr, subject, emailcontent, effdate, state, optsn, remark, attachment, hisid, histime) ")
			     .append(" VALUES(:emailid, :emailaddr, :ccemailaddr, :subject, :emailcontent, :effdate, :state, :optsn, :remark, :attachment, uuid(), now())");
		}else
		if(jdbcTemplate.isSqlserv()) {
			sbSQL.append("INSERT INTO tb_sys_emailhis(emailid, emailaddr, ccemailaddr, subject, emailcontent, effdate, state, optsn, remark, attachment, hisid, histime) ")
			     .append(" VALUES(:emailid, :emailaddr, :ccemailaddr, :subject, :emailcontent, :effdate, :state, :optsn, :remark, :attachment, convert(varchar(38), newid()), getdate())");
		}else
		if(jdbcTemplate.isDb2()) {
			sbSQL.append("INSERT INTO tb_sys_emailhis(emailid, emailaddr, ccemailaddr, subject, emailcontent, effdate, state, optsn, remark, attachment, hisid, histime) ")
		         .append(" VALUES(:emailid, :emailaddr, :ccemailaddr, :subject, :emailcontent, :effdate, :state, :optsn, :remark, :attachment, CONCAT(hex(RAND()), hex(RAND())), CURRENT TIMESTAMP)");
		}else {
			sbSQL.append("INSERT INTO tb_sys_emailhis(emailid, emailaddr, ccemailaddr, subject, emailcontent, effdate, state, optsn, remark, attachment, hisid, histime) ")
		         .append(" VALUES(:emailid, :emailaddr, :ccemailaddr, :subject, :emailcontent, :effdate, :state, :optsn, :remark, :attachment, sys_guid(), sysdate)");
		}
		try {
			jdbcTemplate.batchUpdate(sbSQL.toString(), emailListDomain.getEmaillist());
			// The delete runs only after the history insert succeeds, so a row is removed once its
			// copy is written in the same transaction.
			sbSQL = new StringBuffer("DELETE FROM tb_sys_email WHERE emailid = :emailid");
			jdbcTemplate.batchUpdate(sbSQL.toString(), emailListDomain.getEmaillist());
		}catch(Exception e) {
			logger.error("邮件发送失败", e);
			// Marks the transaction rollback-only so the history insert is undone even though the
			// method returns a fail result instead of throwing.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return ret.setFail("邮件发送失败");
		}
		return ret.setSuccess("邮件发送成功");
	}
	
}
