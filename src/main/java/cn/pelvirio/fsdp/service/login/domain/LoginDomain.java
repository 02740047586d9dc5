/*
 * Bean holding one user's login context: token and session id, the user record, a standard role
 * plus other roles, permission and right view lists, a set of permission keywords, the
 * organization, login source, entry page and time, and free-form extension data. All fields except
 * the token, session id, user and extension data start as null, and every setter stores the given
 * reference while every getter returns it as is, so callers share the same lists and set. Nothing
 * here keeps the role, permission and keyword fields consistent with each other; whoever fills the
 * bean must do so.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysOrganization;
import cn.pelvirio.common.pojo.SysPersonext;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysUser;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class LoginDomain extends BaseDomain {

	/**
	 * Java serialization checks this value, so changing it makes earlier serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Read through the getToken override, so BaseDomain-typed code sees this value.
	 */
	private String token;

	private String sessionid;

	/**
	 * The user record itself; role, organization and permission fields are held separately and are
	 * not derived from it.
	 */
	private SysUser sysuser;
	// 标准岗位
	private SysRole stdrole = null;
	// 次要岗位
	private List<SysRole> otherrolelist = null;

	/**
	 * Kept apart from userrightlist and permissionSet; filling one does not fill the others.
	 */
	private List<UserPermissionViewDomain> userpermissionlist = null;

	/** 用户权限list视图 */
	private List<UserRightViewDomain> userrightlist = null;
	// 授权关键字
	private Set<String> permissionSet = null;

	/**
	 * Single organization for the login, null until set.
	 */
	private SysOrganization sysorg = null;
	// 登录源
	private String loginsource = null;
	// 登录入口
	private String loginpage = null;
	// 登录时间
	private Date logintime = null;
	// 扩展域
	private Object extdomain;
	// 扩展信息
	private List<SysPersonext> syspersonext;

	@Override
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public SysUser getSysuser() {
		return sysuser;
	}

	public void setSysuser(SysUser sysuser) {
		this.sysuser = sysuser;
	}

	public List<UserPermissionViewDomain> getUserpermissionlist() {
		return userpermissionlist;
	}

	public void setUserpermissionlist(
			List<UserPermissionViewDomain> userpermissionlist) {
		this.userpermissionlist = userpermissionlist;
	}

	public List<UserRightViewDomain> getUserrightlist() {
		return userrightlist;
	}

	public void setUserrightlist(List<UserRightViewDomain> userrightlist) {
		this.userrightlist = userrightlist;
	}

	public SysOrganization getSysorg() {
		return sysorg;
	}

	public void setSysorg(SysOrganization sysorg) {
		this.sysorg = sysorg;
	}

	public SysRole getStdrole() {
		return stdrole;
	}

	public void setStdrole(SysRole stdrole) {
		this.stdrole = stdrole;
	}

	public List<SysRole> getOtherrolelist() {
		return otherrolelist;
	}

	public void setOtherrolelist(List<SysRole> otherrolelist) {
		this.otherrolelist = otherrolelist;
	}

	public String getLoginsource() {
		return loginsource;
	}

	public void setLoginsource(String loginsource) {
		this.loginsource = loginsource;
	}

	public String getLoginpage() {
		return loginpage;
	}

	public void setLoginpage(String loginpage) {
		this.loginpage = loginpage;
	}

	public Date getLogintime() {
		return logintime;
	}

	public void setLogintime(Date logintime) {
		this.logintime = logintime;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	/**
	 * The stored Set reference is returned, so changes made through it are visible to every holder
	 * of this bean.
	 */
	public Set<String> getPermissionSet() {
		return permissionSet;
	}

	public void setPermissionSet(Set<String> permissionSet) {
		this.permissionSet = permissionSet;
	}

	/**
	 * Typed as Object, so readers must know and cast to the concrete type that was stored.
	 */
	public Object getExtdomain() {
		return extdomain;
	}

	public void setExtdomain(Object extdomain) {
		this.extdomain = extdomain;
	}

	/**
	 * Extension records are kept apart from extdomain and may both be set independently.
	 */
	public List<SysPersonext> getSyspersonext() {
		return syspersonext;
	}

	public void setSyspersonext(List<SysPersonext> syspersonext) {
		this.syspersonext = syspersonext;
	}

}
