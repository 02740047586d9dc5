/*
 * Holds a list of SysConfigureuserparam records inside a BaseDomain, exposed through one getter
 * and one setter.
 */
package cn.pelvirio.fsdp.service.configure.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysConfigureuserparam;

import java.util.ArrayList;
import java.util.List;

public class SysConfigureUserParamListDomain extends BaseDomain {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty ArrayList, so reading it before any set gives an empty list, not null.
	 * The getter returns this very list, so edits through it show up here.
	 */
	private List<SysConfigureuserparam> configureuserparamlist = new ArrayList<SysConfigureuserparam>();

	/**
	 * @return the configureuserparamlist
	 */
	public List<SysConfigureuserparam> getConfigureuserparamlist() {
		return configureuserparamlist;
	}

	/**
	 * @param configureuserparamlist the configureuserparamlist to set
	 */
	public void setConfigureuserparamlist(List<SysConfigureuserparam> configureuserparamlist) {
		// Stores the given reference itself, so a null argument replaces the empty default with
		// null.
		this.configureuserparamlist = configureuserparamlist;
	} 

}
