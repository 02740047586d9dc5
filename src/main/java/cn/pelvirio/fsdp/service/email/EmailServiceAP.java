/*
 * HTTP endpoints under /service/pelvirio/email. Each turns the request into a domain object with
 * JsonUtil.request2Domain and delegates to EmailService. Each handler returns a fail result when
 * parsing throws. /send also validates every email in the list before storing it.
 */
package cn.pelvirio.fsdp.service.email;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysEmail;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.email.domain.EmailListDomain;
import cn.pelvirio.fsdp.service.email.domain.EmailQueryDomain;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping(value="/service/pelvirio/email")
public class EmailServiceAP {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	private EmailService emailService;
	
	/**
	 * Requires permission FSDP_EMAIL_02. The parsed query goes straight to EmailService.query, and
	 * its result, fail or success, is returned unchanged.
	 */
	@Permission(permission = "FSDP_EMAIL_02")
	@Proxy(method = "query", inarg = "EmailQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysEmail>>")
	@ResponseBody 
	@RequestMapping(value="/query")
	public ReturnValueDomain<PageDomain<SysEmail>> query(HttpServletRequest request){
		ReturnValueDomain<PageDomain<SysEmail>> ret = new ReturnValueDomain<>();
		EmailQueryDomain emailquerydomain = null;
		try {
			emailquerydomain = JsonUtil.request2Domain(request, EmailQueryDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		ret = emailService.query(emailquerydomain);
		return ret;
	}
	
	/**
	 * Requires permission FSDP_EMAIL_01. Checks emailaddr, subject and emailcontent on each entry
	 * of the list and returns the validation failure as is. Valid lists go to EmailService.add,
	 * which stores them with state 待发送, so this endpoint does not call EmailService.send.
	 */
	@Permission(permission = "FSDP_EMAIL_01")
	@Proxy(method = "send", inarg = "EmailListDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody 
	@RequestMapping(value="/send")
	public ReturnValueDomain<String> send(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		EmailListDomain emailListDomain = null;
		try {
			emailListDomain = JsonUtil.request2Domain(request, EmailListDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		List<ValidateItem> items = new ArrayList<>();
		items.add(new ValidateItem("emailaddr", "收件人", false, DataType.STRING));
		items.add(new ValidateItem("subject", "主题", false, DataType.STRING));
		items.add(new ValidateItem("emailcontent", "正文", true, DataType.STRING));
		// Validation runs over the whole list, so one bad entry rejects the batch before anything
		// is written.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(emailListDomain.getEmaillist(), items);
		if(validret.isFail()) {
			return validret;
		}
		ret = emailService.add(emailListDomain);
		return ret;
	}
	
}
