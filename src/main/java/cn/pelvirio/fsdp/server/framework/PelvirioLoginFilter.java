/*
 * Servlet filter that lets a request through once its session holds a login record, and otherwise
 * trades a ticket taken from the request with the configured SSO login service for one. A
 * successful exchange stores the record in the session and registers it under its token with
 * TokenUtil. A failed exchange still passes the request on, storing nothing, so the next request
 * tries again. The login URL is read once in init, before any filtering.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SsoConfigUtil;
import cn.pelvirio.fsdp.server.util.TicketUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PelvirioLoginFilter implements Filter {
	private static Logger logger = LogManager.getLogger();
	/**
	 * Session attribute name under which the login record is kept.
	 */
	public static String LOGINDOMAIN_KEY="LOGINDOMAIN_KEY";
	private String ssologinurl = null;

	public PelvirioLoginFilter() {
		super();
	}

	@Override
	public void init(FilterConfig fConfig) throws ServletException {
		ssologinurl = SsoConfigUtil.getSsoLoginUrl();
	}

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest)req;
		HttpServletResponse response = (HttpServletResponse)res;
		String uri = request.getRequestURI().toLowerCase();
		logger.debug(uri);

		// getSession() creates a session when none exists, so each request leaves with one.
		LoginDomain locallogindomain = (LoginDomain) request.getSession().getAttribute(LOGINDOMAIN_KEY);
		// A record already in the session skips the remote call entirely.
		if(NonUtil.isNotNon(locallogindomain)) {
			chain.doFilter(request, response);
			return;
		}

		String ticket = TicketUtil.getTicket(request);
		AccountDomain accountdomain = new AccountDomain();
		accountdomain.setAccount(ticket);
		accountdomain.setLoginsource(SsoConfigUtil.ssoServerLoginDomainUrl);

		ReturnValueDomain<LoginDomain> ret = ServiceCaller.call(ssologinurl,accountdomain,
				new TypeReference<ReturnValueDomain<LoginDomain>>(){} );
		// On failure the request still reaches the chain, with no record in its session.
		if (ret.hasFail()) {
			chain.doFilter(req, res);
			return;
		}
		LoginDomain loginDomain = ret.getObject();
		HttpSession session = request.getSession();
		session.setAttribute(LOGINDOMAIN_KEY, loginDomain);
		// The same record is now findable both by session and by its token.
		TokenUtil.add(loginDomain.getToken(), loginDomain);
		chain.doFilter(request, response);
	}
}
