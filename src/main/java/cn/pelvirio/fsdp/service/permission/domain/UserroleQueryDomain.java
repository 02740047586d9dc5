/*
 * Bundles one user-role record with paging parameters, holding state only through getters and
 * setters.
 */
package cn.pelvirio.fsdp.service.permission.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysUserrole;

public class UserroleQueryDomain extends BaseDomain
{
	private static final long serialVersionUID = 1L;
    
    private PageParamDomain pageparam = null;
    
    /**
     * Both fields start null, so code reading them must handle an instance whose setters were
     * never called.
     */
    private SysUserrole userrole = null;

	public PageParamDomain getPageparam() {
		return pageparam;
	}

	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}

    public SysUserrole getUserrole() {
        return userrole;
    }

    public void setUserrole(SysUserrole userrole) {
        this.userrole = userrole;
    }
    
}
