package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.Comparator;
import java.util.Date;

/**
 * 登陆用户列表按登陆时间倒序比较
 */
public class TokenDescComparator implements Comparator<LoginDomain> {

	@Override
	public int compare(LoginDomain o1, LoginDomain o2) {
		// Sorts by logintime in descending order. A null logintime throws.
		Date s1 = o2.getLogintime();
		Date s2 = o1.getLogintime();
		return s1.compareTo(s2);
	}

}
