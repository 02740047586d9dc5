/*
 * Exposes user maintenance endpoints under /service/pelvirio/sso as a singleton Spring MVC
 * controller whose methods return ReturnValueDomain results written straight into the response
 * body. Only useradd reads the request itself: it converts it into a UserInfoListDomain through
 * JsonUtil.request2Domain and passes that to the static UserServiceAPProxy.add. Update, delete,
 * password, lock and unlock hand the raw HttpServletRequest to the injected UserServiceAP and
 * return its result unchanged.
 */
package cn.pelvirio.fsdp.service.sso;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.service.user.UserServiceAP;
import cn.pelvirio.fsdp.service.user.UserServiceAPProxy;
import cn.pelvirio.fsdp.service.user.domain.UserInfoListDomain;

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
@RequestMapping("/service/pelvirio/sso")
public class SsoUserServiceAP {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Injected service that serves every endpoint except useradd, which goes through
	 * UserServiceAPProxy instead.
	 */
	@Autowired
	private UserServiceAP userServiceAP;

	@Proxy(method="useradd", inarg = "UserInfoListDomain", outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value="/useradd")
	public ReturnValueDomain<String> useradd(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		UserInfoListDomain listdomain = null;
		// A conversion exception is logged and returned as a failed result, so add is reached only
		// when request2Domain returned without throwing.
		try {
			listdomain = (UserInfoListDomain) JsonUtil.request2Domain(request, UserInfoListDomain.class);
		} catch (Exception e) {
			logger.error("参数解析异常", e);
			return ret.setFail("参数解析异常");
		}

		// Calls the static proxy rather than the injected userServiceAP field used by the other
		// endpoints.
		return UserServiceAPProxy.add(listdomain);
	}

	@Proxy(method="userupdate", inarg = "UserInfoListDomain", outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value="/userupdate")
	public ReturnValueDomain<String> userupdate(HttpServletRequest request) {
		// The raw request is passed on, so reading and validating its content is left to
		// UserServiceAP.
		return userServiceAP.update(request);
	}

	@Proxy(method="userdelete", inarg = "UserListDomain", outarg="ReturnValueDomain<SysUser>")
	@ResponseBody
	@RequestMapping(value="/userdelete")
	public ReturnValueDomain<SysUser> userdelete(HttpServletRequest request) {
		return userServiceAP.delete(request);
	}

	@Proxy(method="userpassword", inarg = "UserListDomain", outarg="ReturnValueDomain<SysUser>")
	@ResponseBody
	@RequestMapping(value="/userpassword")
	public ReturnValueDomain<SysUser> userpassword(HttpServletRequest request) {
		return userServiceAP.password(request);
	}

	@Proxy(method="userlock", inarg = "UserListDomain", outarg="ReturnValueDomain<SysUser>")
	@ResponseBody
	@RequestMapping(value="/userlock")
	public ReturnValueDomain<SysUser> userlock(HttpServletRequest request) {
		return userServiceAP.lock(request);
	}

	@Proxy(method="userunlock", inarg = "UserListDomain", outarg="ReturnValueDomain<SysUser>")
	@ResponseBody
	@RequestMapping(value="/userunlock")
	public ReturnValueDomain<SysUser> userunlock(HttpServletRequest request) {
		return userServiceAP.unlock(request);
	}
}
