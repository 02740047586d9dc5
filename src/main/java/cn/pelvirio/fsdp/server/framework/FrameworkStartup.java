/*
 * Contract for startup classes that the listener and filter create by class name and run.
 */
package cn.pelvirio.fsdp.server.framework;

import javax.servlet.ServletContext;

/**
 * 应用启动类<br>
 *
 */
public interface FrameworkStartup {

    public void startup(ServletContext context);

}
