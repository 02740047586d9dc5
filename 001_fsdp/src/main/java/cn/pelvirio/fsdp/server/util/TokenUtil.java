/*
 * Keeps logged-in sessions keyed by token in a ConcurrentHashMap that lives in CacheUtil under
 * USERTOKEN, and each public method first calls init() so the static fields point at the cached
 * instances. When the web config names redis as the token manager, add and delete also write
 * through RedisUtil, and query falls back to Redis on a local miss and copies a hit into the local
 * map. parsetoken pulls a token from the request, and list pages all locally held sessions sorted
 * by a comparator chosen by orderflag.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.sort.SortUtil;
import cn.pelvirio.fsdp.server.framework.ServerConfigUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class TokenUtil {

	public static final String USERTOKEN = "USERTOKEN";
	// 相同用户登陆的验证
	public static final String USERLOGIN = "USERLOGIN";

	/**
	 * Reassigned on every init call, so the field follows whatever map is cached under USERTOKEN.
	 */
	public static ConcurrentHashMap<String, LoginDomain> tokenhm = null;

	public static ConcurrentHashMap<String, String> userhm = null;

	// 初始化tokenhm以及userhm
	public static synchronized void init() {
		// An existing cached map is reused, so every caller shares one instance; the cast expects
		// that entry to be this map type.
		tokenhm = (ConcurrentHashMap<String, LoginDomain>) CacheUtil.query(USERTOKEN);
		if (tokenhm == null) {
			tokenhm = new ConcurrentHashMap<String, LoginDomain>();
			CacheUtil.add(USERTOKEN, tokenhm);
		}
		userhm = (ConcurrentHashMap<String, String>) CacheUtil.query(USERLOGIN);
		if (userhm == null) {
			userhm = new ConcurrentHashMap<String, String>();
			CacheUtil.add(USERLOGIN, userhm);
		}
	}

	// 加入登陆
	public static void add(String token, LoginDomain logindomain) {
		init();
		// The local map is written before Redis, so a failing Redis write leaves the local entry
		// in place; a null token or value throws from ConcurrentHashMap.
		tokenhm.put(token, logindomain);
		if (ServerConfigUtil.hasRedisToken()) {
			RedisUtil redisUtil = BeanUtil.getBean("redisUtil", RedisUtil.class);
			redisUtil.setObject(token, logindomain);
		}
		
	}

	// 删除登陆
	public static void delete(String token) {
		init();
		// A null token throws from ConcurrentHashMap.remove before Redis is touched.
		tokenhm.remove(token);
		if (ServerConfigUtil.hasRedisToken()) {
			RedisUtil redisUtil = BeanUtil.getBean("redisUtil", RedisUtil.class);
			redisUtil.delete(token);
		}
	}

	public static LoginDomain query(String token) {
		init();
		LoginDomain ld = tokenhm.get(token);
		if (NonUtil.isNon(ld)) {
			if (ServerConfigUtil.hasRedisToken()) {
				RedisUtil redisUtil = BeanUtil.getBean("redisUtil", RedisUtil.class);
				ld = (LoginDomain) redisUtil.getObject(token);
				if (NonUtil.isNotNon(ld)) {
					// A Redis hit is copied locally, so later lookups skip Redis until delete
					// removes the token from both.
					tokenhm.put(token, ld);
				}
			}
		}
		return ld;
	}

	// 解析HttpServletRequest中的token验证信息
	public static String parsetoken(HttpServletRequest request) {
		String token = null;
		// The "token" parameter wins when it has a value; the query string is scanned only
		// otherwise.
		token = request.getParameter("token");
		if (NonUtil.isNotNon(token)) {
			return token;
		}
		String querystring = request.getQueryString();
		if(NonUtil.isNon(querystring))
		 	return null;
		// Keys are matched by prefix and later matches overwrite earlier ones: for "iunknown=abc"
		// the result is "abc", while "token=a=b" splits into three parts and gives null at once.
		String[] paramarr = querystring.split("&");
		for (int i = 0; i < paramarr.length; i++) {
			String param = paramarr[i].trim();
			if (param.startsWith("token")) {
				String[] tokenarr = param.split("=");
				if (tokenarr.length != 2)
					return null;
				token = tokenarr[1];
			} else if (param.startsWith("iunknown")) {
				String[] tokenarr = param.split("=");
				if (tokenarr.length != 2)
					return null;
				token = tokenarr[1];
			}
		}
		return token;
	}

	public static PageDomain<LoginDomain> list(PageParamDomain ppd, String orderflag) {
		init();
		ArrayList<LoginDomain> datalist = new ArrayList<LoginDomain>();
		Enumeration<LoginDomain> tokenenum = tokenhm.elements();
		while (tokenenum.hasMoreElements()) {
			datalist.add(tokenenum.nextElement());
		}
		Comparator<LoginDomain> datacomparator = null;
		// Any value other than exactly "asc", including "ASC", sorts descending, and a null
		// orderflag throws.
		if (orderflag.equals("asc")) {
			datacomparator = new TokenAscComparator();
		} else {
			datacomparator = new TokenDescComparator();
		}
		return SortUtil.sortListByPage(datalist, datacomparator, ppd);

	}

}
