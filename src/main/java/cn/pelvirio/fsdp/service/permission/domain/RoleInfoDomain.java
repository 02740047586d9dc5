/*
 * Holds one role, its role-relation records and a string, with no logic beyond getters and
 * setters.
 */
package cn.pelvirio.fsdp.service.permission.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysRolerel;

import java.util.ArrayList;
import java.util.List;

public class RoleInfoDomain extends BaseDomain
{
    private static final long serialVersionUID = 1L;
    
    private SysRole sysrole;
    
    /**
     * Starts empty, so the getter returns an empty list, not null, unless the setter is given
     * null; the setter keeps the caller's list itself, not a copy.
     */
    private List<SysRolerel> rolerellist = new ArrayList<SysRolerel>();
    
    /**
     * Nothing here builds this from the list or keeps the two in step.
     */
    private String rolerelstring;

    public SysRole getSysrole() {
        return sysrole;
    }

    public void setSysrole(SysRole sysrole) {
        this.sysrole = sysrole;
    }

    public List<SysRolerel> getRolerellist() {
        return rolerellist;
    }

    public void setRolerellist(List<SysRolerel> rolerellist) {
        this.rolerellist = rolerellist;
    }

    public String getRolerelstring() {
        return rolerelstring;
    }

    public void setRolerelstring(String rolerelstring) {
        this.rolerelstring = rolerelstring;
    }
    
    
}
