/*
 * Carries three lists, static data, configuration parameters and user permission views, which
 * callers fill through setters and read back through getters.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;

import java.util.List;

public class SysInitDataDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;
	private List<StaticdataDomain> staticdata;
	
	private List<ConfigureparamDomain> sysparam;
	
	/**
	 * Like the other two lists, this stays null until its setter runs, so readers must handle
	 * null.
	 */
	private List<UserPermissionViewDomain> userpermissionlist = null;//用户角色操作权限列表
	
	public SysInitDataDomain() {
	}

	public List<UserPermissionViewDomain> getUserpermissionlist() {
		return userpermissionlist;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through the getter.
	 */
	public void setUserpermissionlist(List<UserPermissionViewDomain> userpermissionlist) {
		this.userpermissionlist = userpermissionlist;
	}

	public List<StaticdataDomain> getStaticdata() {
		return staticdata;
	}

	public void setStaticdata(List<StaticdataDomain> staticdata) {
		this.staticdata = staticdata;
	}

	public List<ConfigureparamDomain> getSysparam() {
		return sysparam;
	}

	public void setSysparam(List<ConfigureparamDomain> sysparam) {
		this.sysparam = sysparam;
	}
	
}
