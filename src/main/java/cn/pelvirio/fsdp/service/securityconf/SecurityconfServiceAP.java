/*
 * Exposes the four SecurityconfService operations as HTTP handlers under
 * /service/pelvirio/securityconf. Each handler parses the request into a domain object with
 * JsonUtil.request2Domain and returns a fail result if parsing throws. It then runs
 * ValidateUtil.check against a list of ValidateItem rules, returns that result directly when it
 * fails, and otherwise returns the service's ReturnValueDomain as the response body. Of the four
 * handlers, only the insert handler carries a @Permission annotation.
 */
package cn.pelvirio.fsdp.service.securityconf;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSecurityconf;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.securityconf.domain.SecurityconfDomain;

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
@RequestMapping("/service/pelvirio/securityconf")
public class SecurityconfServiceAP {
	/**
	 * 日志记录
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	SecurityconfService securityconfservice;
	/**
	 * 新增密码规则配置信息
	 * @param request
	 * @return
	 */
	@Permission(permission = "FSDP_SECURITY_02")
	@Proxy(method = "insertSecurityconf", inarg = "SysSecurityconf",outarg = "ReturnValueDomain<SysSecurityconf>")
	@ResponseBody
	@RequestMapping(value = {"/insertSecurityconf"})
	public ReturnValueDomain<SysSecurityconf> insertSecurityconf(HttpServletRequest request){
		// Validates a full rule row before handing it to the service, which deletes and replaces
		// the rules for that passwdtype.
		ReturnValueDomain<SysSecurityconf> ret = new ReturnValueDomain<SysSecurityconf>();
		SysSecurityconf securityconfvector = null;
		try{
			securityconfvector = JsonUtil.request2Domain(request,SysSecurityconf.class);
		}catch(Exception e){
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		// optsn is not listed because the service overwrites it with a generated value. Of the
		// nine listed fields, remark alone has true as the third argument.
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("passwdtype","密码类型",false,DataType.STRING));
		items.add(new ValidateItem("validday","有效天数",false,DataType.INTEGER));
		items.add(new ValidateItem("minlength","密码最小长度",false,DataType.INTEGER));
		items.add(new ValidateItem("maxlength","密码最大长度",false,DataType.INTEGER));
		items.add(new ValidateItem("specialnum","特殊字符最小数量",false,DataType.INTEGER));
		items.add(new ValidateItem("capitalnum","大写字母最小数量",false,DataType.INTEGER));
		items.add(new ValidateItem("lowercasenum","小写字母最小数量",false,DataType.INTEGER));
		items.add(new ValidateItem("digitalnum","数字最小数量",false,DataType.INTEGER));
		items.add(new ValidateItem("remark","备注",true,DataType.STRING));
		// 验证实体类，是否满足items的条件
		ReturnValueDomain<SysSecurityconf> validret = ValidateUtil.check(securityconfvector, items);
		// The validator's own fail result is sent back unchanged, so its message reaches the
		// caller.
		if(validret.isFail()){
			return validret;
		}
		logger.debug("验证成功");
		
		try {
			// Any exception from the service, including its TransactionException, is printed and
			// rethrown wrapped in a new TransactionException rather than turned into a fail
			// result.
			ret = securityconfservice.insertSecurityconf(securityconfvector);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TransactionException(e);
		}
		return ret;
	}
	/**
	 * 查询密码规则配置信息
	 * @param request
	 * @return
	 */
	@Proxy(method = "querySecurityconf", inarg = "SecurityconfDomain",outarg = "ReturnValueDomain<PageDomain<SysSecurityconf>>")
	@ResponseBody
	@RequestMapping(value = {"/querySecurityconf"})
	public ReturnValueDomain<PageDomain<SysSecurityconf>> querySecurityconf(HttpServletRequest request){
		// All filters are optional here, since the service adds the passwdtype condition only when
		// a value is present.
		ReturnValueDomain<PageDomain<SysSecurityconf>> ret = new ReturnValueDomain<PageDomain<SysSecurityconf>>();
		SecurityconfDomain securityconfvector = null;
		try{
			securityconfvector = JsonUtil.request2Domain(request,SecurityconfDomain.class);
		}catch(Exception e){
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		//验证
		items.add(new ValidateItem("passwdtype","密码类型",true,DataType.STRING));
		// The item list is rebuilt here, so validation covers only pageindex and rownumperpage on
		// the page parameter object; with no pageparam, no check runs at all.
		if(NonUtil.isNotNon(securityconfvector.getPageparam())){
			items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("pageindex","当前页数",true,DataType.INTEGER));
			items.add(new ValidateItem("rownumperpage","每页行数",true,DataType.INTEGER));
			ReturnValueDomain<PageDomain<SysSecurityconf>> validret = ValidateUtil.check(securityconfvector.getPageparam(),items);
			if(validret.isFail()){
				return validret;
			}
		}
		ret = securityconfservice.querySecurityconf(securityconfvector);
		return ret;
	}
	
	/**
	 * 验证密码是否符合规则
	 * @param request
	 * @return
	 */
	@Proxy(method = "verifyPasswordconf", inarg = "SecurityconfDomain",outarg = "ReturnValueDomain<SecurityconfDomain>")
	@ResponseBody
	@RequestMapping(value = {"/verifyPasswordconf"})
	public ReturnValueDomain<SecurityconfDomain> verifyPasswordconf(HttpServletRequest request){
		// passwd must be validated here because the service walks its characters and compares its
		// length with each rule.
		ReturnValueDomain<SecurityconfDomain> ret = new ReturnValueDomain<SecurityconfDomain>();
		SecurityconfDomain securityconfvector = null;
		try{
			securityconfvector = JsonUtil.request2Domain(request,SecurityconfDomain.class);
		}catch(Exception e){
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		//验证
		items.add(new ValidateItem("passwdtype","密码类型",false,DataType.STRING));
		items.add(new ValidateItem("passwd","密码",false,DataType.STRING));
		ReturnValueDomain<SecurityconfDomain> validret = ValidateUtil.check(securityconfvector, items);
		if(validret.isFail()){
			return validret;
		}
		logger.debug("验证成功");
		
		ret = securityconfservice.verifyPasswordconf(securityconfvector);
		
		return ret;
	}
	/**
	 * 验证密码是否过期
	 * @param request
	 * @return
	 */
	@Proxy(method = "verifyPasswordtime", inarg = "SecurityconfDomain",outarg = "ReturnValueDomain<SecurityconfDomain>")
	@ResponseBody
	@RequestMapping(value = {"/verifyPasswordtime"})
	public ReturnValueDomain<SecurityconfDomain> verifyPasswordtime(HttpServletRequest request){
		ReturnValueDomain<SecurityconfDomain> ret = new ReturnValueDomain<SecurityconfDomain>();
		SecurityconfDomain securityconfvector = null;
		try{
			securityconfvector = JsonUtil.request2Domain(request,SecurityconfDomain.class);
		}catch(Exception e){
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		//验证
		items.add(new ValidateItem("passwdtype","密码类型",false,DataType.STRING));
		// userid is required because the service binds :userid from this same object when it looks
		// up the user's password dates.
		items.add(new ValidateItem("userid","用户ID",false,DataType.STRING));
		ReturnValueDomain<SecurityconfDomain> validret = ValidateUtil.check(securityconfvector, items);
		if(validret.isFail()){
			return validret;
		}
		//验证成功调用service
		ret = securityconfservice.verifyPasswordtime(securityconfvector);
		
		return ret;
	}
}
