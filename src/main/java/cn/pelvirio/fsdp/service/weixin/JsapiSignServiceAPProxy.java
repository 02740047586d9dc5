/*
 * Gives callers one static entry point for requesting a WeChat JSAPI signature, whether the
 * service runs in this process or elsewhere. querysign takes the current request from Spring's
 * RequestContextHolder and gets the session token through getToken. It then either calls the local
 * JsapiSignServiceAP bean with a wrapped request, or sends the argument through ServiceCaller with
 * the token in the query string. It must run on a thread that is bound to a servlet request.
 */
package cn.pelvirio.fsdp.service.weixin;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.common.weixin.JsapiSignDomain;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 微信用户服务访问代理 -- 访问微信用户服务时，无须直接依赖微信用户服务的具体实现类，无须了解服务是否在本地，也无须掌握服务访问的细节。
 * 目的：简化服务的访问
 *
 */
public class JsapiSignServiceAPProxy {

	/**
	 * 禁止实例创建
	 */
	private JsapiSignServiceAPProxy() {
	};

	/**
	 * 查询JSAPI签名
	 * @return 返回查询结果
	 */
	public static ReturnValueDomain<JsapiSignDomain> querysign(JsapiSignDomain arg) {

		// The same path serves two purposes: it decides whether the service is local, and it is
		// the remote call address.
		String apuri = "service/pelvirio/weixin/querysign";

		// With no request bound to the current thread, getRequestAttributes returns null and this
		// line throws a NullPointerException.
		HttpServletRequest request = ( ( ServletRequestAttributes ) RequestContextHolder
			.getRequestAttributes() ).getRequest();

		String token = getToken( request );

		// 服务为本地服务
		if ( ContextUtil.isLocalUri( request, apuri ) ) {
			//直接服务接口类型,非spring管理类不要修改beanid
			JsapiSignServiceAP serviceap = ( JsapiSignServiceAP ) BeanUtil.getBean( "jsapiSignServiceAP",
				JsapiSignServiceAP.class );
			// Wraps the original request with the token and argument, since this is the form the
			// local service method takes.
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper( request, token, arg );
			return serviceap.querysign( requestwrapper );
		}

		// A token abc gives service/pelvirio/weixin/querysign?token=abc, and the TypeReference
		// keeps the generic type for parsing the reply.
		ReturnValueDomain<JsapiSignDomain> ret = ServiceCaller.call(
			apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<JsapiSignDomain>>(){} );
		return ret;

	}

	/**
	 * 获取token，根据session中是否存在LoginDomain判断是否已登录
	 * @param request 请求
	 * @return token 返回token
	 */
	private static String getToken( HttpServletRequest request ) {
		LoginDomain logindomain = SessionUtil.getLoginDomain( request );
		String token;
		// Without a login in the session the token is empty, so a remote call ends with "?token="
		// and no value.
		if ( NonUtil.isNotNon( logindomain ) ) { // 已经登录
			token = logindomain.getToken();
		} else {
			// 未登录 可能是访问登录服务
			token = "";
		}
		return token;
	}

}
