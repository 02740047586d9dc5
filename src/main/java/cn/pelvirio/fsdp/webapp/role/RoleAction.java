/*
 * Spring MVC controller under /pelvirio/role that serves role JSP views and JSON endpoints for
 * querying, adding, modifying and deleting roles. Each JSON handler turns the HttpServletRequest
 * into a domain object, hands it to PermissionServiceAPProxy, and returns either the proxy's
 * ReturnValueDomain or a page built by PageUtil. The three write handlers (add, modify, delete)
 * call WebCacheUtil.refreshRight after the proxy call. Add and modify share the same comma-split
 * parsing of permissionid into permission nodes.
 */
package cn.pelvirio.fsdp.webapp.role;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.permission.PermissionServiceAPProxy;
import cn.pelvirio.fsdp.service.permission.domain.RolePermissionDomain;
import cn.pelvirio.fsdp.service.permission.domain.RolePermissionNodeDomain;
import cn.pelvirio.fsdp.service.permission.domain.RoleQueryDomain;
import cn.pelvirio.fsdp.service.permission.domain.SysRoleListDomain;
import cn.pelvirio.fsdp.webapp.common.WebCacheUtil;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 角色主控制器
 *
 */
@Controller
@Scope("singleton")
@RequestMapping(value="/pelvirio/role")
public class RoleAction {

	/**
	 * Only returns the list view path; the request is not read.
	 */
	@RequestMapping(value = "/rolelist")
	public String loginindex(HttpServletRequest request) throws Exception {
		return "/fsdp/role/list.jsp";
	}
	
	/**
	 * 角色条件分页查询
	 */
	@RequestMapping(value = "/queryRole")
	@ResponseBody
	public Object queryRole(HttpServletRequest request) throws Exception{
		// The same request is bound twice: once into the query domain and once into a SysRole,
		// which is then set as the filter inside the query.
		RoleQueryDomain rolequery = (RoleQueryDomain)FormUtil.request2Domain(request, RoleQueryDomain.class);
		SysRole sysrole = (SysRole)FormUtil.request2Domain(request, SysRole.class);
		rolequery.setSysrole(sysrole);
		// Paging parameters come from PageUtil.getPageParam, so the service returns one page of
		// rows plus a total row count.
		rolequery.setPageparam(PageUtil.getPageParam(request));
		
		ReturnValueDomain<PageDomain<SysRole>> ret = PermissionServiceAPProxy.rolequery(rolequery);
		// A failed result is returned as is, so the client gets the service's failure instead of a
		// page.
		if(ret.isFail()){
			return ret;
		}
		PageDomain<SysRole> page = ret.getObject();
		List<SysRole> listrole = page.getDatalist();
		// Only the current page's rows and the total count are passed on to PageUtil.build to form
		// the response.
		return PageUtil.build(listrole,page.getRowcount());
	}

	@RequestMapping(value = "/querybyselect")
	@ResponseBody
	public Object queryRoleBySelect(HttpServletRequest request) throws Exception{
		// Passes the bound SysRole straight to the service and returns its result unchanged,
		// success or failure.
		SysRole sysrole = (SysRole)FormUtil.request2Domain(request, SysRole.class);
		ReturnValueDomain<List<SysRole>> ret = PermissionServiceAPProxy.queryBySelect(sysrole);
		return ret;
	}
	@RequestMapping(value = "/querybyid")
	@ResponseBody
	public Object queryRoleById(HttpServletRequest request) throws Exception{
		// Same pattern as queryRoleBySelect, but through queryByRoleid; the result is a list even
		// for a lookup by id.
		SysRole sysrole = (SysRole)FormUtil.request2Domain(request, SysRole.class);
		ReturnValueDomain<List<SysRole>> ret = PermissionServiceAPProxy.queryByRoleid(sysrole);
		return ret;
	}

	@RequestMapping(value = "/addRole")
	@ResponseBody
	public Object addRole(HttpServletRequest request) throws Exception{
		SysRole role = (SysRole)FormUtil.request2Domain(request, SysRole.class);
		RolePermissionDomain ri = new RolePermissionDomain();
		ri.setSysrole(role);
		// The node list starts empty, so a request without permissionid still sends an empty list
		// rather than null.
		List<RolePermissionNodeDomain> srList = new ArrayList<RolePermissionNodeDomain>();

		String permissionid = request.getParameter("permissionid");
		// Each comma-separated id becomes one node: permissionid "3,7" gives nodes with ids "3"
		// and "7", and "3,7," gives the same two because String.split drops trailing empty
		// strings.
		if(NonUtil.isNotNon(permissionid)) {
			for(String r:permissionid.split(",")) {
				RolePermissionNodeDomain sr = new RolePermissionNodeDomain();
				sr.setPermissionid(r);
				srList.add(sr);
			}
		}
		ri.setRolepermissionlist(srList);
		// The cache refresh below runs whether ret reports success or failure.
		ReturnValueDomain<String> ret = PermissionServiceAPProxy.roleadd(ri);
		//同步刷新缓存的权限信息
		WebCacheUtil.refreshRight();
		return ret;
	}
	
