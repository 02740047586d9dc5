/*
 * Handles sign-in and sign-out for the web platform: it forwards to login, frame and error pages
 * and authenticates form, single sign-on, HTTP and third-party code logins through the login
 * service proxies. It also exposes JSON endpoints for tokens and failed-login counts. Successful
 * logins set a login page on the returned LoginDomain and store it through
 * SessionUtil.saveLoginDomain, and logout later reads that page to choose its redirect. Failures
 * put usercode, resultcode and resultdesc into the HTTP session, and logout removes them.
 * Caller-supplied redirect targets pass through isLocalUrl before use.
 */
package cn.pelvirio.fsdp.webapp.login;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysLoginerrlog;
import cn.pelvirio.common.pojo.SysToken;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.sec.AES;
import cn.pelvirio.common.sec.Base64Util;
import cn.pelvirio.fsdp.server.framework.ServerFeature;
import cn.pelvirio.fsdp.server.util.RequestUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.LoginServiceAPProxy;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.AuthCode;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.sso.SsoLoginServiceAPProxy;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/auth")
public class LoginAction {

	/**
	 * Forwards rather than redirects, so the browser address stays on this mapping.
	 */
	@RequestMapping("/loginindex")
	public String loginindex(HttpServletRequest request)throws Exception{
		return "forward:/platform/login.jsp";
	}

	@RequestMapping("/ssologinindex")
	public String ssologinindex(HttpServletRequest request)throws Exception{
		return "forward:/platform/ssologin.jsp";
	}
		
	@RequestMapping("/index")
	public String index(HttpServletRequest request,HttpServletResponse response)throws Exception{
		return "forward:/platform/frame/index.jsp";
	}
	
	@RequestMapping("/myview")
	public String myview(HttpServletRequest request)throws Exception{
		return "forward:/platform/frame/myview.jsp";
	}
	
	/**
	 * The 403, 404, 500 and illegal mappings each forward to a fixed error JSP and read nothing
	 * from the request.
	 */
	@RequestMapping("/403")
	public String e403(HttpServletRequest request)throws Exception{
		return "forward:/common/error-pages/403.jsp";
	}
	@RequestMapping("/404")
	public String e404(HttpServletRequest request)throws Exception{
		return "forward:/common/error-pages/404.jsp";
	}
	@RequestMapping("/500")
	public String e500(HttpServletRequest request)throws Exception{
		return "forward:/common/error-pages/500.jsp";
	}
	@RequestMapping("/illegal")
	public String illegal(HttpServletRequest request)throws Exception{
		return "forward:/common/error-pages/illegal.jsp";
	}	
	@RequestMapping("/login")
	public String login(HttpServletRequest request,HttpServletResponse response)throws Exception{
		// indexurl and loginurl are optional redirect targets; any value rejected by isLocalUrl is
		// set to null so the ServerFeature defaults are used instead.
		String indexurl = request.getParameter("indexurl");
		String loginurl = request.getParameter("loginurl");
		if(NonUtil.isNotNon(indexurl) && !isLocalUrl(request, indexurl)){
			indexurl = null;
		}
		if(NonUtil.isNotNon(loginurl) && !isLocalUrl(request, loginurl)){
			loginurl = null;
		}
		HttpSession session = request.getSession();
		// Form fields are bound onto the account domain, and the client IP and the sessionid
		// parameter are added so the service receives them with the credentials.
		AccountDomain accountdomain = FormUtil.request2Domain(request, AccountDomain.class);
		accountdomain.setIpaddr(RequestUtil.getRemoteIP(request));
		try{
			// The account is Base64-decoded to a string, then AES-decrypted. If either step
			// throws, the exception is swallowed and the account keeps its submitted value.
			accountdomain.setAccount(AES.decrypt(new String(Base64Util.decode(accountdomain.getAccount()))));
		}catch(Exception ex){}
		accountdomain.setSessionid(request.getParameter("sessionid"));
		//认证
		ReturnValueDomain<LoginDomain> ret = LoginServiceAPProxy.localauth(accountdomain);
		// On failure the entered account and the service's code and description stay in the
		// current session, and the browser goes back to loginurl or the default login URI.
		if(ret.isFail()){
			session.setAttribute("usercode", accountdomain.getAccount());
			session.setAttribute("resultcode", ret.getResultcode());
			session.setAttribute("resultdesc", ret.getResultdesc());
			if(NonUtil.isNon(loginurl)){
				return new StringBuilder("redirect:").append(ServerFeature.LOGINURI).toString();
			}
			return new StringBuilder("redirect:").append(loginurl).toString();
		}
		//使当前会话失效
		session.invalidate();
		//获取公共领域
		LoginDomain loginDomain = ret.getObject();
		//设置登录界面
		if(NonUtil.isNon(loginurl)){
			// This page is remembered in the login domain; logout redirects to it later.
			loginDomain.setLoginpage(ServerFeature.LOGINURI);
		}else{
			loginDomain.setLoginpage(loginurl);
		}
		// The old session was invalidated just before this point, so failure attributes left by
		// earlier attempts are gone before the login domain is saved.
		SessionUtil.saveLoginDomain(request,response,loginDomain);
		//转向首页
		if(NonUtil.isNotNon(indexurl)){
			return new StringBuilder("redirect:").append(indexurl).toString();
		}
		// Without a valid indexurl the default index URI is used.
		return new StringBuilder("redirect:").append(ServerFeature.INDEXURI).toString();
	}

