/*
 * Login, logout and login-state HTTP endpoints that parse JSON requests into account objects, fill
 * in the client IP and login source, and hand the work to SsoLoginService. Sessions live in
 * TokenUtil, keyed by token. auth and openauth add the returned LoginDomain after a successful
 * login, and quit removes it only when the service confirms the logout. queryauth and
 * queryauthbytoken answer purely from that store without calling the service. ssoauth,
 * genLoginDomain, devauth and genToken return the service result without touching TokenUtil, and
 * the login-error endpoints delegate directly.
 */
package cn.pelvirio.fsdp.service.sso;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysLoginerrlog;
import cn.pelvirio.common.pojo.SysToken;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.server.util.RequestUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.OpenAccountDomain;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系统登录入口类
 */
@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/sso")
public class SsoLoginServiceAP {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 单点登录组件
	 */
	@Autowired
	private SsoLoginService ssoLoginService;

	/***
	 * 单点登录校验
	 * 
	 * @param request 请求参数实体
	 * @return 返回登录结果
	 */
	@Proxy(method = "ssoauth", inarg = "AccountDomain", outarg = "ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/ssoauth")
	public ReturnValueDomain<LoginDomain> ssoauth(HttpServletRequest request) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain();
		AccountDomain accountdomain = null;

		// 请求参数解析
		try {
			accountdomain = JsonUtil.request2Domain(request, AccountDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// 参数校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Both fields are checked with false as the third argument, and a failing check result is
		// returned unchanged.
		items.add(new ValidateItem("account", "账号", false,DataType.STRING));
		items.add(new ValidateItem("passwd", "密码", false,DataType.PASSWD));

		ReturnValueDomain<LoginDomain> validret = ValidateUtil.check(accountdomain, items);
		if (validret.isFail()) {
			return (validret);
		}

		// 获取用户登录IP地址
		if (NonUtil.isNon(accountdomain.getIpaddr())) {
			String remoteaddr = null;
			if (request.getHeader("x-forwarded-for") == null) {
				remoteaddr = request.getRemoteAddr();
			} else {
				remoteaddr = request.getHeader("x-forwarded-for");
			}

			accountdomain.setIpaddr(remoteaddr);
		}
		
		// 设置默认登录来源
		if( NonUtil.isNon(accountdomain.getLoginsource()) )
			accountdomain.setLoginsource("WEB应用");
		
		// Unlike auth, this method does not add the result to TokenUtil; it returns the service
		// result as is.
		ret = ssoLoginService.genLoginDomain(accountdomain);

		return ret;
	}
	
	/***
	 * 用户登录校验
	 * 
	 * @param request 请求参数实体
	 * @return 返回登录结果
	 */
	@Proxy(method = "auth", inarg = "AccountDomain", outarg = "ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/auth")
	public ReturnValueDomain<LoginDomain> auth(HttpServletRequest request) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain();
		AccountDomain accountdomain = null;

		// 请求参数解析
		try {
			accountdomain = JsonUtil.request2Domain(request, AccountDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// 参数校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("account", "账号", false,DataType.STRING));
		items.add(new ValidateItem("passwd", "密码", false,DataType.PASSWD));

		ReturnValueDomain<LoginDomain> validret = ValidateUtil.check(accountdomain, items);
		if (validret.isFail()) {
			return (validret);
		}

		// 获取用户登录IP地址
		if (NonUtil.isNon(accountdomain.getIpaddr())) {
			String remoteaddr = null;
			if (request.getHeader("x-forwarded-for") == null) {
				remoteaddr = request.getRemoteAddr();
			} else {
				remoteaddr = request.getHeader("x-forwarded-for");
			}

			accountdomain.setIpaddr(remoteaddr);
		}
		
		// 设置默认登录来源
		if( NonUtil.isNon(accountdomain.getLoginsource()) )
			accountdomain.setLoginsource("WEB应用");
		
		ret = ssoLoginService.auth(accountdomain);

		// 保存token与登录信息
		if (ret.isSuccess()) {
			LoginDomain logindomain = ret.getObject();
			String token = logindomain.getToken();
			logger.debug("单点登录");
			TokenUtil.add(token, logindomain);
		}
		return ret;
	}
	
	/***
	 * 第三方系统开放式登录接口
	 * 
	 * @param request 请求参数实体
	 * @return 返回登录结果
	 */
	@Proxy(method = "openauth", inarg = "OpenAccountDomain", outarg = "ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/openauth")
	public ReturnValueDomain<LoginDomain> openauth(HttpServletRequest request) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain();
		OpenAccountDomain openaccount = null;

		// 请求参数解析
		try {
			openaccount = JsonUtil.request2Domain(request, OpenAccountDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// 参数校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Third-party logins are checked on openid, platform and nickname instead of account and
		// password.
		items.add(new ValidateItem("openid", "账号", false,DataType.STRING));
		items.add(new ValidateItem("platform", "第三方系统", false,DataType.STRING));
		items.add(new ValidateItem("nickname", "昵称", false,DataType.STRING));

		ReturnValueDomain<LoginDomain> validret = ValidateUtil.check(openaccount, items);
		if (validret.isFail()) {
			return(validret);
		}

		// 获取用户登录IP地址
		if (NonUtil.isNon(openaccount.getIpaddr())) {
			String remoteaddr = null;
			if (request.getHeader("x-forwarded-for") == null) {
				remoteaddr = request.getRemoteAddr();
			} else {
				remoteaddr = request.getHeader("x-forwarded-for");
			}

			openaccount.setIpaddr(remoteaddr);
		}
		
		// 设置默认登录来源
		if( NonUtil.isNon(openaccount.getLoginsource()) )
			openaccount.setLoginsource("WEB应用");
		
		ret = ssoLoginService.openauth(openaccount);

		// 保存token与登录信息
		if (ret.isSuccess()) {
			LoginDomain logindomain = ret.getObject();
			String token = logindomain.getToken();
			logger.debug("用户登录");
			TokenUtil.add(token, logindomain);
		}
		return ret;
	}
	
	/***
	 * 用户登出
	 * 
	 * @param request 请求参数实体
	 * @return 返回登录结果
	 */
	@Proxy(method = "quit", outarg = "ReturnValueDomain<String>")
	@ResponseBody()
	@RequestMapping("/quit")
	public ReturnValueDomain<String> quit(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain();
		// The token is read with JsonUtil.getToken, not from a parsed body; an empty token fails
		// before the service is called.
		String token = JsonUtil.getToken(request);
		if (NonUtil.isNon(token))
			return ret.setFail("未传入token");

		logger.debug("用户登出");

		ret = ssoLoginService.quit(token);

		// 从数据缓存中删除token数据
		if (ret.isSuccess()) {
			TokenUtil.delete(token);
		}
		return ret;
	}

	/***
	 * 查询登录状态
	 * 
	 * @param request 请求参数实体#headers.token
	 * @return 返回登录结果
	 */
	@Proxy(method = "queryauth", outarg = "ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/queryauth")
	public ReturnValueDomain<LoginDomain> queryauth(HttpServletRequest request) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain();
		String token = JsonUtil.getToken(request);
		logger.debug("queryauth");

		if (NonUtil.isNon(token))
			return ret.setFail("用户未登陆");
		
		// The lookup is served from TokenUtil only; a missing token and an unknown token both give
		// the same not-logged-in failure.
		LoginDomain logindomain = TokenUtil.query(token);
		if( NonUtil.isNon(logindomain) )
			return ret.setFail("用户未登陆");
		
		return ret.setSuccess("查询登录用户信息成功",logindomain);
	}
	
	/***
	 * 通过token查询登录状态
	 * 
	 * @param request 请求参数实体
	 * 
	 * {
	 *		"token":"xxxxxx" 
	 * }
	 * 
	 * @return 返回登录结果
	 */
	@Proxy(method = "queryauthbytoken", inarg = "SysToken", outarg = "ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/queryauthbytoken")
	public ReturnValueDomain<LoginDomain> queryauthbytoken(HttpServletRequest request) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain();
		SysToken systoken = null;

		// 请求参数解析
		try {
			systoken = JsonUtil.request2Domain(request, SysToken.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// Unlike queryauth, the token comes from the body's token field, e.g. {"token":"abc"}, and
		// then goes through the same lookup.
		String token = systoken.getToken();
		logger.debug("queryauthbytoken");

		if (NonUtil.isNon(token))
			return ret.setFail("用户未登陆");
		
		LoginDomain logindomain = TokenUtil.query(token);
		if( NonUtil.isNon(logindomain) )
			return ret.setFail("用户未登陆");
		
		return ret.setSuccess("查询登录用户信息成功",logindomain);
	}
	
	/***
	 * 查询用户锁定数据列表
	 * 
	 * @param request 请求参数实体
	 * @return 返回锁定账户列表
	 */
	@Proxy(method = "queryloginerror", outarg = "ReturnValueDomain<List<SysLoginerrlog>>")
	@ResponseBody
	@RequestMapping("/queryloginerror")
	public ReturnValueDomain<List<SysLoginerrlog>> queryloginerror(HttpServletRequest request) {
		// Nothing is read from the request; the service result is returned directly.
		return ssoLoginService.queryLoginerrornum();
	}
	
	/***
	 * 清理用户锁定数据列表
	 * 
	 * @param request 请求参数实体
	 * @return 返回清理结果
	 */
	@Proxy(method = "clearloginerror", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/clearloginerror")
	public ReturnValueDomain<String> clearloginerror(HttpServletRequest request) {
		// As with the query above, the request is not read and the service result is passed
		// straight back.
		return ssoLoginService.clearLoginerrornum();
	}
	
	/***
	 * 通过单点登录用户账户信息获取登录用户信息
	 * 
	 * @param request 请求参数实体
	 * 
	 * 账户信息实体
	 * 
	 * @return 返回登录结果
	 */
	@Proxy(method = "genLoginDomain", inarg = "AccountDomain", outarg = "ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/genlogindomain")
	public ReturnValueDomain<LoginDomain> genLoginDomain(HttpServletRequest request) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain();
		AccountDomain account = null;
		
		// 请求参数解析
		try {
			account = JsonUtil.request2Domain(request, AccountDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		

		// No validation, IP or login-source defaulting is applied here, although ssoauth calls the
		// same service method only after doing all three.
		return ssoLoginService.genLoginDomain(account);
	}

	/***
	 * 开发环境用户登录接口
	 * 
	 * @param request 请求参数实体
	 * @return 返回登录结果
	 */
	@Proxy(method = "devauth", inarg = "AccountDomain", outarg = "ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/devauth")
	public ReturnValueDomain<LoginDomain> devauth(HttpServletRequest request) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain();
		AccountDomain account = null;
		
		// 请求参数解析
		try {
			account = JsonUtil.request2Domain(request, AccountDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// The parsed account is passed on with no validation or defaulting.
		return ssoLoginService.devauth(account);
	}
	
	
	/***
	 * 用户登录生成token数据
	 * 
	 * @param request 请求参数实体
	 * @return 返回登录结果
	 */
	@Proxy(method = "genToken", inarg = "AccountDomain", outarg = "ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/gentoken")
	public ReturnValueDomain<LoginDomain> genToken(HttpServletRequest request) {
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain();
		AccountDomain account = null;

		// 请求参数解析
		try {
			account = JsonUtil.request2Domain(request, AccountDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
				
		// 获取用户登录IP地址
		account.setIpaddr(RequestUtil.getRemoteIP(request));
		
		// 设置用户登录来源
		account.setLoginsource("WEB应用");
		// The IP comes from RequestUtil, and loginsource is always overwritten with "WEB应用", even
		// when the caller supplied one. The resulting token is not added to TokenUtil here.
		ret = ssoLoginService.genToken(account);

		return ret;
	}
}
