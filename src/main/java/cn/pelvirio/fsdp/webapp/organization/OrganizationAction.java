/*
 * Handles organization administration: it serves the JSP views, a paged grid query, three tree
 * queries, and add, modify and delete operations. Each data handler builds an
 * OrganizationQueryDomain or OrganizationListDomain from the request parameters and calls
 * OrganizationServiceAPProxy. The tree handlers set rows per page to -1 before querying. They then
 * either return flat nodes carrying a parent id (queryorgtree), or nest the flat result in memory
 * with the recursive helpers getOrganTree and setTree. Those helpers link a record under another
 * when its parentorgid equals the other record's orgid.
 */
package cn.pelvirio.fsdp.webapp.organization;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.domain.TreeNodeDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysOrganization;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.org.OrganizationServiceAPProxy;
import cn.pelvirio.fsdp.service.org.domain.OrganizationListDomain;
import cn.pelvirio.fsdp.service.org.domain.OrganizationQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 组织机构处理类
 * 
 */

@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/organization")
public class OrganizationAction {
	
	@RequestMapping("/orglist")
	public String orglist(HttpServletRequest request) throws Exception {
		return "/fsdp/org/list.jsp";
	}
	
	@RequestMapping("/common")
	public String common(HttpServletRequest request) throws Exception {
		return "/fsdp/org/_common.jsp";
	}
	
	@RequestMapping("/addpage")
	public Object addpage(HttpServletRequest request) throws Exception {
		return "/fsdp/org/add.jsp";
	}
	
	@RequestMapping("/modifypage")
	public Object modifypage(HttpServletRequest request) throws Exception {
		return "/fsdp/org/modify.jsp";
	}
	
	
	/**
	 * This is the paged grid query; the paging comes from the request and the filter fields from a
	 * bound SysOrganization.
	 */
	@RequestMapping("/queryOrgTreeGrid")
	@ResponseBody
	public Object queryOrgTreeGrid(HttpServletRequest request) throws Exception {
		SysOrganization org = (SysOrganization) FormUtil.request2Domain(request, SysOrganization.class);

		OrganizationQueryDomain orgquerydomain = new OrganizationQueryDomain();

		orgquerydomain.setSysorg(org);
		
		orgquerydomain.setPageparam(PageUtil.getPageParam(request));

		ReturnValueDomain<PageDomain<SysOrganization>> ret = OrganizationServiceAPProxy.query(orgquerydomain);

		if (ret.isFail()) {
			return ret;
		}

		PageDomain<SysOrganization> page = ret.getObject();

		List<SysOrganization> lists = page.getDatalist();
		
		return PageUtil.build(lists, page.getRowcount());
	}
	
	/**
	 * Recursively builds the nodes whose parentorgid equals pare, then calls itself with each
	 * node's orgid to fill that node's children. For example, A(parent "0"), B(parent A) and
	 * C(parent B) become A{B{C}}. Every record needs a non-null parentorgid, since equals is
	 * called on it, and the parent links must not form a cycle, or the recursion never ends. Each
	 * call scans the whole list.
	 */
	public List<OrganTreeGrid> getOrganTree(List<SysOrganization> list,String pare){
		List<OrganTreeGrid> listss=new  ArrayList<OrganTreeGrid>();
			for	(int i=0;i<list.size();i++){
				if(list.get(i).getParentorgid().equals(pare)){
				OrganTreeGrid tree=new OrganTreeGrid();
				tree.setId(list.get(i).getOrgid());
				tree.setName(list.get(i).getOrgname());
				tree.setText(list.get(i).getOrgname());
				tree.setSize(list.get(i).getOrgname());
				tree.setDate(list.get(i).getOrgtype());
				tree.setChildren(getOrganTree(list,tree.getId()));
				listss.add(tree);
				}
			}
		return listss;
	}
	
