/*
 * Spring MVC controller under /pelvirio/user that turns HTTP requests for user administration into
 * calls on UserServiceAPProxy. Request fields are bound into a SysUser or SysEntityfile by
 * FormUtil.request2Domain, wrapped in a query or list domain and handed to the proxy. JSON
 * endpoints return the proxy's ReturnValueDomain, while page handlers return JSP paths, some after
 * storing a looked-up user and its roles as request attributes. Add and modify first decode
 * Base64-wrapped AES fields and build the standard and part-time role set the service expects.
 */
package cn.pelvirio.fsdp.webapp.user;

import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.file.FileDownloadUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.pojo.SysUserrole;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.common.sec.AES;
import cn.pelvirio.common.sec.Base64Util;
import cn.pelvirio.fsdp.service.user.UserServiceAPProxy;
import cn.pelvirio.fsdp.service.user.domain.UserInfoDomain;
import cn.pelvirio.fsdp.service.user.domain.UserInfoListDomain;
import cn.pelvirio.fsdp.service.user.domain.UserListDomain;
import cn.pelvirio.fsdp.service.user.domain.UserQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * One instance serves every request, so each handler keeps all of its data in local variables and
 * the class has no fields.
 */
@Controller
@Scope(value = "singleton")
@RequestMapping("/pelvirio/user")
public class UserAction {

	// 跳转到用户列表页面
	@RequestMapping("/userlist")
	public String list(HttpServletRequest request) throws Exception {

		return "/fsdp/user/list.jsp";
	}

	// 查询用户信息，分页查询
	@RequestMapping("/queryUser")
	@ResponseBody
	public Object queryUser(HttpServletRequest request) throws Exception {
		// Form fields that are present become filter criteria on the bound SysUser.
		SysUser user = (SysUser) FormUtil.request2Domain(request, SysUser.class);
		UserQueryDomain urd = new UserQueryDomain();
		urd.setSysuser(user);
		// Paging parameters are read from the same request, so the grid's page and size reach the
		// service alongside the filter.
		urd.setPageparam(PageUtil.getPageParam(request));
		ReturnValueDomain<PageDomain<UserInfoDomain>> ret = UserServiceAPProxy.query(urd);
		// A failed service call goes back as is, so the client sees the service's message instead
		// of a page structure.
		if (ret.isFail()) {
			return ret;
		}
		PageDomain<UserInfoDomain> page = ret.getObject();
		List<UserInfoDomain> list = page.getDatalist();
		// Only the data list and total row count are kept, re-wrapped by PageUtil.build into the
		// structure the list page reads.
		return PageUtil.build(list, page.getRowcount());
	}

	// 上下文web 查询 用户信息
	@RequestMapping("/querybyselect")
	@ResponseBody
	public Object queryBySelect(HttpServletRequest request) throws Exception {
		SysUser user = (SysUser) FormUtil.request2Domain(request, SysUser.class);
		// The bound user is passed straight through, and the full ReturnValueDomain envelope goes
		// back to the caller.
		ReturnValueDomain<List<SysUser>> ret = UserServiceAPProxy.queryBySelect(user);
		return ret;
	}
	
	//根据用户名称查询用户信息
	@RequestMapping("/querybyusercode")
	@ResponseBody
	public Object queryByUsercode(HttpServletRequest request) throws Exception {
		SysUser user = (SysUser) FormUtil.request2Domain(request, SysUser.class);
		ReturnValueDomain<List<SysUser>> ret = UserServiceAPProxy.queryByUsercode(user);
		return ret;
	}

	// 根据userid查询用户信息，查询唯一数据
	@RequestMapping("/queryuserbyid")
	@ResponseBody
	public Object queryUserById(HttpServletRequest request) throws Exception {
		SysUser user = (SysUser) FormUtil.request2Domain(request, SysUser.class);
		// No page parameter is set here, unlike queryUser, and the whole PageDomain envelope is
		// returned rather than reshaped.
		UserQueryDomain urd = new UserQueryDomain();
		urd.setSysuser(user);
		ReturnValueDomain<PageDomain<UserInfoDomain>> ret = UserServiceAPProxy.query(urd);
		return ret;
	}

