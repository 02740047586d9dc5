/*
 * Spring MVC endpoints for module permissions, permission view-tree nodes and views. Most handlers
 * bind request parameters into a domain object with FormUtil, pass it to ModuleServiceAPProxy or
 * PermissionServiceAPProxy, and return the service's ReturnValueDomain as the response body. Paged
 * queries read paging parameters through PageUtil and reshape the service page with
 * PageUtil.build. Add, modify and delete handlers wrap one record, or several view nodes, in a
 * list domain before calling the service. getPermissionTree builds a tree from the logged-in
 * user's session permissions and marks the nodes a given role holds as checked.
 */
package cn.pelvirio.fsdp.webapp.permission;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.domain.TreeNodeDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysModulepermission;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysView;
import cn.pelvirio.common.pojo.SysViewtree;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.UserPermissionViewDomain;
import cn.pelvirio.fsdp.service.module.ModuleServiceAPProxy;
import cn.pelvirio.fsdp.service.module.domain.ModulepermissionListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulepermissionQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ViewTreeListDomain;
import cn.pelvirio.fsdp.service.permission.PermissionServiceAPProxy;
import cn.pelvirio.fsdp.service.permission.domain.RolePermissionDomain;
import cn.pelvirio.fsdp.service.permission.domain.RolePermissionNodeDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Singleton Spring controller, so it keeps no per-request state in fields; every mapping below
 * sits under /pelvirio/permission.
 */
@Controller
@Scope("singleton")
@RequestMapping(value = "/pelvirio/permission")
public class PermissionAction {

	/**
	 * Binds the whole request into a permission record and hands back the service verdict
	 * unchanged, failures included.
	 */
	@RequestMapping(value = "/checkpermission")
	@ResponseBody
	public Object checkPermission(HttpServletRequest request) throws Exception {
		SysModulepermission permission = FormUtil.request2Domain(request,
				SysModulepermission.class);
		ReturnValueDomain<String> ret = PermissionServiceAPProxy
				.checkPermission(permission);
		return ret;
	}

	@RequestMapping(value = "/query")
	@ResponseBody
	public Object query(HttpServletRequest request) throws Exception {
		// The same request is bound twice, so one parameter name can fill both the query domain
		// and the nested permission criteria.
		ModulepermissionQueryDomain modulequery = FormUtil.request2Domain(
				request, ModulepermissionQueryDomain.class);

		SysModulepermission modulepermission = FormUtil.request2Domain(request,
				SysModulepermission.class);

		modulequery.setModulepermission(modulepermission);

		// Paging parameters come from the request and travel inside the query domain to the
		// service.
		PageParamDomain pagedomain = PageUtil.getPageParam(request);
		modulequery.setPageparam(pagedomain);

		ReturnValueDomain<PageDomain<SysModulepermission>> ret = ModuleServiceAPProxy
				.modulepermissionquery(modulequery);

		// A failed result goes back as-is, so the caller gets the service's message rather than an
		// empty grid.
		if (ret.isFail()) {
			return ret;
		}

		PageDomain<SysModulepermission> page = ret.getObject();
		List<SysModulepermission> list = page.getDatalist();

		// Only the data list and total row count are kept and reshaped by PageUtil.build into the
		// grid response.
		return PageUtil.build(list, page.getRowcount());
	}

	@RequestMapping(value = "/add")
	@ResponseBody
	public Object add(HttpServletRequest request) throws Exception {
		SysModulepermission permission = FormUtil.request2Domain(request,
				SysModulepermission.class);
		// The service takes a list domain, so the single bound record is wrapped in a one-element
		// list.
		ModulepermissionListDomain ri = new ModulepermissionListDomain();
		List<SysModulepermission> srList = new ArrayList<>();
		srList.add(permission);
		ri.setModulepermission(srList);
		ReturnValueDomain<SysModulepermission> ret = ModuleServiceAPProxy
				.permissionadd(ri);
		return ret;
	}

