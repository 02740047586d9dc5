/*
 * Spring MVC controller under /pelvirio/securityconf that returns security-configuration JSP views
 * and JSON endpoints backed by SecurityconfServiceAPProxy. The list query and the by-id lookup
 * both go through querySecurityconf: the first returns a page of rows for a list, the second keeps
 * only the first matching row.
 */
package cn.pelvirio.fsdp.webapp.securityconf;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSecurityconf;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.securityconf.SecurityconfServiceAPProxy;
import cn.pelvirio.fsdp.service.securityconf.domain.SecurityconfDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 安全配置主控制器
 *
 */
@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/securityconf")
public class SecurityAction {
	/**
	 * View handlers return JSP paths and ignore the request.
	 */
	@RequestMapping(value = "/list")
	public String list(HttpServletRequest request) throws Exception {
		return "/fsdp/securityconf/list.jsp";
	}
	
	@RequestMapping(value = "/editindex")
	public String editindex(HttpServletRequest request) throws Exception {
		return "/fsdp/securityconf/modfiy.jsp";
	}
	
	@RequestMapping(value = "/querySecurityconf")
	@ResponseBody
	public Object querySecurityconf(HttpServletRequest request){
		// Only passwdtype and paging are read from the request here, unlike queryById, which binds
		// the whole request into the domain.
		SecurityconfDomain domain = new SecurityconfDomain();
		domain.setPasswdtype(request.getParameter("passwdtype"));
		domain.setPageparam(PageUtil.getPageParam(request));
		ReturnValueDomain<PageDomain<SysSecurityconf>> ret = SecurityconfServiceAPProxy.querySecurityconf(domain);
		// Service failures are returned unchanged; on success only the page rows and total count
		// reach PageUtil.build.
		if(ret.isFail()){
			return ret;
		}
		PageDomain<SysSecurityconf> page = ret.getObject();
		List<SysSecurityconf> list = page.getDatalist();
		return PageUtil.build(list,page.getRowcount());
	}
	
	@RequestMapping(value = "/insertSecurityconf")
	@ResponseBody
	public Object insertSecurityconf(HttpServletRequest request) throws Exception{
		SysSecurityconf conf = (SysSecurityconf)FormUtil.request2Domain(request, SysSecurityconf.class);
		// The bound SysSecurityconf is inserted as is, and the service's result, including any
		// failure, goes straight back.
		ReturnValueDomain<SysSecurityconf> ret = SecurityconfServiceAPProxy.insertSecurityconf(conf);
		return ret;
	}
	@RequestMapping(value = "/querybyid")
	@ResponseBody
	public Object queryById(HttpServletRequest request) throws Exception{
		// ret carries this method's own outcome: a failure when nothing matches, or the first
		// matching configuration.
		ReturnValueDomain<SysSecurityconf> ret = new ReturnValueDomain<SysSecurityconf>();
		SecurityconfDomain domain = (SecurityconfDomain)FormUtil.request2Domain(request, SecurityconfDomain.class);
		ReturnValueDomain<PageDomain<SysSecurityconf>> qret = SecurityconfServiceAPProxy.querySecurityconf(domain);
		if(qret.isFail()){
			return qret;
		}
		PageDomain<SysSecurityconf> page = qret.getObject();
		List<SysSecurityconf> list = page.getDatalist();
		// An empty list means no configuration for the requested password type; when several rows
		// match, list.get(0) picks the first.
		if(NonUtil.isNon(list)){
			return ret.setFail("无此密码类型的配置信息");
		}
		return ret.setSuccess("密码配置信息查询成功", list.get(0));
	}
	
	
	  
}
