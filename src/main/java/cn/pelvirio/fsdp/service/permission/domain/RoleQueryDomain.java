/*
 * Bundles paging parameters with a role record in one object, with no logic beyond getters and
 * setters.
 */
package cn.pelvirio.fsdp.service.permission.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysRole;

public class RoleQueryDomain extends BaseDomain
{
	private static final long serialVersionUID = 1L;
    
    /**
     * Set to null at the start, so callers reading it must handle an instance where no paging was
     * given.
     */
    private PageParamDomain pageparam = null;
    
    private SysRole sysrole;
    
	public PageParamDomain getPageparam() {
		return pageparam;
	}

	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}

    public SysRole getSysrole() {
        return sysrole;
    }

    public void setSysrole(SysRole sysrole) {
        this.sysrole = sysrole;
    }
    
}
