/*
 * Checks whether the login data bound to the request's token lists a permission with the given id,
 * by a linear scan of the user's permission list.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.UserPermissionViewDomain;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PermissionUtil {

	public static boolean checkPermission(HttpServletRequest request,String permissionid){
		//权限数据
		String token = TokenUtil.parsetoken(request);
		LoginDomain logindomain = token==null?null:TokenUtil.query(token);
		List<UserPermissionViewDomain> list = logindomain.getUserpermissionlist();
		// Returns true at the first matching id, and false when the list is empty or has no match.
		for(UserPermissionViewDomain permission:list){
			if(permissionid.equals(permission.getPermissionid())){
				return true;
			}
		}
		return false;
	}
	
	
}
