package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.Comparator;

/**
 * 登陆用户列表按登陆时间倒序比较
 */
public class TokenAscComparator implements Comparator<LoginDomain> {

	@Override
	public int compare(LoginDomain o1, LoginDomain o2) {
		// The arguments are swapped, so lists sort by logintime in descending string order. A null
		// logintime throws.
		String s1 = o2.getLogintime();
		String s2 = o1.getLogintime();
		return s1.compareTo(s2);
	}

}