	@RequestMapping(value = "/modify")
	@ResponseBody
	public Object modify(HttpServletRequest request) throws Exception {
		SysModulepermission permission = FormUtil.request2Domain(request,
				SysModulepermission.class);
		// Same one-element wrapping as add, but sent to the update service.
		ModulepermissionListDomain ri = new ModulepermissionListDomain();
		List<SysModulepermission> srList = new ArrayList<>();
		srList.add(permission);
		ri.setModulepermission(srList);
		ReturnValueDomain<SysModulepermission> ret = ModuleServiceAPProxy
				.permissionupdate(ri);
		return ret;
	}

	@RequestMapping(value = "/delete")
	@ResponseBody
	public Object delete(HttpServletRequest request) {
		// Only the "id" parameter is read and it is not split, so one permission is deleted per
		// call; it is stored as the permission id of an otherwise empty record.
		String roleid = request.getParameter("id");

		SysModulepermission role = new SysModulepermission();
		role.setPermissionid(roleid);

		ModulepermissionListDomain ri = new ModulepermissionListDomain();
		List<SysModulepermission> srList = new ArrayList<>();
		srList.add(role);
		ri.setModulepermission(srList);
		ReturnValueDomain<SysModulepermission> ret = ModuleServiceAPProxy
				.permissiondelete(ri);
		return ret;
	}

	@RequestMapping(value = "/getpermissiontree")
	@ResponseBody
	public Object getPermissionTree(HttpServletRequest request) {
		ReturnValueDomain<List<TreeNodeDomain>> ret = new ReturnValueDomain<List<TreeNodeDomain>>();
		// The tree is built from the current user's own session permissions, so a role can only be
		// shown against nodes that user holds.
		LoginDomain login = SessionUtil.getLoginDomain(request);
		String roleid = request.getParameter("roleid");
		List<TreeNodeDomain> list = new ArrayList<TreeNodeDomain>();
		List<UserPermissionViewDomain> userpermissionlist = login
				.getUserpermissionlist();
		UserPermissionViewDomain permissionview = null;
		TreeNodeDomain treenode = null;
		for (int i = 0; i < userpermissionlist.size(); i++) {
			permissionview = userpermissionlist.get(i);
			treenode = new TreeNodeDomain();
			treenode.setId(permissionview.getNodeid());
			treenode.setPid(permissionview.getParentnodeid());
			treenode.setOrgnode(permissionview.getPermissionid());
			treenode.setName(permissionview.getNodename());
			// Every node starts expanded and unchecked; checks are applied only after the role
			// lookup below.
			treenode.setOpen("true");
			treenode.setChecked(false);
			list.add(treenode);
		}

		// Without a roleid the plain, all-unchecked tree is returned as a success.
		if (NonUtil.isNon(roleid)) {
			return ret.setSuccess("角色权限查询成功", list);
		}

		SysRole sysrole = new SysRole();
		sysrole.setRoleid(roleid);
		ReturnValueDomain<RolePermissionDomain> ret1 = PermissionServiceAPProxy
				.rolepermissionquery(sysrole);
		// On a failed role lookup the built tree is dropped and only the service's description is
		// returned.
		if (ret1.isFail()) {
			return ret.setFail(ret1.getResultdesc());
		}

		RolePermissionDomain rolepermissiondomain = ret1.getObject();
		// A missing role permission result, or an empty list below, is still a success with
		// nothing checked.
		if (NonUtil.isNon(rolepermissiondomain)) {
			return ret.setSuccess("角色权限查询成功", list);
		}

		List<RolePermissionNodeDomain> rolepermissionslist = rolepermissiondomain
				.getRolepermissionlist();
		if (NonUtil.isNon(rolepermissionslist)) {
			return ret.setSuccess("角色权限查询成功", list);
		}

		// Each tree node is matched by node id against the role's nodes and the inner loop stops
		// at the first match; with 50 tree nodes and 20 role entries that is at most 1000
		// comparisons.
		for (TreeNodeDomain treenode1 : list) {
			for (RolePermissionNodeDomain rolepermissionnode : rolepermissionslist) {
				if (!treenode1.getId().equals(rolepermissionnode.getNodeid())) {
					continue;
				}
				treenode1.setChecked(true);
				break;
			}
		}
		return ret.setSuccess("角色权限查询成功", list);
	}

	@RequestMapping(value = "/moduleview")
	public String moduleview(HttpServletRequest request) throws Exception {
		// No @ResponseBody here, so the string is a view name and the "redirect:" prefix makes
		// Spring redirect the browser to the JSP.
		return "redirect:/fsdp/permission/moduleview.jsp";
	}

