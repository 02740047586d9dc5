/*
 * Spring MVC interceptor that times each request and records it as a service log. preHandle forces
 * UTF-8 and a text/html content type, and stores the start time as a request attribute.
 * afterCompletion reads that attribute back, computes the cost, and saves a SysMonitorservice
 * record with the URI, token and times through LogService, unless service monitoring is switched
 * off in the server config. preHandle must have run on the same request, because afterCompletion
 * depends on the stored start time.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysMonitorservice;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.log.LogService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 功能描述 服务请求拦截器,记录服务调用日志
 */
@Component
public class FrameworkInterceptor extends HandlerInterceptorAdapter{
    /**
     * Request attribute key that carries the start Date from preHandle to afterCompletion.
     */
    private static String TOKEN_BEGINEDATE="TOKEN_BEGINDATE";

    /**
     * 功能描述 日志接口
     */
    @Autowired
    private LogService logService;

    /**
     * 功能描述 处理前拦截,设置请求和返回的编码以及类型
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        // The request encoding only takes effect if it is set before parameters are read, which is
        // why it is set at the start of the chain.
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setContentType( "text/html;charset=UTF-8" );


        request.setAttribute(TOKEN_BEGINEDATE,new Date());
        // HandlerInterceptorAdapter's preHandle returns true, so the request always continues to
        // the handler.
        return super.preHandle(request, response, handler);
    }


    /**
     * 功能描述 处理完成后拦截记录服务日志
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        ServiceConfig serviceconfig=ServerConfigUtil.getServiceConfig();
        // Logging is skipped only when the config exists and servicemonitor is set to something
        // other than "true"; for example, "false" skips logging, while a missing or empty value
        // still logs.
        if(NonUtil.isNotNon(serviceconfig)&&NonUtil.isNotNon(serviceconfig.getServicemonitor())&&!"true".equals(serviceconfig.getServicemonitor()))
        {
            return;
        }

        String token=TokenUtil.parsetoken(request);
        Date beginDate=(Date)request.getAttribute(TOKEN_BEGINEDATE);
        Date endDate=new Date();
        int cost=(int)(endDate.getTime()-beginDate.getTime());
        String uri=request.getRequestURI();
        // Both the service name and the access point are the raw URI, for example "/user/query".
        String serviceap=uri;
        String servicename=uri;

        SysMonitorservice monitorservice=new SysMonitorservice();
        monitorservice.setServicename(servicename);
        monitorservice.setServiceap(serviceap);
        monitorservice.setToken(token);
        monitorservice.setBegintime(DateUtil.format(beginDate,"yyyy-MM-dd HH:mm:ss.SSS"));
        monitorservice.setEndtime(DateUtil.format(endDate,"yyyy-MM-dd HH:mm:ss.SSS"));
        monitorservice.setCost(cost);
        //保存日志
        this.logService.addservicelog(monitorservice);

    }
}
