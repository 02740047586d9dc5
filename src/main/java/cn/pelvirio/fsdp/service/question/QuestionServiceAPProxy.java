/*
 * Gives callers question query, maintenance, Excel import and Excel export whether or not the
 * question service runs in this process. Every method follows the same steps: take the request
 * bound to the current thread, read the session token, and test the path with
 * ContextUtil.isLocalUri. A local path calls the questionServiceAP bean with a
 * HttpServletRequestWrapper. Otherwise ServiceCaller sends the argument to the path plus ?token=,
 * and a TypeReference restores the generic result.
 */
package cn.pelvirio.fsdp.service.question;

import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysQuestion;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.question.domain.QuestionListDomain;
import cn.pelvirio.fsdp.service.question.domain.QuestionQueryDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 问题反馈服务代理：本地时直接调用 QuestionServiceAP，否则经 ServiceCaller 远程调用。
 */
public class QuestionServiceAPProxy {

	private QuestionServiceAPProxy() {
	}

	/**
	 * 分页查询问题
	 */
	public static ReturnValueDomain<PageDomain<SysQuestion>> query(QuestionQueryDomain arg) {
		// The query and exportexcel methods take the same QuestionQueryDomain, so one set of
		// filter criteria can drive both the page view and the export.
		String apuri = "service/pelvirio/question/query";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			QuestionServiceAP serviceap = BeanUtil.getBean("questionServiceAP", QuestionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			// PageDomain<SysQuestion> is spelled out in the TypeReference so the page rows
			// deserialize as SysQuestion.
			ReturnValueDomain<PageDomain<SysQuestion>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<SysQuestion>>>() {});
			return ret;
		}
	}

	/**
	 * 新增问题
	 */
	public static ReturnValueDomain<String> add(QuestionListDomain arg) {
		// Add, update, deal and delete all send a QuestionListDomain and get a String result; only
		// the path and the bean method choose the operation.
		String apuri = "service/pelvirio/question/add";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			QuestionServiceAP serviceap = BeanUtil.getBean("questionServiceAP", QuestionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.add(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 修改问题
	 */
	public static ReturnValueDomain<String> update(QuestionListDomain arg) {
		String apuri = "service/pelvirio/question/update";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			QuestionServiceAP serviceap = BeanUtil.getBean("questionServiceAP", QuestionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.update(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 处理问题
	 */
	public static ReturnValueDomain<String> deal(QuestionListDomain arg) {
		// deal has its own path and bean method, separate from update, although its argument type
		// is the same.
		String apuri = "service/pelvirio/question/deal";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			QuestionServiceAP serviceap = BeanUtil.getBean("questionServiceAP", QuestionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.deal(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 删除问题
	 */
	public static ReturnValueDomain<String> delete(QuestionListDomain arg) {
		// Like the other list operations, deletion is chosen only by the path and the bean method,
		// not by anything in the argument.
		String apuri = "service/pelvirio/question/delete";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			QuestionServiceAP serviceap = BeanUtil.getBean("questionServiceAP", QuestionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.delete(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 导入问题
	 */
	public static ReturnValueDomain<FileImportResultDomain> importexcel(SysEntityfile arg) {
		// The file to import travels as a SysEntityfile, and the outcome comes back as a
		// FileImportResultDomain rather than a plain message.
		String apuri = "service/pelvirio/question/importexcel";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			QuestionServiceAP serviceap = BeanUtil.getBean("questionServiceAP", QuestionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.importexcel(requestwrapper);
		} else {
			// The TypeReference targets FileImportResultDomain, so a remote reply deserializes
			// into the same type as the local call returns.
			ReturnValueDomain<FileImportResultDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<FileImportResultDomain>>() {});
			return ret;
		}
	}

	/**
	 * 导出问题
	 */
	public static ReturnValueDomain<SysEntityfile> exportexcel(QuestionQueryDomain arg) {
		// Export reverses the import shapes: a query goes in and a SysEntityfile comes out, the
		// same entity type that importexcel accepts.
		String apuri = "service/pelvirio/question/exportexcel";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			QuestionServiceAP serviceap = BeanUtil.getBean("questionServiceAP", QuestionServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.exportexcel(requestwrapper);
		} else {
			ReturnValueDomain<SysEntityfile> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<SysEntityfile>>() {});
			return ret;
		}
	}

	/**
	 * An anonymous request still reaches the service with an empty token; the proxy itself never
	 * refuses a call for lack of a login.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
