/*
 * Holds a list of SysOrganization records on a BaseDomain subclass, with a plain getter and setter
 * and no checks; the list starts as null.
 */
package cn.pelvirio.fsdp.service.org.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysOrganization;

import java.util.List;

public class OrganizationListDomain extends BaseDomain{
	private static final long serialVersionUID = 1L;
	private List<SysOrganization> orglist = null;

	public List<SysOrganization> getOrglist() {
		return orglist;
	}

	public void setOrglist(List<SysOrganization> orglist) {
		this.orglist = orglist;
	}
}
