/*
 * Mutable static values shared across the server: a login key name, the context path, the webapp
 * home, an export size limit, and the server code that FrameworkServiceListener sets at startup.
 */
package cn.pelvirio.fsdp.server.framework;

public class ServerFeature {
    public static String LOGINDOMAIN_KEY = "LOGINDOMAIN_KEY";

    /**
     * 功能描述 项目上下文路径
     */
    public static String CONTEXT_PATH;

    /**
     * 功能描述 web应用部署的主路径
     */
    public static String WEBAPP_HOME;

    /**
     * 功能描述 导出大小限制
     */
    public static int EXPORT_MAXSIZE=1000000;

    /**
     * 功能描述 服务标识符
     */
    public static String SERVER_UNIONCODE;
}
