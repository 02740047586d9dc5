/*
 * Around-advice for methods carrying the Thirdapi annotation. It reads the annotation's name and
 * uri, records the arguments and times the real call. It then builds a SysMonitorthirdapi record,
 * passes it to the logService bean and returns the call's result. The intercepted method must
 * carry Thirdapi, because its name and uri are read without a check.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.annotation.Thirdapi;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.pojo.SysMonitorthirdapi;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.service.log.LogService;

import java.util.Arrays;
import java.util.Date;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class FrameworkAspect implements MethodInterceptor{

    public FrameworkAspect() {
    }

    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        //1-------准备信息
        //原生方法上的注解
        Thirdapi api = methodInvocation.getMethod().getAnnotation(Thirdapi.class);
        String apiname = api.name();
        String apiuri = api.uri();
        // Arguments are turned into text before proceed, so the log shows them as they were passed
        // in.
        String inargs = Arrays.toString(methodInvocation.getArguments());
        try {
            //2-------执行原生方法
            Date beginDate = new Date();
            Object result = methodInvocation.proceed();
            Date endDate = new Date();
            // Elapsed milliseconds, narrowed to int.
            int cost = (int) (endDate.getTime() - beginDate.getTime());
            //3-------数据日志底层处理
            SysMonitorthirdapi monitorthirdapi = new SysMonitorthirdapi();
            monitorthirdapi.setApiname(apiname);
            monitorthirdapi.setApiuri(apiuri);
            monitorthirdapi.setBegintime(DateUtil.format(beginDate, "yyyy-MM-dd HH:mm:ss.SSS"));
            monitorthirdapi.setEndtime(DateUtil.format(endDate, "yyyy-MM-dd HH:mm:ss.SSS"));
            monitorthirdapi.setCost(cost);
            monitorthirdapi.setInargs(inargs);
            monitorthirdapi.setOutargs(String.valueOf(result));
            LogService logService = BeanUtil.getBean("logService", LogService.class);
            logService.addthridapilog(monitorthirdapi);
            //4-------正常返回
            return result;
        } catch (java.lang.IllegalArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }
	
}
