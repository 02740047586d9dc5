/*
 * Wraps a list of user-role records in one object with a getter and setter.
 */
package cn.pelvirio.fsdp.service.permission.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysUserrole;

import java.util.List;

public class UserRoleListDomain extends BaseDomain
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Left uninitialized, so unlike the list in RolePermissionDomain the getter returns null until
     * set.
     */
    private List<SysUserrole> userrolelist;

    public List<SysUserrole> getUserrolelist() {
        return userrolelist;
    }

    public void setUserrolelist(List<SysUserrole> userrolelist) {
        this.userrolelist = userrolelist;
    }
    
    
}
