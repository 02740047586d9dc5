/*
 * Serves the error query over HTTP. JsonUtil turns the request into an ErrorQueryDomain,
 * ErrorService.query runs it, and the service's result goes back as the response body. A request
 * whose parsing throws is logged and answered with a failed result without reaching the service.
 */
package cn.pelvirio.fsdp.service.err;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysError;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.service.err.domain.ErrorQueryDomain;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

//错误信息服务类
@SuppressWarnings("unused")
@Controller
@Scope("singleton")
@RequestMapping(value = "/service/pelvirio/error")
public class ErrorServiceAP{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	private ErrorService service;
	
	// 请求URL：/service/pelvirio/error/query
	@Proxy(method = "query", inarg = "ErrorQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysError>>")
	@RequestMapping(value = "/query")
	public @ResponseBody ReturnValueDomain<PageDomain<SysError>> query(HttpServletRequest request){
		// This object is used only for the parse-failure reply; on success it is replaced by the
		// result object the service returns.
		ReturnValueDomain<PageDomain<SysError>> ret = new ReturnValueDomain<PageDomain<SysError>>();
		ErrorQueryDomain querydomain = null;
		
		// 获取请求数据
		try {
			querydomain = (ErrorQueryDomain)JsonUtil.request2Domain(request, ErrorQueryDomain.class);
		} catch (Exception e) {
			logger.error("\u8bf7\u6c42\u53c2\u6570\u89e3\u6790\u5f02\u5e38", e);
			return ret.setFail("\u8bf7\u6c42\u53c2\u6570\u89e3\u6790\u5f02\u5e38");
		}
		
		// The service result passes through unchanged, and no exception from the query itself is
		// caught here.
		ret = service.query(querydomain);
		
		return ret;
	}
}
