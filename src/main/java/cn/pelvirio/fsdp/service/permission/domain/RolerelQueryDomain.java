/*
 * Bundles one role-relation record with paging parameters; it only holds state, through getters
 * and setters, with no checks.
 */
package cn.pelvirio.fsdp.service.permission.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysRolerel;

public class RolerelQueryDomain extends BaseDomain
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Both fields start null, so a new instance carries neither a record nor paging until the
     * setters run.
     */
    private SysRolerel rolerel;
    
    private PageParamDomain pageparam = null;

    public SysRolerel getRolerel() {
        return rolerel;
    }

    public void setRolerel(SysRolerel rolerel) {
        this.rolerel = rolerel;
    }

    public PageParamDomain getPageparam() {
        return pageparam;
    }

    public void setPageparam(PageParamDomain pageparam) {
        this.pageparam = pageparam;
    }

}
