/*
 * Sends file-service requests either to a bean in this process or to a remote endpoint. Each
 * public static method reads the servlet request bound to the current thread through Spring's
 * RequestContextHolder and gets the login token from the session via getToken. It then asks
 * ContextUtil whether its endpoint URI is served locally. Locally, request, token and argument are
 * wrapped in an HttpServletRequestWrapper and passed to the FileServiceAP bean found by name;
 * remotely, the token goes into the query string and ServiceCaller parses the reply. No state is
 * kept between calls.
 */
package cn.pelvirio.fsdp.service.file;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.file.domain.EntityfileListDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 服务接口代理
 */
public class FileServiceAPProxy {
    /**
     * Holds only static proxy methods, so the constructor is private.
     */
    private FileServiceAPProxy(){
    }
    /**
     * Each method calls the service bean directly when ContextUtil reports the URI as local.
     * Otherwise it calls ServiceCaller with the token in the query string. Both paths return the
     * same ReturnValueDomain type.
     */
    public static ReturnValueDomain<SysEntityfile> upload(SysEntityfile arg) {
        // The apuri string has two roles: ContextUtil matches it against the request to pick a
        // branch, and on the remote branch it becomes the path given to ServiceCaller, so changing
        // it affects both.
        String apuri="service/pelvirio/file/upload";
        // Needs a request-bound thread; outside one, getRequestAttributes() is null and this
        // throws.
        HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        // The token is read before the branch because both paths need it. An empty token from
        // getToken is passed on as-is and becomes "?token=" on the remote branch.
        String token=getToken(request);
        // The local branch avoids a remote round trip for endpoints hosted on this node.
        boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
        if(islocalUri){
            // The bean is looked up by the name "fileServiceAP" and by type on every call; this
            // class caches nothing.
            FileServiceAP serviceap=(FileServiceAP)BeanUtil.getBean("fileServiceAP",FileServiceAP.class);
            // FileServiceAP methods take a request rather than the domain argument, so the
            // argument and token travel inside the wrapper together with the original request.
            HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
            return serviceap.upload(requestwrapper);
        }else{
            // The TypeReference subclass keeps the generic reply type so the body is parsed into
            // ReturnValueDomain<SysEntityfile>.
            ReturnValueDomain<SysEntityfile> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<SysEntityfile>>(){});
            // Whatever ServiceCaller returns, including null, is handed back without inspection,
            // and any exception it throws reaches the caller.
            return ret;
        }
    }
    /**
     * Same flow as upload, but a list domain goes in and comes back, so both branches are typed to
     * EntityfileListDomain.
     */
    public static ReturnValueDomain<EntityfileListDomain> query(EntityfileListDomain arg) {
        String apuri="service/pelvirio/file/query";
        // Like upload, this needs a request-bound thread, or the cast fails.
        HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        String token=getToken(request);
        boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
        if(islocalUri){
            FileServiceAP serviceap=(FileServiceAP)BeanUtil.getBean("fileServiceAP",FileServiceAP.class);
            HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
            return serviceap.query(requestwrapper);
        }else{
            // The token is concatenated into the URI as raw text.
            ReturnValueDomain<EntityfileListDomain> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<EntityfileListDomain>>(){});
            return ret;
        }
    }
    /**
     * Takes a single SysEntityfile and returns one, typed the same way on both branches.
     */
    public static ReturnValueDomain<SysEntityfile> download(SysEntityfile arg) {
        String apuri="service/pelvirio/file/download";
        HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        String token=getToken(request);
        boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
        if(islocalUri){
            FileServiceAP serviceap=(FileServiceAP)BeanUtil.getBean("fileServiceAP",FileServiceAP.class);
            HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
            return serviceap.download(requestwrapper);
        }else{
            ReturnValueDomain<SysEntityfile> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<SysEntityfile>>(){});
            return ret;
        }
    }
    /**
     * A list goes in and a list comes back, unlike download, which handles a single SysEntityfile.
     */
    public static ReturnValueDomain<EntityfileListDomain> downloadmulti(EntityfileListDomain arg) {
        String apuri="service/pelvirio/file/downloadmulti";
        // Each method reads the request again rather than sharing it with other methods, so every
        // call stands alone.
        HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        String token=getToken(request);
        boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
        if(islocalUri){
            FileServiceAP serviceap=(FileServiceAP)BeanUtil.getBean("fileServiceAP",FileServiceAP.class);
            HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
            return serviceap.downloadmulti(requestwrapper);
        }else{
            // The TypeReference type argument must match the method's return type, or the parsed
            // body will not fit the declared result.
            ReturnValueDomain<EntityfileListDomain> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<EntityfileListDomain>>(){});
            return ret;
        }
    }
    /**
     * The reply holds only a String, not the affected entity records.
     */
    public static ReturnValueDomain<String> delete(EntityfileListDomain arg) {
        // The endpoint path ends in "delete"; the same string decides whether the call stays
        // local.
        String apuri="service/pelvirio/file/delete";
        HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        String token=getToken(request);
        boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
        if(islocalUri){
            FileServiceAP serviceap=(FileServiceAP)BeanUtil.getBean("fileServiceAP",FileServiceAP.class);
            HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
            return serviceap.delete(requestwrapper);
        }else{
            // The reply is parsed as ReturnValueDomain<String>, matching the local bean's return
            // type.
            ReturnValueDomain<String> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<String>>(){});
            return ret;
        }
    }
    /**
     * 根据id查询文件信息
     */
    public static ReturnValueDomain<SysEntityfile> queryById(SysEntityfile arg) {
        // The URI is all lower case ("querybyid") even though the method is queryById; the string,
        // not the method name, is what ContextUtil and the remote side see.
        String apuri="service/pelvirio/file/querybyid";
        HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        String token=getToken(request);
        boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
        if(islocalUri){
            FileServiceAP serviceap=(FileServiceAP)BeanUtil.getBean("fileServiceAP",FileServiceAP.class);
            HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
            return serviceap.queryById(requestwrapper);
        }else{
            // The argument is a SysEntityfile, and its fields are sent whole to the remote side;
            // no id is extracted here.
            ReturnValueDomain<SysEntityfile> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<SysEntityfile>>(){});
            return ret;
        }
    }
    /**
     * 绑定实体
     */
    public static ReturnValueDomain<String> bindEntity(EntityfileListDomain arg) {
        // The endpoint path is "bindentity"; it takes a list domain and, like delete, returns only
        // a String.
        String apuri="service/pelvirio/file/bindentity";
        HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
        String token=getToken(request);
        boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
        if(islocalUri){
            FileServiceAP serviceap=(FileServiceAP)BeanUtil.getBean("fileServiceAP",FileServiceAP.class);
            HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
            return serviceap.bindEntity(requestwrapper);
        }else{
            // On the remote branch the whole EntityfileListDomain is sent as the call body.
            ReturnValueDomain<String> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<String>>(){});
            return ret;
        }
    }
    /**
     * Falls back to "" when no login is in the session; a null token on an existing login passes
     * through unchanged.
     */
    private static String getToken(HttpServletRequest request){
        // The login is read from the session of the current request.
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        String token = "";
        // The token is read only when NonUtil.isNotNon accepts the login domain; otherwise the
        // initial "" is kept.
        if (NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        }
        return token;
    }
}
