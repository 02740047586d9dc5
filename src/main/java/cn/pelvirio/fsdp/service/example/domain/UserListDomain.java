/*
 * Holds a list of SysUser records in a serializable BaseDomain, with Lombok generating its getter
 * and setter.
 */
package cn.pelvirio.fsdp.service.example.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysUser;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty ArrayList, so the getter returns non-null unless a caller sets null.
	 */
	private List<SysUser> sysuserlist=new ArrayList<SysUser>();
}
