/*
 * Spring MVC controller under /pelvirio/sysparam for system configuration parameters. JSON
 * handlers bind a SysConfigureparam from the request, wrap it either in a query domain or in a
 * single-element list domain, call ConfigureServiceAPProxy and return the service result; page
 * mappings return JSP paths. The log-level handler also changes the logger level of this web
 * process after the service accepts the new value.
 */
package cn.pelvirio.fsdp.webapp.sysparam;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.logger.LoggerUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.configure.ConfigureServiceAPProxy;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamListDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping(value="/pelvirio/sysparam")
public class SysParamAction {
	
	@RequestMapping(value="/list")
	public String list(HttpServletRequest request) throws Exception{
		return "/fsdp/sysparam/list.jsp";
	}
	
	/**
	 * 查询系统参数
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value="/querysysparam")
	@ResponseBody
	public Object querySysParam(HttpServletRequest request) throws Exception{
		
		// Bound parameter fields act as the filter, with paging from the request.
		SysConfigureparam param = (SysConfigureparam) FormUtil.request2Domain(request, SysConfigureparam.class);
		SysConfigureParamQueryDomain query = new SysConfigureParamQueryDomain();
		query.setSysconfigureparam(param);
		query.setPageparam(PageUtil.getPageParam(request));
		
		ReturnValueDomain<PageDomain<SysConfigureparam>> ret = ConfigureServiceAPProxy.querysysparam(query);
		if(ret.isFail()){
			return ret;
		}
		
		PageDomain<SysConfigureparam> page = ret.getObject();
		List<SysConfigureparam> list = page.getDatalist();
		
		// Builds the grid result from the current page's rows and the service's total row count.
		return PageUtil.build(list, page.getRowcount());
	}
	
	@RequestMapping(value="/querySysParamById")
	@ResponseBody
	public Object querySysParamById(HttpServletRequest request) throws Exception{
		ReturnValueDomain<SysConfigureparam> ret = new ReturnValueDomain<SysConfigureparam>();
		SysConfigureparam param = (SysConfigureparam) FormUtil.request2Domain(request, SysConfigureparam.class);
		SysConfigureParamQueryDomain query = new SysConfigureParamQueryDomain();
		query.setSysconfigureparam(param);
		
		ReturnValueDomain<PageDomain<SysConfigureparam>> qret = ConfigureServiceAPProxy.querysysparam(query);
		if(qret.isFail()){
			return qret;
		}
		
		PageDomain<SysConfigureparam> page = qret.getObject();
		List<SysConfigureparam> list = page.getDatalist();
		
		if(NonUtil.isNon(list)){
			return ret.setFail("根据参数标识查询无数据");
		}

		return ret.setSuccess("系统参数查询成功", list.get(0));
	}
	
	/**
	 * 新增系统参数
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value="/addSysParam")
	@ResponseBody
	public Object addSysParam(HttpServletRequest request) throws Exception{

		// The service takes a list domain, so the single bound parameter is wrapped in a
		// one-element list; modify and delete wrap their parameter the same way.
		SysConfigureparam param = (SysConfigureparam) FormUtil.request2Domain(request, SysConfigureparam.class);
		List<SysConfigureparam> list = new ArrayList<SysConfigureparam>();
		list.add(param);
		SysConfigureParamListDomain domain = new SysConfigureParamListDomain();
		domain.setConfigureparamlist(list);
		ReturnValueDomain<SysConfigureparam> ret = ConfigureServiceAPProxy.insertsysparam(domain);
		
		param = ret.getObject();
		
		return ret;
	}

	/**
	 * 修改系统参数
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value="/modifySysParam")
	@ResponseBody
	public Object modifySysParam(HttpServletRequest request) throws Exception{
		SysConfigureparam param = (SysConfigureparam) FormUtil.request2Domain(request, SysConfigureparam.class);
		List<SysConfigureparam> list = new ArrayList<SysConfigureparam>();
		list.add(param);
		SysConfigureParamListDomain domain = new SysConfigureParamListDomain();
		domain.setConfigureparamlist(list);
		ReturnValueDomain<SysConfigureparam> ret = ConfigureServiceAPProxy.updatesysparam(domain);
		
		param = ret.getObject();
		
		return ret;
	}
	
	/**
	 * 根据参数id删除系统参数
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	@RequestMapping(value="/deleteSysParam")
	@ResponseBody
	public Object deleteSysParam(HttpServletRequest request) throws Exception{
		SysConfigureparam param = (SysConfigureparam) FormUtil.request2Domain(request, SysConfigureparam.class);
		// The "id" request parameter overrides any paramid bound by FormUtil, so the delete
		// targets that id.
		param.setParamid(request.getParameter("id"));
		List<SysConfigureparam> list = new ArrayList<SysConfigureparam>();
		list.add(param);
		SysConfigureParamListDomain domain = new SysConfigureParamListDomain();
		domain.setConfigureparamlist(list);
		
		ReturnValueDomain<SysConfigureparam> ret = ConfigureServiceAPProxy.deletesysparam(domain);
		
		param = ret.getObject();
		
		return ret;
	}
	
	
	@RequestMapping(value="/setloglevel")
	@ResponseBody
	public Object setLogLevel(HttpServletRequest request) throws Exception{
		SysConfigureparam param = (SysConfigureparam) FormUtil.request2Domain(request, SysConfigureparam.class);
		
		// Paramid, config type, data type and name are fixed here, overriding any values sent, so
		// the call always targets the same parameter record and the request mainly supplies the
		// value.
		param.setParamid("1012");
		param.setConfigtypeid("1");
		param.setDatatype("字符串");
		param.setParamname("log4j日志级别");
		List<SysConfigureparam> list = new ArrayList<SysConfigureparam>();
		list.add(param);
		SysConfigureParamListDomain domain = new SysConfigureParamListDomain();
		domain.setConfigureparamlist(list);
		
		ReturnValueDomain<SysConfigureparam> ret = ConfigureServiceAPProxy.setLogLevel(domain);
		// The local logger level changes only when the service reports success, using the
		// paramvalue from the request.
		if(ret.isSuccess()){
			LoggerUtil.setLoggerLevel(param.getParamvalue());
		}
		
		return ret;
	}
	
	@RequestMapping(value="/addpage")
	public Object addpage(HttpServletRequest request) throws Exception{
		return "/fsdp/sysparam/add.jsp";
	}
	
	@RequestMapping(value="/modifyindex")
	public Object modifyindex(HttpServletRequest request) throws Exception{
		return "/fsdp/sysparam/modify.jsp";
	}
	

}
