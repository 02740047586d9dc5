/*
 * Holds a list of SysConfigure records inside a BaseDomain so the list can travel as one object.
 */
package cn.pelvirio.fsdp.service.configure.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysConfigure;

import java.util.ArrayList;
import java.util.List;

public class SysConfigureListDomain extends BaseDomain {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty list, not null. The getter returns this same list, so anything added
	 * through it changes this object.
	 */
	private List<SysConfigure>	configurelist = new ArrayList<SysConfigure>();

	/**
	 * @return the configurelist
	 */
	public List<SysConfigure> getConfigurelist() {
		return configurelist;
	}

	/**
	 * @param configurelist the configurelist to set
	 */
	public void setConfigurelist(List<SysConfigure> configurelist) {
		// Replaces the list reference outright, so passing null removes the empty default.
		this.configurelist = configurelist;
	}


}
