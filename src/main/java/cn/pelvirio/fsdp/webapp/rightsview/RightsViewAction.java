/*
 * Spring MVC controller under /pelvirio/rightsview that lets pages list, add, edit and delete
 * view-tree nodes. Request parameters are bound by FormUtil into domain objects and passed to
 * ModuleServiceAPProxy. The grid query turns the flat node list from rightsviewquery into nested
 * rows linked by parent node id. The add and edit pages are prepared by queryInfoToEdit, which
 * puts the node, module and module-right lists into the HTTP session before the JSP is shown. Add,
 * modify and delete each wrap their nodes in a ViewTreeListDomain and return the service result as
 * the response body.
 */
package cn.pelvirio.fsdp.webapp.rightsview;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysModule;
import cn.pelvirio.common.pojo.SysModuleright;
import cn.pelvirio.common.pojo.SysViewtree;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.module.ModuleServiceAPProxy;
import cn.pelvirio.fsdp.service.module.domain.ModuleQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulerightQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ViewTreeListDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope(value = "singleton")
@RequestMapping(value = "/pelvirio/rightsview")
public class RightsViewAction{
	/**
	 * Returns a map whose "rows" entry holds the root nodes (parent id "0"), with children nested
	 * four levels deep by matching each parentnodeid against a nodeid. Each level rescans the
	 * whole list, so n nodes can cost up to n^4 comparisons. Example: A(parent 0), B(parent A) and
	 * C(parent B) give rows=[A{children=[B{children=[C{children=[]}]}]}].
	 */
	@RequestMapping(value = "/queryViewTreeGrid")
	@ResponseBody
	public Object  queryViewTreeGrid(HttpServletRequest request) throws Exception{
		SysViewtree view=FormUtil.request2Domain(request, SysViewtree.class);
		// The filter is whatever the request's form fields bound into the SysViewtree.
		ReturnValueDomain<List<SysViewtree>>ret=ModuleServiceAPProxy.rightsviewquery(view);
		List<SysViewtree>	list=ret.getObject();	
		List<RightsViewTreeGrid>lists=new ArrayList<RightsViewTreeGrid>();
		for(SysViewtree tree1:list){
			// Only roots start a branch, so a node whose parent id never appears as a nodeid in
			// the list does not show up in rows.
			if(tree1.getParentnodeid().equals("0")){
				RightsViewTreeGrid tree=new RightsViewTreeGrid();
				tree.setId(tree1.getNodeid());
				tree.setName(tree1.getNodename());
				tree.setText(tree1.getNodename());
				tree.setRightname(tree1.getRightname());
				tree.setRightentry(tree1.getRightentry());
				tree.setIsnavigation(tree1.getIsnavigation());
				List<RightsViewTreeGrid>childlist=new ArrayList<RightsViewTreeGrid>();
				RightsViewTreeGrid childtree=new RightsViewTreeGrid();
				for(SysViewtree tree2:list){
					// Children keep the order they have in the service list.
					if(tree2.getParentnodeid().equals(tree1.getNodeid())){
						childtree=new RightsViewTreeGrid();
						childtree.setId(tree2.getNodeid());
						childtree.setName(tree2.getNodename());
						childtree.setText(tree2.getNodename());
						childtree.setRightname(tree2.getRightname());
						childtree.setRightentry(tree2.getRightentry());
						childtree.setIsnavigation(tree2.getIsnavigation());
						childlist.add(childtree);							
						List<RightsViewTreeGrid>childlist2=new ArrayList<RightsViewTreeGrid>();
						RightsViewTreeGrid childtree2=new RightsViewTreeGrid();
						for(SysViewtree tree3:list){
							if(tree3.getParentnodeid().equals(tree2.getNodeid())){
								childtree2=new RightsViewTreeGrid();
								childtree2.setId(tree3.getNodeid());
								childtree2.setName(tree3.getNodename());
								childtree2.setText(tree3.getNodename());
								childtree2.setRightname(tree3.getRightname());
								childtree2.setRightentry(tree3.getRightentry());
								childtree2.setIsnavigation(tree3.getIsnavigation());
								childlist2.add(childtree2);							
								List<RightsViewTreeGrid>childlist3=new ArrayList<RightsViewTreeGrid>();
								RightsViewTreeGrid childtree3=new RightsViewTreeGrid();
								for(SysViewtree tree4:list){
									if(tree4.getParentnodeid().equals(tree3.getNodeid())){
										childtree3=new RightsViewTreeGrid();
										childtree3.setId(tree4.getNodeid());
										childtree3.setName(tree4.getNodename());
										childtree3.setText(tree4.getNodename());
										childtree3.setRightname(tree4.getRightname());
										childtree3.setRightentry(tree4.getRightentry());
										childtree3.setIsnavigation(tree4.getIsnavigation());
										childlist3.add(childtree3);																												
									}
								}
								childtree2.setChildren(childlist3);
							}
						}
						childtree.setChildren(childlist2);
					}	
				}
				tree.setChildren(childlist);
				lists.add(tree);
			}
		}	
		// Wrapping the list in a map under "rows" makes the JSON body an object rather than a bare
		// array.
		HashMap<String,Object>map=new HashMap<String,Object>();
		map.put("rows", lists);
		return map;
	}
	/**
	 * Loads the data the add and modify pages need and stores it in the session as nodelist,
	 * modulelist and modulerightlist. Later calls overwrite the earlier values.
	 */
	private void queryInfoToEdit(HttpServletRequest request) throws Exception{
		SysViewtree view=FormUtil.request2Domain(request, SysViewtree.class);
		// The other bound form fields still filter the query, but clearing nodeid keeps the single
		// node id sent to queryId from narrowing this list.
		view.setNodeid("");//查询出所有数据
		ReturnValueDomain<List<SysViewtree>>ret=ModuleServiceAPProxy.rightsviewquery(view);
		List<SysViewtree>	list=ret.getObject();	
		request.getSession().setAttribute("nodelist", list);	

		ModuleQueryDomain modulequery = (ModuleQueryDomain) FormUtil.request2Domain(request, ModuleQueryDomain.class);
		SysModule module = FormUtil.request2Domain(request, SysModule.class);
		modulequery.setModule(module);
		// One page of up to 100000 rows is requested, and the same page settings object is reused
		// for the module-right query below.
		PageParamDomain pagedomain = new PageParamDomain();
		pagedomain.setRownumperpage(100000);
		modulequery.setPageparam(pagedomain);
		ReturnValueDomain<PageDomain<SysModule>> mret = ModuleServiceAPProxy.modulequery(modulequery);
		PageDomain<SysModule> page = mret.getObject();
		List<SysModule> mlist = page.getDatalist();
		
		request.getSession().setAttribute("modulelist", mlist);	
		
		// Module rights are filtered by the same request parameters, bound into a SysModuleright.
		ModulerightQueryDomain modulerightquery = FormUtil.request2Domain(request, ModulerightQueryDomain.class);
		SysModuleright moduleright = (SysModuleright) FormUtil.request2Domain(request, SysModuleright.class);
		modulerightquery.setModuleright(moduleright);
		modulerightquery.setPageparam(pagedomain);
		ReturnValueDomain<PageDomain<SysModuleright>> ret2 = ModuleServiceAPProxy.modulerightquery(modulerightquery);
		PageDomain<SysModuleright> page2 = ret2.getObject();
		List<SysModuleright> rightlist = page2.getDatalist();
		
		request.getSession().setAttribute("modulerightlist", rightlist);	
	}
	@RequestMapping(value = "/queryForAdd")
	public String queryForAdd(HttpServletRequest request) throws Exception {	
		queryInfoToEdit( request);	
		// A redirect starts a new request, so add.jsp sees the session lists set above but no
		// request attributes.
		return "redirect:/fsdp/rightsview/add.jsp";
	}
	