	// 根据用户id 查询用户信息 跳转至 新的页面
	@RequestMapping("/queryUserModify")
	public Object querySysUserById(HttpServletRequest request) {
		SysUser user = new SysUser();
		// Only the userid parameter is supplied as a criterion; no other form field is bound.
		user.setUserid(request.getParameter("userid"));
		UserQueryDomain urd = new UserQueryDomain();
		urd.setSysuser(user);
		ReturnValueDomain<PageDomain<UserInfoDomain>> ret = UserServiceAPProxy.query(urd);
		if (ret.isFail()) {
			return ret;
		}
		PageDomain<UserInfoDomain> page = ret.getObject();
		List<UserInfoDomain> list = page.getDatalist();
		// With no match, no attributes are set and modify.jsp is still rendered, receiving no
		// sysuser, stdrole or otherrole.
		if (list.size() > 0) {
			UserInfoDomain userinfo = list.get(0);
			user = userinfo.getUser();
			request.setAttribute("sysuser", userinfo.getUser());
			request.setAttribute("stdrole", userinfo.getStdrole());
			request.setAttribute("otherrole", userinfo.getOtherrolelist());
		}
		return "/fsdp/user/modify.jsp";
	}

	// 根据用户id查询用户详情 跳转至 用户详情页面
	@RequestMapping("/queryUserDetail")
	public Object queryUserDetail(HttpServletRequest request) {
		SysUser user = new SysUser();
		// Same lookup as querySysUserById, but the result feeds the read-only detail page.
		user.setUserid(request.getParameter("userid"));
		UserQueryDomain urd = new UserQueryDomain();
		urd.setSysuser(user);
		ReturnValueDomain<PageDomain<UserInfoDomain>> ret = UserServiceAPProxy.query(urd);
		if (ret.isFail()) {
			return ret;
		}
		PageDomain<UserInfoDomain> page = ret.getObject();
		List<UserInfoDomain> list = page.getDatalist();
		if (list.size() > 0) {
			UserInfoDomain userinfo = list.get(0);
			user = userinfo.getUser();
			request.setAttribute("sysuser", userinfo.getUser());
			request.setAttribute("stdrole", userinfo.getStdrole());
			request.setAttribute("otherrole", userinfo.getOtherrolelist());
		}
		return "/fsdp/user/detail.jsp";
	}

	// 新增用户信息<br/>
	@RequestMapping("/addUser")
	@ResponseBody
	public Object addUser(HttpServletRequest request) throws Exception {
		UserInfoListDomain domain = new UserInfoListDomain();
		// Used only to carry the role validation failure below; on success the proxy's own result
		// is returned.
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain();
		UserInfoDomain userinfo = new UserInfoDomain();
		SysUser user = (SysUser) FormUtil.request2Domain(request, SysUser.class);// 获取参数<br/>
		// Phone, email and password arrive as Base64 text of AES ciphertext: the Base64 is decoded
		// to bytes, turned into a String with the platform default charset, then decrypted. Fields
		// that NonUtil reports as empty are left untouched.
		if (NonUtil.isNotNon(user.getPhoneno())) {
			user.setPhoneno(AES.decrypt(new String(Base64Util.decode(user.getPhoneno()))));
		}
		if (NonUtil.isNotNon(user.getEmail())) {
			user.setEmail(AES.decrypt(new String(Base64Util.decode(user.getEmail()))));
		}
		if (NonUtil.isNotNon(user.getLoginpasswd())) {
			user.setLoginpasswd(AES.decrypt(new String(Base64Util.decode(user.getLoginpasswd()))));
		}
		userinfo.setUser(user);// 设置用户信息<br/>
		// The roleid parameter becomes the single standard role; if it is absent the role id is
		// null.
		String roleid = request.getParameter("roleid");
		SysUserrole stdrole = new SysUserrole();
		stdrole.setRoleid(roleid);
		userinfo.setStdrole(stdrole);// 设置基本角色信息<br/>
		String roleids = request.getParameter("roleids");
		if (NonUtil.isNotNon(roleids)) {
			// For example, roleid "r1" with roleids "r2,r1" fails here before any part-time role
			// is built. The match is exact, so " r1" with a space would not be caught.
			if (Arrays.asList(roleids.split(",")).contains(roleid)) {
				return ret.setFail("提示','兼职岗位不能包含基本岗位，请重新选择！");
			}
			List<SysUserrole> roleList = new ArrayList<SysUserrole>();
			// Each comma-separated piece becomes one part-time role, with duplicates kept. split
			// drops trailing empty pieces, so "r2,r3," gives two roles, but ",r2" gives an empty
			// id first.
			for (String ss : roleids.split(",")) {
				SysUserrole otherrole = new SysUserrole();
				otherrole.setRoleid(ss);
				roleList.add(otherrole);
			}
			userinfo.setOtherrolelist(roleList);// 设置兼职角色信息
		}
		// The service takes a list, so the single user is wrapped in a one-element list.
		List<UserInfoDomain> list = new ArrayList<UserInfoDomain>();
		list.add(userinfo);
		domain.setUserlist(list);// 输入参数<br/>
		return UserServiceAPProxy.add(domain);
	}

