/*
 * Forwards question-feedback operations, including paged queries and Excel import and export, to a
 * remote service through ServiceCaller, with one static method per path. Every method takes the
 * current servlet request from RequestContextHolder and gets the session's login token through
 * getToken. It appends the token to a fixed path as a token query parameter, and fastjson decodes
 * the reply into a ReturnValueDomain whose generic type is kept by an anonymous TypeReference.
 * Calls must run on a thread bound to a web request, and no state is kept between them.
 */
package cn.pelvirio.fsdp.service.question;

import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysQuestion;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.question.domain.QuestionListDomain;
import cn.pelvirio.fsdp.service.question.domain.QuestionQueryDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class QuestionServiceAPProxy
{

    /**
     * Private, so no instances exist and only the static methods are used.
     */
    private QuestionServiceAPProxy() {
    }

    /**
     * 分页查询Question信息，查询条件在domain属性中
     * @param arg
     * @return
     */
    public static ReturnValueDomain<PageDomain<SysQuestion>> query(QuestionQueryDomain arg) {
        String apuri = "service/pelvirio/question/query";
        // Throws when no request is bound to the current thread, because getRequestAttributes then
        // returns null before the cast.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        // For example, when the session token is abc the call goes to
        // service/pelvirio/question/query?token=abc, and the reply is read as a page of
        // SysQuestion records.
        ReturnValueDomain<PageDomain<SysQuestion>> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<PageDomain<SysQuestion>>>() {});
        return ret;
    }

    /**
     * 插入一条新Question信息，实例在domain属性中
     * @param arg
     * @return
     */
    public static ReturnValueDomain<String> add(QuestionListDomain arg) {
        String apuri = "service/pelvirio/question/add";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        // Add, update, deal and delete all decode the reply's payload as a String rather than a
        // SysQuestion, so none of these calls returns a record.
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<String>>() {});
        return ret;
    }

    /**
     * 修改Question信息,实例在domain属性中
     * @param arg
     * @return
     */
    public static ReturnValueDomain<String> update(QuestionListDomain arg) {
        String apuri = "service/pelvirio/question/update";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<String>>() {});
        return ret;
    }

    /**
     * 处理反馈Question信息,实例在domain属性中
     * @param arg
     * @return
     */
    public static ReturnValueDomain<String> deal(QuestionListDomain arg) {
        String apuri = "service/pelvirio/question/deal";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, new TypeReference<ReturnValueDomain<String>>() {});
        return ret;
    }

    /**
     * 删除问题反馈, 要删除的实例在domain属性中
     * @param arg
     * @return
     */
    public static ReturnValueDomain<String> delete(QuestionListDomain arg) {
        String apuri = "service/pelvirio/question/delete";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                        new TypeReference<ReturnValueDomain<String>>() {});
        return ret;
    }
    
    /**
     * 导入问题反馈信息
     * @param arg 要处理的EXCEL文件相关信息
     * @return
     */
    public static ReturnValueDomain<FileImportResultDomain> importexcel(SysEntityfile arg) {
        // Sends the SysEntityfile that describes the Excel file to import rather than a query
        // domain. The result is read as a FileImportResultDomain.
        String apuri = "service/pelvirio/question/importexcel";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<FileImportResultDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                        new TypeReference<ReturnValueDomain<FileImportResultDomain>>() {});
        return ret;
    }
    
    /**
     * 导出问题反馈信息到EXCEL文件
     * @param arg 要查询的问题反馈信息条件
     * @return
     */
    public static ReturnValueDomain<SysEntityfile> exportexcel(QuestionQueryDomain arg) {
        // Takes the same query domain as query, but the reply carries a SysEntityfile for the
        // exported file instead of a page of records.
        String apuri = "service/pelvirio/question/exportexcel";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysEntityfile> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                        new TypeReference<ReturnValueDomain<SysEntityfile>>() {});
        return ret;
    }
    
    /**
     * Uses the session's LoginDomain token when NonUtil reports the domain as present and an empty
     * string otherwise, the same rule PersonServiceAPProxy applies.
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
