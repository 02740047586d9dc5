/*
 * Holds what is known about a logged-in user: the account, standard and other roles, permissions
 * as both a list and a set, the organization, how and when the login happened, and an open
 * extension slot. The proxy's login calls decode their responses into it. The token it carries is
 * read back from the session by LoginServiceAPProxy.getToken and sent with every later remote
 * call.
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

/**
 * 用户登录信息传递对象类. <BR>
 * 用户登录信息传递对象类，用户登录后保存到session中的数据
 * 
 */

public class LoginDomain extends BaseDomain {
	
	/**
	 * Fixed at 1 so serialized copies stay readable across builds; an incompatible change to the
	 * fields should change this value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every remote call made through the proxy carries this value in its query string.
	 */
	private String token;//用于调用远程服务接口
	private String sessionid;//SPRING-SESSION:cookies
	
	private SysUser sysuser;		//用户基本信息对象
	
	/**
	 * The role and permission fields start as null, not empty, so readers must check for null
	 * before iterating.
	 */
	private SysRole stdrole=null;//标准角色
	
	private List<SysRole> otherrolelist = null;//其他角色

	private List<UserPermissionViewDomain> userpermissionlist = null;//用户角色操作权限列表
	
	/**
	 * Set independently of userpermissionlist; nothing here keeps the two permission views in
	 * step.
	 */
	private Set<String> permissionSet = null;//用户权限set
	
	private SysOrganization sysorg = null;//所属组织
	
	private String loginsource = null;//登录来源
	
	private String loginpage = null;//登录界面
	
	private Date logintime = null;//登录时间
	
	/**
	 * Typed as Object, so readers must cast it to whatever type the code that filled it used.
	 */
	private Object extdomain;//扩展对象
	
	private List<SysPersonext> syspersonext;//个人的扩展信息
	
	/**
	 * The no-argument constructor lets fastjson create the object before filling it through the
	 * setters.
	 */
	public LoginDomain() {
	}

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

	public void setUserpermissionlist(List<UserPermissionViewDomain> userpermissionlist) {
		this.userpermissionlist = userpermissionlist;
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

	public Set<String> getPermissionSet() {
		// Returns the stored set itself, so changes made through it change this login's
		// permissions.
		return permissionSet;
	}

	public void setPermissionSet(Set<String> permissionSet) {
		this.permissionSet = permissionSet;
	}

	public Object getExtdomain() {
		return extdomain;
	}

	public void setExtdomain(Object extdomain) {
		this.extdomain = extdomain;
	}

	public List<SysPersonext> getSyspersonext() {
		return syspersonext;
	}

	public void setSyspersonext(List<SysPersonext> syspersonext) {
		this.syspersonext = syspersonext;
	}
}
