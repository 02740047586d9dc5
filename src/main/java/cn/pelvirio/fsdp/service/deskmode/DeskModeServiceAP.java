/*
 * Exposes the desktop layout service over HTTP under /service/pelvirio/deskmode. Each endpoint
 * turns the request into a domain object with JsonUtil.request2Domain and returns a failure result
 * if that conversion throws. Otherwise it hands the object to the matching DeskModeService method
 * and returns that method's result as the response body. The @Proxy attributes repeat each service
 * method's name and its input and output types.
 */
package cn.pelvirio.fsdp.service.deskmode;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysDeskmode;
import cn.pelvirio.common.pojo.SysDeskusermode;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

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
@RequestMapping(value = "/service/pelvirio/deskmode")
public class DeskModeServiceAP {
	private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());
	@Autowired
	private DeskModeService dmSerivce;
	/**
	 * /query returns the user's saved layout modules, or the default module list when the user has
	 * none stored.
	 */
	@Proxy(method="query",inarg="LoginDomain",outarg="ReturnValueDomain<List<SysDeskmode>>")
	@ResponseBody
	@RequestMapping(value = "/query")
	public ReturnValueDomain<List<SysDeskmode>> query(HttpServletRequest request) {
		ReturnValueDomain<List<SysDeskmode>> ret = new ReturnValueDomain<List<SysDeskmode>>();
		// This object is replaced when parsing succeeds; if parsing fails, the method returns
		// before using it.
		LoginDomain login = new LoginDomain();
		try {
			login = (LoginDomain) JsonUtil.request2Domain(request,LoginDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// Exceptions thrown by the service are not caught here.
		ret = dmSerivce.query(login);
		return ret;
	}
	
	/**
	 * /setlayout: the parsed SysDeskusermode must carry userid and usermode, which the service
	 * checks and then stores.
	 */
	@Proxy(method="setlayout",inarg="SysDeskusermode",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/setlayout")
	public ReturnValueDomain<String> setlayout(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysDeskusermode sdum = new SysDeskusermode();
		try {
			sdum = (SysDeskusermode) JsonUtil.request2Domain(request,SysDeskusermode.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		ret = dmSerivce.setlayout(sdum);
		return ret;
	}
	
	/**
	 * /questsysmode returns every module in sortnum order.
	 */
	@Proxy(method="questsysmode",inarg="LoginDomain",outarg="ReturnValueDomain<List<SysDeskmode>>")
	@ResponseBody
	@RequestMapping(value = "/questsysmode")
	public ReturnValueDomain<List<SysDeskmode>> questsysmode(HttpServletRequest request){
		ReturnValueDomain<List<SysDeskmode>> ret = new ReturnValueDomain<List<SysDeskmode>>();
		LoginDomain login = new LoginDomain();
		try {
			login = (LoginDomain) JsonUtil.request2Domain(request,LoginDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		ret = dmSerivce.questsysmode(login);
		return ret;
	}
}
