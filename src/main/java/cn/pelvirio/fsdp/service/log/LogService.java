/*
 * Writes and reads log and monitoring records that are spread over monthly tables whose names end
 * in the yyMM form of a date. Each insert method targets the current month's table and turns any
 * database failure into a TransactionException, so the surrounding Spring transaction rolls back.
 * Each query method builds SQL text from optional " AND ..." filters, turns the first AND into
 * WHERE, and passes the SQL, the caller's filter object and the paging parameters to the shared
 * JdbcTemplate. Three of the query methods switch to an earlier month's table when a start time is
 * given. Online users are read from TokenUtil, not from the database.
 */
package cn.pelvirio.fsdp.service.log;

import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysBusilog;
import cn.pelvirio.common.pojo.SysLoginlog;
import cn.pelvirio.common.pojo.SysMonitorservice;
import cn.pelvirio.common.pojo.SysMonitorsql;
import cn.pelvirio.common.pojo.SysMonitorthirdapi;
import cn.pelvirio.common.pojo.SysSyslog;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.log.domain.BusilogDomain;
import cn.pelvirio.fsdp.service.log.domain.LoginlogDomain;
import cn.pelvirio.fsdp.service.log.domain.MonitorserviceDomain;
import cn.pelvirio.fsdp.service.log.domain.MonitorserviceQueryDomain;
import cn.pelvirio.fsdp.service.log.domain.MonitorsqlDomain;
import cn.pelvirio.fsdp.service.log.domain.OnlineUserDomain;
import cn.pelvirio.fsdp.service.log.domain.OnlineUserQueryDomain;
import cn.pelvirio.fsdp.service.log.domain.SyslogDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton: the only state is the logger and the injected template, so one instance serves
 * every caller.
 */
@Service
@Scope("singleton")
public class LogService {

	private final Logger		logger			= LoggerFactory.getLogger(getClass());
	/**
	 * Project JdbcTemplate injected by bean name; its isMysql/isOracle/isSqlserv/isDb2 checks
	 * choose the SQL dialect in the methods below, and its update and queryForPage bind the :name
	 * placeholders from the object passed in.
	 */
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate		jdbctemplate;