	@RequestMapping(value = "/modifyRole")
	@ResponseBody
	public Object modifyRole(HttpServletRequest request) throws Exception{
		// Same parsing as addRole; the only difference is that the built domain goes to roleupdate
		// instead of roleadd.
		SysRole role = (SysRole)FormUtil.request2Domain(request, SysRole.class);
		RolePermissionDomain ri = new RolePermissionDomain();
		ri.setSysrole(role);
		List<RolePermissionNodeDomain> srList = new ArrayList<RolePermissionNodeDomain>();

		String permissionid = request.getParameter("permissionid");
		if(NonUtil.isNotNon(permissionid)) {
			for(String r:permissionid.split(",")) {
				RolePermissionNodeDomain sr = new RolePermissionNodeDomain();
				sr.setPermissionid(r);
				srList.add(sr);
			}
		}
		ri.setRolepermissionlist(srList);
		ReturnValueDomain<String> ret = PermissionServiceAPProxy.roleupdate(ri);
		//同步刷新缓存的权限信息
		WebCacheUtil.refreshRight();
		return ret;
	}
	
	/**
	 * 查询角色基本信息
	 */
	@RequestMapping(value = "/queryId")
	@ResponseBody
	public Object queryId(HttpServletRequest request) throws Exception{
		// Looks the role up through the paged role query without setting page parameters, then
		// unwraps one row into a single-role result.
		SysRole sysrole = (SysRole)FormUtil.request2Domain(request, SysRole.class);
		/*先查询角色是否存在*/
		RoleQueryDomain rolequery = (RoleQueryDomain)FormUtil.request2Domain(request, RoleQueryDomain.class);
		rolequery.setSysrole(sysrole);
		ReturnValueDomain<PageDomain<SysRole>> ret = PermissionServiceAPProxy.rolequery(rolequery);
		if(ret.isFail()){
			return ret;
		}
		PageDomain<SysRole> page = ret.getObject();
		ReturnValueDomain<SysRole> qret = new ReturnValueDomain<SysRole>();
		// An empty data list turns ret into a failure carrying the not-found message; otherwise
		// the first row is returned inside qret, so when several roles match, only the first is
		// kept.
		if(NonUtil.isNon(page.getDatalist())){
			return ret.setFail("未查到角色信息");
		}
		return qret.setSuccess("角色信息查询成功", page.getDatalist().get(0));
		
	}

	@RequestMapping(value = "/deleteRole")
	@ResponseBody
	public Object deleteRole(HttpServletRequest request){
		// The id parameter holds one or more role ids separated by commas; "4,9" builds two
		// SysRole objects with only roleid set, sent together in one delete call.
		String roleid = request.getParameter("id");
		SysRole role = new SysRole();
		List<SysRole> list = new ArrayList<SysRole>();
		
		for(String id: roleid.split(",")) {
			role = new SysRole();
			role.setRoleid(id);
			list.add(role);
		}
		SysRoleListDomain sr = new SysRoleListDomain();
		sr.setRolelist(list);
		// As with add and modify, the cache refresh follows the delete call whatever its result.
		ReturnValueDomain<String> ret = PermissionServiceAPProxy.roledelete(sr);
		//同步刷新缓存的权限信息
		WebCacheUtil.refreshRight();
		return ret;
	}
	
	/**
	 * The remaining handlers only return the modifyrole, addrole, choosepost and chooserole JSP
	 * paths.
	 */
	@RequestMapping(value = "/modifypage")
	public Object modifypage(HttpServletRequest request) throws Exception {
		return "/fsdp/role/modifyrole.jsp";
	}
	
	@RequestMapping(value = "/addpage")
	public Object addpage(HttpServletRequest request) throws Exception {
		return "/fsdp/role/addrole.jsp";
	}
	
	@RequestMapping(value = "/choosepost")
	public Object choosepost(HttpServletRequest request) throws Exception {
		return "/fsdp/role/choosepost.jsp";
	}
	@RequestMapping(value = "/chooserole")
	public Object chooserole(HttpServletRequest request) throws Exception {
		return "/fsdp/role/chooserole.jsp";
	}
	  
}