	private static boolean isLocalUrl(HttpServletRequest request, String url){
		try{
			URI uri = new URI(url);
			if(uri.getScheme()==null && uri.getRawAuthority()==null){
				return !url.startsWith("//");
			}
			return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
				&& request.getServerName().equalsIgnoreCase(uri.getHost());
		}catch(Exception ex){
			return false;
		}
	}

	@RequestMapping("/ssologin")
	public String ssologin(HttpServletRequest request,HttpServletResponse response)throws Exception{
		HttpSession session = request.getSession();
		//解析跳转地址
		String referer = request.getHeader("referer");
		// The target comes from the Referer header rather than a parameter. A missing header, no
		// redirectUrl= marker, or the marker at index 0 all count as a bad request.
		int pos = referer == null ? -1 : referer.indexOf("redirectUrl=");
		if(pos<=0){
			session.setAttribute("resultdesc", "单点登录请求异常");
			return "redirect:/pelvirio/auth/ssologinindex";
		}
		String redirectUrl = referer.substring(pos+12).trim();
		redirectUrl = URLDecoder.decode(redirectUrl,"UTF-8"); //url解码
		// The decoded target must pass the same locality check as the form login, or the user is
		// sent back to the SSO login page with an error.
		if(!isLocalUrl(request, redirectUrl)){
			session.setAttribute("resultdesc", "单点登录请求异常");
			return "redirect:/pelvirio/auth/ssologinindex";
		}
		//从request中获取登录信息
		AccountDomain accountdomain = FormUtil.request2Domain(request, AccountDomain.class);
		// Unlike the form login, the account reaches authentication as submitted, without Base64
		// or AES decoding.
		accountdomain.setIpaddr(RequestUtil.getRemoteIP(request));
		accountdomain.setSessionid(request.getParameter("sessionid"));
		//认证
		ReturnValueDomain<LoginDomain> ret = LoginServiceAPProxy.localauth(accountdomain);
		// On failure the target is URL-encoded again so it survives as the redirectUrl query
		// parameter of the SSO login page.
		if(ret.isFail()){
			session.setAttribute("usercode", accountdomain.getAccount());
			session.setAttribute("resultcode", ret.getResultcode());
			session.setAttribute("resultdesc", ret.getResultdesc());
			//重新获取url
			redirectUrl = URLEncoder.encode(redirectUrl, "UTF-8"); //url编码
			//转向登录页面
			return new StringBuilder("redirect:/pelvirio/auth/ssologinindex?redirectUrl=").append(redirectUrl).toString();
		}
		//获取公共领域
		LoginDomain loginDomain = ret.getObject();
		// Unlike the form login, the session is not invalidated here, and the login page is fixed
		// to the default login URI.
		loginDomain.setLoginpage(ServerFeature.LOGINURI);
		SessionUtil.saveLoginDomain(request,response,loginDomain);
		//转向调用指定的url
		if(redirectUrl.indexOf("?")==-1){
			redirectUrl = redirectUrl+"?ticket="+loginDomain.getToken();
		}else{
			redirectUrl = redirectUrl+"&ticket="+loginDomain.getToken();
		}
		return new StringBuilder("redirect:").append(redirectUrl).toString();
	}
	
	@RequestMapping("/ssologout")
	public String ssologout(HttpServletRequest request,HttpServletResponse response)throws Exception{
		LoginDomain loginDomain = SessionUtil.getLoginDomain(request);
		String loginpage = null;
		// The service is notified only when a login domain exists; with none, loginpage stays null
		// and the default login URI is used.
		if(NonUtil.isNotNon(loginDomain)) {
			loginpage = loginDomain.getLoginpage();
			//通知登录退出
			LoginServiceAPProxy.ssologout();
		}
		if(NonUtil.isNon(loginpage)) {
			loginpage = ServerFeature.LOGINURI;
		}
		//清空
		request.getSession().removeAttribute("usercode");
		request.getSession().removeAttribute("resultcode");
		request.getSession().removeAttribute("resultdesc");
		//执行退出
		SessionUtil.invalidate(request,response);
		//返回登录页面
		return new StringBuilder("redirect:").append(loginpage).toString();
	}	
	
