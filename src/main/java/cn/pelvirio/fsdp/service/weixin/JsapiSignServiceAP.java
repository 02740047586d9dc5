/*
 * Returns the JS-API signature for the page URL named in the request by looking it up in a cached
 * map of URL to signature. When that cache entry is empty, it runs JsapiSignTimer.sign
 * synchronously in the request thread, which builds the map, caches it and returns it.
 */
package cn.pelvirio.fsdp.service.weixin;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.bean.BeanUtil;
import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.weixin.JsapiSignDomain;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("service/pelvirio/weixin")
public class JsapiSignServiceAP {
	private final Logger logger= LoggerFactory.getLogger(this.getClass());

	
	/**
	 * 查询微信签名数据
	 *
	 * @param request
	 * @return ReturnValueDomain<JsapiSignDomain>
	 **/
	@Proxy(method = "querysign",outarg="ReturnValueDomain<JsapiSignDomain>",inarg="JsapiSignDomain")
	@ResponseBody
	@RequestMapping("/querysign")
	public ReturnValueDomain<JsapiSignDomain> querysign(HttpServletRequest request){
		ReturnValueDomain<JsapiSignDomain> ret= new ReturnValueDomain<JsapiSignDomain>();
		JsapiSignDomain jsd = null;
		try{
			jsd = (JsapiSignDomain)JsonUtil.request2Domain(request,JsapiSignDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		
		// Reads the map stored under the key JsapiSignTimer writes, so both classes must agree on
		// this constant.
		ConcurrentHashMap<String,JsapiSignDomain> map = (ConcurrentHashMap<String,JsapiSignDomain>)CacheUtil.query(JsapiSignTimer.JSAPISIGNDATA);
		// 缓存中没有签名数据时立即生成
		if(NonUtil.isNon(map)) {
			// The timer bean is fetched from the Spring context by name instead of being injected.
			JsapiSignTimer jstimer = (JsapiSignTimer)BeanUtil.getBean("jsapiSignTimer",JsapiSignTimer.class);
			ReturnValueDomain<ConcurrentHashMap<String, JsapiSignDomain>> sret = jstimer.sign();
			map = sret.getObject();
		} 
		// The lookup needs an exact string match with a configured share URL, and an unmatched URL
		// yields a success result carrying null.
		jsd = map.get(jsd.getUrl());
		return ret.setSuccess("获取微信签名成功",jsd);
	}
}
