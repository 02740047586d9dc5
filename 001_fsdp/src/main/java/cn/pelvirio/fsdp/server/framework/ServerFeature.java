/*
 * Mutable static settings shared across the web tier: the listener fills paths and the init flag,
 * and the filter sets and reads URIs and the flag.
 */
package cn.pelvirio.fsdp.server.framework;

public class ServerFeature {
    public static String  LOGINDOMAIN_KEY        = "LOGINDOMAIN_KEY";
    public static String  CONTEXT_PATH           = null;
    public static String  WEBAPP_HOME            = null;
    public static String  CROSS_KEY              = "CROSS_KEY";

    public static boolean SERVERINITFLAG         = false;
    public static String  LOGINURI               = null;
    public static String  INDEXURI               = null;
}
