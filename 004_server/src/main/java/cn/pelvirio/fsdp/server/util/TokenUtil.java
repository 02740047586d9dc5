/*
 * Keeps logged-in users in a token-keyed map held in the shared cache, so they can be added,
 * looked up, removed and listed page by page in login-time order. Every public map operation first
 * calls init, which fetches both maps from the cache under their fixed keys and creates and
 * registers any that is missing. The request parser pulls a token from the query string or the
 * request parameters, and the list method copies the current logins before sorting them.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.sort.SortUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户token管理
 */
public class TokenUtil {

	/** 存入缓存中的key，通过token获取登陆的用户信息 */
	public static final String USERTOKEN = "USERTOKEN";
	/** 存入缓存中的key，用户登陆信息 */
	public static final String USERLOGIN = "USERLOGIN";

	/** token管理缓存对象 */
	public static ConcurrentHashMap<String, LoginDomain> tokenhm = null;
	/** user的缓存管理对象 */
	public static ConcurrentHashMap<String, String> userhm = null;

	/**
	 * 初始化对象
	 */
	public static synchronized void init() {
		// Synchronized so that two first callers cannot each create a map and register different
		// ones; later calls just re-read the cached instance.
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

	/**
	 * 添加对象
	 * @param token     token的值
	 * @param logindomain 缓存对象	
	 */
	public static void add(String token, LoginDomain logindomain) {
		init();
		tokenhm.put(token, logindomain);
	}

	/**	
	 * 删除token对应的登陆信息
	 * @param token token值
	 */
	public static void delete(String token) {
		init();
		tokenhm.remove(token);
	}

	/**	
	 * 根据token值获取登陆用户信息	
	 * @param token token值
	 * @return 登陆用户信息
	 */
	public static LoginDomain query(String token) {
		init();
		return tokenhm.get(token);
	}

	/**
	 * 从请求中解析token，先查查询串中的token或iunknown，再查请求参数
	 * @param request 请求
	 * @return token值，不存在时为null
	 */
	public static String parsetoken(HttpServletRequest request) {
		String token = null;
		String querystring = request.getQueryString();
		if (NonUtil.isNon(querystring)) {
			return null;
		}
		// Later matches win: for token=a&iunknown=b the loop ends with b. A parameter name only
		// has to begin with token or iunknown to match.
		String[] paramarr = querystring.split("&");
		for (int i = 0; i < paramarr.length; i++) {
			String param = paramarr[i].trim();
			if (param.startsWith("token")) {
				String[] tokenarr = param.split("=");
				// A value with no equals sign, an empty value such as token=, or more than one
				// equals sign does not split into exactly two parts, and the parse ends with null
				// without reaching the parameter fallback below.
				if (tokenarr.length != 2) {
					return null;
				}
				token = tokenarr[1];
			}
			else if (param.startsWith("iunknown")) {
				String[] tokenarr = param.split("=");
				if (tokenarr.length != 2) {
					return null;
				}
				token = tokenarr[1];
			}
		}
		if (NonUtil.isNon(token)) {
			token = request.getParameter("token");
			if (NonUtil.isNon(token)) {
				token = request.getParameter("iunknown");
			}
		}
		return token;
	}

	/**
	 * 获取排序后的登陆用户分页列表
	 * @param ppd  分页参数
	 * @param orderflag 排序请求
	 * @return 登陆用户列表
	 */
	public static PageDomain<LoginDomain> list(PageParamDomain ppd, String orderflag) {
		TokenUtil.init();
		ArrayList<LoginDomain> datalist = new ArrayList<LoginDomain>();
		Enumeration<LoginDomain> tokenenum = TokenUtil.tokenhm.elements();
		while (tokenenum.hasMoreElements()) {
			datalist.add(tokenenum.nextElement());
		}
		//进行排序处理
		Comparator<LoginDomain> datacomparator = null;
		// Only the exact string asc sorts oldest login first; any other value sorts newest first,
		// and a null flag throws.
		if (orderflag.equals("asc")) {
			datacomparator = new TokenAscComparator();
		}
		else {
			datacomparator = new TokenDescComparator();
		}
		return SortUtil.sortListByPage(datalist, datacomparator, ppd);
	}

}
