/*
 * Keeps login sessions in two concurrent maps shared through CacheUtil: one from token to login
 * data, and one from a per-user or per-user-and-source key to that user's current token. When
 * hasRedisToken() is true, each write and delete is mirrored into Redis through RedisUtil. add
 * keeps one token per user or per user and source, depending on configuration, and delete removes
 * the same keys. query reads the local map first, then Redis. Every method that touches the maps
 * calls init() first.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.bean.BeanUtil;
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

/*
 * 登录信息生命周期管理
 */
public class TokenUtil {

	public static final String USERTOKEN = "USERTOKEN";

	public static final String USERLOGIN = "USERLOGIN";

	/**
	 * Null until init() runs, and then the same map instance that is held in CacheUtil under
	 * USERTOKEN.
	 */
	public static ConcurrentHashMap<String, LoginDomain> tokenhm = null;

	/**
	 * Maps a key such as "USERLOGIN-u1" or "USERLOGIN-u1-web" to the one token currently allowed
	 * for it.
	 */
	public static ConcurrentHashMap<String, String> userhm = null;


	/**
	 * Synchronized so that two threads cannot each create and register a separate map; an existing
	 * cached map is always reused.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void init() {
		tokenhm = (ConcurrentHashMap<String, LoginDomain>) CacheUtil.query(USERTOKEN);
		if (tokenhm == null) {
			tokenhm = new ConcurrentHashMap<String, LoginDomain>(1000);
			CacheUtil.add(USERTOKEN, tokenhm);
		}
		userhm = (ConcurrentHashMap<String, String>) CacheUtil.query(USERLOGIN);
		if (userhm == null) {
			userhm = new ConcurrentHashMap<String, String>(1000);
			CacheUtil.add(USERLOGIN, userhm);
		}
	}

	// 登录写入信息
	public static void add(String token, LoginDomain logindomain) {
		init();
		tokenhm.put(token, logindomain);
		// redisUtil stays null unless Redis mode is on, and each later use is guarded by the same
		// hasRedisToken() check.
		RedisUtil redisUtil=null;
		//如果是redis管理
		if(ServerConfigUtil.hasRedisToken()){
			redisUtil = (RedisUtil) BeanUtil.getBean("redisUtil", RedisUtil.class);
			redisUtil.setObject(token, logindomain);
		}
		
		
		// When remote login is off, the key is per user only; for example, userid "u1" gives
		// "USERLOGIN-u1".
		String userid = logindomain.getSysuser().getUserid();
		//如果不允许远程登录
		if(!ServerConfigUtil.isRemoteLogin()){
			//同一用户只能存在一个登录信息
			String userLoginKey = USERLOGIN + "-" + userid;
			//是否存在token
			String useroldtoken = userhm.get(userLoginKey);
			//如果当前不存在
			if(NonUtil.isNon(useroldtoken) && ServerConfigUtil.hasRedisToken()){
				// Falling back to Redis means an old token held only there is still found and
				// removed.
				useroldtoken=(String)redisUtil.getObject(userLoginKey);
			}
			// A new login displaces the previous token: both the key and the old token's login
			// data are removed before the new pair is stored.
			if (NonUtil.isNotNon(useroldtoken)) {
				//清除旧信息
				userhm.remove(userLoginKey);
				tokenhm.remove(useroldtoken);
				if(ServerConfigUtil.hasRedisToken()){
					redisUtil.delete(userLoginKey);
					redisUtil.delete(useroldtoken);
				}
			}
			//放入新内容
			userhm.put(userLoginKey, token);
			tokenhm.put(token, logindomain);
			if(ServerConfigUtil.hasRedisToken()){
				redisUtil.setObject(userLoginKey, token);
				redisUtil.setObject(token, logindomain);
			}
			return;
		}
		//允许远程登录
		String loginsource = ServerConfigUtil.getServiceConfig().getLoginsource();
		// With source "any", one user may hold any number of tokens, so userhm is neither read nor
		// written.
		if ("any".equals(loginsource)) {		
			tokenhm.put(token, logindomain);
			if(ServerConfigUtil.hasRedisToken()){
				redisUtil.setObject(token, logindomain);
			}
			return;
		}
		//如果配置了登录信息的来源，则每个来源只能存在一个
		String userloginsource = logindomain.getSysuser().getUserid() + "-" + logindomain.getLoginsource();
		// Userid "u1" with login source "web" gives key "USERLOGIN-u1-web", so one token is kept
		// per user and source.
		String userLoginKey = USERLOGIN + "-" + userloginsource;
		// 是否存在token
		String useroldtoken = userhm.get(userLoginKey);
		// 如果当前不存在
		if (NonUtil.isNon(useroldtoken) && ServerConfigUtil.hasRedisToken()) {
			useroldtoken = (String) redisUtil.getObject(userLoginKey);
		}
		if (NonUtil.isNotNon(useroldtoken)) {
			// 清除旧信息
			userhm.remove(userLoginKey);
			tokenhm.remove(useroldtoken);
			if (ServerConfigUtil.hasRedisToken()) {
				redisUtil.delete(userLoginKey);
				redisUtil.delete(useroldtoken);
			}
		}
		//新信息入库
		userhm.put(userLoginKey, token);
		tokenhm.put(token, logindomain);
		if (ServerConfigUtil.hasRedisToken()) {
			redisUtil.setObject(userLoginKey, token);
			redisUtil.setObject(token, logindomain);
		}
		return;

	}

	// 登出删除信息
	public static void delete(String token) {
		init();
		RedisUtil redisUtil=null;
		if(ServerConfigUtil.hasRedisToken()){
			redisUtil = (RedisUtil) BeanUtil.getBean("redisUtil", RedisUtil.class);
		}
		//获得登录信息
		LoginDomain logindomain = tokenhm.get(token);
		if(NonUtil.isNon(logindomain) && ServerConfigUtil.hasRedisToken()){
			logindomain = (LoginDomain) redisUtil.getObject(token);
		}
		// An unknown token has no user key to derive, so only its local entry is removed.
		if(NonUtil.isNon(logindomain)){
			tokenhm.remove(token);
			return;
		}
		// This starts as the raw user id and is prefixed in each branch, so it matches the key
		// that add built under the same configuration.
		String userLoginKey = logindomain.getSysuser().getUserid();
		//如果不允许远程登录，统一用户仅有一个登录来源
		if(!ServerConfigUtil.isRemoteLogin()){
			userLoginKey = USERLOGIN + "-" + userLoginKey;
			//清除信息
			userhm.remove(userLoginKey);
			tokenhm.remove(token);
			if(ServerConfigUtil.hasRedisToken()){
				redisUtil.delete(userLoginKey);
				redisUtil.delete(token);
			}
			return;
		}
		
		String loginsource = ServerConfigUtil.getServiceConfig().getLoginsource();
		// Tokens under source "any" were never recorded in userhm, so only the token entries are
		// removed.
		if ("any".equals(loginsource)) {
			tokenhm.remove(token);
			if(ServerConfigUtil.hasRedisToken()){
				redisUtil.delete(token);
			}
			return;
		}
		// Userid "u1" with source "web" rebuilds "USERLOGIN-u1-web", the same key as in add.
		userLoginKey = USERLOGIN + "-" + userLoginKey + "-" + logindomain.getLoginsource();
		//清除信息
		userhm.remove(userLoginKey);
		tokenhm.remove(token);
		if(ServerConfigUtil.hasRedisToken()){
			redisUtil.delete(userLoginKey);
			redisUtil.delete(token);
		}
		return;

	}

	// 查询登录信息
	public static LoginDomain query(String token) {
		init();
		LoginDomain ld = tokenhm.get(token);
		// Login data found in Redis is copied into the local map, so later queries on this node
		// skip Redis.
		if (NonUtil.isNon(ld) && ServerConfigUtil.hasRedisToken()) {
			RedisUtil redisUtil = (RedisUtil) BeanUtil.getBean("redisUtil", RedisUtil.class);
			ld = (LoginDomain) redisUtil.getObject(token);
			if (NonUtil.isNotNon(ld)) {
				tokenhm.put(token, ld);
			}
		}
		return ld;
	}
	
	
	
	/*
	 * 解析token
	 * 
	 * 1、请求参数带token
	 * 2、请求参数带iunknown
	 */
	public static String parsetoken(HttpServletRequest request){
		// The "token" request parameter wins; the query string is parsed only when that parameter
		// is empty.
		String token=null;
		//登录
		token = request.getParameter("token");
		if (NonUtil.isNotNon(token)) {
			return token;
		}
		//token未传，从查询串中解析
		String querystring = request.getQueryString();
		if (NonUtil.isNon(querystring)) {
			return null;
		}
		// For "a=1&token=abc", the split gives "a=1" and "token=abc", and "abc" is returned. Any
		// name that merely starts with "token" or "iunknown" also matches, and the last match
		// wins.
		String[] paramarr = querystring.split("&");
		for (int i = 0; i < paramarr.length; i++) {
			String param = paramarr[i].trim();
			if (param.startsWith("token")) {
				String[] tokenarr = param.split("=");
				// A matching pair without exactly one "=" aborts the search; for example, "token"
				// or "token=a=b" returns null.
				if (tokenarr.length != 2) {
					return null;
				}
				token = tokenarr[1];
				continue;
			}
			if (param.startsWith("iunknown")) {
				String[] tokenarr = param.split("=");
				if (tokenarr.length != 2) {
					return null;
				}
				token = tokenarr[1];
				continue;
			}
		}
		return token;
	}
	
	

	//根据request，解析登录信息
	public static LoginDomain get(HttpServletRequest request) {
		String token = parsetoken(request);
		// A null token skips the lookup, so requests without a token give null login data.
		return token == null ? null : query(token);
	}

	@SuppressWarnings("unchecked")
	public static PageDomain<LoginDomain> list(PageParamDomain ppd, String orderflag) {
		init();
		ArrayList<LoginDomain> datalist = new ArrayList<LoginDomain>();
		Enumeration<LoginDomain> tokenenum = tokenhm.elements();
		while (tokenenum.hasMoreElements()) {
			datalist.add(tokenenum.nextElement());
		}
		Comparator<LoginDomain> datacomparator = null;
		// Only the exact text "asc" sorts ascending; any other flag, such as "desc", sorts
		// descending. Paging is then applied by SortUtil using ppd.
		if (orderflag.equals("asc")) {
			datacomparator = new TokenAscComparator();
		} else {
			datacomparator = new TokenDescComparator();
		}
		return SortUtil.sortListByPage(datalist, datacomparator, ppd);
	}
}