	// 修改用户信息<br/>
	@RequestMapping("/modifyUser")
	@ResponseBody
	public Object modifyUser(HttpServletRequest request) throws Exception {
		UserInfoListDomain domain = new UserInfoListDomain();
		ReturnValueDomain<SysUser> ret = new ReturnValueDomain();
		UserInfoDomain userinfo = new UserInfoDomain();
		SysUser user = (SysUser) FormUtil.request2Domain(request, SysUser.class);// 获取参数<br/>
		// Unlike addUser, only phone and email are decrypted here; the login password is passed on
		// as received.
		if (NonUtil.isNotNon(user.getPhoneno())) {
			user.setPhoneno(AES.decrypt(new String(Base64Util.decode(user.getPhoneno()))));
		}
		if (NonUtil.isNotNon(user.getEmail())) {
			user.setEmail(AES.decrypt(new String(Base64Util.decode(user.getEmail()))));
		}
		userinfo.setUser(user);// 设置用户信息
		String roleid = request.getParameter("roleid");
		SysUserrole stdrole = new SysUserrole();
		stdrole.setRoleid(roleid);
		userinfo.setStdrole(stdrole);// 设置基本角色
		String roleids = request.getParameter("roleids");
		if (NonUtil.isNotNon(roleids)) {
			if (Arrays.asList(roleids.split(",")).contains(roleid)) {
				return ret.setFail("提示','兼职岗位不能包含基本岗位，请重新选择！");
			}
			List<SysUserrole> roleList = new ArrayList<SysUserrole>();
			for (String ss : roleids.split(",")) {
				SysUserrole otherrole = new SysUserrole();
				otherrole.setRoleid(ss);
				roleList.add(otherrole);
			}
			userinfo.setOtherrolelist(roleList);// 设置兼职角色信息<br/>
		}
		List<UserInfoDomain> list = new ArrayList<UserInfoDomain>();
		list.add(userinfo);
		domain.setUserlist(list);// 输入参数<br/>
		return UserServiceAPProxy.update(domain);
	}

	// 更新用户密码信息
	@RequestMapping("/password")
	@ResponseBody
	public Object password(HttpServletRequest request) throws Exception {
		SysUser user = (SysUser) FormUtil.request2Domain(request, SysUser.class);
		// userid and usercode are parallel comma lists paired by position; "u1,u2" with "a,b"
		// yields two users u1/a and u2/b. A shorter usercode list throws
		// ArrayIndexOutOfBoundsException, and a missing userid or usercode throws
		// NullPointerException.
		String[] userids = user.getUserid().split(",");
		String[] usercodes = user.getUsercode().split(",");
		List<SysUser> list = new ArrayList<SysUser>();
		for (int index = 0; index < userids.length; index++) {
			SysUser sysuser = new SysUser();
			// Every user in the batch gets the same login and business passwords, passed on as
			// received with no decryption.
			sysuser.setLoginpasswd(user.getLoginpasswd());
			sysuser.setBusipasswd(user.getBusipasswd());
			sysuser.setUserid(userids[index]);
			sysuser.setUsercode(usercodes[index]);
			list.add(sysuser);
		}
		UserListDomain listdomain = new UserListDomain();
		listdomain.setUserlist(list);
		return UserServiceAPProxy.password(listdomain);
	}

