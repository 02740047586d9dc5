/*
 * Web entry point that turns a request into an AppUpgrade and hands it to
 * AppUpgradeService.checkUpgrade, returning the resulting ReturnValueDomain as the response body.
 */
package cn.pelvirio.fsdp.service.upgrade;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.service.upgrade.domain.AppUpgrade;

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
@RequestMapping("service/pelvirio/app")
public class AppUpgradeServiceAP {
	
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	private AppUpgradeService appService;
	
	/**
	 * Served at service/pelvirio/app/check. The request is parsed into an AppUpgrade, whose appid,
	 * objid and version drive checkUpgrade.
	 */
	@Proxy(method = "check", inarg = "AppUpgrade", outarg = "ReturnValueDomain<AppUpgrade>")
	@ResponseBody
	@RequestMapping("/check")
	public ReturnValueDomain<AppUpgrade> check(HttpServletRequest request) {
		ReturnValueDomain<AppUpgrade> ret = new ReturnValueDomain<>();
		AppUpgrade app = null;
		try {
			// A parse failure is answered here with a fail result and does not reach the service.
			app = JsonUtil.request2Domain(request, AppUpgrade.class); 
		}catch(Exception e) {
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		// The service's result, including its fail case, is returned unchanged. Errors inside it
		// surface as the TransactionException it throws rather than as a fail result.
		return this.appService.checkUpgrade(app);
	}
	
}