	@RequestMapping("/queryOrgTree")
	@ResponseBody
	public Object queryOrgTree(HttpServletRequest request) throws Exception {
		 
		 SysOrganization org = (SysOrganization) FormUtil.request2Domain(request, SysOrganization.class);
		 
		 OrganizationQueryDomain orgquerydomain = new OrganizationQueryDomain();
		 orgquerydomain.setSysorg(org);
		 
		 PageParamDomain pagedomain=PageUtil.getPageParam(request);
		 // Rows per page is replaced with -1 before the query, in place of the paging value sent
		 // by the request.
		 pagedomain.setRownumperpage(-1);
		 orgquerydomain.setPageparam(pagedomain);

		 ReturnValueDomain<PageDomain<SysOrganization>> ret = OrganizationServiceAPProxy.query(orgquerydomain);

		 if (ret.isFail()) {
			return ret;
		 }

		 List<SysOrganization> list=ret.getObject().getDatalist();
		 
		 List<OrganTreeGrid> lists=new ArrayList<OrganTreeGrid>();
		 // Records whose parentorgid is "0" form the top level of the tree.
		 lists=getOrganTree(list, "0");
		 
		 HashMap<String,Object> map = new HashMap<String,Object>();
		 map.put("rows",lists);
		 
		// The bare node list is returned, not a ReturnValueDomain.
		return lists;
	}
	
	
	@RequestMapping("/addOrg")
	@ResponseBody
	public Object addOrg(HttpServletRequest request) throws Exception {

		OrganizationListDomain domain = new OrganizationListDomain();

		SysOrganization org = (SysOrganization) FormUtil.request2Domain(request, SysOrganization.class);

		List<SysOrganization> organlist = new ArrayList<SysOrganization>();

		organlist.add(org);

		domain.setOrglist(organlist);

		ReturnValueDomain<String> ret = OrganizationServiceAPProxy.add(domain);

		return ret;
	}
	
	
	/**
	 * Runs the organization query and returns only the first matching record, wrapped in a
	 * ReturnValueDomain.
	 */
	@RequestMapping("/queryOrgById")
	@ResponseBody
	public Object queryOrgById(HttpServletRequest request) throws Exception {
		
		 ReturnValueDomain<SysOrganization> orgret=new ReturnValueDomain<SysOrganization>();

		 SysOrganization org = (SysOrganization) FormUtil.request2Domain(request, SysOrganization.class);

		 OrganizationQueryDomain orgquerydomain = new OrganizationQueryDomain();

		 orgquerydomain.setSysorg(org);
		
		 orgquerydomain.setPageparam(PageUtil.getPageParam(request));

		 ReturnValueDomain<PageDomain<SysOrganization>> ret = OrganizationServiceAPProxy.query(orgquerydomain);

		 if (ret.isFail()) {
			// The failure is rewrapped into the SysOrganization-typed result, keeping the
			// service's description.
			return  orgret.setFail(ret.getResultdesc());
		 }

		 List<SysOrganization> lists = ret.getObject().getDatalist();
		
		 // When several records match, only the first one is returned.
		 if(lists.size()>0){
			 orgret.setSuccess("组织机构查询成功",lists.get(0));
			 return orgret;
		 }else{
			 return orgret.setFail("未查到此组织机构信息");
		 }
		
	}
	
