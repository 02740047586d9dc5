/*
 * Forwards person queries, inserts, updates and deletes to a remote service through ServiceCaller,
 * with one static method per operation. Each method takes the current servlet request from
 * Spring's RequestContextHolder and gets the login token from its session via getToken. It appends
 * that token to a fixed path as a token query parameter, and fastjson decodes the reply into a
 * ReturnValueDomain of the expected type. The methods must run on a thread that is bound to a web
 * request.
 */
package cn.pelvirio.fsdp.service.person;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.person.domain.PersonListDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class PersonServiceAPProxy
{
    /**
     * Private, so the class is used only through its static methods.
     */
    private PersonServiceAPProxy() {
    }

    /**
     * 分页查询Person信息，查询条件在domain属性中
     * @param arg
     * @return
     */
    public static ReturnValueDomain<PageDomain<SysPerson>> queryPerson(PersonListDomain arg) {
        String apuri = "service/pelvirio/person/queryPerson";
        // getRequestAttributes returns null on a thread with no bound request, and the cast and
        // getRequest call then throw.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        // The anonymous TypeReference keeps the full generic type, so fastjson decodes the nested
        // PageDomain<SysPerson>. For example the path becomes
        // "service/pelvirio/person/queryPerson?token=abc".
        ReturnValueDomain<PageDomain<SysPerson>> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<PageDomain<SysPerson>>>() {});
        return ret;
    }

    /**
     * 插入一条新Person信息，实例在domain属性中
     * @param arg
     * @return
     */
    public static ReturnValueDomain<SysPerson> insertPerson(PersonListDomain arg) {
        // Follows the same flow as queryPerson with a different path. The reply is decoded as a
        // single SysPerson rather than a page.
        String apuri = "service/pelvirio/person/insertPerson";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysPerson> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<SysPerson>>() {});
        return ret;
    }

    /**
     * 修改Person信息，实例在domain属性中
     * @param arg
     * @return
     */
    public static ReturnValueDomain<SysPerson> modifyPerson(PersonListDomain arg) {
        String apuri = "service/pelvirio/person/modifyPerson";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysPerson> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<SysPerson>>() {});
        return ret;
    }

    /**
     * 删除person信息，要删除的实例在domain属性中
     * @param arg
     * @return
     */
    public static ReturnValueDomain<SysPerson> deletePerson(PersonListDomain arg) {
        String apuri = "service/pelvirio/person/deletePerson";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysPerson> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<SysPerson>>() {});
        return ret;
    }

    /**
     * Returns the token of the session's LoginDomain when NonUtil reports one and an empty string
     * otherwise. A call made without a login therefore still goes out, carrying an empty token
     * parameter for the remote side to handle.
     */
    private static String getToken(HttpServletRequest request) {
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        String token;
        if (NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        } else {
            token = "";
        }
        return token;
    }
}
