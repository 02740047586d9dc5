/*
 * Handles a web request by binding its parameters into a JsapiSignDomain, passing that to
 * JsapiSignServiceAPProxy.querysign, and returning the proxy's ReturnValueDomain unchanged as the
 * response body.
 */
package cn.pelvirio.fsdp.webapp.weixin;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.common.weixin.JsapiSignDomain;
import cn.pelvirio.fsdp.service.weixin.JsapiSignServiceAPProxy;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * One shared instance serves every request, but it keeps no fields, so calls share no state.
 */
@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/weixin")
public class JsapiSignAction {

	@RequestMapping(value = "/querysign")
	@ResponseBody
	public Object querysign(HttpServletRequest request) throws Exception {
		JsapiSignDomain jsd = (JsapiSignDomain) FormUtil.request2Domain(request, JsapiSignDomain.class);
		ReturnValueDomain<JsapiSignDomain> ret = JsapiSignServiceAPProxy.querysign(jsd);
		return ret;
	}
}