	// 删除用户信息
	@RequestMapping("/deleteUser")
	@ResponseBody
	public Object deleteUser(HttpServletRequest request) throws Exception {
		UserListDomain domain = new UserListDomain();
		List<SysUser> list = new ArrayList<SysUser>();
		String id = request.getParameter("id");
		// A missing id parameter throws NullPointerException; each piece becomes a SysUser
		// carrying only its userid.
		String[] ids = id.split(",");// 获取参数id
		for (String idd : ids) {
			SysUser user = new SysUser();
			user.setUserid(idd);
			list.add(user);
		}
		domain.setUserlist(list);// 输入参数
		return UserServiceAPProxy.delete(domain);
	}

	// 锁定用户/解锁用户
	@RequestMapping("/lockUser")
	@ResponseBody
	public Object lockUser(HttpServletRequest request) {
		UserListDomain domain = new UserListDomain();
		List<SysUser> list = new ArrayList<SysUser>();
		String userid = request.getParameter("userid");
		String[] ids = userid.split(",");// 获取参数userid<br/>
		for (String idd : ids) {
			SysUser user = new SysUser();
			user.setUserid(idd);
			list.add(user);
		}
		domain.setUserlist(list);// 输入参数
		ReturnValueDomain<SysUser> ret = null;
		String locktype = request.getParameter("locktype");// 获取参数locktype
		// Only the exact value "lock" locks; any other value, including a missing parameter, takes
		// the unlock branch.
		if ("lock".equals(locktype)) {
			ret = UserServiceAPProxy.lock(domain);
		} else {
			ret = UserServiceAPProxy.unlock(domain);
		}
		return ret;
	}

	// 用户导入
	@RequestMapping(value = "/importUser", method = RequestMethod.POST)
	@ResponseBody
	public Object importUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Request fields are bound into a SysEntityfile record, which the service's import reads;
		// the import result goes back unchanged.
		SysEntityfile entityfile = (SysEntityfile) FormUtil.request2Domain(request, SysEntityfile.class);
		ReturnValueDomain<FileImportResultDomain> ret = UserServiceAPProxy.importexcel(entityfile);
		return ret;
	}

	// 用户导出
	@RequestMapping("/exportUser")
	@ResponseBody
	public Object exportUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
		SysUser user = (SysUser) FormUtil.request2Domain(request, SysUser.class);
		UserQueryDomain urd = new UserQueryDomain();
		urd.setSysuser(user);
		// The form fields act as the export filter, and the service returns the generated file's
		// name and directory.
		ReturnValueDomain<SysEntityfile> ret = UserServiceAPProxy.exportexcel(urd);
		if (ret.isFail()) {
			return ret;
		}
		// The full path joins directory and name with the platform separator; filepath "exp" and
		// filename "u.xlsx" give "exp" + separator + "u.xlsx". The file is written straight to the
		// response.
		FileDownloadUtil.filedownload(ret.getObject().getFilename(),
				ret.getObject().getFilepath() + File.separator + ret.getObject().getFilename(), request,
				response);
		// The file has already been streamed to the response, so null is returned and no JSON body
		// is added after it.
		return null;
	}

	// 跳转至新增用户页面
	@RequestMapping("/addpage")
	public Object configpage(HttpServletRequest request) throws Exception {
		// Returns the add form; the roles are submitted later through addUser.
		return "/fsdp/user/add.jsp";
	}

	// 跳转至 选择用户窗口
	@RequestMapping("/chooseuser")
	public Object chooseuser(HttpServletRequest request) throws Exception {
		return "/fsdp/user/chooseuser.jsp";
	}

	// 跳转至 重置密码页面
	@RequestMapping("/resetpasswd")
	public Object resetpasswd(HttpServletRequest request) throws Exception {
		return "/fsdp/user/resetpasswd.jsp";
	}

	// 跳转至 用户详情信息展示窗口
	@RequestMapping("/detailindex")
	public Object detailindex(HttpServletRequest request) throws Exception {
		// Same JSP as queryUserDetail, but rendered without setting the sysuser or role
		// attributes.
		return "/fsdp/user/detail.jsp";
	}

	// 跳转至 用户信息维护窗口
	@RequestMapping("/modifyindex")
	public Object modifyindex(HttpServletRequest request) throws Exception {
		// Same JSP as querySysUserById, but no user is looked up, so the page gets no sysuser or
		// role attributes.
		return "/fsdp/user/modify.jsp";
	}

}
