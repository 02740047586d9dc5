/*
 * Servlet context listener that runs once at deployment. It logs a banner, records the context
 * path and real path, and logs the lines returned by the license check. When the server type
 * includes the service name, it instantiates the service startup class by name and runs it.
 * Web-side startup is left to FrameworkFilter on the first request.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.license.LicenseUtil;

import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用监听类<br>
 * 根据配置文件初始服务交易或应用<br>
 *
 */
public class FrameworkListener implements ServletContextListener {

    //logger记录日志
    private static Logger logger = LoggerFactory.getLogger(FrameworkListener.class);

    public FrameworkListener() {
    }

    //在框架关闭的时候执行该方法
    public void contextDestroyed(ServletContextEvent event) {
    }

    //在框架初始化的时候，校验license并启动服务；
    public void contextInitialized(ServletContextEvent event) {
        //在项目启动前的时候打印启动信息
        this.begin();
        //项目的上下文路径
        ServerFeature.CONTEXT_PATH = event.getServletContext().getContextPath();
        //项目的绝对路径
        ServerFeature.WEBAPP_HOME = event.getServletContext().getRealPath("/");

        //获取license相关信息
        ReturnValueDomain<List<String>> rd = LicenseUtil.check();
        if (rd.hasFail()) {
            logger.error(rd.getResultdesc());
            endForExit();
        }
        logger.info("验证license -- 开始");
        for (String item : rd.getObject()) {
            logger.info("\t" + item);
        }
        logger.info("验证license -- 完成");

        //获取项目的类型
        String serverType = ServerFeature.getServerType();
        try {
            //初始化Service
            if (serverType.indexOf(ServerFeature.SERVICENAME) >= 0) {
                /**
                 * 反射调用Service启动类的startup方法
                 */
                Class<FrameworkStartup> startcls = (Class<FrameworkStartup>) Class.forName(ServerFeature.SERVICE_STARTUP);
                FrameworkStartup startup = startcls.newInstance();
                startup.startup(event.getServletContext());
            }
        } catch (Exception ex) {
            logger.error("Service启动失败", ex);
            endForExit();
            // Rethrowing lets the failure leave contextInitialized and reach the container instead
            // of being swallowed.
            throw new IllegalStateException("Service启动失败", ex);
        }
        this.end();
    }

    public void begin() {
        logger.info("示例科技 FSDP 2.0");
    }

    public void end() {
        logger.info("示例科技 FSDP 2.0");
    }

    public void endForExit() {
        logger.info("示例科技 FSDP 2.0");
    }

}
