/*
 * Spring MVC interceptor that lets a request reach its handler only when its servlet path is
 * exempt from token checks, or when it carries a token that has stored login data. Otherwise it
 * writes an AUTH_FAIL result to the response and returns false, so the handler does not run.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class TokenInterceptor extends HandlerInterceptorAdapter {
	private final Logger logger = LoggerFactory
			.getLogger(this.getClass());

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		// getServletPath leaves out the context path, so the exemption check compares paths
		// relative to the application.
		String uri = request.getServletPath();
		logger.debug(uri);
		//判断请求是否需要验证token
		if(ServerConfigUtil.hasNoToken(uri)){
			//不需要
			return super.preHandle(request, response, handler);
		}
		String token = TokenUtil.parsetoken(request);
		if(NonUtil.isNon(token)){
			logger.debug("uri={},未传token,验证不通过",uri);
			// The body is written before returning false, because the handler will not run to
			// produce any response of its own.
			outfail(response);
			return false;
		}
		// The token is known to be non-empty here, so query decides the outcome: local map first,
		// then Redis when configured.
		LoginDomain logindomain = token==null?null:TokenUtil.query(token);
		if(NonUtil.isNon(logindomain)){
			logger.debug("uri={},请求的token未找到登录信息",uri);
			outfail(response);
			return false;
		}
		return super.preHandle(request, response, handler);
	}
	private void outfail(HttpServletResponse response) throws Exception{
		PrintWriter out = response.getWriter();
		out.print(new ReturnValueDomain("AUTH_FAIL","鉴权失败，登录超时或账号在其它地方登录!").toString());
		// Closing the writer ends the response body, so nothing else can be appended after the
		// failure text.
		out.close();
	}

}
