/*
 * Exposes three HTTP endpoints under /service/pelvirio/config. Each parses the request body into a
 * SysUser or SysPerson with JsonUtil, hands it to ConfigService and returns the service's result
 * domain. A body that fails to parse yields a fail domain without a service call. The person
 * endpoints take the target user from the request's login token, while modifypassword passes the
 * parsed user on unchanged.
 */
package cn.pelvirio.fsdp.service.config;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 个人配置服务接入
 */
@Controller
@Scope("singleton")
@RequestMapping(value = "/service/pelvirio/config")
public class ConfigServiceAP {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private ConfigService Service;

    /**
     * 修改密码
     * 
     * @param request
     *            请求
     * @return 返回值域
     */
	@Proxy(method = "modifypassword", inarg = "SysUser", outarg = "ReturnValueDomain<String>")
    @ResponseBody
    @RequestMapping(value = "modifypassword")
    public ReturnValueDomain<String> modifypassword(HttpServletRequest request) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        SysUser user = null;
        try {
            user = (SysUser) JsonUtil.request2Domain(request, SysUser.class);
        } catch (Exception e) {
            this.logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }
        // The usercode that ConfigService uses to find the stored password is whatever the request
        // body carried.
        return this.Service.modifypassword(user);
    }

	/**
	 * Updates only the caller's photo, per the personid rule below.
	 */
	@Proxy(method = "uploadimg", inarg = "SysPerson", outarg = "ReturnValueDomain<String>")
    @ResponseBody
    @RequestMapping(value = "uploadimg")
    public ReturnValueDomain<String> uploadimg(HttpServletRequest request) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        SysPerson sp = null;
        try {
            sp = (SysPerson) JsonUtil.request2Domain(request, SysPerson.class);
        } catch (Exception e) {
            this.logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }
        // Overwrites any personid sent in the body, so the update always targets the token's user;
        // TokenUtil.get must return a login for this line to run.
        sp.setPersonid(TokenUtil.get(request).getSysuser().getUsercode()); // 本人图片：personid带当前用户的usercode
        ret = this.Service.uploadimg(sp);
        return ret;
    }

	@Proxy(method = "config", inarg = "SysPerson", outarg = "ReturnValueDomain<String>")
    @ResponseBody
    @RequestMapping(value = "config")
	public ReturnValueDomain<String> config(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
        SysPerson sp = null;
        try {
            sp = (SysPerson) JsonUtil.request2Domain(request, SysPerson.class);
        } catch (Exception e) {
            this.logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }
        sp.setPersonid(TokenUtil.get(request).getSysuser().getUsercode()); // 本人信息：personid带当前用户的usercode
        // Same token rule as uploadimg; ConfigService then writes the details and, if present, the
        // photo.
        ret = this.Service.config(sp);
        return ret;
    }
}
