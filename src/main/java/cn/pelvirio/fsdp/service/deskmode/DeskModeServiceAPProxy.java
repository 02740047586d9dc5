/*
 * Gives callers three desk-mode operations (query, setlayout and questsysmode) that each run
 * in-process or remotely. All three follow the same sequence. They take the HTTP request bound to
 * the current thread, read the login token from its session through getToken, and ask ContextUtil
 * whether the method's URI is local. A local URI makes the method fetch the deskModeServiceAP bean
 * by name and pass it a wrapper holding the request, token and argument. Otherwise ServiceCaller
 * posts the argument to the URI with the token appended.
 */
package cn.pelvirio.fsdp.service.deskmode;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysDeskmode;
import cn.pelvirio.common.pojo.SysDeskusermode;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class DeskModeServiceAPProxy {
	
	/**
	 * Private constructor, so the class offers only its static methods.
	 */
	private DeskModeServiceAPProxy () {
		
	}
	
	/**
	 * Loads the desk modes for the given login. The result type is a list of SysDeskmode wrapped
	 * in ReturnValueDomain.
	 */
	public static ReturnValueDomain<List<SysDeskmode>> query(LoginDomain arg) {
		String apuri = "/service/pelvirio/deskmode/query";

		// Must run on a thread that Spring has bound to an HTTP request, since the request is
		// taken from RequestContextHolder rather than passed in.
		ServletRequestAttributes servletrequestattributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes ();
		HttpServletRequest request = servletrequestattributes.getRequest();
		// Read from the session on each call; it is empty when no one is logged in.
		String token = getToken (request);
		// Chooses between a direct bean call and a protocol call for this specific URI.
		if (ContextUtil.isLocalUri(request, apuri)) {
			// Looked up by bean name on every call instead of being held in a field.
			DeskModeServiceAP serviceap = BeanUtil.getBean ("deskModeServiceAP", DeskModeServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper (request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			// The anonymous TypeReference keeps the generic List element type for fastjson. With
			// token abc this calls /service/pelvirio/deskmode/query?token=abc.
			ReturnValueDomain<List<SysDeskmode>> ret = ServiceCaller.call(apuri+"?token="+token, arg, 
					new TypeReference<ReturnValueDomain<List<SysDeskmode>>>(){});
			return ret;
		}
	}
	
	/**
	 * Sends a SysDeskusermode to store a user's layout and returns a string result, using the same
	 * local-or-remote choice as query.
	 */
	public static ReturnValueDomain<String> setlayout(SysDeskusermode arg) {
		String apuri = "/service/pelvirio/deskmode/setlayout";

		ServletRequestAttributes servletrequestattributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes ();
		HttpServletRequest request = servletrequestattributes.getRequest();
		String token = getToken (request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			DeskModeServiceAP serviceap = BeanUtil.getBean ("deskModeServiceAP", DeskModeServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper (request, token, arg);
			return serviceap.setlayout(requestwrapper);
		} else {
			// The string payload needs its own TypeReference so the ReturnValueDomain wrapper
			// deserializes with the right generic type.
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg, 
					new TypeReference<ReturnValueDomain<String>>(){});
			return ret;
		}
	}
	
	/**
	 * Loads desk modes through the questsysmode URI. It takes a LoginDomain and returns the same
	 * list type as query.
	 */
	public static ReturnValueDomain<List<SysDeskmode>> questsysmode(LoginDomain arg) {
		String apuri = "/service/pelvirio/deskmode/questsysmode";

		ServletRequestAttributes servletrequestattributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes ();
		HttpServletRequest request = servletrequestattributes.getRequest();
		String token = getToken (request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			DeskModeServiceAP serviceap = BeanUtil.getBean ("deskModeServiceAP", DeskModeServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper (request, token, arg);
			return serviceap.questsysmode(requestwrapper);
		} else {
			// When no login exists, the URI ends in ?token= with an empty value.
			ReturnValueDomain<List<SysDeskmode>> ret = ServiceCaller.call(apuri+"?token="+token, arg, 
					new TypeReference<ReturnValueDomain<List<SysDeskmode>>>(){});
			return ret;
		}
	}
	
	/**
	 * Each service method calls this. It returns the login token, or an empty string when NonUtil
	 * finds no login domain in the session.
	 */
	private static String getToken (HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain (request);
		return  NonUtil.isNotNon (logindomain) ? logindomain.getToken () : "";
	}

}