	@RequestMapping(value = "/querymodulepermission")
	@ResponseBody
	public Object queryModulePermission(HttpServletRequest request)
			throws Exception {
		SysModulepermission modulepermission = FormUtil.request2Domain(request,
				SysModulepermission.class);
		// Unlike query, a fresh query domain is created, so only the permission fields and paging
		// come from the request.
		ModulepermissionQueryDomain modulequery = new ModulepermissionQueryDomain();
		modulequery.setModulepermission(modulepermission);

		PageParamDomain pagedomain = PageUtil.getPageParam(request);
		modulequery.setPageparam(pagedomain);

		ReturnValueDomain<PageDomain<SysModulepermission>> ret = ModuleServiceAPProxy
				.modulepermissionquery(modulequery);

		if (ret.isFail()) {
			return ret;
		}

		// Failure was handled above, so getObject is taken as present here.
		return PageUtil.build(ret.getObject().getDatalist(), ret.getObject()
				.getRowcount());

	}
	

	
	@RequestMapping(value = "/queryperimissionview")
	@ResponseBody
	public Object queryPermissionView(HttpServletRequest request) throws Exception {
		// Bound view-tree fields act as query criteria; the service list is returned without
		// reshaping.
		SysViewtree view = FormUtil.request2Domain(request, SysViewtree.class);
		ReturnValueDomain<List<SysViewtree>> ret = ModuleServiceAPProxy.permissionviewquery(view);
		
		return ret;
	}
	
	@RequestMapping(value = "/permissionviewmodify")
	@ResponseBody
	public Object modifyPermissionView(HttpServletRequest request) throws Exception {
		// Wraps the one bound node in a list because the update service takes a list domain.
		ViewTreeListDomain domain = new ViewTreeListDomain();
		SysViewtree viewtree = FormUtil.request2Domain(request, SysViewtree.class);
		List<SysViewtree> viewtreelist = new ArrayList<SysViewtree>();
		viewtreelist.add(viewtree);
		domain.setViewtree(viewtreelist);
		
		ReturnValueDomain<SysViewtree> ret = ModuleServiceAPProxy.permissionviewupdate(domain);
		
		return ret;
	}
	
	@RequestMapping(value = "/permissionviewadd")
	@ResponseBody
	public Object addPermissionView(HttpServletRequest request) throws Exception {
		// Same single-node wrapping as modify, sent to the add service.
		ViewTreeListDomain domain = new ViewTreeListDomain();
		SysViewtree viewtree = FormUtil.request2Domain(request, SysViewtree.class);
		List<SysViewtree> viewtreelist = new ArrayList<SysViewtree>();
		viewtreelist.add(viewtree);
		domain.setViewtree(viewtreelist);
		
		ReturnValueDomain<SysViewtree> ret = ModuleServiceAPProxy.permissionviewadd(domain);
		
		return ret;
	}
	
	@RequestMapping(value = "/permissionviewdelete")
	@ResponseBody
	public Object deletePermissionView(HttpServletRequest request) throws Exception {
		ViewTreeListDomain domain = new ViewTreeListDomain();
		List<SysViewtree> organlist = new ArrayList<SysViewtree>();
		// "id" holds comma-separated node ids, so "a,b" deletes two nodes in one service call;
		// String.split drops trailing empty strings, so "a,b," still gives two.
		String id = request.getParameter("id");
		String[] ids = id.split(",");
		for (String idd : ids) {
			// Each record carries only its node id, which is all the delete call is given.
			SysViewtree org = new SysViewtree();
			org.setNodeid(idd);
			organlist.add(org);
		}
		domain.setViewtree(organlist);
		ReturnValueDomain<SysViewtree> ret = ModuleServiceAPProxy.permissionviewdelete(domain);
		
		return ret;
	}
	
	@RequestMapping(value = "/queryview")
	@ResponseBody
	public Object queryView(HttpServletRequest request) throws Exception {
		// View fields from the request are the criteria; the service result is returned directly.
		SysView view = FormUtil.request2Domain(request, SysView.class);
		ReturnValueDomain<List<SysView>> ret = ModuleServiceAPProxy.queryView(view);
		
		return ret;
	}
}
