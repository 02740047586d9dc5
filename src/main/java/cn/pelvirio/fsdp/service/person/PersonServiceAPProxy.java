/*
 * Static entry points for person query, insert, modify and delete, each routed either in-process
 * or to a remote endpoint. Every method reads the current servlet request from Spring's
 * RequestContextHolder, so it must run on a thread bound to an HTTP request, then takes the login
 * token from the session through getToken. When ContextUtil.isLocalUri accepts the method's path,
 * the personServiceAP bean is fetched and given the request wrapped with the token and argument.
 * Otherwise ServiceCaller.call sends the argument to the same path, with the token as a query
 * parameter. The four methods differ only in path, target method and result type.
 */
package cn.pelvirio.fsdp.service.person;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.person.domain.PersonListDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 人员信息管理服务代理类
 *
 */
public class PersonServiceAPProxy {
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private PersonServiceAPProxy(){
		
	}

	/**
	 * 人员信息查询
	 * 
	 * @param arg
	 * @return
	 */
	public static ReturnValueDomain<PageDomain<SysPerson>> queryPerson(PersonListDomain arg) {
		String apuri = "/service/pelvirio/person/queryPerson";
		// RequestContextHolder returns null when no request is bound to the current thread, and
		// the getRequest call on the next line then throws a NullPointerException.
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		// The one path string is both the key for the local check and the remote endpoint, so
		// changing it moves both branches together.
		if (ContextUtil.isLocalUri(request, apuri)) {
			PersonServiceAP serviceap = (PersonServiceAP) BeanUtil.getBean("personServiceAP", PersonServiceAP.class);
			// Wraps the original request together with the token and argument, the same two values
			// the remote branch sends.
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.queryPerson(requestwrapper);
		} else {
			// The anonymous TypeReference subclass keeps the full nested generic type at runtime,
			// so fastjson can rebuild a PageDomain of SysPerson from the reply. For example, with
			// token abc the URL is /service/pelvirio/person/queryPerson?token=abc.
			ReturnValueDomain<PageDomain<SysPerson>> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<PageDomain<SysPerson>>>() {
			});
			return ret;
		}
	}

	/**
	 * 人员信息新增
	 * 
	 * @param arg
	 * @return
	 */
	public static ReturnValueDomain<SysPerson> insertPerson(PersonListDomain arg) {
		String apuri = "/service/pelvirio/person/insertPerson";
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		// Same local-or-remote routing as queryPerson, here returning a single SysPerson result.
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PersonServiceAP serviceap = (PersonServiceAP) BeanUtil.getBean("personServiceAP", PersonServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.insertPerson(requestwrapper);
		} else {
			ReturnValueDomain<SysPerson> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<SysPerson>>() {
			});
			return ret;
		}
	}

	/**
	 * 人员信息修改
	 * 
	 * @param arg
	 * @return
	 */
	public static ReturnValueDomain<SysPerson> modifyPerson(PersonListDomain arg) {
		String apuri = "/service/pelvirio/person/modifyPerson";
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PersonServiceAP serviceap = (PersonServiceAP) BeanUtil.getBean("personServiceAP", PersonServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			// Only the target method and path set this apart from insertPerson.
			return serviceap.modifyPerson(requestwrapper);
		} else {
			ReturnValueDomain<SysPerson> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<SysPerson>>() {
			});
			return ret;
		}
	}

	/**
	 * 人员信息删除
	 * 
	 * @param arg
	 * @return
	 */
	public static ReturnValueDomain<SysPerson> deletePerson(PersonListDomain arg) {
		String apuri = "/service/pelvirio/person/deletePerson";
		ServletRequestAttributes atts = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = atts.getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			PersonServiceAP serviceap = (PersonServiceAP) BeanUtil.getBean("personServiceAP", PersonServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			// Delete still returns a SysPerson result, like insert and modify.
			return serviceap.deletePerson(requestwrapper);
		} else {
			ReturnValueDomain<SysPerson> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<SysPerson>>() {
			});
			return ret;
		}
	}

	/**
	 * 从session中获取token，如果session中没有则置""
	 * 
	 * @param request
	 * @return
	 */
	private static String getToken(HttpServletRequest request) {
		// When NonUtil.isNotNon rejects the login domain, the empty default stands instead of a
		// failure. Otherwise the login's token is returned as it is.
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token = "";
		if (NonUtil.isNotNon(logindomain)) {
			token = logindomain.getToken();
		}
		return token;
	}
}
