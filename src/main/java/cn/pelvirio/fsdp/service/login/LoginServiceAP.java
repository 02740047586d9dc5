/*
 * Spring MVC login endpoints under /service/pelvirio/login, each returning a ReturnValueDomain as
 * JSON. Most handlers first parse the request body with JsonUtil.request2Domain and stop with a
 * failure if that throws. They then fill in the client IP and a default login source, and delegate
 * to SsoLoginServiceAPProxy, the injected SsoLoginService or LoginService. The WeChat, QQ and
 * Weibo handlers trade a provider authorization code for an openid and profile fields over HTTP,
 * then use the same openauth call as direct third-party login. Of all handlers, ssolocalauth and
 * devlocalauth register the resulting LoginDomain in TokenUtil themselves, and no handler keeps
 * request data in fields.
 */
package cn.pelvirio.fsdp.service.login;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysLoginerrlog;
import cn.pelvirio.common.protocol.HttpClientResponse;
import cn.pelvirio.common.protocol.HttpClientUtil;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.server.framework.ServerConfigUtil;
import cn.pelvirio.fsdp.server.framework.ServiceConfig;
import cn.pelvirio.fsdp.server.util.RequestUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.AppLog;
import cn.pelvirio.fsdp.service.login.domain.AuthCode;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.OpenAccountDomain;
import cn.pelvirio.fsdp.service.login.domain.SysInitDataDomain;
import cn.pelvirio.fsdp.service.oper.OperServiceApProxy;
import cn.pelvirio.fsdp.service.oper.domain.OperCodeDomain;
import cn.pelvirio.fsdp.service.sso.SsoLoginService;
import cn.pelvirio.fsdp.service.sso.SsoLoginServiceAPProxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * Singleton scope means one instance serves every concurrent request, so each handler keeps its
 * working data in local variables and shares only the injected services and the logger.
 */
@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/login")
public class LoginServiceAP  {

	private final Logger logger=LoggerFactory.getLogger(this.getClass());

	/**
	 * Used by sysinit and addAppLog; the other handlers go through SsoLoginServiceAPProxy or
	 * ssoLoginService.
	 */
	@Autowired
	private LoginService loginService;

