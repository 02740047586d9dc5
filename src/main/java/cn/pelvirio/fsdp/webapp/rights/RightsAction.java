/*
 * Spring MVC controller under /pelvirio/rights that maps request parameters onto module-right
 * domain objects through FormUtil and passes them to ModuleServiceAPProxy to query, add, modify or
 * delete rights. query returns a page built by PageUtil as the response body, while add, modify
 * and delete wrap one SysModuleright in a ModulerightListDomain and return the service's
 * ReturnValueDomain. queryModuleForAdd and queryId put the full module list into the session
 * before sending the user to the add or modify JSP.
 */
package cn.pelvirio.fsdp.webapp.rights;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysModule;
import cn.pelvirio.common.pojo.SysModuleright;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.module.ModuleServiceAPProxy;
import cn.pelvirio.fsdp.service.module.domain.ModuleQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulerightListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulerightQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/rights")
public class RightsAction {

	@RequestMapping("/query")
	@ResponseBody
	public Object query(HttpServletRequest request) throws Exception {
		// The query domain and the right used as a filter are both filled from the same request
		// parameters.
		ModulerightQueryDomain modulequery = (ModulerightQueryDomain) FormUtil.request2Domain(request,
				ModulerightQueryDomain.class);
		SysModuleright moduleright = (SysModuleright) FormUtil.request2Domain(request, SysModuleright.class);
		modulequery.setModuleright(moduleright);
		modulequery.setPageparam(PageUtil.getPageParam(request));
		ReturnValueDomain<PageDomain<SysModuleright>> ret = ModuleServiceAPProxy.modulerightquery(modulequery);
		// The service result is used without a null check, so a ReturnValueDomain with no object
		// ends in a NullPointerException.
		PageDomain<SysModuleright> page = ret.getObject();
		List<SysModuleright> list =page.getDatalist();
		return PageUtil.build(list, page.getRowcount());
	}

	@RequestMapping("/queryModuleForAdd")
	public String queryModuleForAdd(HttpServletRequest request) throws Exception {
		// The list reaches the add page only through the session attribute, because request
		// attributes do not survive the redirect.
		getAllModule(request);
		return "redirect:/fsdp/rights/add.jsp";
	}

	private List<SysModule> getAllModule(HttpServletRequest request) throws Exception {
		ModuleQueryDomain modulequery = (ModuleQueryDomain) FormUtil.request2Domain(request, ModuleQueryDomain.class);
		SysModule module = (SysModule) FormUtil.request2Domain(request, SysModule.class);
		modulequery.setModule(module);
		PageParamDomain pagedomain = new PageParamDomain();
		// A page size of 100000 fetches the modules in one page; any beyond that count are left
		// out.
		pagedomain.setRownumperpage(100000);
		modulequery.setPageparam(pagedomain);
		ReturnValueDomain<PageDomain<SysModule>> ret = ModuleServiceAPProxy.modulequery(modulequery);
		PageDomain<SysModule> page = ret.getObject();
		List<SysModule> list = page.getDatalist();
		// Stored in the session under "modulelist", so it stays there for later requests until
		// overwritten.
		request.getSession().setAttribute("modulelist", list);
		return list;
	}

	@RequestMapping("/add")
	@ResponseBody
	public Object add(HttpServletRequest request) throws Exception {
		SysModuleright right = (SysModuleright) FormUtil.request2Domain(request, SysModuleright.class);
		// A fresh UUID replaces any rightid sent in the request, so add always creates a new row
		// id.
		right.setRightid(UUID.randomUUID().toString());
		ModulerightListDomain ri = new ModulerightListDomain();
		List<SysModuleright> srList = new ArrayList<SysModuleright>();
		srList.add(right);
		ri.setModuleright(srList);
		ReturnValueDomain<SysModuleright> ret = ModuleServiceAPProxy.rightsadd(ri);
		return ret;
	}

	@RequestMapping("/modify")
	@ResponseBody
	public Object modify(HttpServletRequest request) throws Exception {
		// The rightid is taken from the request as given and identifies which right the service
		// updates.
		SysModuleright  right = (SysModuleright) FormUtil.request2Domain(request, SysModuleright.class);
		ModulerightListDomain ri = new ModulerightListDomain();
		List<SysModuleright> srList = new ArrayList<SysModuleright>();
		srList.add(right);
		ri.setModuleright(srList);
		ReturnValueDomain<SysModuleright> ret = ModuleServiceAPProxy.rightsupdate(ri);
		return ret;
	}

	@RequestMapping("/queryId")
	public Object queryId(HttpServletRequest request) throws Exception {
		ModulerightQueryDomain modulequery = (ModulerightQueryDomain) FormUtil.request2Domain(request,
				ModulerightQueryDomain.class);
		SysModuleright moduleright = (SysModuleright) FormUtil.request2Domain(request, SysModuleright.class);
		modulequery.setModuleright(moduleright);
		modulequery.setPageparam(PageUtil.getPageParam(request));
		ReturnValueDomain<PageDomain<SysModuleright>> ret = ModuleServiceAPProxy.modulerightquery(modulequery);
		PageDomain<SysModuleright> page = ret.getObject();
		List<SysModuleright> list =page.getDatalist();
		// Only the first match is exposed as "rights"; an empty result leaves the attribute unset.
		if(list!=null&&list.size()>0){
			request.setAttribute("rights",list.get(0) );
		}
		
		getAllModule(request);
		return "/fsdp/rights/modify.jsp";
	}

	@RequestMapping("/delete")
	@ResponseBody
	public Object delete(HttpServletRequest request) {
		// Only the id is set on the otherwise empty right, and a missing "id" parameter leaves it
		// null.
		String roleid = request.getParameter("id");
		SysModuleright role = new SysModuleright();
		role.setRightid(roleid);
		ModulerightListDomain ri = new ModulerightListDomain();
		List<SysModuleright> roleList = new ArrayList<SysModuleright>();
		roleList.add(role);
		ri.setModuleright(roleList);
		ReturnValueDomain<SysModuleright> ret = ModuleServiceAPProxy.rightsdelete(ri);
		return ret;
	}

}
