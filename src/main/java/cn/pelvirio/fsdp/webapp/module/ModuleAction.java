/*
 * Handles module administration requests: it builds request objects from the HTTP parameters with
 * FormUtil, passes them to ModuleServiceAPProxy, and returns either the service result as JSON or
 * a JSP view path. The query handlers bind the same request twice, once into a ModuleQueryDomain
 * and once into a SysModule filter, and add paging from PageUtil. On failure the ReturnValueDomain
 * comes back unchanged; on success the page is turned into grid data. Add, modify and delete wrap
 * their records in a ModuleListDomain list.
 */
package cn.pelvirio.fsdp.webapp.module;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysModule;
import cn.pelvirio.common.pojo.SysPackage;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.module.ModuleServiceAPProxy;
import cn.pelvirio.fsdp.service.module.domain.ModuleListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModuleQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 模块设置
 *
 */
@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/module")
public class ModuleAction {
	
	/**
	 * 分页查询模块信息
	 * 
	 * @return
	 */
	@RequestMapping("/query")
	@ResponseBody
	public Object query(HttpServletRequest request) throws Exception {
		
		ModuleQueryDomain modulequery = (ModuleQueryDomain) FormUtil.request2Domain(request,
				ModuleQueryDomain.class);
		
		// The same parameters are bound a second time into a SysModule, which becomes the filter
		// record inside the query domain.
		SysModule module = (SysModule) FormUtil.request2Domain(request, SysModule.class);
		
		modulequery.setModule(module);
		
		PageParamDomain pagedomain=PageUtil.getPageParam(request);
		
		modulequery.setPageparam(pagedomain);
		
		ReturnValueDomain<PageDomain<SysModule>> ret = ModuleServiceAPProxy.modulequery(modulequery);
		
		// A failed result is returned as is, so the caller receives the service's own description;
		// the page is only unwrapped on success.
		if(ret.isFail()){	return ret;}
		
		PageDomain<SysModule> page=ret.getObject();
		
		List<SysModule> list=page.getDatalist();
		
		// PageUtil.build pairs the rows of the current page with the total row count, which a
		// paged grid needs to size its pager.
		return PageUtil.build(list, page.getRowcount()); 
	}
	
	@RequestMapping("/addpage")
	public Object addpage(HttpServletRequest request) throws Exception {
		
		return "/fsdp/module/add.jsp";

	}
	
	@RequestMapping("/add")
	@ResponseBody
	public Object add(HttpServletRequest request) throws Exception {
		
		SysModule module = (SysModule) FormUtil.request2Domain(request, SysModule.class);
		
		ModuleListDomain domain=new ModuleListDomain();
		
		List<SysModule> list=new ArrayList<SysModule>();
		
		// The service takes a list domain, so the single bound record is wrapped in a one-element
		// list.
		list.add(module);
		
		domain.setModulelist(list);
		
		ReturnValueDomain<SysModule> ret=ModuleServiceAPProxy.moduleadd(domain);
		
		return ret;

	}
	
	@RequestMapping("/modify")
	@ResponseBody
	public Object modify(HttpServletRequest request) throws Exception {
		
		SysModule module = (SysModule) FormUtil.request2Domain(request, SysModule.class);
		
		ModuleListDomain domain=new ModuleListDomain();
		
		List<SysModule> list=new ArrayList<SysModule>();
		
		list.add(module);
		
		domain.setModulelist(list);
		
		ReturnValueDomain<SysModule> ret=ModuleServiceAPProxy.moduleupdate(domain);
		
		return ret;

	}
	
	/**
	 * Runs the same query as query(), but renders modify.jsp with the first matching record as the
	 * request attribute "module".
	 */
	@RequestMapping("/queryId")
	public Object queryId(HttpServletRequest request) throws Exception {
		
		ModuleQueryDomain modulequery = (ModuleQueryDomain) FormUtil.request2Domain(request,
				ModuleQueryDomain.class);
		
		SysModule module = (SysModule) FormUtil.request2Domain(request, SysModule.class);
		
		modulequery.setModule(module);
		
		modulequery.setPageparam(PageUtil.getPageParam(request));
		
		ReturnValueDomain<PageDomain<SysModule>> ret = ModuleServiceAPProxy.modulequery(modulequery);
		
		if(ret.isFail()){	return ret;}
		
		PageDomain<SysModule> page=ret.getObject();
		
		List<SysModule> list=page.getDatalist();
		
		// With no match the attribute stays unset, and the page renders without a module.
		if( list!=null && list.size()>0){
			request.setAttribute("module", list.get(0));
		}
		
		return "/fsdp/module/modify.jsp"; 
	}
	
	@RequestMapping("/delete")
	@ResponseBody
	public Object delete(HttpServletRequest request){
		
		// The id parameter holds comma-separated ids. For example, "a,b" becomes two SysModule
		// records whose only field set is moduleid.
		String roleid=request.getParameter("id");
		
		SysModule role=new SysModule();
		
		List<SysModule> list=new ArrayList<SysModule>();
		
		for(String id:roleid.split(",")){
			
			// A new object is built for each id so that every list entry is distinct.
			role=new SysModule();
			
			role.setModuleid(id);
			
			list.add(role);
			
		}

		ModuleListDomain sr=new ModuleListDomain();
		
		sr.setModulelist(list);
		
		ReturnValueDomain<SysModule> ret=ModuleServiceAPProxy.moduledelete(sr);
		
		return ret;
		
	}
	
	@RequestMapping("/querypackage")
	@ResponseBody
	public Object queryPackage(HttpServletRequest request) throws Exception {
		
		// The package filter fields come straight from the request parameters.
		SysPackage syspackage = (SysPackage) FormUtil.request2Domain(request, SysPackage.class);
		
		ReturnValueDomain<List<SysPackage>> ret=ModuleServiceAPProxy.queryPackage(syspackage);
		
		return ret;
	}
}
