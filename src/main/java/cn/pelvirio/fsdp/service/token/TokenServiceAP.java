/*
 * Exposes token operations over HTTP under /service/pelvirio/token, with seven endpoints that all
 * follow the same path. Each one parses the request body into a domain object with
 * JsonUtil.request2Domain. If parsing throws, it logs the error and returns a failed
 * ReturnValueDomain with a fixed message. Otherwise it passes the object to the injected
 * TokenService and returns that result unchanged. The controller holds no state of its own besides
 * the logger and the service, so concurrent requests share nothing here.
 */
package cn.pelvirio.fsdp.service.token;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysToken;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.service.token.domain.TokenListDomain;
import cn.pelvirio.fsdp.service.token.domain.TokenQueryDomain;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/token")
public class TokenServiceAP {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Injected by Spring, and every endpoint delegates to it, so all token logic and result
	 * messages come from TokenService.
	 */
	@Autowired
	private TokenService tokenService;

	/**
	 * 查询符合条件记录集合（分页）
	 *
	 * @param request
	 * @return ReturnValueDomain<PageDomain<SysToken>>
	 **/
	@Proxy(method = "query",inarg = "TokenQueryDomain",outarg = "ReturnValueDomain<PageDomain<SysToken>>")
	@ResponseBody
	@RequestMapping("/query")
	public ReturnValueDomain<PageDomain<SysToken>> query(HttpServletRequest request){
		// This instance is only used on the parse-failure path, because on success it is replaced
		// by the service's result.
		ReturnValueDomain<PageDomain<SysToken>> ret = new ReturnValueDomain<PageDomain<SysToken>>();
		TokenQueryDomain querydomain = null;
		try {
			// The paging and filter criteria arrive as the request's JSON and are bound to
			// TokenQueryDomain.
			querydomain = JsonUtil.request2Domain(request,TokenQueryDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常",e);
			// Returning early here means the service is never called when parsing throws.
			return ret.setFail("请求参数解析异常");
		}
		// The service's ReturnValueDomain is returned as-is, so its success flag, message and page
		// data reach the client unaltered.
		ret = tokenService.query(querydomain);
		return ret;
	}
	
	/**
	 * 删除一条或多条记录
	 *
	 * @param request
	 * @return ReturnValueDomain<String>
	 **/
	@Proxy(method = "delete",inarg= "TokenListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/delete")
	public ReturnValueDomain<String> delete(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		TokenListDomain listdomain = null;
		try {
			// Delete takes a list domain rather than a single SysToken, so one request can remove
			// one or more records.
			listdomain = JsonUtil.request2Domain(request,TokenListDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		ret = tokenService.delete(listdomain);
		return ret;
	}
	
	/**
	 * 查询单条记录
	 *
	 * @param request
	 * @return ReturnValueDomain<SysToken>
	 **/
	@Proxy(method = "queryToken",inarg= "SysToken",outarg="ReturnValueDomain<SysToken>")
	@ResponseBody
	@RequestMapping("/querytoken")
	public ReturnValueDomain<SysToken> queryToken(HttpServletRequest request){
		ReturnValueDomain<SysToken> ret = new ReturnValueDomain<SysToken>();
		SysToken systoken = null;
		try {
			// A single SysToken carries the lookup criteria for one record.
			systoken = JsonUtil.request2Domain(request, SysToken.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		ret = tokenService.queryToken(systoken);
		return ret;
	}
	
	/**
	 * 生成token
	 *
	 * @param request
	 * @return ReturnValueDomain<String>
	 **/
	@Proxy(method = "genToken",inarg= "SysToken",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/gentoken")
	public ReturnValueDomain<String> genToken(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysToken systoken = null;
		try {
			// Generation takes the same SysToken shape as the other single-token endpoints, and
			// the service decides which fields it needs.
			systoken = JsonUtil.request2Domain(request, SysToken.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		ret = tokenService.genToken(systoken);
		return ret;
	}
	
	/**
	 * 生成tokenid
	 *
	 * @param request
	 * @return ReturnValueDomain<String>
	 **/
	@Proxy(method = "genTokenid",inarg= "SysToken",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/gentokenid")
	public ReturnValueDomain<String> genTokenid(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysToken systoken = null;
		try {
			// Parsing mirrors genToken, and only the service method called below differs.
			systoken = JsonUtil.request2Domain(request, SysToken.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		ret = tokenService.genTokenid(systoken);
		return ret;
	}
	
	/**
	 * 使用token
	 *
	 * @param request
	 * @return ReturnValueDomain<String>
	 **/
	@Proxy(method = "useToken",inarg= "SysToken",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/usetoken")
	public ReturnValueDomain<String> useToken(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysToken systoken = null;
		try {
			// The token to be used is read from the body in the same way as the other single-token
			// endpoints.
			systoken = JsonUtil.request2Domain(request, SysToken.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		ret = tokenService.useToken(systoken);
		return ret;
	}
	
	/**
	 * 刷新token
	 *
	 * @param request
	 * @return ReturnValueDomain<String>
	 **/
	@Proxy(method = "refreshToken",inarg= "SysToken",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/refresh")
	public ReturnValueDomain<String> refreshToken(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysToken systoken = null;
		try {
			systoken = JsonUtil.request2Domain(request, SysToken.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		// Refresh is mapped at /refresh rather than after its method name, and it still returns
		// the service's String result directly.
		ret = tokenService.refreshToken(systoken);
		return ret;
	}
}
