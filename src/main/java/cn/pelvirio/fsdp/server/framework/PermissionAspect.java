/*
 * Checks, around each intercepted method, whether the logged-in user holds a permission named by
 * the method's Permission annotation. The check applies only when the annotation has a non-empty
 * value, an HttpServletRequest argument is present, a token can be parsed from it, and TokenUtil
 * resolves that token to a LoginDomain; if any of these is missing, the call proceeds unchecked. A
 * refused call returns an ILLEGAL_REQUEST ReturnValueDomain instead of running the method.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 功能描述
 * 有请求参数httprequest，可以获取token的情况下
 * 有permission注解，可以获取到权限点的情况下
 * 判断用户权限是否足够
 * 异常返回前端ReturnValueDomain异常消息
 */
@Component
public class PermissionAspect implements MethodInterceptor {

    /**
     * 功能描述 日志句柄
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * 功能描述  权限方法拦截器
     */
    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        Permission permission=methodInvocation.getMethod().getAnnotation(Permission.class);
        if(NonUtil.isNon(permission))
        {
            return proceed(methodInvocation);
        }

        String permissionid=permission.permission();
        if(NonUtil.isNon(permissionid))
        {
            return proceed(methodInvocation);
        }

        Object[] args=methodInvocation.getArguments();
        if(NonUtil.isNon(args))
        {
            return proceed(methodInvocation);
        }

        HttpServletRequest request=null;
        // The first HttpServletRequest among the arguments is used.
        for(Object obj:args)
        {
            if(obj instanceof HttpServletRequest)
            {
                request=(HttpServletRequest)obj;
                break;
            }
        }
        if(NonUtil.isNon(request))
        {
            return proceed(methodInvocation);
        }

        String token= TokenUtil.parsetoken(request);
        if(NonUtil.isNon(token))
        {
            return proceed(methodInvocation);
        }

        LoginDomain logindomain= TokenUtil.query(token);
        if(NonUtil.isNon(logindomain))
        {
            return proceed(methodInvocation);
        }

        Set<String> permissionSet=logindomain.getPermissionSet();
        // A logged-in user with an empty or missing permission set is refused without comparing
        // ids.
        if(NonUtil.isNon(permissionSet))
        {
            return new ReturnValueDomain("ILLEGAL_REQUEST", "非法请求!");
        }

        // The value may list several comma-separated ids, and holding any one is enough. For
        // example, "user:add,user:edit" passes for a user with only user:edit. Ids are not
        // trimmed, so "a, b" looks up " b".
        String[] permissionidAry=permissionid.split(",");
        boolean hasPermission=false;
        for(String pid:permissionidAry)
        {
            if(permissionSet.contains(pid))
            {
                hasPermission=true;
                break;
            }
        }


        if(!hasPermission)
        {
            return new ReturnValueDomain("ILLEGAL_REQUEST", "非法请求!");
        }else{
            return proceed(methodInvocation);
        }
    }

    /**
     * Every path that runs the target goes through here. A TransactionException is logged and
     * turned into a FAIL result. Other Exceptions are logged and rethrown, and Errors pass through
     * without logging.
     */
    private Object proceed(MethodInvocation methodInvocation) throws Throwable
    {
        try {
            Object result=methodInvocation.proceed();
            return result;
        } catch (TransactionException transe) {
            logger.error("数据操作异常", transe);
            return new ReturnValueDomain("FAIL","数据操作异常");
        } catch (Exception e) {
            logger.error("方法拦截器拦截到请求异常",e);
            //不要吃异常,外层再吃异常
            throw e;
        }
    }
}
