/*
 * Sends desk-mode requests to remote service paths through ServiceCaller. Two queries take a
 * LoginDomain and return lists of SysDeskmode, and a third call sends a SysDeskusermode to set the
 * layout and returns a string result. Each call adds the session token of the current servlet
 * request as a query parameter and parses the reply with a TypeReference that keeps the generic
 * result type.
 */
package cn.pelvirio.fsdp.service.deskmode;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysDeskmode;
import cn.pelvirio.common.pojo.SysDeskusermode;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 
 * 操作模式的服务对外接口
 *
 */
public class DeskModeServiceAPProxy {

    private DeskModeServiceAPProxy() {
    }

    /**
     * 查询操作模式
     *
     * @param arg
     * @return
     */
    public static ReturnValueDomain<List<SysDeskmode>> query(LoginDomain arg) {
        String apuri = "service/pelvirio/deskmode/query";
        // This needs a web request bound to the current thread, because getRequestAttributes
        // returns null otherwise.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        // query and questsysmode send the same argument type and expect the same result type; they
        // differ only in the service path.
        ReturnValueDomain<List<SysDeskmode>> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<List<SysDeskmode>>>() {
        });
        return ret;
    }

    /**
     * 设置布局方式
     *
     * @param arg
     * @return
     */
    public static ReturnValueDomain<String> setlayout(SysDeskusermode arg) {
        String apuri = "service/pelvirio/deskmode/setlayout";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<String>>() {
        });
        return ret;
    }

    /**
     * 查询操作模式
     *
     * @param arg
     * @return
     */
    public static ReturnValueDomain<List<SysDeskmode>> questsysmode(LoginDomain arg) {
        String apuri = "service/pelvirio/deskmode/questsysmode";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<List<SysDeskmode>> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<List<SysDeskmode>>>() {
        });
        return ret;
    }

    /**
     * Reads the token from the session's login domain. Without a login domain an empty string is
     * sent, and the URL ends in "token=".
     */
    private static String getToken(HttpServletRequest request) {
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        String token = "";
        if (NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        }
        return token;
    }

}
