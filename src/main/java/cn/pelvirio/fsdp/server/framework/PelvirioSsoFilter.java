/*
 * Servlet filter that admits a request only when the HTTP session holds a login matching the
 * browser's ticket. doFilter lets requests that ServerConfigUtil.hasNoSession exempts straight
 * through. Otherwise it compares the session's LoginDomain token with the ticket from
 * TicketUtil.getTicket, and calls newTicketRequest when the two differ or the session has no
 * login. Validation runs through localauth, which either uses a local IPelvirioSsoAuth class or
 * calls the SSO URL; openlogin is a second route using code and platform parameters. When both
 * fail, the browser is redirected to the login page with the current URL, minus its ticket, as
 * redirectUrl.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.HttpClientUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.ServerConfigUtil;
import cn.pelvirio.fsdp.server.util.TicketUtil;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PelvirioSsoFilter implements Filter {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Static, so every instance shares it and each init overwrites it; it is sent as the login
	 * source on every ticket check.
	 */
	private static String getLoginDomainUrl;
	/**
	 * A value starting with "http" is an absolute login page that gets an encoded redirectUrl
	 * parameter; any other value is appended to the context path.
	 */
	private static String ssoServerLoginUrl;
	/**
	 * Endpoint that openlogin queries; when it is not configured, openlogin returns false at once.
	 */
	private static String openServerLoginUrl;
	/**
	 * Validation target; a "class:" prefix selects a local IPelvirioSsoAuth implementation instead
	 * of an HTTP call.
	 */
	private String ssologinurl = null;

	@Override
	public void init(FilterConfig fConfig) throws ServletException {
		getLoginDomainUrl = fConfig.getInitParameter("getLoginDomainUrl");
		ssoServerLoginUrl = fConfig.getInitParameter("ssoServerLoginUrl");
		openServerLoginUrl = fConfig.getInitParameter("openServerLoginUrl");
		logger.debug("getLoginDomainUrl={}", getLoginDomainUrl);
		logger.debug("ssoServerLoginUrl={}", ssoServerLoginUrl);
		logger.debug("openServerLoginUrl={}", openServerLoginUrl);
		// The config instance must be initialised before getWebConfig can supply the validation
		// URL.
		ServerConfigUtil.initInstance();
		ssologinurl = ServerConfigUtil.getWebConfig().getSsologinurl();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// Set before any getParameter call, so the ticket, token, code and platform parameters are
		// decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");

		String uri = request.getServletPath();
		String querystring = request.getQueryString();
		// getRequestURL gives a fresh mutable buffer without the query string; the redirect
		// branches append the query and then edit the buffer in place.
		StringBuffer redirectUrl = request.getRequestURL();
		logger.debug(uri);
		// 判断是不是忽略权限控制的请求
		boolean hasNoSession = ServerConfigUtil.hasNoSession(uri, querystring);
		if (hasNoSession) {
			chain.doFilter(request, response);
			return;
		}

		LoginDomain logindomain = TicketUtil.getLoginDomain(request);
		if (NonUtil.isNotNon(logindomain)) { // 可能登录
			// 先获取链接里以及Cookie里的票据，如果没有就用之前的票据
			String ticket = TicketUtil.getTicket(request);
			if (NonUtil.isNon(ticket)) {
				// 如果链接里或者Cookie里的票据没有票据，就使用之前Session里的票据
				TicketUtil.setTicket(response, logindomain.getToken());
				chain.doFilter(request, response);
				return;
			}
			// A different ticket is validated again; a false result means a redirect has already
			// been sent, so the chain must not continue.
			if (!ticket.equals(logindomain.getToken())) {
				if (!this.newTicketRequest(request, response, ticket, querystring, redirectUrl)) {
					return;
				}
			}
			chain.doFilter(request, response);
			return;
		}
		// No login is stored in the session, so the ticket from the parameters or the cookie
		// decides the outcome.
		String ticket = TicketUtil.getTicket(request);

		if (NonUtil.isNon(ticket)) {
			// 无票据时先尝试开放平台登录，失败则重定向到登录页面
			if (this.openlogin(request, response)) {
				chain.doFilter(request, response);
				return;
			}
			// An absolute login URL lets the login server send the user back to the original page;
			// a relative one carries no return URL.
			if (ssoServerLoginUrl.startsWith("http")) {
				if (NonUtil.isNotNon(querystring)) {
					// The query is appended before dealRedirecturl runs, so that a ticket
					// parameter inside it gets stripped.
					redirectUrl.append("?").append(querystring);
				}
				this.dealRedirecturl(request, redirectUrl);
				response.sendRedirect(ssoServerLoginUrl + "?redirectUrl=" + URLEncoder.encode(redirectUrl.toString(), "UTF-8"));
			} else {
				response.sendRedirect(request.getContextPath() + ssoServerLoginUrl);
			}
			return;
		}
		// 有票据但Session中无用户信息，用票据重新验证
		if (!this.newTicketRequest(request, response, ticket, querystring, redirectUrl)) {
			return;
		}
		chain.doFilter(request, response);
	}

	/**
	 * Returns true when the request may proceed; false means a redirect was sent and the caller
	 * must stop. The old cookie is deleted first; on success the session gets the new LoginDomain
	 * and the cookie is issued again.
	 */
	private boolean newTicketRequest(HttpServletRequest request, HttpServletResponse response, String ticket, String querystring, StringBuffer redirectUrl) throws IOException, ServletException {
		TicketUtil.deleteTicket(response);
		ReturnValueDomain<LoginDomain> ret = this.localauth(request, response, ticket);
		if ((!NonUtil.isNon(ret)) && (!ret.isFail())) {
			LoginDomain logindomain = ret.getObject();
			TicketUtil.setLoginDomain(request, logindomain);
			TicketUtil.setTicket(response, ticket);
			return true;
		}

		// A rejected ticket can still be rescued by code and platform parameters before falling
		// back to the login page.
		if (this.openlogin(request, response)) {
			return true;
		}
		// 重定向到登录页面
		if (ssoServerLoginUrl.startsWith("http")) {
			if (NonUtil.isNotNon(querystring)) {
				redirectUrl.append("?").append(querystring);
			}
			this.dealRedirecturl(request, redirectUrl);
			response.sendRedirect(ssoServerLoginUrl + "?redirectUrl=" + URLEncoder.encode(redirectUrl.toString(), "UTF-8"));
		} else {
			response.sendRedirect(request.getContextPath() + ssoServerLoginUrl);
		}
		return false;
	}

	// 通过code和platform参数进行开放平台登录
	private boolean openlogin(HttpServletRequest request, HttpServletResponse response) {
		if (NonUtil.isNon(openServerLoginUrl)) {
			return false;
		}
		String code = request.getParameter("code");
		String platform = request.getParameter("platform");
		if ((NonUtil.isNon(code)) || (NonUtil.isNon(platform))) {
			return false;
		}
		// Example: an endpoint without "?" becomes endpoint?code=C&state=P, and one that already
		// has a query gets "&" instead; platform is sent as the state parameter.
		StringBuilder url = new StringBuilder(200);
		url.append(openServerLoginUrl);
		if (url.indexOf("?") == -1) {
			url.append("?");
		} else {
			url.append("&");
		}
		url.append("code=").append(encodeParam(code)).append("&state=").append(encodeParam(platform));
		ReturnValueDomain<LoginDomain> ret = HttpClientUtil.httpGetJson(url.toString(), new TypeReference<ReturnValueDomain<LoginDomain>>() {
		});
		if ((NonUtil.isNon(ret)) || (ret.isFail())) {
			return false;
		}
		LoginDomain logindomain = ret.getObject();
		// The open server only supplies a token; it passes through localauth like any other
		// ticket, and that result is what the session and the cookie store.
		ret = this.localauth(request, response, logindomain.getToken());
		if ((NonUtil.isNon(ret)) || (ret.isFail())) {
			return false;
		}
		logindomain = ret.getObject();
		TicketUtil.setLoginDomain(request, logindomain);
		TicketUtil.setTicket(response, logindomain.getToken());
		return true;
	}

	// 验证Ticket：配置为class:时用本地实现类验证，否则请求sso服务
	private ReturnValueDomain<LoginDomain> localauth(HttpServletRequest request, HttpServletResponse response, String ticket) {
		ReturnValueDomain<LoginDomain> ret = null;
		// The ticket travels as the account, with getLoginDomainUrl as the login source, on both
		// the local and the remote path.
		AccountDomain accountdomain = new AccountDomain();
		accountdomain.setAccount(ticket);
		accountdomain.setLoginsource(getLoginDomainUrl);
		if (ssologinurl.startsWith("class:")) {
			try {
				// A new instance is made on each call through the no-argument constructor; any
				// failure to load, cast or run it is returned as a failure result rather than
				// thrown.
				IPelvirioSsoAuth auth = (IPelvirioSsoAuth) Class.forName(ssologinurl.substring(6)).newInstance();
				ret = auth.auth(request, response, accountdomain);
			} catch (Exception e) {
				logger.error("本地登录验证异常", e);
				ret = new ReturnValueDomain<LoginDomain>();
				return ret.setFail("本地登录验证异常");
			}
			// A null or failed result is handed back unchanged; callers treat both as a rejection.
			if ((NonUtil.isNon(ret)) || (ret.isFail())) {
				return ret;
			}
			LoginDomain logindomain = ret.getObject();
			// A success with no LoginDomain gets an empty one, so that the token can still be
			// recorded.
			if (NonUtil.isNon(logindomain)) {
				logindomain = new LoginDomain();
			}
			// The token is forced to the ticket, so that the session token equals the cookie that
			// doFilter compares on later requests.
			logindomain.setToken(ticket);
			return ret.setSuccess("本地登录验证成功", logindomain);
		}
		StringBuilder url = new StringBuilder(200);
		// Example: a URL "/auth" becomes "/auth?token=T" and "/auth?a=1" becomes
		// "/auth?a=1&token=T"; the AccountDomain is also passed to ServiceCaller.call.
		if (ssologinurl.indexOf("?") == -1) {
			url.append(ssologinurl).append("?token=").append(encodeParam(ticket));
		} else {
			url.append(ssologinurl).append("&token=").append(encodeParam(ticket));
		}
		ret = ServiceCaller.call(url.toString(), accountdomain, new TypeReference<ReturnValueDomain<LoginDomain>>() {
		});
		return ret;
	}

	/**
	 * Null passes through unchanged; every Java platform supports UTF-8, so the checked exception
	 * is only rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * When an x-forwarded-host header differs from Host, the first occurrence of Host in the URL
	 * is replaced by it; then the first "ticket=" parameter is removed.
	 */
	private void dealRedirecturl(HttpServletRequest request, StringBuffer redirectUrl) {
		String hostipport = request.getHeader("host");
		int hostipportindex = NonUtil.isNotNon(hostipport) ? redirectUrl.indexOf(hostipport) : -1;
		if ((NonUtil.isNotNon(hostipport)) && (hostipportindex != -1)) {
			String dns = request.getHeader("x-forwarded-host");
			if ((NonUtil.isNotNon(dns)) && (!hostipport.equals(dns))) {
				redirectUrl.replace(hostipportindex, hostipportindex + hostipport.length(), dns);
			}
		}
		// Example: "?a=1&ticket=T&b=2" loses "ticket=T&" and becomes "?a=1&b=2"; for
		// "?a=1&ticket=T" the preceding "&" goes as well, leaving "?a=1".
		int ticketindex = redirectUrl.indexOf("ticket=");
		if (ticketindex != -1) {
			int ticketend = redirectUrl.indexOf("&", ticketindex);
			if (ticketend != -1) {
				redirectUrl.replace(ticketindex, ticketend + 1, "");
			} else {
				redirectUrl.replace(ticketindex - 1, redirectUrl.length(), "");
			}
		}
	}
}
