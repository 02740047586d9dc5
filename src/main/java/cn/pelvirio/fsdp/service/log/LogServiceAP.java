/*
 * Spring MVC controller for the log service: each handler turns the HTTP request into a typed
 * domain object with JsonUtil.request2Domain, hands it to the injected LogService and returns that
 * service's ReturnValueDomain as the response body. When parsing throws, the handler logs the
 * exception and returns its own empty ReturnValueDomain marked as failed with a fixed message, so
 * LogService is never called with that request. Handlers hold no per-request state in fields, so
 * the single shared instance serves every request. Each handler also carries a @Proxy annotation
 * that names its method, input type and output type as strings.
 */
package cn.pelvirio.fsdp.service.log;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysBusilog;
import cn.pelvirio.common.pojo.SysLoginlog;
import cn.pelvirio.common.pojo.SysMonitorservice;
import cn.pelvirio.common.pojo.SysMonitorsql;
import cn.pelvirio.common.pojo.SysSyslog;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.service.log.domain.BusilogDomain;
import cn.pelvirio.fsdp.service.log.domain.LoginlogDomain;
import cn.pelvirio.fsdp.service.log.domain.MonitorserviceQueryDomain;
import cn.pelvirio.fsdp.service.log.domain.MonitorsqlDomain;
import cn.pelvirio.fsdp.service.log.domain.OnlineUserDomain;
import cn.pelvirio.fsdp.service.log.domain.OnlineUserQueryDomain;
import cn.pelvirio.fsdp.service.log.domain.SyslogDomain;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 类描述：日志处理接入层
 *
 */
@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/log")
public class LogServiceAP {
	/**
	 * Named after the runtime class, and shared by every handler to record parse failures.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Every handler delegates to this one service, and the controller does no business logic
	 * itself.
	 */
	@Autowired
	private LogService logservice;

