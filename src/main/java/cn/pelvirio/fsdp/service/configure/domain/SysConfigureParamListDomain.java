/*
 * Holds a list of SysConfigureparam records inside a BaseDomain so the list can be passed as one
 * value.
 */
package cn.pelvirio.fsdp.service.configure.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysConfigureparam;

import java.util.ArrayList;
import java.util.List;

public class SysConfigureParamListDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty ArrayList, so a new instance never returns null here. The getter hands
	 * out this same list rather than a copy.
	 */
	private List<SysConfigureparam>	configureparamlist = new ArrayList<SysConfigureparam> ();

	/**
	 * @return the configureparamlist
	 */
	public List<SysConfigureparam> getConfigureparamlist() {
		return configureparamlist;
	}

	/**
	 * @param configureparamlist the configureparamlist to set
	 */
	public void setConfigureparamlist(List<SysConfigureparam> configureparamlist) {
		// Swaps in the caller's list reference; a null argument leaves the getter returning null
		// from then on.
		this.configureparamlist = configureparamlist;
	}

}
