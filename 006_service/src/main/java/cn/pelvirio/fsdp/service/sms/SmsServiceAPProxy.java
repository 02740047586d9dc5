/*
 * Forwards SMS calls from the current web request to endpoints under service/pelvirio/sms. Each
 * public method follows the same steps: fix the path, take the current HttpServletRequest from
 * RequestContextHolder, fetch the session token with getToken, and hand path plus "?token=", the
 * argument and a TypeReference to ServiceCaller.call. The result comes back unchanged. Every call
 * needs a request bound to the current thread, or the cast chain throws a NullPointerException.
 */
package cn.pelvirio.fsdp.service.sms;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSms;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsListDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsQueryDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 作用:sms的AP代理, 一个AP方法对应一个已存在的API方法<br>
 */
public class SmsServiceAPProxy
{  
    /**
     * The class holds only static helpers, so the private constructor blocks instantiation.
     */
    private SmsServiceAPProxy()
    {
    }      
    
    /**
     * Sends query criteria in an SmsQueryDomain and expects a PageDomain of SysSms records wrapped
     * in a ReturnValueDomain.
     */
    public static ReturnValueDomain<PageDomain<SysSms>> query(SmsQueryDomain arg)
    {
        String apuri = "service/pelvirio/sms/query";
        
        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
       
        String token = getToken(request);
        
        ReturnValueDomain<PageDomain<SysSms>> ret = ServiceCaller.call(apuri + "?token=" + token, arg, 
                new TypeReference<ReturnValueDomain<PageDomain<SysSms>>>() {});
        
        return ret;
    }
    
    /**
     * Sends a whole SmsListDomain in one call and expects a ReturnValueDomain<String> result
     * instead of the stored records.
     */
    public static ReturnValueDomain<String> add(SmsListDomain arg)
    {
        String apuri = "service/pelvirio/sms/add";
        
        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
       
        String token = getToken(request);
        
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, 
                new TypeReference<ReturnValueDomain<String>>() {});
        
        return ret;
    }
    
    
    /**
     * 发送短信接口
     * @param arg
     */
    public static ReturnValueDomain<String> ytxsmssend(SmsDomain arg)
    {
        // Uses the same token and call steps as add, but sends a single SmsDomain to the
        // ytxsmssend endpoint.
        String apuri = "service/pelvirio/sms/ytxsmssend";
        
        HttpServletRequest request =
            ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
       
        String token = getToken(request);
        
        ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg, 
                new TypeReference<ReturnValueDomain<String>>() {});
        
        return ret;
    }



    /**
     * Returns the token from the LoginDomain that SessionUtil finds for this request. With no
     * login it returns an empty string, so the call still goes out, carrying an empty token
     * parameter.
     */
    private static String getToken(HttpServletRequest request)
    {
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        
        String token;
        
        if(NonUtil.isNotNon(logindomain))
        {
            token = logindomain.getToken();
        }
        else
        {
            token = "";
        }
        
        return token;
    }
}
