/*
 * Serves verification-code requests under /service/pelvirio/oper: it draws a picture code, sends
 * an SMS code and compares a submitted code. Each endpoint turns the request into an
 * OperCodeDomain, checks the fields it needs with ValidateUtil, and passes the domain to
 * OperService only if the check passes. The picture endpoint reads form parameters and writes
 * image bytes straight to the response. The other two read a JSON body and return a
 * ReturnValueDomain that Spring writes out through @ResponseBody.
 */
package cn.pelvirio.fsdp.service.oper;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.oper.domain.OperCodeDomain;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.captcha.Captcha;
import nl.captcha.servlet.CaptchaServletUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 验证码服务<br>
 * 可实现图片验证码生成、短信验证码发送、验证码比对<br>
 * 请注意，所有的服务实现类的名称以Ap结尾，入参/出参类名称以Domain结尾
 */
@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/oper")
public class OperServiceAp {
	/**
	 * Shared by all requests; the controller's only other state is the injected OperService, so it
	 * holds nothing per request.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private OperService operservice;
	
	/**
	 * 验证码图片生成
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/graphicscode", method=RequestMethod.GET)
	public void graphicscode(HttpServletRequest request, HttpServletResponse response) {
		// Together these three headers stop browsers and proxies from caching the picture, so each
		// GET draws a new code instead of showing a stale one.
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "No-cache");
		response.setDateHeader("Expires", 0);
		
		OperCodeDomain opercodedomain = null;
		try {
			// Reads plain request parameters through FormUtil, unlike the two JSON endpoints
			// below, because this one is reached by a GET.
			opercodedomain = (OperCodeDomain)FormUtil.request2Domain(request, OperCodeDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常", e);
			// When parsing fails nothing is written, so the client receives an empty body with no
			// image and no message.
			return;
		}
		//入参数据校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("opcode", "业务代码", false, DataType.STRING));
		ReturnValueDomain<OperCodeDomain> validret = ValidateUtil.check(opercodedomain, items);
		// On a failed check the validation messages are sent as UTF-8 HTML text instead of an
		// image, so the caller sees why no picture came back.
		if (validret.isFail()) {
			try {
				response.setContentType("text/html;charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(validret.getResultlistString());
			}catch(Exception e) {
				logger.error("设置验证码返回值异常", e);
			}
			return;
		}
		
		try {
			// The Captcha comes from OperService; here it is only rendered as JPEG, and
			// flushBuffer commits the response. Because Throwable is caught, any failure in
			// drawing or writing is only logged and the response is left as it was.
			Captcha captcha = operservice.graphicscode(opercodedomain);
			response.setContentType("image/jpeg");
			CaptchaServletUtil.writeImage(response, captcha.getImage());
			response.flushBuffer();
		}catch(Throwable ex) {
			logger.error("验证码获取异常", ex);
		}
	}
	
	/**
	 * 手机短信验证码发送
	 * @param request
	 * @return
	 */
	@Proxy(method="smscode", inarg="OperCodeDomain", outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/smscode")
	public ReturnValueDomain<String> smscode(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		
		OperCodeDomain opercodedomain = null;
		try {
			// The JSON body is mapped onto OperCodeDomain; a parse error becomes a failed
			// ReturnValueDomain, not an exception.
			opercodedomain = (OperCodeDomain)JsonUtil.request2Domain(request, OperCodeDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常"); 
		}

		//短信获取前先设置一下创建时间
		opercodedomain.setCreatetime(new Date());
		logger.debug(opercodedomain.toString());
		//入参数据校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("opcode", "业务代码", false, DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.check(opercodedomain, items);
		// A failed check is returned unchanged and the service is not called.
		if (validret.isFail()) return validret;
		
		// The empty ret built above is replaced by the service's own result.
		ret = operservice.smscode(opercodedomain);
		return ret;
	}
	
	/**
	 * 执行验证码比对
	 * @param request
	 * @return
	 */
	@Proxy(method="validation", inarg="OperCodeDomain", outarg="ReturnValueDomain<Object>")
	@ResponseBody
	@RequestMapping("/validation")
	public ReturnValueDomain<Object> validation(HttpServletRequest request) {
		ReturnValueDomain<Object> ret = new ReturnValueDomain<Object>();
		OperCodeDomain opercodedomain = null;
		try {
			opercodedomain = (OperCodeDomain)JsonUtil.request2Domain(request, OperCodeDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// Looks up the setting in group "验证码图片配置" under a key built from the request's optsn, for
		// example optsn "A01" gives the key "A01-验证码".
		String isNeedVerifycode = ConfigureUtil.getParamByName("验证码图片配置", opercodedomain.getOptsn() + "-验证码");
		// A missing or empty setting counts as "否".
		isNeedVerifycode = NonUtil.isNon(isNeedVerifycode) ? "否" : isNeedVerifycode;
		// Comparison is skipped only when the setting is "否" and no code was sent; a code that is
		// sent anyway is still checked below.
		if ("否".equals(isNeedVerifycode) && NonUtil.isNon(opercodedomain.getVerifycode())) return ret.setSuccess("无需验证");
		/*
		 * 业务代码，验证码，SESSIONID必须存在
		 */
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("opcode", "业务代码", true, DataType.STRING));
		items.add(new ValidateItem("verifycode", "验证码", false, DataType.STRING));
		items.add(new ValidateItem("sessionid", "SESSIONID", false, DataType.STRING));
		// All three fields are checked in one call; any failure is returned before the service
		// runs.
		ReturnValueDomain<Object> validret = ValidateUtil.check(opercodedomain, items);
		if (validret.isFail()) return validret;
		
		ret = operservice.validation(opercodedomain);
		return ret;
	}
}
