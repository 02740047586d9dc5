/*
 * Reads the nosession section of webapp.xml from the classpath into a WebConfig holding two
 * lowercase sets, one of exact paths and one of file extensions. It then answers whether a request
 * path may skip session checks. The config is built on first use by initInstance or getWebConfig
 * and kept in a static field; calling loadWebConfig again rebuilds it.
 */
package cn.pelvirio.fsdp.server.util;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * fsdp-server webapp.xml 读取工具
 *
 */
public class ServerConfigUtil {

    private static Logger logger = LoggerFactory.getLogger(ServerConfigUtil.class);
    private static String WEBAPPXML = "webapp.xml";
    private static WebConfig WEBAPPCONFIG = null;

    public static void initInstance() {
        // Loads only when nothing is loaded yet, so repeated filter init calls reuse the parsed
        // file.
        if (WEBAPPCONFIG == null) {
            loadWebConfig();
        }
    }

    /**
     * 读取webapp.xml 配置文件
     */
    public static void loadWebConfig() {
        WEBAPPCONFIG = new WebConfig();
        Set<String> actionlist = new HashSet<String>();
        Set<String> resoucelist = new HashSet<String>();

        // If the file is missing or malformed, or has no nosession element, the exception is
        // logged and the sets stored below stay empty or partly filled, so paths not yet added
        // then require a session.
        try (InputStream is = ServerConfigUtil.class.getClassLoader().getResourceAsStream(WEBAPPXML)) {//读取配置文件
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            Document doc = dbf.newDocumentBuilder().parse(is);
            Element rootElement = doc.getDocumentElement();

            // Only the first nosession element is read; among its children only actions and
            // resources pass the name check, and other nodes such as whitespace text are skipped.
            NodeList nodelist = rootElement.getElementsByTagName("nosession").item(0).getChildNodes();

            //读取免Session验证的配置内容
            logger.info("\t开始初始化" + WEBAPPXML);
            int nodenum = nodelist.getLength();
            for (int i = 0; i < nodenum; i++) {
                String nodename;
                Node node = nodelist.item(i);
                nodename = node.getNodeName();

                if (nodename.equals("actions") || nodename.equals("resources")) {
                    NodeList names = node.getChildNodes();
                    int namessum = names.getLength();
                    for (int j = 0; j < namessum; j++) {
                        Node childnode = names.item(j);
                        // An action or resource child goes into the set of its parent element, so
                        // the parent decides whether the name is a path or an extension.
                        if (childnode.getNodeName().equals("action") || childnode.getNodeName().equals("resource")) {
                            String name = names.item(j).getAttributes().getNamedItem("name").getNodeValue();
                            if (nodename.equals("actions")) {
                                actionlist.add(name.toLowerCase());
                            }
                            if (nodename.equals("resources")) {
                                resoucelist.add(name.toLowerCase());
                            }
                            logger.info("\t\t" + "" + name);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("{}文件初始化异常", WEBAPPXML, ex);
        }
        // The sets are stored even after an error, so lookups find the sets built before the
        // failure.
        WEBAPPCONFIG.setActionlist(actionlist);
        WEBAPPCONFIG.setResoucelist(resoucelist);

        logger.info("\t完成初始化" + WEBAPPXML);
    }

    /**
     * 输出webapp.xml配置信息
     *
     * @return
     */
    public static synchronized WebConfig getWebConfig() {
        if (WEBAPPCONFIG == null) {
            loadWebConfig();
        }
        return WEBAPPCONFIG;
    }

    /**
     * 是否验证 Session
     *
     * @param uri
     * @return
     */
    public static boolean hasNoSession(String uri) {
        // An exact path match in actions wins; otherwise the text after the last dot is looked up
        // in resources, e.g. /css/site.css checks css, while /logout has no dot and needs a
        // session.
        WebConfig webappconfig = getWebConfig();
        Set<String> actionlist = webappconfig.getActionlist();
        Set<String> resourcelist = webappconfig.getResoucelist();

        //查看 Action
        if (actionlist.contains(uri)) {
            return true;
        }

        //无扩展名
        int pointindex = uri.lastIndexOf(".");
        if (pointindex == -1) {
            return false;
        }

        //查看 资源 结尾
        String resource = uri.substring(pointindex + 1);
        if (resourcelist.contains(resource)) {
            return true;
        }
        return false;
    }
}
