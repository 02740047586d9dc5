/*
 * Exposes CrossService.querycross over HTTP at /service/pelvirio/cross/querycross: JsonUtil turns
 * the request into a SysCrossactionQueryDomain, and the service's ReturnValueDomain is written
 * back as the response body.
 */
package cn.pelvirio.fsdp.service.cross;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysCrossaction;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.service.cross.domain.SysCrossactionQueryDomain;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope(value="singleton")
@RequestMapping(value="/service/pelvirio/cross")
public class CrossServiceAP {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	private CrossService crossService;
	
	/**
	 * The Proxy annotation records the method name and its input and output types as strings,
	 * matching the service signature.
	 */
	@Proxy(method="querycross", inarg="SysCrossactionQueryDomain", outarg="ReturnValueDomain<PageDomain<SysCrossaction>>")
	@ResponseBody
	@RequestMapping(value="/querycross")
	public ReturnValueDomain<PageDomain<SysCrossaction>> querycross(HttpServletRequest request) {
		ReturnValueDomain<PageDomain<SysCrossaction>> ret = new ReturnValueDomain<PageDomain<SysCrossaction>>();
		
		//解析请求参数
		SysCrossactionQueryDomain sysquery = null;
		// A parse failure returns a fail result at once, without reaching the service.
		try {
			sysquery = (SysCrossactionQueryDomain)JsonUtil.request2Domain(request, SysCrossactionQueryDomain.class);
		}
		catch(Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		//业务处理
		ret = crossService.querycross(sysquery);
		
		return ret;
	}
}