	@RequestMapping("/modifyOrg")
	@ResponseBody
	public Object modifyOrg(HttpServletRequest request) throws Exception {

		OrganizationListDomain domain = new OrganizationListDomain();

		SysOrganization org = (SysOrganization) FormUtil.request2Domain(request, SysOrganization.class);

		List<SysOrganization> organlist = new ArrayList<SysOrganization>();

		organlist.add(org);

		domain.setOrglist(organlist);

		ReturnValueDomain<String> ret = OrganizationServiceAPProxy.update(domain);

		return ret;
	}
	
	
	@RequestMapping("/deleteOrg")
	@ResponseBody
	public Object deleteOrg(HttpServletRequest request) throws Exception {
		
		OrganizationListDomain domain = new OrganizationListDomain();

		List<SysOrganization> organlist = new ArrayList<SysOrganization>();
		
		// The id parameter holds comma-separated organization ids, and each becomes a record with
		// only orgid set.
		String id=request.getParameter("id");
		

		for(String idd:id.split(",")){
			
			SysOrganization org=new SysOrganization();
			
			org.setOrgid(idd);
			
			organlist.add(org);
		}
		
		domain.setOrglist(organlist);

		ReturnValueDomain<String> ret = OrganizationServiceAPProxy.delete(domain);

		return ret;
		
	}
	
	
	/**
	 * 查询组织机构树
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/queryorgtree")
	@ResponseBody
	public Object queryorgtree(HttpServletRequest request) throws Exception{
		
		// The session login is used only when the request names no tree node.
		LoginDomain login  = SessionUtil.getLoginDomain(request);
		
		TreeNodeDomain treenode = (TreeNodeDomain) FormUtil.request2Domain(request, TreeNodeDomain.class);
		
		SysOrganization org = new SysOrganization();
		
		// This supports lazy loading. With no id, the result is the user's own organization; with
		// an id, it is that node's direct children. For example, expanding node "12" queries
		// records whose parentorgid is "12".
		if(NonUtil.isNon(treenode.getId())){
			org.setOrgid(login.getSysorg().getOrgid());
		}else{
			org.setParentorgid(treenode.getId());
		}
		
		OrganizationQueryDomain orgquerydomain = new OrganizationQueryDomain();
		
		orgquerydomain.setSysorg(org);
		
		PageParamDomain pagedomain=PageUtil.getPageParam(request);
		 
		pagedomain.setRownumperpage(-1);
		
		orgquerydomain.setPageparam(pagedomain);
		
		ReturnValueDomain<PageDomain<SysOrganization>> ret = OrganizationServiceAPProxy.query(orgquerydomain);

		if (ret.isFail()) {
			return ret;
		}
		
		ReturnValueDomain<List<TreeNodeDomain>> treeret = new ReturnValueDomain<List<TreeNodeDomain>>();
		
		List<SysOrganization> list = ret.getObject().getDatalist();
		
		List<TreeNodeDomain> treelist  = new ArrayList<TreeNodeDomain>();
		
		// The nodes stay flat, with only the pid link; no children are set here.
		for(SysOrganization sysorg:list){
			
			TreeNodeDomain treen = new TreeNodeDomain();
			treen.setId(sysorg.getOrgid());
			treen.setPid(sysorg.getParentorgid());
			treen.setName(sysorg.getOrgname());
			treelist.add(treen);
			
		}
		
		// The success result reuses the service's description.
		treeret.setSuccess(ret.getResultdesc(), treelist);
		
		return treeret;
	}
	
	@RequestMapping("/queryorgalltree")
	@ResponseBody
	public Object queryorgalltree(HttpServletRequest request) throws Exception{
		
		TreeNodeDomain treenode = (TreeNodeDomain) FormUtil.request2Domain(request, TreeNodeDomain.class);
		
		SysOrganization org = new SysOrganization();
		
		// The query is limited to records whose parentorgid equals the requested id.
		org.setParentorgid(treenode.getId());
		
		OrganizationQueryDomain orgquerydomain = new OrganizationQueryDomain();
		
		orgquerydomain.setSysorg(org);
		
		PageParamDomain pagedomain=PageUtil.getPageParam(request);
		 
		pagedomain.setRownumperpage(-1);
		
		orgquerydomain.setPageparam(pagedomain);
		
		ReturnValueDomain<PageDomain<SysOrganization>> ret = OrganizationServiceAPProxy.query(orgquerydomain);

		if (ret.isFail()) {
			return ret;
		}
		
		ReturnValueDomain<List<TreeNodeDomain>> treeret = new ReturnValueDomain<List<TreeNodeDomain>>();
		
		List<SysOrganization> list = ret.getObject().getDatalist();
		
		List<TreeNodeDomain> treelist  = new ArrayList<TreeNodeDomain>();
		
		for(SysOrganization sysorg:list){
			TreeNodeDomain treen = new TreeNodeDomain();
			// Only records whose orgid is "X" become top nodes, and their subtrees are built from
			// the same queried list. Descendants that are missing from that list therefore do not
			// appear.
			if("X".equals(sysorg.getOrgid())){
				treen.setId(sysorg.getOrgid());
				treen.setPid(sysorg.getParentorgid());
				treen.setName(sysorg.getOrgname());
				// Only the top node is marked open; setTree leaves child nodes unset.
				treen.setOpen("true");
				treen.setChildren(setTree(list, sysorg.getOrgid()));
				treelist.add(treen);
			}
		}
		
		treeret.setSuccess(ret.getResultdesc(), treelist);
		
		return treeret;
	}
	
	/**
	 * Uses the same recursion as getOrganTree, but calls equals on parentid. A record with a null
	 * parentorgid is therefore skipped, while parentid itself must not be null.
	 */
	public List<TreeNodeDomain> setTree(List<SysOrganization> list,String parentid){
		
		 List<TreeNodeDomain> treelist  = new ArrayList<TreeNodeDomain>();
			
		 for(SysOrganization sysorg:list){
				
				TreeNodeDomain treen = new TreeNodeDomain();
				if(parentid.equals(sysorg.getParentorgid())){
					treen.setId(sysorg.getOrgid());
					treen.setPid(sysorg.getParentorgid());
					treen.setName(sysorg.getOrgname());
					treen.setChildren(setTree(list, sysorg.getOrgid()));
					treelist.add(treen);
				}
				
		 }
		 
		 return treelist;
		 
	}

}
