/*
 * Carries inputs for security-configuration calls: a password type, a password, a user id, a list
 * of SysSecurityconf records and paging parameters, as plain properties.
 * SecurityconfServiceAPProxy sends it as the argument to querySecurityconf and both verify calls,
 * and the verify calls also return it.
 */
package cn.pelvirio.fsdp.service.securityconf.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysSecurityconf;

import java.util.List;

public class SecurityconfDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;

	/***
	 * 密码类型
	 */
	private String passwdtype;
	
	/***
	 * 密码
	 */
	private String passwd;

	/***
	 * 用户id
	 */
	private String userid;
	
	/***
	 * 安全配置列表
	 */
	private List<SysSecurityconf> securityconflist=null;
	
	/***
	 * 分页参数
	 */
	private PageParamDomain pageparam=null;

	public String getPasswdtype() {
		return passwdtype;
	}

	public void setPasswdtype(String passwdtype) {
		this.passwdtype = passwdtype;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Null until set, unlike the empty-list defaults in the role domains, so readers must check
	 * before iterating.
	 */
	public List<SysSecurityconf> getSecurityconflist() {
		return securityconflist;
	}

	public void setSecurityconflist(List<SysSecurityconf> securityconflist) {
		this.securityconflist = securityconflist;
	}

	/**
	 * Also null by default; querySecurityconf callers set it to choose the page they want back.
	 */
	public PageParamDomain getPageparam() {
		return pageparam;
	}

	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}

	
	
}