	@ResponseBody
	@RequestMapping("/ssoauth")
	public Object ssoauth(HttpServletRequest request,HttpServletResponse response)throws Exception{
		//从request中获取登录信息
		AccountDomain accountdomain = JsonUtil.request2Domain(request, AccountDomain.class);
		accountdomain.setIpaddr(RequestUtil.getRemoteIP(request));	
		//认证
		return SsoLoginServiceAPProxy.ssoauth(accountdomain);
	}	
	
	@RequestMapping("/httplogin")
	public String httplogin(HttpServletRequest request,HttpServletResponse response)throws Exception{
		String protocol = request.getScheme();
		// Requests already on https go straight to the index; only plain http runs queryauth,
		// which takes no credentials from this request.
		if("https".equalsIgnoreCase(protocol)) {
			return new StringBuilder("redirect:").append(ServerFeature.INDEXURI).toString();
		}
		//认证
		ReturnValueDomain<LoginDomain> ret = LoginServiceAPProxy.queryauth();
		if(ret.isFail()){
			request.getSession().setAttribute("resultdesc", ret.getResultdesc());
			return new StringBuilder("redirect:").append(ServerFeature.LOGINURI).toString();
		}
		//获取公共领域
		LoginDomain loginDomain = ret.getObject();
		loginDomain.setLoginpage(ServerFeature.LOGINURI);		
		SessionUtil.saveLoginDomain(request,response,loginDomain);
		//转向首页
		return new StringBuilder("redirect:").append(ServerFeature.INDEXURI).toString();
	}	

	@RequestMapping("/logout")
	public String logout(HttpServletRequest request,HttpServletResponse response){
		// Same flow as ssologout, except that the service is told through quit instead of
		// ssologout.
		LoginDomain loginDomain = SessionUtil.getLoginDomain(request);
		String loginpage = null;
		if(NonUtil.isNotNon(loginDomain)) {
			loginpage = loginDomain.getLoginpage();
			//通知登录退出
			LoginServiceAPProxy.quit();
		}
		if(NonUtil.isNon(loginpage)) {
			loginpage = ServerFeature.LOGINURI;
		}
		//清空
		request.getSession().removeAttribute("usercode");
		request.getSession().removeAttribute("resultcode");
		request.getSession().removeAttribute("resultdesc");
		//执行退出
		SessionUtil.invalidate(request,response);
		//返回登录页面
		return new StringBuilder("redirect:").append(loginpage).toString();
	}
	
	@ResponseBody
	@RequestMapping("/openlogin")
	public Object openlogin(HttpServletRequest request,HttpServletResponse response)throws Exception{
		//从request中获取登录凭据字段
		AuthCode authcode = FormUtil.request2Domain(request, AuthCode.class);
		//认证
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain<LoginDomain>();
		// The state field selects the platform: WEIXIN, QQ or WEIBO. Any other value, including
		// null, yields a failure result without a service call.
		String platform = authcode.getState();
		if("WEIXIN".equals(platform)){//微信平台
			ret = LoginServiceAPProxy.weixinlogin(authcode);
		}else if("QQ".equals(platform)){//QQ平台
			ret = LoginServiceAPProxy.qqlogin(authcode);
		}else if("WEIBO".equals(platform)){//微博平台
			ret = LoginServiceAPProxy.weibologin(authcode);
		}else {
			ret.setFail("未知平台，非法登录请求!");
		}
		if(ret.isFail()){
			return ret;
		}
		//获取公共领域
		LoginDomain loginDomain = ret.getObject();
		// The login page is set on the returned domain, but nothing is saved through SessionUtil
		// here; the client receives the result object itself.
		loginDomain.setLoginpage(ServerFeature.LOGINURI);
		//返回重定向地址
		return ret;
	}
	