	/**
	 * 登录日志查询
	 *
	 *
	 * @param request
	 * @return ReturnValueDomain<PageDomain<SysLoginlog>>
	 */
	@Proxy(method = "queryloginlog", inarg = "LoginlogDomain", outarg = "ReturnValueDomain<PageDomain<SysLoginlog>>")
	@ResponseBody
	@RequestMapping("/queryloginlog")
	public ReturnValueDomain<PageDomain<SysLoginlog>> queryloginlog(
			HttpServletRequest request) {
		// Only used as the failure carrier; on a successful parse it is replaced by the service's
		// own result.
		ReturnValueDomain<PageDomain<SysLoginlog>> ret = new ReturnValueDomain<PageDomain<SysLoginlog>>();
		LoginlogDomain loginlogdomain = null;
		try {
			// The catch takes any Exception thrown here, not just malformed JSON, and turns it
			// into the same failure reply.
			loginlogdomain = JsonUtil.request2Domain(request,
					LoginlogDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			// setFail's result is cast back to the handler's generic type so the failure can be
			// returned directly.
			return (ReturnValueDomain<PageDomain<SysLoginlog>>) ret.setFail("请求参数解析异常");
		}
		// The service result is passed through unchanged, whether it reports success or failure.
		return ret = logservice.queryloginlog(loginlogdomain);
	}

	/**
	 * 监控服务调用日志查询
	 *
	 *
	 * @param request
	 * @return ReturnValueDomain<PageDomain<SysMonitorservice>>
	 */
	@Proxy(method = "querymonitorservice", inarg = "MonitorserviceQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysMonitorservice>>")
	@ResponseBody
	@RequestMapping("/querymonitorservice")
	public ReturnValueDomain<PageDomain<SysMonitorservice>> querymonitorservice(
			HttpServletRequest request) {
		ReturnValueDomain<PageDomain<SysMonitorservice>> ret = new ReturnValueDomain<PageDomain<SysMonitorservice>>();
		MonitorserviceQueryDomain querydomain = null;
		try {
			querydomain = JsonUtil.request2Domain(request,
					MonitorserviceQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return (ReturnValueDomain<PageDomain<SysMonitorservice>>) ret
					.setFail("请求参数解析异常");
		}
		// Returns the service result directly instead of reassigning ret first, which has the same
		// effect as the other handlers.
		return logservice.querymonitorservice(querydomain);
	}

	/**
	 * 监控SQL查询
	 *
	 *
	 * @param request
	 * @return ReturnValueDomain<PageDomain<SysMonitorsql>>
	 */
	@Proxy(method = "querymonitorsql", inarg = "MonitorsqlDomain", outarg = "ReturnValueDomain<PageDomain<SysMonitorsql>>")
	@ResponseBody
	@RequestMapping("/querymonitorsql")
	public ReturnValueDomain<PageDomain<SysMonitorsql>> querymonitorsql(
			HttpServletRequest request) {
		ReturnValueDomain<PageDomain<SysMonitorsql>> ret = new ReturnValueDomain<PageDomain<SysMonitorsql>>();
		MonitorsqlDomain monitorsqldomain = null;
		try {
			monitorsqldomain = JsonUtil.request2Domain(request,
					MonitorsqlDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return (ReturnValueDomain<PageDomain<SysMonitorsql>>) ret
					.setFail("请求参数解析异常");
		}
		// As in the other handlers, the query domain is handed to the service unchanged, with no
		// field checks here.
		return ret = logservice.querymonitorsql(monitorsqldomain);
	}

	/**
	 * 业务日志查询
	 *
	 *
	 * @param request
	 * @return ReturnValueDomain<PageDomain<SysBusilog>>
	 */
	@Proxy(method = "querybusilog", inarg = "BusilogDomain", outarg = "ReturnValueDomain<PageDomain<SysBusilog>>")
	@ResponseBody
	@RequestMapping("/querybusilog")
	public ReturnValueDomain<PageDomain<SysBusilog>> querybusilog(
			HttpServletRequest request) {
		ReturnValueDomain<PageDomain<SysBusilog>> ret = new ReturnValueDomain<PageDomain<SysBusilog>>();
		BusilogDomain busilogdomain = null;
		try {
			busilogdomain = JsonUtil.request2Domain(request, BusilogDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return (ReturnValueDomain<PageDomain<SysBusilog>>) ret
					.setFail("请求参数解析异常");
		}
		// Paging and filtering come from BusilogDomain as filled by the request parser.
		return ret = logservice.querybusilog(busilogdomain);
	}

	/**
	 * 系统日志查询
	 *
	 *
	 * @param request
	 * @return ReturnValueDomain<PageDomain<SysSyslog>>
	 */
	@Proxy(method = "querysyslog", inarg = "SyslogDomain", outarg = "ReturnValueDomain<PageDomain<SysSyslog>>")
	@ResponseBody
	@RequestMapping("/querysyslog")
	public ReturnValueDomain<PageDomain<SysSyslog>> querysyslog(
			HttpServletRequest request) {
		ReturnValueDomain<PageDomain<SysSyslog>> ret = new ReturnValueDomain<PageDomain<SysSyslog>>();
		SyslogDomain syslogdomain = null;
		try {
			syslogdomain = JsonUtil.request2Domain(request, SyslogDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return (ReturnValueDomain<PageDomain<SysSyslog>>) ret
					.setFail("请求参数解析异常");
		}
		// Any error the service reports travels back in its own ReturnValueDomain, not through an
		// exception here.
		return ret = logservice.querysyslog(syslogdomain);
	}

	/**
	 * 在线查询
	 *
	 *
	 * @param request
	 * @return ReturnValueDomain<PageDomain<OnlineUserDomain>>
	 */
	@Proxy(method = "queryonline", inarg = "OnlineUserQueryDomain", outarg = "ReturnValueDomain<PageDomain<OnlineUserDomain>>")
	@ResponseBody
	@RequestMapping("/queryonline")
	public ReturnValueDomain<PageDomain<OnlineUserDomain>> queryonline(
			HttpServletRequest request) {
		// The page holds OnlineUserDomain views rather than a log entity like the other queries.
		ReturnValueDomain<PageDomain<OnlineUserDomain>> ret = new ReturnValueDomain<PageDomain<OnlineUserDomain>>();
		OnlineUserQueryDomain querydomain = null;
		try {
			querydomain = JsonUtil.request2Domain(request,
					OnlineUserQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return (ReturnValueDomain<PageDomain<OnlineUserDomain>>) ret
					.setFail("请求参数解析异常");
		}
		return ret = logservice.queryonline(querydomain);
	}

	// 业务日志记录
	/**
	 *
	 * @param request
	 * @return ReturnValueDomain<String>
	 */
	@Proxy(method = "addBusilog", inarg = "SysBusilog", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/addbusilog")
	public ReturnValueDomain<String> addBusilog(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysBusilog syslogdomain = null;
		try {
			// Unlike the query handlers, this one binds the request straight onto the SysBusilog
			// entity that is to be stored.
			syslogdomain = JsonUtil.request2Domain(request, SysBusilog.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return (ReturnValueDomain<String>) ret.setFail("请求参数解析异常");
		}
		// The String payload of the reply comes from LogService.addbusilog, not from this
		// controller.
		return ret = logservice.addbusilog(syslogdomain);
	}
}
