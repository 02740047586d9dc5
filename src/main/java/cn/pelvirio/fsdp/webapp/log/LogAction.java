/*
 * Serves the log list page and three JSON endpoints that page through login, business and system
 * log records. Each query binds request fields onto a log record that acts as the filter. It pairs
 * that record with paging parameters read by PageUtil, calls the matching LogServiceAPProxy query,
 * and on success hands the page's rows and total row count to PageUtil.build. A failed service
 * result is returned to the client unchanged.
 */
package cn.pelvirio.fsdp.webapp.log;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysBusilog;
import cn.pelvirio.common.pojo.SysLoginlog;
import cn.pelvirio.common.pojo.SysSyslog;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.log.LogServiceAPProxy;
import cn.pelvirio.fsdp.service.log.domain.BusilogDomain;
import cn.pelvirio.fsdp.service.log.domain.LoginlogDomain;
import cn.pelvirio.fsdp.service.log.domain.SyslogDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/log")
public class LogAction{

	/**
	 * Only resolves the list page view; nothing is read from the request.
	 */
	@RequestMapping("/logloginlist")
	public String loginindex(HttpServletRequest request)throws Exception{
		return "/fsdp/log/log-login-list.jsp";
	}
	
	
	/**
	 * 查询登录日志
	 * @param request 
	 * @return Object
	 * @throws Exception
	 */
	@RequestMapping("/queryLoginLog")
	@ResponseBody
	public Object queryLoginLog(HttpServletRequest request)throws Exception{
		//请求条件
		SysLoginlog loginlog = FormUtil.request2Domain(request, SysLoginlog.class);
		//请求参数
		LoginlogDomain logindomain = new LoginlogDomain();
		// The bound record carries the filter fields, while the page parameters come separately
		// from the same request, so both are set before the service call.
		logindomain.setSysloginlog(loginlog);
		logindomain.setPageparam(PageUtil.getPageParam(request));
		//请求业务
		ReturnValueDomain<PageDomain<SysLoginlog>> ret = LogServiceAPProxy.queryloginlog(logindomain);
		// On failure the service's own result object, with its result code and description,
		// becomes the response body in place of page data.
		if(ret.isFail()){
			return ret;
		}
		//返回结果
		PageDomain<SysLoginlog> page = ret.getObject();
		List<SysLoginlog> list = page.getDatalist();
		// The row count is the total reported by the service, not the size of this page. For
		// example, 25 matches at 10 per page give 10 rows here and a count of 25.
		return PageUtil.build(list, page.getRowcount());
	}

	/**
	 * 查询业务日志
	 * @param request 
	 * @return Object
	 * @throws Exception
	 */
	@RequestMapping("/queryBusiLog")
	@ResponseBody
	public Object queryBusiLog(HttpServletRequest request)throws Exception{
		//请求条件
		SysBusilog busilog = FormUtil.request2Domain(request, SysBusilog.class);
		//请求参数
		BusilogDomain domain = new BusilogDomain();
		// Same flow as the login log query, with a business log record as the filter.
		domain.setSysbusilog(busilog);
		domain.setPageparam(PageUtil.getPageParam(request));
		//请求业务
		ReturnValueDomain<PageDomain<SysBusilog>> ret = LogServiceAPProxy.querybusilog(domain);
		if(ret.isFail()){
			return ret;
		}
		//返回结果
		PageDomain<SysBusilog> page = ret.getObject();
		List<SysBusilog> list = page.getDatalist();
		return PageUtil.build(list, page.getRowcount());
	}

	/**
	 * 查询系统日志
	 * @param request 
	 * @return Object
	 * @throws Exception
	 */
	@RequestMapping("/querySystemLog")
	@ResponseBody
	public Object querySystemLog(HttpServletRequest request)throws Exception{
		//请求条件
		SysSyslog syslog = FormUtil.request2Domain(request, SysSyslog.class);
		//请求参数
		SyslogDomain domain = new SyslogDomain();
		// Same flow for system logs; only the record type and the service call differ.
		domain.setSyssyslog(syslog);
		domain.setPageparam(PageUtil.getPageParam(request));
		//请求业务
		ReturnValueDomain<PageDomain<SysSyslog>> ret = LogServiceAPProxy.querysyslog(domain);
		if(ret.isFail()){
			return ret;
		}
		//返回结果
		PageDomain<SysSyslog> page = ret.getObject();
		List<SysSyslog> list = page.getDatalist();
		return PageUtil.build(list, page.getRowcount());
	}	
	
}