	@RequestMapping("/qqlogin")
	public String qqlogin(HttpServletRequest request,HttpServletResponse response)throws Exception{
		//从request中获取登录凭据字段
		String code = request.getParameter("code");
		AuthCode authcode = new AuthCode();
		authcode.setCode(code);
		//认证
		ReturnValueDomain<LoginDomain> ret = LoginServiceAPProxy.qqlogin(authcode);
		if(ret.isFail()){
			request.getSession().setAttribute("resultdesc", ret.getResultdesc());
			return new StringBuilder("redirect:").append(ServerFeature.LOGINURI).toString();
		}
		//获取公共领域
		LoginDomain loginDomain = ret.getObject();
		loginDomain.setLoginpage(ServerFeature.LOGINURI);
		SessionUtil.saveLoginDomain(request,response,loginDomain);
		//转向首页
		return new StringBuilder("redirect:").append(ServerFeature.INDEXURI).toString();
	}	
	
	@RequestMapping("/weibologin")
	public String weibologin(HttpServletRequest request,HttpServletResponse response)throws Exception{
		//从request中获取登录凭据字段
		String code = request.getParameter("code");
		AuthCode authcode = new AuthCode();
		authcode.setCode(code);
		//认证
		ReturnValueDomain<LoginDomain> ret = LoginServiceAPProxy.weibologin(authcode);
		if(ret.isFail()){
			request.getSession().setAttribute("resultdesc", ret.getResultdesc());
			return new StringBuilder("redirect:").append(ServerFeature.LOGINURI).toString();
		}
		//获取公共领域
		LoginDomain loginDomain = ret.getObject();
		loginDomain.setLoginpage(ServerFeature.LOGINURI);
		SessionUtil.saveLoginDomain(request,response,loginDomain);
		//转向首页
		return new StringBuilder("redirect:").append(ServerFeature.INDEXURI).toString();
	}
	
	@SuppressWarnings("unchecked")
	@RequestMapping("/loginerrornum")
	@ResponseBody
	public Object loginerrornum(HttpServletRequest request)throws Exception{
		//查询登录失败次数
		ReturnValueDomain<List<SysLoginerrlog>> ret = LoginServiceAPProxy.loginerror();
		// The total passed to PageUtil.build is the list size, because the whole failure list is
		// returned as one page.
		List<SysLoginerrlog> list = ret.getObject();
		//返回值
		return PageUtil.build(list,list.size());
	}
	
	@RequestMapping("/clearLoginerrornum")
	@ResponseBody
	public Object clearLoginerrornum(HttpServletRequest request)throws Exception{
		//清除登录失败次数
		ReturnValueDomain<String> ret = LoginServiceAPProxy.clearloginerrornum();
		//返回值
		return ret;
	}
	
	@RequestMapping("/gettoken")
	@ResponseBody
	public Object gettoken(HttpServletRequest request)throws Exception{
		LoginDomain loginDomain = SessionUtil.getLoginDomain(request);
		ReturnValueDomain<LoginDomain> ret = new ReturnValueDomain<LoginDomain>();
		// Only the locally saved login domain is read; no service call is made.
		if(NonUtil.isNon(loginDomain)){
			ret.setFail("未登录");
		}else{
			ret.setSuccess("获取用户信息成功", loginDomain);
		}
		return ret;
	}
	
	@RequestMapping("/getLoginDomain")
	@ResponseBody
	public Object getLoginDomain(HttpServletRequest request)throws Exception{
		String token = request.getParameter("token");
		SysToken systoken = new SysToken();
		systoken.setToken(token);
		// The token parameter is resolved to a login domain through the SSO service, and the
		// result is returned as is.
		ReturnValueDomain<LoginDomain> ret = SsoLoginServiceAPProxy.queryauthbytoken(systoken);
		return ret;
	}	
	
	@ResponseBody
	@RequestMapping("/developerlogin")
	public Object developerlogin(HttpServletRequest request,HttpServletResponse response)throws Exception{
		HttpSession session = request.getSession();
		AccountDomain accountdomain = FormUtil.request2Domain(request, AccountDomain.class);
		accountdomain.setIpaddr(RequestUtil.getRemoteIP(request));
		accountdomain.setSessionid(request.getParameter("sessionid"));
		//开发认证
		ReturnValueDomain<LoginDomain> ret = LoginServiceAPProxy.devlocalauth(accountdomain);
		if(ret.isFail()){
			session.setAttribute("resultcode", ret.getResultcode());
			session.setAttribute("resultdesc", ret.getResultdesc());
			return ret;
		}
		//获取公共领域
		LoginDomain loginDomain = ret.getObject();
		loginDomain.setLoginpage(ServerFeature.LOGINURI);		
		SessionUtil.saveLoginDomain(request,response,loginDomain);
		//返回首页地址
		ReturnValueDomain<String> loginret = new ReturnValueDomain<String>();
		loginret.setSuccess("登录成功", ServerFeature.INDEXURI);
		return loginret;
	}	
}
