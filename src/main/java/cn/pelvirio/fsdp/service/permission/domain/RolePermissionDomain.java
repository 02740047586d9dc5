/*
 * Carries the same role fields as RoleInfoDomain plus the user-role records and permission nodes
 * for that role, so one object can hold a role's whole permission view; it has no logic beyond
 * getters and setters.
 */
package cn.pelvirio.fsdp.service.permission.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysRolerel;
import cn.pelvirio.common.pojo.SysUserrole;

import java.util.ArrayList;
import java.util.List;

public class RolePermissionDomain extends BaseDomain
{
    private static final long serialVersionUID = 1L;
    
    private SysRole sysrole;
    
    /**
     * Like the two lists below, this starts empty, so its getter returns an empty list until a
     * setter replaces it, and each setter keeps the passed list by reference rather than copying
     * it.
     */
    private List<SysRolerel> rolerellist = new ArrayList<SysRolerel>();
    
    /**
     * Stored on its own; nothing here derives it from the relation list or keeps the two
     * consistent.
     */
    private String rolerelstring;
    
    // 用户角色列表
    private List<SysUserrole> userrolelist = new ArrayList<SysUserrole>();
    
    // 角色权限列表
    private List<RolePermissionNodeDomain> rolepermissionlist = new ArrayList<RolePermissionNodeDomain>();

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

    public List<SysUserrole> getUserrolelist() {
        return userrolelist;
    }

    public void setUserrolelist(List<SysUserrole> userrolelist) {
        this.userrolelist = userrolelist;
    }

    public List<RolePermissionNodeDomain> getRolepermissionlist() {
        return rolepermissionlist;
    }

    public void setRolepermissionlist(List<RolePermissionNodeDomain> rolepermissionlist) {
        this.rolepermissionlist = rolepermissionlist;
    }
    
}