	@RequestMapping(value = "/add")
	@ResponseBody
	public Object add(HttpServletRequest request) throws Exception {
		// The service takes a list, so the single node bound from the form is wrapped in a
		// one-element list.
		ViewTreeListDomain domain = new ViewTreeListDomain();
		SysViewtree org=FormUtil.request2Domain(request, SysViewtree.class);
		List<SysViewtree> organlist=new ArrayList<SysViewtree>();
		organlist.add(org);	
		domain.setViewtree(organlist);
		ReturnValueDomain<SysViewtree> ret = ModuleServiceAPProxy.rightsviewadd(domain);
		return ret;
	}
	@RequestMapping(value = "/queryId")
	public Object queryId(HttpServletRequest request) throws Exception {
		SysViewtree view=FormUtil.request2Domain(request, SysViewtree.class);
		ReturnValueDomain<List<SysViewtree>>ret=ModuleServiceAPProxy.rightsviewquery(view);
		List<SysViewtree>	list=ret.getObject();	
		if(list!=null&&list.size()>0){
			// Only the first match is kept as "node". With no match the attribute is not set.
			request.setAttribute("node", list.get(0));
		}
		queryInfoToEdit( request);
		// Unlike queryForAdd's redirect, this path keeps the "node" request attribute visible to
		// modify.jsp.
		return "/fsdp/rightsview/modify.jsp";
	}
	@RequestMapping(value = "/modify")
	@ResponseBody
	public Object modify(HttpServletRequest request) throws Exception {
		ViewTreeListDomain domain = new ViewTreeListDomain();
		SysViewtree org=FormUtil.request2Domain(request, SysViewtree.class);
		List<SysViewtree> organlist=new ArrayList<SysViewtree>();
		organlist.add(org);	
		domain.setViewtree(organlist);
		// Uses the same one-element wrapping as add, but calls the update service.
		ReturnValueDomain<SysViewtree> ret=ModuleServiceAPProxy.rightsviewupdate(domain);
		return ret;
	}
	@RequestMapping(value = "/delete")
	@ResponseBody
	public Object delete(HttpServletRequest request) throws Exception {
		ViewTreeListDomain domain = new ViewTreeListDomain();
		List<SysViewtree> organlist=new ArrayList<SysViewtree>();
		// The id parameter is a comma-separated list of node ids. For example, "3,7" yields two
		// SysViewtree objects with only nodeid set.
		String id=request.getParameter("id");
		String[] ids=id.split(",");	
		for(String nodeId:ids){
			SysViewtree org=new SysViewtree();
			org.setNodeid(nodeId);
			organlist.add(org);
		}
		domain.setViewtree(organlist);
		ReturnValueDomain<SysViewtree> ret= ModuleServiceAPProxy.rightsviewdelete(domain);
		return ret;
	}
	@RequestMapping(value = "/addpage")
	public Object addpage(HttpServletRequest request) throws Exception {
		// Unlike queryForAdd, this shows add.jsp without refreshing the session lists.
		return "/fsdp/rightsview/add.jsp";
	}
}
