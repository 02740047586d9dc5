/*
 * Builds JS-API signatures through the WeChat API in a fixed order. It first fetches an access
 * token with the app id and secret read from configuration, and then uses that token to fetch a
 * jsapi ticket. Next it signs each configured share URL with the ticket. The resulting
 * URL-to-signature map is cached and also returned, and this is what JsapiSignServiceAP reads.
 */
package cn.pelvirio.fsdp.service.weixin;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.protocol.HttpClientUtil;
import cn.pelvirio.common.weixin.JsapiSign;
import cn.pelvirio.common.weixin.JsapiSignDomain;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.weixin.domain.AccessTokenDomain;
import cn.pelvirio.fsdp.service.weixin.domain.JsapiTicketDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class JsapiSignTimer {
	private final Logger logger= LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Cache keys for the signature map and the access-token response.
	 */
	public static final String JSAPISIGNDATA="JSAPISIGNDATA";
	public static final String JSAPIACCESSTOKEN="JSAPIACCESSTOKEN";
	
	public ReturnValueDomain<ConcurrentHashMap<String, JsapiSignDomain>> sign(){
		ReturnValueDomain<ConcurrentHashMap<String, JsapiSignDomain>> ret = new ReturnValueDomain<ConcurrentHashMap<String, JsapiSignDomain>>();
		String appid=ConfigureUtil.getParamByName("微信公众号", "WEIXIN_APPID");
		String secret=ConfigureUtil.getParamByName("微信公众号", "WEIXIN_APPSECRET");
		// For example, a value of "a,b" produces two map keys, "a" and "b".
		String shareurl=ConfigureUtil.getParamByName("微信公众号", "分享页面URL");//多个URL以逗号分隔
		//获取access_token
		String access_token_url=new StringBuilder("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=")
				.append(appid).append("&secret=").append(secret).toString();
		
		AccessTokenDomain asd = HttpClientUtil.httpGetJson(access_token_url,new TypeReference<AccessTokenDomain>(){});
		
		String access_token=asd.getAccess_token();
		// The whole token response is cached, not just the token string.
		CacheUtil.update(JSAPIACCESSTOKEN, asd);
		//获取jsapi_ticket
		String jsapi_ticket_url=new StringBuilder("https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=")
				.append(access_token).append("&type=jsapi").toString();
		
		// This request cannot be made before the one above, because its URL embeds the access
		// token just obtained.
		JsapiTicketDomain jtd = HttpClientUtil.httpGetJson(jsapi_ticket_url, new TypeReference<JsapiTicketDomain>(){});
				
		String jsapi_ticket=jtd.getTicket();
		
		
		// The split does not trim, so in "a, b" the second key keeps its leading space and only
		// matches a request URL that has the same space.
		String[] shareurlAry=shareurl.split(",");
		// A new map is built on every call and replaces the cached one whole, so URLs removed from
		// configuration drop out instead of lingering.
		ConcurrentHashMap<String, JsapiSignDomain> map =new ConcurrentHashMap<String, JsapiSignDomain>();
		
		for(String surl : shareurlAry) {
			JsapiSignDomain jsd = JsapiSign.sign(jsapi_ticket, surl);
			logger.debug(jsd.toString());
			map.put(surl, jsd);
		}
		
		// This literal is the same string as JSAPISIGNDATA, the key that querysign reads.
		CacheUtil.update("JSAPISIGNDATA", map);
		
		return ret.setSuccess("执行测试成功",map);
	}
	
	
}
