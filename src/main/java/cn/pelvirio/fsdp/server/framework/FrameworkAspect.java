/*
 * Records each successful call to a method carrying the Thirdapi annotation: it reads the
 * annotation's name and uri, turns the arguments into text, times the call, and passes a
 * SysMonitorthirdapi record to LogService before returning the method's result unchanged.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.annotation.Thirdapi;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.pojo.SysMonitorthirdapi;
import cn.pelvirio.fsdp.service.log.LogService;

import java.util.Arrays;
import java.util.Date;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 功能描述 第三方接口调用日志拦截器
 */
@Component
public class FrameworkAspect implements MethodInterceptor {

    /**
     * 功能描述 日志接口
     */
    @Autowired
    private LogService logService;

    /**
     * 功能描述 拦截日志
     */
    @Override 
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Thirdapi api=methodInvocation.getMethod().getAnnotation(Thirdapi.class);
        String apiname=api.name();
        String apiuri=api.uri();
        // Arguments are turned into text before the call runs, rendered like [42, abc].
        String inargs=Arrays.toString(methodInvocation.getArguments());

        try {
            Date beginDate=new Date();
            // If proceed throws, no log record is written; an IllegalArgumentException is printed
            // and rethrown, and any other exception passes straight through.
            Object result = methodInvocation.proceed();
            Date endDate=new Date();
            // This is the millisecond difference narrowed to int; for example, begin 1000 ms and
            // end 1250 ms give a cost of 250.
            int cost=(int)(endDate.getTime()-beginDate.getTime());
            SysMonitorthirdapi monitorthirdapi=new SysMonitorthirdapi();
            monitorthirdapi.setApiname(apiname);
            monitorthirdapi.setApiuri(apiuri);
            monitorthirdapi.setBegintime(DateUtil.format(beginDate,"yyyy-MM-dd HH:mm:ss.SSS"));
            monitorthirdapi.setEndtime(DateUtil.format(endDate,"yyyy-MM-dd HH:mm:ss.SSS"));
            monitorthirdapi.setCost(cost);
            monitorthirdapi.setInargs(inargs);
            // String.valueOf stores a null result as the text "null".
            monitorthirdapi.setOutargs(String.valueOf(result));
            //保存日志
            this.logService.addthridapilog(monitorthirdapi);
            return result;
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
