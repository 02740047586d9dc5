/*
 * HTTP entry point that turns a JSON request into a stored SMS verification record. The request is
 * parsed into SmsidentityDomain and checked. A six-digit numeric code is then drawn from
 * SmsidentityService, and the account is resolved to a user id through UserService. The record is
 * stored through SmsidentityService only when the code type is the SMS type.
 */
package cn.pelvirio.fsdp.service.smsidentity;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSmsidentity;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.smsidentity.domain.SmsidentityDomain;
import cn.pelvirio.fsdp.service.user.UserService;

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

/**
 * 系统短信验证入口类
 */
@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/smsidentity")
public class SmsidentityServiceAP {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/***
	 * 短信验证组件
	 */
	@Autowired
	SmsidentityService smsidentityservice;

	/***
	 * 用户组件
	 */
	@Autowired
	UserService userservice;

	/***
	 * 生成短信验证码
	 * 
	 * @param request 请求参数实体
	 * @return 操作记录信息实体
	 */
	@Proxy(method = "insertSmsidentity", inarg = "SysSmsidentity", outarg = "ReturnValueDomain<SmsidentityDomain>")
	@ResponseBody
	@RequestMapping("/insertSmsidentity")
	public ReturnValueDomain<SmsidentityDomain> insertSmsidentity(HttpServletRequest request) {
		ReturnValueDomain<SmsidentityDomain> ret = new ReturnValueDomain();
		SmsidentityDomain smsidentitydomain = null;
		SysSmsidentity syssmsidentity = new SysSmsidentity();

		// 请求参数解析
		try {
			// A parse failure returns a failure result at once, before any validation runs.
			smsidentitydomain = JsonUtil.request2Domain(request, SmsidentityDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// 参数校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// opcode is declared with true as the third argument while account and codetype use false;
		// a failing check result is returned to the caller unchanged.
		items.add(new ValidateItem("opcode", "业务代码", true,DataType.STRING));
		items.add(new ValidateItem("account", "用户账户", false,DataType.STRING));
		items.add(new ValidateItem("codetype", "验证码类型", false,DataType.STRING));

		ReturnValueDomain<SmsidentityDomain> validret = ValidateUtil.check(smsidentitydomain, items);
		if (validret.isFail()) {
			return (validret);
		}
		
		logger.debug("短信验证码验证数据成功");
		try {
			// 产生验证码
			syssmsidentity.setIdentitycontent(smsidentityservice.createRandom(true, 6));  
			SysUser sysuser = new SysUser();
			sysuser.setUsercode(smsidentitydomain.getAccount());
			// The account is matched as a usercode. When several users come back, the first one's
			// id is used; when none match, userid stays unset.
			List<SysUser> userlist = userservice.queryByUsercode(sysuser).getObject();
			if (NonUtil.isNotNon(userlist)) {
				syssmsidentity.setUserid(userlist.get(0).getUserid());
			}

			// Only the exact codetype "短信" stores the record; any other or missing type returns
			// the ret created at the start, with nothing set on it.
			if ("短信".equals(smsidentitydomain.getCodetype())) {
				// 存储发送短信数据
				ret = smsidentityservice.insertSmsidentity(syssmsidentity); 
			}
		} catch (Exception e) {
			logger.error("验证码发送异常", e);
			// Failures here, including those from the insert, propagate as TransactionException
			// instead of a failure result.
			throw new TransactionException(e);
		} 
		
		return ret;
	}

}