	/**
	 * Called directly, not through the proxy, by ssolocalauth (genLoginDomain) and devlocalauth
	 * (devauth).
	 */
	@Autowired
	SsoLoginService ssoLoginService;
	/**
	 * Exchanges an SSO ticket, sent in the account field, for a local LoginDomain: fetch the SSO
	 * server's LoginDomain with the ticket, take its user code, build a local LoginDomain for that
	 * user, then store it in TokenUtil under the ticket.
	 */
	@SuppressWarnings("unchecked")
	@Proxy(method="ssolocalauth",inarg="AccountDomain",outarg="ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/ssolocalauth")
	public ReturnValueDomain<LoginDomain> ssolocalauth(HttpServletRequest request){
		ReturnValueDomain<LoginDomain> ret=new ReturnValueDomain<LoginDomain>();
		AccountDomain accountdomain=null;
		try{
			accountdomain=JsonUtil.request2Domain(request, AccountDomain.class);
		}catch(Exception e){
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// account携带SSO票据，SSO Server获取logindomain的地址取自参数配置
		String ticket=accountdomain.getAccount();
		// The URL is read from configuration on every call, and "?token=" plus the ticket is
		// appended as is, so base U and ticket T give a GET to U?token=T; unlike ssologout, no
		// check for an existing query string is made here.
		String ssoLoginDomainUrl=ConfigureUtil.getParamByName("FSDP单点登录", "SSO登录信息地址");

		// The anonymous TypeReference subclass keeps the generic argument, so the body is read as
		// ReturnValueDomain<LoginDomain> instead of a plain JSON map.
		ReturnValueDomain<LoginDomain> ssoret=HttpClientUtil.httpGetJson(ssoLoginDomainUrl+"?token="+ticket, new TypeReference<ReturnValueDomain<LoginDomain>>() { });
		// The null check comes first because calling isFail on a missing response would throw.
		if(NonUtil.isNon(ssoret) || ssoret.isFail()){
			return ret.setFail("获取SSO Server logindomain失败!");
		}
		LoginDomain oldlogindomain=ssoret.getObject();

		// The account is replaced, changing from the ticket to the SSO user code, so
		// genLoginDomain resolves the local user by that code; IP and login source are overwritten
		// here even if the client sent them, while localauth fills them only when blank.
		accountdomain.setAccount(oldlogindomain.getSysuser().getUsercode());
		accountdomain.setIpaddr(RequestUtil.getRemoteIP(request));
		accountdomain.setLoginsource("WEB应用");
		ReturnValueDomain<LoginDomain> localret=ssoLoginService.genLoginDomain(accountdomain);
		if(localret.isFail()){
			return ret.setFail("获取本地logindomain失败!");
		}
		LoginDomain newlogindomain=localret.getObject();
		// The ticket becomes the local token, so the same value names the session on the SSO
		// server and in TokenUtil, and ssologout can forward it.
		newlogindomain.setToken(ticket);
		TokenUtil.add(ticket,newlogindomain);
		return ret.setSuccess("获取本地logindomain成功", newlogindomain);
	}
	
	//本地退出后调用单点退出地址
	@Proxy(method="ssologout",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/ssologout")
	public ReturnValueDomain<String> ssologout(HttpServletRequest request){
		// ret is replaced by the local quit result, and setSuccess or setFail below changes that
		// same object, so the final status reflects the SSO step whatever the local quit returned.
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		ret=SsoLoginServiceAPProxy.quit();
		//只要本地退出成功或者未退出成功，都需要校验单点退出url
		String ssologouturl=ConfigureUtil.getParamByName("FSDP单点登录", "SSO退出地址");
		// No configured SSO logout address means there is no server to notify, so the local quit
		// is reported as success.
		if(NonUtil.isNon(ssologouturl)){
			return ret.setSuccess("退出成功");
		}
		String token=JsonUtil.getToken(request);
		if(NonUtil.isNon(token)){
			return ret.setFail("未传入token");
		}
		// Picks the separator for the token: base "/logout" becomes "/logout?token=T", while
		// "/logout?a=1" becomes "/logout?a=1&token=T".
		if(ssologouturl.indexOf("?")==-1){
			ssologouturl+="?";
		}else{
			ssologouturl+="&";
		}
		ssologouturl+="token="+token;
		// The response body is ignored; success is reported once the call returns.
		HttpClientUtil.httpGetString(ssologouturl);
		return ret.setSuccess("退出成功");
	}
	
	/**
	 * Direct account and password login: parse, check required fields, fill IP and login source,
	 * check the verification code, then authenticate through the SSO proxy.
	 */
	@Proxy(method="localauth",inarg="AccountDomain",outarg="ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/localauth")
	public ReturnValueDomain<LoginDomain> localauth(HttpServletRequest request){
		ReturnValueDomain<LoginDomain> ret=new ReturnValueDomain<LoginDomain>();
		AccountDomain accountdomain=null;
		try{
			accountdomain=JsonUtil.request2Domain(request, AccountDomain.class);
		}catch(Exception e){
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		//基本的必输项校验
		List<ValidateItem> items=new ArrayList<ValidateItem>();
		// ValidateUtil.check tests account and passwd against the listed types, and a failing
		// result is returned as is with its own code and message.
		items.add(new ValidateItem("account", "账号", false, DataType.STRING));
		items.add(new ValidateItem("passwd", "密码", false, DataType.PASSWD));
		ReturnValueDomain<LoginDomain> validret=ValidateUtil.check(accountdomain, items);
		if(validret.isFail()){
			return validret;
		}
		
		//补充ip和loginsource
		if(NonUtil.isNon(accountdomain.getIpaddr())){
			accountdomain.setIpaddr(RequestUtil.getRemoteIP(request));
		}
		if(NonUtil.isNon(accountdomain.getLoginsource())){
			accountdomain.setLoginsource("WEB应用");
		}
		
		//验证码校验
		String verifycode=accountdomain.getVerifycode();
		String sessionid=accountdomain.getSessionid();
		OperCodeDomain opdomain=new OperCodeDomain();
		opdomain.setVerifycode(verifycode);
		opdomain.setSessionid(sessionid);
		// The login source goes into optsn, which is why the default source is filled before this
		// step.
		opdomain.setOptsn(accountdomain.getLoginsource());
		ReturnValueDomain<Object> opret=OperServiceApProxy.validation(opdomain);
		// Code and description are copied because opret is a ReturnValueDomain<Object> and cannot
		// be returned as ReturnValueDomain<LoginDomain>.
		if(opret.isFail()){
			ret.setResultcode(opret.getResultcode());
			ret.setResultdesc(opret.getResultdesc());
			return ret;
		}
		
		// The proxy result replaces ret; unlike ssolocalauth and devlocalauth, this handler does
		// not call TokenUtil.add itself.
		ret=SsoLoginServiceAPProxy.auth(accountdomain);
		if(ret.isSuccess()){
			LoginDomain logindomain= ret.getObject();
			return ret.setSuccess("登录成功",logindomain);
		}else{
			// ret already holds the proxy's code and description, so a failed authentication
			// reaches the caller unchanged.
			ret.setResultdesc(ret.getResultdesc());
			ret.setResultcode(ret.getResultcode());
			return ret;
		}
	}

	/**
	 * Logs in without password or verification code, and is allowed only when the service
	 * configuration names a developer user; a blank account defaults to that user.
	 */
	@Proxy(method="devlocalauth",inarg="AccountDomain",outarg="ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/devlocalauth")
	public ReturnValueDomain<LoginDomain> devlocalauth(HttpServletRequest request){
		ReturnValueDomain<LoginDomain> ret=new ReturnValueDomain<LoginDomain>();
		AccountDomain accountdomain=null;
		try{
			accountdomain=JsonUtil.request2Domain(request, AccountDomain.class);
		}catch(Exception e){
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		//补充ip和loginsource
		if(NonUtil.isNon(accountdomain.getIpaddr())){
			accountdomain.setIpaddr(RequestUtil.getRemoteIP(request));
		}
		if(NonUtil.isNon(accountdomain.getLoginsource())){
			accountdomain.setLoginsource("WEB应用");
		}
		
		ServiceConfig sc=ServerConfigUtil.getServiceConfig();
		String configuser=sc.getDeveloperuser();
		// A blank developer user in the configuration makes every call fail, so the endpoint is
		// switched on and off through configuration.
		if(NonUtil.isNon(configuser)){
			ret.setFail("非法请求");
			return ret;
		}
		// With configured user "dev", an empty account logs in as "dev"; a non-empty account is
		// passed to devauth as given.
		if(NonUtil.isNon(accountdomain.getAccount())){
			accountdomain.setAccount(configuser);
		}
		ret=ssoLoginService.devauth(accountdomain);
		
		if(ret.isSuccess()){
			LoginDomain logindomain= ret.getObject();
			// 将LoginDomain放入TokenUtil
			String token=logindomain.getToken();
			TokenUtil.add(token,logindomain);
			return ret.setSuccess("登录成功",logindomain);
		}else{
			ret.setResultdesc(ret.getResultdesc());
			ret.setResultcode(ret.getResultcode());
			return ret;
		}
	}
	//第三方登陆
	@Permission(permission="FSDP_USER_09")
	@Proxy(method="openauth",inarg="OpenAccountDomain",outarg="ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/openauth")
	public ReturnValueDomain<LoginDomain> openauth(HttpServletRequest request){
		// Third-party login with an already known openid, guarded by the FSDP_USER_09 permission;
		// openid, platform and nickname must pass validation before the proxy is called.
		ReturnValueDomain<LoginDomain> ret=new ReturnValueDomain<LoginDomain>();
		OpenAccountDomain openaccount = null;
		try{
			openaccount=JsonUtil.request2Domain(request, OpenAccountDomain.class);
		}catch(Exception e){
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		//基本的必输项校验
		List<ValidateItem> items=new ArrayList<ValidateItem>();
		items.add(new ValidateItem("openid", "账号", false, DataType.STRING));
		items.add(new ValidateItem("platform", "第三方系统", false, DataType.STRING));
		items.add(new ValidateItem("nickname", "昵称", false, DataType.STRING));
		ReturnValueDomain<LoginDomain> validret=ValidateUtil.check(openaccount, items);
		if(validret.isFail()){
			return validret;
		}
		//补充ip和loginsource
		if(NonUtil.isNon(openaccount.getIpaddr())){
			String remoteaddr = null;
			// The x-forwarded-for header wins over the socket address when present and is stored
			// exactly as received, so it may list several comma-separated addresses.
			if(request.getHeader("x-forwarded-for") == null) {  
				remoteaddr = request.getRemoteAddr();  
	    	}  
			else {  
				remoteaddr = request.getHeader("x-forwarded-for");  
			}
			openaccount.setIpaddr(remoteaddr);
		}
		if(NonUtil.isNon(openaccount.getLoginsource())){
			openaccount.setLoginsource("WEB应用");
		}
		
		// The reply is rebuilt from the proxy result: success keeps the LoginDomain with a fixed
		// message, while failure carries only the description, not the result code.
		ReturnValueDomain<LoginDomain> ssoret=SsoLoginServiceAPProxy.openauth(openaccount);
		
		//这里自己来处理返回对象
		if(ssoret.isSuccess()){
			LoginDomain logindomain= ssoret.getObject();
			return ret.setSuccess("登录成功",logindomain);
		}else{
			return ret.setFail(ssoret.getResultdesc());
		}
	}
	
	@Proxy(method="openauthurl",inarg="OpenAccountDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/openauthurl")
	public ReturnValueDomain<String> openAuthUrl(HttpServletRequest request){
		// Builds the provider authorization URL a client is sent to; the loginsource field is
		// reused to carry the redirect address.
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		OpenAccountDomain openaccount=null;
		try{
			openaccount=JsonUtil.request2Domain(request, OpenAccountDomain.class);
		}catch(Exception e){
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		//请求第三方的url,loginsource携带redirecturl
		String platform=openaccount.getPlatform();
		String redirecturl=openaccount.getLoginsource();
		// The platform name picks the URL format, and names other than WEIXIN, QQ and WEIBO fail.
		if("WEIXIN".equals(platform)){
			if(NonUtil.isNon(redirecturl)){
				return ret.setFail("未传入回调地址");
			}
			StringBuilder url=new StringBuilder(300);
			String appid=ConfigureUtil.getParamByName("微信公众号", "WEIXIN_APPID");
			try{
				url.append("https://open.weixin.qq.com/connect/oauth2/authorize?")
				.append("appid=").append(appid)
				.append("&response_type=code&scope=snsapi_base&redirect_uri=")
				.append(URLEncoder.encode(redirecturl,"UTF-8"))
				.append("&state=1&#wechat_redirect");
			}catch(UnsupportedEncodingException e){
				logger.error("URL编码异常",e);
				return ret.setFail("URL编码异常");
			}
			
			// The URL is stored as the result object, and the final setSuccess adds the message.
			ret.setObject(url.toString());
		}else if("QQ".equals(platform)){
			
		}else if("WEIBO".equals(platform)){
	
		}else{
			return ret.setFail("未知平台，无法获取授权URL!");
		}
		return ret.setSuccess("获取第三方授权请求URL成功");
	}
	
	//以微信为例，还需要fsdp向微信验证码code
	@Proxy(method="weixinlogin",inarg="AuthCode",outarg="ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/weixinlogin")
	public ReturnValueDomain<LoginDomain> weixinlogin(HttpServletRequest request){
		// Trades a WeChat authorization code for an access token response, reads the openid from
		// it and logs in through openauth with fixed nickname and gender.
		ReturnValueDomain<LoginDomain> ret=new ReturnValueDomain<LoginDomain>();
		AuthCode authcode=null;
		try{
			authcode=JsonUtil.request2Domain(request, AuthCode.class);
		}catch(Exception e){
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		String code=authcode.getCode();
		String appid=ConfigureUtil.getParamByName("微信公众号", "WEIXIN_APPID");
		String appsecret=ConfigureUtil.getParamByName("微信公众号", "WEIXIN_APPSECRET");
		
		StringBuilder requesturl=new StringBuilder("https://api.weixin.qq.com/sns/oauth2/access_token?");
		requesturl.append("appid=").append(appid)
				.append("&secret=").append(appsecret)
				.append("&code=").append(code)
				.append("&grant_type=authorization_code");
		// Sent as a POST with every parameter, including the secret from configuration, in the
		// query string.
		HttpClientResponse httpresponse=ServiceCaller.httpPostString(requesturl.toString());
		// A failed HTTP exchange is reported with the client's code and message, before any JSON
		// parsing.
		if (!httpresponse.isSuccess()){
			return ret.setFail("errorcode="+httpresponse.getCode()+",errmsg="+httpresponse.getMessage());
		}
		String tokenres=httpresponse.getBody();

		//失败时返回 {"errcode":40029,"errmsg":"invalid code"}
		JSONObject obj = JSON.parseObject(tokenres);
		// WeChat reports errors in the body, so any errcode means failure; with the sample body
		// above the reply reads "errorcode=40029,errmsg=invalid code".
		String errorcode=obj.getString("errcode");
		logger.debug("微信授权获取token信息：errcode={}",errorcode);
		if(NonUtil.isNotNon(errorcode)){
			return ret.setFail("errorcode="+errorcode+",errmsg="+obj.getString("errmsg"));
		}
		String openid=obj.getString("openid");
		// No profile call is made in this flow, so nickname and gender are constants.
		String nickname="WEIXIN";
		String gender="未知";
	
		OpenAccountDomain openaccount=new OpenAccountDomain();
		openaccount.setOpenid(openid);
		openaccount.setPlatform("WEIXIN");
		openaccount.setNickname(nickname);
		openaccount.setGender(gender);
		openaccount.setLoginsource("WEB应用");
		if(NonUtil.isNon(openaccount.getIpaddr())){
			// The IP comes from RequestUtil.getRemoteIP here, while openauth, qqlogin and
			// weibologin read x-forwarded-for directly.
			openaccount.setIpaddr(RequestUtil.getRemoteIP(request));
		}
		ReturnValueDomain<LoginDomain> ssoret=SsoLoginServiceAPProxy.openauth(openaccount);
		if(ssoret.isFail()){
			return ret.setFail(ssoret.getResultdesc());
		}
		LoginDomain logindomain=ssoret.getObject();
		return ret.setSuccess("登录成功",logindomain);
	}
	@Proxy(method="qqlogin",inarg="AuthCode",outarg="ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/qqlogin")
	public ReturnValueDomain<LoginDomain> qqlogin(HttpServletRequest request){
		// Three chained QQ calls: code to access token, token to openid, then token plus openid to
		// the user profile; each body is read by string positions instead of a JSON parser.
		ReturnValueDomain<LoginDomain> ret=new ReturnValueDomain<LoginDomain>();
		AuthCode authcode=null;
		try{
			authcode=JsonUtil.request2Domain(request, AuthCode.class);
		}catch(Exception e){
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		String code=authcode.getCode();
		String grant_type="authorization_code";
		String client_id=ConfigureUtil.getParamByName("QQ登录配置", "QQ_APPID");
		String client_secret=ConfigureUtil.getParamByName("QQ登录配置", "QQ_APPKEY");
		String redirect_uri=ConfigureUtil.getParamByName("QQ登录配置", "QQ_REDIRECTURI");
		String url = "https://graph.qq.com/oauth2.0/token?" ;
		url += "grant_type=" + grant_type ;
		url += "&client_id=" + client_id;
		url += "&client_secret=" + client_secret;
		url += "&code=" + code;
		url += "&redirect_uri=" + redirect_uri;
		HttpClientResponse httpresponse=ServiceCaller.httpGetString(url);
		String qqtokenstr=httpresponse.getBody();
		String qqtoken = null;
		if(NonUtil.isNotNon(qqtokenstr)){
			// The token reply is form-encoded and the first pair is taken as the token, so
			// "access_token=ABC&expires_in=N" yields "ABC".
			String[] arr1 = qqtokenstr.split("&");
			String[] arr2 = arr1[0].split("=");
			// A first pair with no "=" value leaves qqtoken null.
			if(arr2.length>1){
				qqtoken = arr2[1];
			}
		}
		//再利用access_token获取用户openid
		url = "https://graph.qq.com/oauth2.0/me?access_token=" + qqtoken;
		httpresponse=ServiceCaller.httpGetString(url);
		String openidstr = httpresponse.getBody();
		String openid = null;
		if(NonUtil.isNotNon(openidstr)){
			// The offset 9 skips the characters openid":" so a body such as
			// {"client_id":"X","openid":"Y"} yields Y, read up to the next quote.
			int index1 = openidstr.indexOf("openid");
			int index2 = openidstr.indexOf("\"",index1+9);
			openid = openidstr.substring(index1+9, index2);
		}

		//最后利用user_info接口，获取用户信息
		url = "https://graph.qq.com/user/get_user_info?" ;
		url += "access_token=" + qqtoken;
		url += "&oauth_consumer_key=" + client_id;
		url += "&openid=" + openid;
		httpresponse=ServiceCaller.httpGetString(url);
		String userinfostr = httpresponse.getBody();
		logger.debug(userinfostr);
		String nickname = null;
		// This default stays only when the profile body is empty.
		String gender = "男";
		if(NonUtil.isNotNon(userinfostr)){
			 // Offsets assume one space after each colon: nickname": " is 12 characters and
			 // gender": " is 10, so "nickname": "Tom" yields Tom.
			 int index1 = userinfostr.indexOf("nickname");
			 int index2 = userinfostr.indexOf("\"",index1+12);
			 nickname = userinfostr.substring(index1+12, index2);
			 index1 = userinfostr.indexOf("gender");
			 index2 = userinfostr.indexOf("\"",index1+10);
			 gender = userinfostr.substring(index1+10, index2);
		}

		//需要调用OPEN平台获取FSDP的用户
		OpenAccountDomain openaccount = new OpenAccountDomain();
		openaccount.setOpenid(openid);
		openaccount.setPlatform("QQ");
		openaccount.setNickname(nickname);
		openaccount.setGender(gender);
		openaccount.setLoginsource("WEB应用");
		// Same IP rule as openauth: x-forwarded-for if present, else the socket address.
		if(NonUtil.isNon(openaccount.getIpaddr())){
			String remoteaddr = null;
			if(request.getHeader("x-forwarded-for") == null) {  
				remoteaddr = request.getRemoteAddr();  
	    	}  
			else {  
				remoteaddr = request.getHeader("x-forwarded-for");  
			}
			openaccount.setIpaddr(remoteaddr);
		}
		ReturnValueDomain<LoginDomain> ssoret=SsoLoginServiceAPProxy.openauth(openaccount);
		if(ssoret.isSuccess()){
			LoginDomain logindomain= ssoret.getObject();
			return ret.setSuccess("登录成功",logindomain);
		}else{
			return ret.setFail(ssoret.getResultdesc());
		}
	}
	
	@Proxy(method="weibologin",inarg="AuthCode",outarg="ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/weibologin")
	public ReturnValueDomain<LoginDomain> weibologin(HttpServletRequest request){
		// Weibo flow: POST the code for an access token, read the uid via get_token_info, then
		// fetch the profile from users/show.json with token and uid.
		ReturnValueDomain<LoginDomain> ret=new ReturnValueDomain<LoginDomain>();
		AuthCode authcode=null;
		try{
			authcode=JsonUtil.request2Domain(request, AuthCode.class);
		}catch(Exception e){
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		String code= authcode.getCode();
		String grant_type="authorization_code";
		String client_id=ConfigureUtil.getParamByName("WEIBO登录配置", "WEIBO_APPID");
		String client_secret=ConfigureUtil.getParamByName("WEIBO登录配置", "WEIBO_APPKEY");
		String redirect_uri=ConfigureUtil.getParamByName("WEIBO登录配置", "WEIBO_REDIRECTURI");
		String url = "https://api.weibo.com/oauth2/access_token?";
		url += "client_id=" + client_id;
		url += "&client_secret=" + client_secret;
		url += "&grant_type=" + grant_type;
		url += "&redirect_uri=" + redirect_uri;
		url += "&code=" + code;
		HttpClientResponse httpresponse=ServiceCaller.httpPostString(url);
		String weibotokenstr=httpresponse.getBody();
		String weibotoken = null;
		if(NonUtil.isNotNon(weibotokenstr)){
			 // The offset 15 skips access_token":" with no space, so {"access_token":"T",...}
			 // yields T; without that key the token stays null.
			 int index1 = weibotokenstr.indexOf("access_token");
			 if(index1>=0){
				 int index2 = weibotokenstr.indexOf("\"",index1+15);
				 weibotoken = weibotokenstr.substring(index1+15, index2);
			 }
		}

		//这里获取微博的openid，为uid
		url="https://api.weibo.com/oauth2/get_token_info?"+"access_token="+weibotoken;
		 httpresponse=ServiceCaller.httpPostString(url);
		 String uidstr=httpresponse.getBody();
		 String uid = null;
		 if(NonUtil.isNotNon(uidstr)){
			 // The uid is numeric and unquoted, so after skipping uid": it is read up to the next
			 // comma: "uid":1234, yields 1234.
			 int index1 = uidstr.indexOf("uid");
			 int index2 = uidstr.indexOf(",",index1+5);
			 uid = uidstr.substring(index1+5, index2);
		 }
		logger.debug(uidstr);
		logger.debug(uid);

		//然后通过get_token_info的uid和access_token信息来获取用户昵称
		url="https://api.weibo.com/2/users/show.json?";
		url += "access_token=" + weibotoken;
		url += "&uid=" + uid;
		 httpresponse=ServiceCaller.httpGetString(url);
	    String userinfostr = httpresponse.getBody();
	    try{
	    	 userinfostr=new String(userinfostr.getBytes("utf-8"),"utf-8");
		     logger.debug(userinfostr);
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    	return ret.setFail(ret.getResultdesc());
	    }
		String nickname = null;
		// Gender is not read from the Weibo profile; this constant is always passed on.
		String gender = "男";
		if(NonUtil.isNotNon(userinfostr)){
			int index1 = userinfostr.indexOf("name");
			int index2 = userinfostr.indexOf("\"", index1+8);
			nickname = userinfostr.substring(index1+8, index2);
		}
		OpenAccountDomain openaccount = new OpenAccountDomain();
		openaccount.setOpenid(uid);
		openaccount.setPlatform("WEIBO");
		openaccount.setNickname(nickname);
		openaccount.setGender(gender);
		openaccount.setLoginsource("WEB应用");
		// Same IP rule as openauth and qqlogin.
		if(NonUtil.isNon(openaccount.getIpaddr())){
			String remoteaddr = null;
			if(request.getHeader("x-forwarded-for") == null) {  
				remoteaddr = request.getRemoteAddr();  
	    	}  
			else {  
				remoteaddr = request.getHeader("x-forwarded-for");  
			}
			openaccount.setIpaddr(remoteaddr);
		}
		ReturnValueDomain<LoginDomain> ssoret=SsoLoginServiceAPProxy.openauth(openaccount);
		if(ssoret.isSuccess()){			
			LoginDomain logindomain= ssoret.getObject();
			return ret.setSuccess("登录成功",logindomain);
		}else{
			return ret.setFail(ssoret.getResultdesc());
		}
	}
		
	//退出
	@Proxy(method="quit",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/quit")
	public ReturnValueDomain<String> quit(HttpServletRequest request){
		// Local logout through the proxy only; ssologout also notifies the SSO server.
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		ret=SsoLoginServiceAPProxy.quit();
		return ret;
	}
	
	//查询当前会话是否已经登录
	@Proxy(method="queryauth",outarg="ReturnValueDomain<LoginDomain>")
	@ResponseBody
	@RequestMapping("/queryauth")
	public ReturnValueDomain<LoginDomain> queryauth(HttpServletRequest request){
		ReturnValueDomain<LoginDomain> ret=new ReturnValueDomain<LoginDomain>();
		// Only checks that a token parameter is present; the proxy's queryauth takes no arguments
		// and decides whether the session is logged in.
		String token=request.getParameter("token");
		if(NonUtil.isNon(token)){
			return ret.setFail("用户未登陆，请重新登陆");
		}
		return SsoLoginServiceAPProxy.queryauth();
	}
	
	@Proxy(method="sysinit",outarg="ReturnValueDomain<SysInitDataDomain>")
	@ResponseBody
	@RequestMapping("/sysinit")
	public ReturnValueDomain<SysInitDataDomain> sysinit(HttpServletRequest request){
		// No request body is parsed here; the AccountDomain carries just the client IP and the
		// default login source into loginService.sysinit.
		AccountDomain accountdomain=new AccountDomain();
		String remoteaddr = null;  
    	if(request.getHeader("x-forwarded-for") == null) {  
    		remoteaddr = request.getRemoteAddr();  
    	}  
		else {  
			remoteaddr = request.getHeader("x-forwarded-for");  
		}
		accountdomain.setIpaddr(remoteaddr);
		if(NonUtil.isNon(accountdomain.getLoginsource())){
			accountdomain.setLoginsource("WEB应用");
		}
		
		return loginService.sysinit(accountdomain);
	}
	
	@Proxy(method="loginerror",outarg="ReturnValueDomain<List<SysLoginerrlog>>")
	@ResponseBody
	@RequestMapping("/loginerror")
	public ReturnValueDomain<List<SysLoginerrlog>> loginerror(HttpServletRequest request){
		// Delegates to the proxy, which takes no arguments, so the records returned depend on the
		// proxy's own context.
		return SsoLoginServiceAPProxy.queryloginerror();
	}
	
	// 清除当前会话的登录错误次数记录
	@Proxy(method="clearloginerrornum",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/clearloginerrornum")
	public ReturnValueDomain<String> clearloginerrornum(HttpServletRequest request){
		return SsoLoginServiceAPProxy.clearloginerror();		
	}

	@Proxy(method="addAppLog",inarg="AppLog",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/addAppLog")
	public ReturnValueDomain<String> addAppLog(HttpServletRequest request){
		// The parsed AppLog goes to loginService.addAppLog unvalidated; only a parse failure is
		// handled here.
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		AppLog applog = null;
		try{
			applog = JsonUtil.request2Domain(request, AppLog.class);
		}catch(Exception e){
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		ret = loginService.addAppLog(applog);
		return ret;
	}
	
	
}