	/**
	 * 业务日志的新增处理
	 * 
	 * @param sysbusilog 业务日志信息
	 * @return 新增结果
	 */
	@Transactional
	public ReturnValueDomain<String> addbusilog(SysBusilog sysbusilog) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// Rows always go into the table for the month of the call; the yyMM pattern appends a
		// two-digit year and a two-digit month to the prefix.
		String tablename = new StringBuilder().append("tb_sys_busilog_").append(DateUtil.getNowTime("yyMM")).toString();
		StringBuffer sql = new StringBuffer();
		// The four dialect branches differ only in the function that stamps opttime with the
		// database's current time, so any opttime already set on sysbusilog is not stored.
		if (jdbctemplate.isMysql()) {
			sql.append("INSERT INTO ");
			sql.append(tablename);
			sql.append(" (optsn, opcode, opname, opttime, optrid, token, opdesc, remark) VALUES (:optsn, :opcode, :opname, now(), :optrid, :token, :opdesc, :remark)");
		} else if (jdbctemplate.isOracle()) {
			sql.append("INSERT INTO ");
			sql.append(tablename);
			sql.append(" (optsn, opcode, opname, opttime, optrid, token, opdesc, remark) VALUES (:optsn, :opcode, :opname, sysdate, :optrid, :token, :opdesc, :remark)");

		} else if (jdbctemplate.isSqlserv()) {
			sql.append("INSERT INTO ");
			sql.append(tablename);
			sql.append(" (optsn, opcode, opname, opttime, optrid, token, opdesc, remark) VALUES (:optsn, :opcode, :opname, getdate(), :optrid, :token, :opdesc, :remark)");
		} else if (jdbctemplate.isDb2()) {
			sql.append("INSERT INTO ");
			sql.append(tablename);
			sql.append(" (optsn, opcode, opname, opttime, optrid, token, opdesc, remark) VALUES (:optsn, :opcode, :opname, CURRENT TIMESTAMP, :optrid, :token, :opdesc, :remark)");
		}
		try {
			// Each :name placeholder is bound from the property of the same name on sysbusilog.
			jdbctemplate.update(sql.toString(), sysbusilog);
		}
		catch (Exception e) {
			logger.error("新增业务日志失败", e);
			// Rethrowing, instead of returning a fail result, is what lets the @Transactional
			// boundary roll back; the caller gets an exception, not a ReturnValueDomain.
			throw new TransactionException(e);
		}
		return ret.setSuccess("新增业务日志成功");
	}

	/**
	 * 查询登录日志
	 * 
	 * @param loginlogdomain 查询登录日志时的查询条件 <li> sysloginlog : 登录日志 <li> pageparam : 分页信息
	 * @return 登录域 返回结果集合中 ：注意事项<li> data : 用户登录的日志信息
	 */
	public ReturnValueDomain<PageDomain<SysLoginlog>> queryloginlog(LoginlogDomain loginlogdomain) {
		ReturnValueDomain<PageDomain<SysLoginlog>> ret = new ReturnValueDomain<PageDomain<SysLoginlog>>();
		// loginlogdomain itself must be non-null; a null inner log object simply means no filters
		// are added.
		SysLoginlog loginlogpojo = loginlogdomain.getSysloginlog();
		StringBuffer sql = new StringBuffer();
		// Default table is the current month; a begin date below replaces it with the begin date's
		// month.
		String tbname = new StringBuilder().append("tb_sys_loginlog_").append(DateUtil.getNowTime("yyMM")).toString();
		sql.append("SELECT l.loginid,l.token,l.userid,l.ipaddr,l.referipaddr,l.loginsource,l.logindate,l.state,l.logouttype,l.logoutdate,l.remark,p.personname AS username ");
		sql.append("FROM ").append(tbname).append(" l ");
		sql.append("INNER JOIN tb_sys_user u ON l.userid=u.userid ");
		sql.append("INNER JOIN tb_sys_person p ON u.personid=p.personid ");
		// sqlserver
		if (jdbctemplate.isSqlserv()) {
			// On SQL Server, getDefault is given loginid for paging, and the result is written
			// back so the getPageparam call at query time sees it.
			PageParamDomain ppd = loginlogdomain.getPageparam();
			ppd = PageParamDomain.getDefault(ppd, "loginid");
			loginlogdomain.setPageparam(ppd);
		}
		// 查询条件的筛选
		StringBuffer wheresql = new StringBuffer();
		if (NonUtil.isNotNon(loginlogpojo)) {
			if (NonUtil.isNotNon(loginlogpojo.getLoginid())) {
				wheresql.append(" AND l.loginid = :loginid ");
			}
			if (NonUtil.isNotNon(loginlogpojo.getToken())) {
				wheresql.append(" AND l.token = :token ");
			}
			if (NonUtil.isNotNon(loginlogpojo.getUserid())) {
				wheresql.append(" AND l.userid = :userid ");
			}
			if (NonUtil.isNotNon(loginlogpojo.getIpaddr())) {
				wheresql.append(" AND l.ipaddr = :ipaddr ");
			}
			if (NonUtil.isNotNon(loginlogpojo.getLoginsource())) {
				wheresql.append(" AND l.loginsource = :loginsource ");
			}
			if (NonUtil.isNotNon(loginlogpojo.getState())) {
				wheresql.append(" AND l.state = :state");
			}
			// The begin and end dates stay string placeholders; a per-dialect helper builds the
			// date-conversion fragment for each one.
			if (NonUtil.isNotNon(loginlogpojo.getLogindatebegin())) {
				if (jdbctemplate.isMysql()) {
					wheresql.append(" AND l.logindate >= " + ConvertUtil.stringToDateByMysql(":logindatebegin"));
				} else if (jdbctemplate.isDb2()) {
					wheresql.append(" AND l.logindate >= " + ConvertUtil.stringToDateByDB2(":logindatebegin"));
				} else {
					// This branch covers Oracle, SQL Server and any other database that is neither
					// MySQL nor DB2.
					wheresql.append(" AND l.logindate >= " + ConvertUtil.stringToDateByOra(":logindatebegin"));
				}
				Date opttimebegin = ConvertUtil.stringToDate(loginlogpojo.getLogindatebegin());
				// Replaces the first occurrence of the current-month table name, which is the one
				// in the FROM clause, so a range is read only from the month in which it starts;
				// the end date never changes the table.
				int tbindex = sql.indexOf(tbname);
				sql.replace(tbindex, tbindex + tbname.length(), new StringBuilder().append("tb_sys_loginlog_").append(DateUtil.format(opttimebegin, "yyMM")).toString());
			}
			if (NonUtil.isNotNon(loginlogpojo.getLogindateend())) {
				if (jdbctemplate.isMysql()) {
					wheresql.append(" AND l.logindate <= " + ConvertUtil.stringToDateByMysql(":logindateend"));
				} else if (jdbctemplate.isDb2()) {
					wheresql.append(" AND l.logindate <= " + ConvertUtil.stringToDateByDB2(":logindateend"));
				} else {
					wheresql.append(" AND l.logindate <= " + ConvertUtil.stringToDateByOra(":logindateend"));
				}
			}
			if (NonUtil.isNotNon(wheresql.toString())) {
				// replaceFirst changes only the leading AND, e.g. " AND l.token = :token  AND
				// l.state = :state" becomes " WHERE l.token = :token  AND l.state = :state".
				sql.append(wheresql.toString().replaceFirst("AND", "WHERE"));
			}
		}
		// Newest logins first, whatever paging is requested.
		sql.append(" ORDER BY l.logindate DESC ");
		logger.debug(sql.toString());
		PageDomain<SysLoginlog> loginlog = null;
		try {
			// loginlogpojo may be null here when no criteria were supplied; the SQL then has no
			// placeholders to bind.
			loginlog = jdbctemplate.queryForPage(sql.toString(), loginlogpojo, SysLoginlog.class, loginlogdomain.getPageparam());
		}
		catch (Exception e) {
			logger.error("查询登录日志异常", e);
			// Query errors are logged and returned as a fail result instead of propagating.
			return ret.setFail("查询登录日志异常");
		}
		return ret.setSuccess("查询登录日志成功", loginlog);
	}

	/**
	 * 查询服务监控日志
	 * 
	 * @param querydomain 查询条件 <li> pageparam : 分页信息 <li> monitorservice : 服务信息
	 * @return 查询到的服务监控日志
	 */
	public ReturnValueDomain<PageDomain<SysMonitorservice>> querymonitorservice(MonitorserviceQueryDomain querydomain) {
		ReturnValueDomain<PageDomain<SysMonitorservice>> ret = new ReturnValueDomain<PageDomain<SysMonitorservice>>();
		String tbname = new StringBuilder().append("tb_sys_monitorservice_").append(DateUtil.getNowTime("yyMM")).toString();
		// The column name moinitorid is used as it stands, both here and in the filters and the
		// insert.
		StringBuffer sql = new StringBuffer().append("SELECT moinitorid, servicename, serviceap, token, begintime, endtime, cost, remark FROM ").append(tbname);
		StringBuffer wheresql = new StringBuffer();
		// 查询分页信息
		PageParamDomain pageparam = null;
		MonitorserviceDomain monitorservice = null;
		// A null querydomain leaves pageparam and monitorservice null: no filters, default order.
		if (NonUtil.isNotNon(querydomain)) {
			pageparam = querydomain.getPageparam();
			monitorservice = querydomain.getMonitorservice();
			// sqlserver
			if (jdbctemplate.isSqlserv()) {
				// For SQL Server paging, moinitorid is the default column, and the result is
				// stored back on querydomain.
				pageparam = PageParamDomain.getDefault(pageparam, "moinitorid");
				querydomain.setPageparam(pageparam);
			}
			if (NonUtil.isNotNon(monitorservice)) {// 查询条件
				if (NonUtil.isNotNon(monitorservice.getMoinitorid())) {
					wheresql.append(" AND moinitorid=:moinitorid");
				}
				if (NonUtil.isNotNon(monitorservice.getServicename())) {
					// The value is wrapped for a contains match, e.g. "order" becomes "%order%";
					// the caller's object is rewritten because that same object is bound at query
					// time.
					monitorservice.setServicename(new StringBuilder().append("%").append(monitorservice.getServicename()).append("%").toString());
					wheresql.append(" AND servicename LIKE :servicename");
				}
				if (NonUtil.isNotNon(monitorservice.getServiceap())) {
					monitorservice.setServiceap(new StringBuilder().append("%").append(monitorservice.getServiceap()).append("%").toString());
					wheresql.append(" AND serviceap LIKE :serviceap");
				}
				if (NonUtil.isNotNon(monitorservice.getToken())) {
					wheresql.append(" AND token=:token");
				}
				// Unlike the login and business logs, the time bounds are compared directly with
				// the bound values, with no dialect-specific conversion.
				if (NonUtil.isNotNon(monitorservice.getBegintime())) {
					wheresql.append(" AND begintime >= :begintime");
				}
				// 结束时间
				if (NonUtil.isNotNon(monitorservice.getEndtime())) {
					wheresql.append(" AND endtime <= :endtime");
				}
				// 耗时
				if (NonUtil.isNotNon(monitorservice.getCostmin())) {
					wheresql.append(" AND cost >= :costmin");
				}
				if (NonUtil.isNotNon(monitorservice.getCostmax())) {
					wheresql.append(" AND cost <= :costmax");
				}
			}
		}
		// substring(4) removes exactly the leading " AND", so " AND token=:token" becomes " WHERE
		// token=:token".
		if (wheresql.toString().startsWith(" AND")) {
			sql.append(" WHERE ").append(wheresql.toString().substring(4));
		}
		// 排序（排序字段只接受字母、数字和下划线）
		if (NonUtil.isNotNon(querydomain) && NonUtil.isNotNon(querydomain.getAsc()) && querydomain.getAsc().matches("[A-Za-z0-9_]+")) {
			sql.append(new StringBuilder().append(" ORDER BY ").append(querydomain.getAsc()).append(" ASC").toString());
		} else if (NonUtil.isNotNon(querydomain) && NonUtil.isNotNon(querydomain.getDesc()) && querydomain.getDesc().matches("[A-Za-z0-9_]+")) {
			sql.append(new StringBuilder().append(" ORDER BY ").append(querydomain.getDesc()).append(" DESC").toString());
		} else {// 默认排序按开始时间降序
			sql.append(" ORDER BY begintime DESC ");
		}
		PageDomain<SysMonitorservice> page = null;
		try {
			// monitorservice is null when no criteria were given; in that case the SQL has no
			// placeholders.
			page = jdbctemplate.queryForPage(sql.toString(), monitorservice, SysMonitorservice.class, pageparam);
		}
		catch (Exception e) {
			logger.error("查询服务监控日志异常", e);
			return ret.setFail("查询服务监控日志异常");
		}
		return ret.setSuccess("查询服务监控日志成功", page);
	}

	/**
	 * 查询业务日志
	 * 
	 * @param busilogdomain 查询业务日志信息 <li> sysbusilog : 业务日志信息 <li> pageparam : 分页信息
	 * @return 返回从数据库中查询到的业务日志 返回结果集合中 ：注意事项<li> data : 查询到的业务日志
	 */
	public ReturnValueDomain<PageDomain<SysBusilog>> querybusilog(BusilogDomain busilogdomain) {
		ReturnValueDomain<PageDomain<SysBusilog>> ret = new ReturnValueDomain<PageDomain<SysBusilog>>();
		// busilogdomain must be non-null; a null inner log skips every filter.
		SysBusilog sysbusilog = busilogdomain.getSysbusilog();
		StringBuffer sql = new StringBuffer();
		String tbname = new StringBuilder().append("tb_sys_busilog_").append(DateUtil.getNowTime("yyMM")).toString();
		sql.append("SELECT b.optsn,b.opcode,b.opname,b.opdesc,b.opttime,b.optrid,b.token,b.remark,p.personname AS optrname FROM ").append(tbname).append(" b ");
		sql.append("INNER JOIN tb_sys_user u ON b.optrid=u.userid ");
		sql.append("INNER JOIN tb_sys_person p ON u.personid=p.personid ");
		// sqlserver
		if (jdbctemplate.isSqlserv()) {
			PageParamDomain ppd = busilogdomain.getPageparam();
			ppd = PageParamDomain.getDefault(ppd, "optsn");
			busilogdomain.setPageparam(ppd);
		}
		// 查询条件的筛选
		StringBuffer wheresql = new StringBuffer();
		if (sysbusilog != null) {
			String optsn = sysbusilog.getOptsn();
			String opcode = sysbusilog.getOpcode();
			String token = sysbusilog.getToken();
			String opname = sysbusilog.getOpname();
			String optrid = sysbusilog.getOptrid();
			// Parsed only to decide whether the end-time filter applies; the bound value is still
			// the string property of sysbusilog.
			Date opttimeend = ConvertUtil.stringToDate(sysbusilog.getOpttimeend());
			if (!NonUtil.isNon(optsn)) {
				wheresql.append(" AND b.optsn = :optsn ");
			}
			if (!NonUtil.isNon(opcode)) {
				wheresql.append(" AND b.opcode = :opcode ");
			}
			if (!NonUtil.isNon(token)) {
				wheresql.append(" AND b.token = :token ");
			}
			if (!NonUtil.isNon(opname)) {
				wheresql.append(" AND b.opname LIKE :opname ");
				// The caller's opname is replaced by the wrapped "%...%" form, which is the value
				// bound to :opname.
				sysbusilog.setOpname(new StringBuilder().append("%").append(opname).append("%").toString());
			}
			if (!NonUtil.isNon(optrid)) {
				wheresql.append(" AND b.optrid = :optrid");
			}
			if (NonUtil.isNotNon(sysbusilog.getOpttimebegin())) {
				if (jdbctemplate.isMysql()) {
					wheresql.append(" AND b.opttime >= " + ConvertUtil.stringToDateByMysql(":opttimebegin"));
				} else if (jdbctemplate.isDb2()) {
					wheresql.append(" AND b.opttime >= " + ConvertUtil.stringToDateByDB2(":opttimebegin"));
				} else {
					wheresql.append(" AND b.opttime >= " + ConvertUtil.stringToDateByOra(":opttimebegin"));
				}
				// As in the login log query, the begin time's month selects the table by replacing
				// the first occurrence of the current-month name.
				Date opttimebegin = ConvertUtil.stringToDate(sysbusilog.getOpttimebegin());
				int tbindex = sql.indexOf(tbname);
				sql.replace(tbindex, tbindex + tbname.length(), new StringBuilder().append("tb_sys_busilog_").append(DateUtil.format(opttimebegin, "yyMM")).toString());
			}
			if (NonUtil.isNotNon(opttimeend)) {
				if (jdbctemplate.isMysql()) {
					wheresql.append(" AND b.opttime <= " + ConvertUtil.stringToDateByMysql(":opttimeend"));
				} else if (jdbctemplate.isDb2()) {
					wheresql.append(" AND b.opttime <= " + ConvertUtil.stringToDateByDB2(":opttimeend"));
				} else {
					wheresql.append(" AND b.opttime <= " + ConvertUtil.stringToDateByOra(":opttimeend"));
				}
			}
			if (!NonUtil.isNon(wheresql.toString())) {
				// Turns only the first AND into WHERE, keeping the remaining conditions joined by
				// AND.
				sql.append(wheresql.toString().replaceFirst("AND", "WHERE"));
			}
		}
		sql.append(" ORDER BY b.opttime DESC ");
		// No try block here: a query failure propagates to the caller instead of becoming a fail
		// result.
		PageDomain<SysBusilog> busilog = jdbctemplate.queryForPage(sql.toString(), busilogdomain.getSysbusilog(), SysBusilog.class, busilogdomain.getPageparam());
		return ret.setSuccess("查询业务日志成功", busilog);
	}

	/**
	 * 查询系统日志
	 * 
	 * @param syslogdomain 查询条件 <li> syssyslog : 异常日志信息（查询时传入） <li> pageparam : 分页信息
	 * @return 查询到的异常日志信息 返回结果集合中 ：注意事项<li> data : 异常日志信息（返回到界面的信息）
	 */
	public ReturnValueDomain<PageDomain<SysSyslog>> querysyslog(SyslogDomain syslogdomain) {
		ReturnValueDomain<PageDomain<SysSyslog>> ret = new ReturnValueDomain<PageDomain<SysSyslog>>();
		SysSyslog syslogpojo = syslogdomain.getSyssyslog();
		StringBuffer sql = new StringBuffer();
		String tbname = new StringBuilder().append("tb_sys_syslog_").append(DateUtil.getNowTime("yyMM")).toString();
		sql.append("SELECT s.syslogid,s.optsn,s.classname,s.exceptiontype,s.exceptioncontent,s.logtime,s.opttime,s.remark ");
		// 表名在查询条件确定后追加
		sql.append("FROM ");
		// sqlserver
		if (jdbctemplate.isSqlserv()) {
			PageParamDomain ppd = syslogdomain.getPageparam();
			// On SQL Server, syslogid is the default paging column, and the result is written back
			// before the query reads getPageparam.
			ppd = PageParamDomain.getDefault(ppd, "syslogid");
			syslogdomain.setPageparam(ppd);
		}
		// 查询条件的筛选
		StringBuffer wheresql = new StringBuffer();
		if (NonUtil.isNotNon(syslogpojo)) {
			String syslogid = syslogpojo.getSyslogid();
			String classname = syslogpojo.getClassname();
			String exceptiontype = syslogpojo.getExceptiontype();
			String exceptioncontent = syslogpojo.getExceptioncontent();
			Date logtimebegin = ConvertUtil.stringToDate(syslogpojo.getLogtimebegin());
			Date logtimeend = ConvertUtil.stringToDate(syslogpojo.getLogtimeend());
			if (!NonUtil.isNon(syslogid)) {
				wheresql.append(" AND s.syslogid = :syslogid ");
			}
			if (!NonUtil.isNon(classname)) {
				wheresql.append(" AND s.classname = :classname ");
			}
			if (!NonUtil.isNon(exceptiontype)) {
				wheresql.append(" AND s.exceptiontype = :exceptiontype ");
			}
			if (!NonUtil.isNon(exceptioncontent)) {
				wheresql.append(" AND s.exceptioncontent LIKE :exceptioncontent ");
				// The wrapped "%...%" value replaces the caller's exceptioncontent and is what
				// gets bound.
				syslogpojo.setExceptioncontent(new StringBuilder().append("%").append(exceptioncontent).append("%").toString());
			}
			if (!NonUtil.isNon(logtimebegin)) {
				wheresql.append(" AND s.logtime >= :logtimebegin ");
				// A begin time selects its own month's table; it takes priority over the end time.
				tbname = new StringBuilder().append("tb_sys_syslog_").append(DateUtil.format(logtimebegin, "yyMM")).toString();
			}
			if (!NonUtil.isNon(logtimeend)) {
				wheresql.append(" AND s.logtime <= :logtimeend ");
				// The end time picks the table only when no begin time was given, e.g. an end time
				// alone reads the end time's month instead of the current one.
				if (NonUtil.isNon(logtimebegin))
					tbname = new StringBuilder().append("tb_sys_syslog_").append(DateUtil.format(logtimeend, "yyMM")).toString();
			}
		}
		sql.append(tbname).append(" s ");
		// With no criteria, the query reads the current month's table without WHERE.
		if (!NonUtil.isNon(wheresql.toString())) {
			sql.append(wheresql.toString().replaceFirst("AND", "WHERE"));
		}
		sql.append(" ORDER BY s.logtime DESC ");
		// Exceptions from the query propagate; there is no fail result on this path.
		PageDomain<SysSyslog> syslog = jdbctemplate.queryForPage(sql.toString(), syslogdomain.getSyssyslog(), SysSyslog.class, syslogdomain.getPageparam());
		return ret.setSuccess("查询应用异常日志成功", syslog);
	}

	/**
	 * 查询SQL监控日志
	 * 
	 * @param monitorsqldomain 查询条件 <li> sysmonitorsql : sql监控信息 <li> pageparam : 分页信息
	 * @return sql监控日志查询结果
	 */
	public ReturnValueDomain<PageDomain<SysMonitorsql>> querymonitorsql(MonitorsqlDomain monitorsqldomain) {
		ReturnValueDomain<PageDomain<SysMonitorsql>> ret = new ReturnValueDomain<PageDomain<SysMonitorsql>>();
		// Only the yyMM suffix is held here; this query never switches tables, so begin and end
		// times only filter within the current month.
		String tablename = DateUtil.getNowTime("yyMM");
		StringBuffer sql = new StringBuffer().append("SELECT monitorid, begintime, endtime, cost, sqlscript, remark FROM tb_sys_monitorsql_").append(tablename);
		PageParamDomain pageparam = null;
		SysMonitorsql sysmonitorsql = null;
		StringBuffer wheresql = new StringBuffer();// 查询条件
		if (NonUtil.isNotNon(monitorsqldomain)) {
			pageparam = monitorsqldomain.getPageparam();
			sysmonitorsql = monitorsqldomain.getSysmonitorsql();
			// sqlserver
			if (jdbctemplate.isSqlserv()) {
				// On SQL Server, monitorid is the default paging column, and the result is stored
				// back on monitorsqldomain.
				pageparam = PageParamDomain.getDefault(pageparam, "monitorid");
				monitorsqldomain.setPageparam(pageparam);
			}
			if (NonUtil.isNotNon(sysmonitorsql)) {
				if (NonUtil.isNotNon(sysmonitorsql.getMonitorid())) {
					wheresql.append(" AND monitorid = :monitorid ");
				}
				if (NonUtil.isNotNon(sysmonitorsql.getBegintime())) {
					wheresql.append(" AND begintime >= :begintime ");
				}
				if (NonUtil.isNotNon(sysmonitorsql.getEndtime())) {
					wheresql.append(" AND endtime <= :endtime ");
				}
				// WHERE is added only inside the non-null branch, so a null criteria object leaves
				// the SQL unfiltered.
				if (wheresql.toString().length() > 0) {
					sql.append(wheresql.toString().replaceFirst("AND", "WHERE"));
				}
			}
		}
		// 排序（排序字段只接受字母、数字和下划线）
		if (NonUtil.isNotNon(monitorsqldomain) && NonUtil.isNotNon(monitorsqldomain.getAsc()) && monitorsqldomain.getAsc().matches("[A-Za-z0-9_]+")) {
			sql.append(new StringBuilder().append(" ORDER BY ").append(monitorsqldomain.getAsc()).append(" ASC").toString());
		} else if (NonUtil.isNotNon(monitorsqldomain) && NonUtil.isNotNon(monitorsqldomain.getDesc()) && monitorsqldomain.getDesc().matches("[A-Za-z0-9_]+")) {
			sql.append(new StringBuilder().append(" ORDER BY ").append(monitorsqldomain.getDesc()).append(" DESC").toString());
		} else {
			sql.append(" ORDER BY begintime DESC ");
		}
		PageDomain<SysMonitorsql> page;
		try {
			// sysmonitorsql and pageparam are null when monitorsqldomain is null.
			page = jdbctemplate.queryForPage(sql.toString(), sysmonitorsql, SysMonitorsql.class, pageparam);
		}
		catch (Exception e) {
			logger.error("查询sql监控日志异常", e);
			return ret.setFail("查询sql监控日志异常");
		}
		return ret.setSuccess("查询sql监控日志成功", page);
	}

	/**
	 * 查询在线用户
	 * 
	 * @param querydomain 查询条件 <li> pageparam : 分页数据 <li> desc : 降序 <li> asc : 升序
	 * @return 当前在线的用户信息 返回结果集合中 ：注意事项<li> data : 当前用户登录的信息
	 */
	public ReturnValueDomain<PageDomain<OnlineUserDomain>> queryonline(OnlineUserQueryDomain querydomain) {
		ReturnValueDomain<PageDomain<OnlineUserDomain>> ret = new ReturnValueDomain<PageDomain<OnlineUserDomain>>();
		// 查询的条件
		PageParamDomain ppd = querydomain.getPageparam();
		PageDomain<LoginDomain> loginpd = null;
		// Only whether asc is set matters: its value is not used, and desc is never read, so any
		// non-empty asc gives ascending order and everything else gives descending.
		if (NonUtil.isNotNon(querydomain.getAsc())) {
			loginpd = TokenUtil.list(ppd, "asc");
		} else {
			loginpd = TokenUtil.list(ppd, "desc");
		}
		List<OnlineUserDomain> onlinelist = new ArrayList<OnlineUserDomain>();
		// Each login entry is mapped to the user's code, the person's name, the token and a login
		// time formatted as yyyy-MM-dd HH:mm:ss.
		for (LoginDomain ld : loginpd.getDatalist()) {
			OnlineUserDomain oud = new OnlineUserDomain();
			oud.setUsercode(ld.getSysuser().getUsercode());
			oud.setUsername(ld.getSysuser().getPersonname());
			oud.setLogintime(DateUtil.format(ld.getLogintime(), "yyyy-MM-dd HH:mm:ss"));
			oud.setToken(ld.getToken());
			onlinelist.add(oud);
		}
		// The paging figures are copied from the token page, so the page index, size and counts
		// match the mapped list.
		PageDomain<OnlineUserDomain> onlinepd = new PageDomain<OnlineUserDomain>();
		onlinepd.setPageindex(loginpd.getPageindex());
		onlinepd.setRownumperpage(loginpd.getRownumperpage());
		onlinepd.setPagecount(loginpd.getPagecount());
		onlinepd.setRowcount(loginpd.getRowcount());
		onlinepd.setDatalist(onlinelist);
		return ret.setSuccess("查询在线用户信息成功", onlinepd);
	}

	/**
	 * 用户登录日志的新增处理（未实现，始终返回null）
	 */
	public ReturnValueDomain<SysLoginlog> addloginlog(SysLoginlog sysloginlog) {
		return null;
	}

	/**
	 * 异常日志的新增处理（未实现，始终返回null）
	 * 
	 * @param sysloginlog 异常日志
	 */
	public ReturnValueDomain<SysSyslog> addloginlog(SysSyslog sysloginlog) {
		return null;
	}

	/**
	 * 服务监控日志的新增
	 * 
	 * @param monitorservice 监控对象
	 * @return 处理结果
	 */
	@Transactional
	public ReturnValueDomain<String> addservicelog(SysMonitorservice monitorservice) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// Each call writes to the current month's table, whatever begintime the caller set.
		String tablename = new StringBuilder().append("tb_sys_monitorservice_").append(DateUtil.getNowTime("yyMM")).toString();
		String sql = new StringBuilder().append("INSERT INTO ").append(tablename).append(
				" (moinitorid, servicename, serviceap, token, begintime, endtime, cost) VALUES (:moinitorid, :servicename, :serviceap, :token, :begintime, :endtime, :cost)").toString();
		// 主键生成
		monitorservice.setMoinitorid(UUID.randomUUID().toString());
		try {
			jdbctemplate.update(sql, monitorservice);
		}
		catch (Exception e) {
			// Logged and rethrown so the @Transactional boundary rolls back and the caller sees
			// the failure.
			logger.error("新增服务日志异常", e);
			throw new TransactionException(e);
		}

		return ret.setSuccess("新增服务日志成功");
	}

	/**
	 * 记录第三方接口调用日志
	 * 
	 * @param monitorthirdapi 第三方接口监听
	 * @return 处理结果
	 */
	@Transactional
	public ReturnValueDomain<String> addthridapilog(SysMonitorthirdapi monitorthirdapi) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// Rows go into the current month's third-party API table, keyed by a generated UUID as in
		// addservicelog.
		String tablename = new StringBuilder().append("tb_sys_monitorthirdapi_").append(DateUtil.getNowTime("yyMM")).toString();
		String sql = new StringBuilder().append("INSERT INTO ").append(tablename).append(
				" (moinitorid, apiname, apiuri, begintime, endtime, cost, inargs, outargs) VALUES (:moinitorid, :apiname, :apiuri, :begintime, :endtime, :cost, :inargs, :outargs)").toString();
		// 主键生成
		monitorthirdapi.setMoinitorid(UUID.randomUUID().toString());
		try {
			jdbctemplate.update(sql, monitorthirdapi);
		}
		catch (Exception e) {
			logger.error("新增第三方接口异常", e);
			// The failure is rethrown to trigger rollback rather than being returned as a fail
			// result.
			throw new TransactionException(e);
		}

		return ret.setSuccess("新增第三方接口日志");
	}

}
