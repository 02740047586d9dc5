/*
 * Handles the logged-in user's profile edit and password change, plus two endpoints that return
 * JSP paths. Form fields are bound onto domain objects by FormUtil, and the session LoginDomain
 * supplies the current user code. The work is then handed to ConfigServiceAPProxy. The JSON
 * endpoints return the service's ReturnValueDomain unchanged.
 */
package cn.pelvirio.fsdp.webapp.config;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.common.sec.AES;
import cn.pelvirio.common.sec.Base64Util;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.config.ConfigServiceAPProxy;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.oper.OperServiceApProxy;
import cn.pelvirio.fsdp.service.oper.domain.OperCodeDomain;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope(value="singleton")
@RequestMapping("/pelvirio/config")
public class ConfigAction {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	@RequestMapping("/modifyproperty")
	@ResponseBody
	public Object modifyproperty(HttpServletRequest request) throws Exception{

		SysPerson person = FormUtil.request2Domain(request, SysPerson.class);
		LoginDomain login = SessionUtil.getLoginDomain(request);
		// Any personid sent in the form is replaced, so the update targets the session user.
		person.setPersonid(login.getSysuser().getUsercode()); // ConfigService.config matches usercode=:personid

		ReturnValueDomain<String> ret = ConfigServiceAPProxy.config(person);
		return ret;
	}

	@RequestMapping("/modifypassword")
	@ResponseBody
	public Object modifypassword(HttpServletRequest request) throws Exception{
		OperCodeDomain opercodedomain = FormUtil.request2Domain(request, OperCodeDomain.class);
		// The operation-code check runs before any field is decoded, and its failed result goes
		// back to the client as is.
		ReturnValueDomain<Object> validret = OperServiceApProxy.validation(opercodedomain);
		if (validret.isFail()) return validret;

		SysUser user = FormUtil.request2Domain(request, SysUser.class);
		// Each of these three fields is Base64-decoded, turned into a String with the default
		// charset, and then passed to AES.decrypt.
		user.setLastbptime(AES.decrypt(new String(Base64Util.decode(user.getLastbptime()))));
		user.setLastlptime(AES.decrypt(new String(Base64Util.decode(user.getLastlptime()))));
		user.setLoginpasswd(AES.decrypt(new String(Base64Util.decode(user.getLoginpasswd()))));

		// With no usercode in the form, the session user is targeted. Otherwise the supplied
		// usercode is decrypted the same way and used as given.
		if (NonUtil.isNon(user.getUsercode())){
			LoginDomain loginDomain = SessionUtil.getLoginDomain(request);
			user.setUsercode(loginDomain.getSysuser().getUsercode());
		}else{
			user.setUsercode(AES.decrypt(new String(Base64Util.decode(user.getUsercode()))));
		}

		ReturnValueDomain<String> ret = ConfigServiceAPProxy.modifypassword(user);
		return ret;
	}
	
	/**
	 * 密码修改页面
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/updatepasswd")
	public Object updatepasswd(HttpServletRequest request) throws Exception{
		// Without @ResponseBody, Spring MVC resolves the returned string as a view name.
		return "/fsdp/user/updatepasswd.jsp";
	}

	/**
	 * 个人配置页面
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/configpage")
	public Object configpage(HttpServletRequest request) throws Exception{
		return "/fsdp/config/config-personal.jsp";
	}
}
