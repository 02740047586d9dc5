/*
 * Reads webapp.xml from the classpath into a WebConfig and stores it in CacheUtil under
 * WEBAPPCONFIG, where getWebConfig reads it back. The config holds a token manager name, an
 * optional developmoudle value, and two lists of lower-cased names taken from the action and
 * resource entries under the nosession element. hasNoSession strips ";" path parameters from a URI
 * and checks whether it ends with any listed name, and hasRedisToken compares the token manager
 * value with "redis". Only initInstance sets isinit, so getWebConfig reloads the file on every
 * call until initInstance has run.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.non.NonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerConfigUtil {
    private static Logger logger = LoggerFactory.getLogger(ServerConfigUtil.class);
  
    /**
     * Resolved through the class loader, so the name is relative to the classpath root.
     */
    private static String WEBAPPXML = "webapp.xml";
    
    public static final String WEBAPPCONFIG = "WEBAPPCONFIG";
    

    /**
     * Set before loading, so a failed load is not retried by a later initInstance call;
     * loadWebConfig itself never sets it.
     */
    public static boolean isinit = false;

    public static void initInstance() {
        if (!isinit) {
            isinit = true;
            loadWebConfig();
        }
    }

    public static void loadWebConfig() {
        WebConfig webappconfig = new WebConfig();
        List<String> actionlist = new ArrayList<String>();
        List<String> resoucelist = new ArrayList<String>();
        // Any exception, such as a missing file, a missing element or a missing name attribute, is
        // logged and stops parsing, but the names gathered so far are still stored, so a partial
        // or empty WebConfig gets cached.
        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            // 不解析外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc;
            // If the resource is absent the stream is null and parse throws
            // IllegalArgumentException, which the outer catch logs.
            try (InputStream is = ServerConfigUtil.class.getClassLoader().getResourceAsStream(WEBAPPXML)) {
                doc = dbf.newDocumentBuilder().parse(is);
            }
            Element rootElement = doc.getDocumentElement();
            //  依次读取元素的信息
            String sessionmananger = rootElement.getElementsByTagName("tokenmananger").item(0).getFirstChild().getNodeValue();
            logger.info("	tokenmananger:" + sessionmananger);
            // The value is trimmed before storing, so surrounding whitespace in the XML does not
            // affect the "redis" comparison.
            webappconfig.setTokenmananger(sessionmananger.trim());
            NodeList nl = rootElement.getElementsByTagName("developmoudle");
            // The element is optional, but if it is present and empty, getFirstChild is null and
            // the NullPointerException aborts the rest of the load, including the nosession lists.
            if (nl.getLength() > 0) {
                String developmoudle = rootElement.getElementsByTagName("developmoudle").item(0).getFirstChild().getNodeValue();
                if (NonUtil.isNotNon(developmoudle)) {
                    logger.info("	 developmoudle:" + developmoudle);
                    webappconfig.setDevelopmoudle(developmoudle);
                }
            }
            //  依次读取元素的信息
            NodeList nodelist = rootElement.getElementsByTagName("nosession").item(0).getChildNodes();
           
            logger.info("	开始初始化" + WEBAPPXML);
            // Only direct children of the first nosession element are scanned, and child lists
            // include text nodes, which the name checks below skip.
            int nodenum = nodelist.getLength();
            for (int i = 0; i < nodenum; i++) {
                Node node = nodelist.item(i);
                String nodename = node.getNodeName();
                if (nodename.equals("actions") || nodename.equals("resources")) {
                    NodeList names = node.getChildNodes();
                    int namessum = names.getLength();
                    for (int j = 0; j < namessum; j++) {
                        Node childnode = names.item(j);
                        // Either tag is accepted under either parent, and the parent decides the
                        // list: a resource element named "A.do" under actions lands in the action
                        // list as "a.do".
                        if (childnode.getNodeName().equals("action") || childnode.getNodeName().equals("resource")) {
                            String name = names.item(j).getAttributes().getNamedItem("name").getNodeValue();
                            if (nodename.equals("actions")) {
                                // Entries are lower-cased but the URI in hasNoSession is not, so
                                // an entry only matches a lower-case URI ending.
                                actionlist.add(name.toLowerCase());
                            }
                            if (nodename.equals("resources")) {
                                resoucelist.add(name.toLowerCase());
                            }
                            logger.info("		" + name);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        webappconfig.setActionlist(actionlist);
        webappconfig.setResoucelist(resoucelist);
        // Runs even after a caught exception, so the cache entry is replaced on every load.
        CacheUtil.add(WEBAPPCONFIG, webappconfig);
        logger.info("	完成初始化" + WEBAPPXML);
    }
    
    
    /**
     * Returns whatever CacheUtil holds under WEBAPPCONFIG, and the cast expects that entry to be a
     * WebConfig.
     */
    public static synchronized WebConfig getWebConfig(){
    	 if (!isinit) {
            loadWebConfig();
         }
		return (WebConfig)CacheUtil.query(WEBAPPCONFIG);
    	
    }

    /**
     * Suffix match, e.g. "/app/login.do;jsessionid=X" becomes "/app/login.do" and matches the
     * entry "login.do", as would "/app/xlogin.do"; both loops return true on a hit, so their order
     * does not change the result.
     */
    public static boolean hasNoSession(String uri) {
        uri = removePathParameters(uri);
        WebConfig webappconfig = getWebConfig();
        List<String> actionlist = webappconfig.getActionlist();
        List<String> resourcelist = webappconfig.getResoucelist();
        for (String resource : resourcelist) {
            if (uri.endsWith(resource)) {
                return true;
            }
        }
        for( String action:actionlist){
        	if(uri.endsWith(action)){
        		return true;
        	}
        }
        return false;
    }

    // 去除路径段中的";"参数部分
    private static String removePathParameters(String uri) {
        // Drops text from each ";" up to the next "/": "/a;x=1/b;y" keeps "/a", skips "x=1", keeps
        // "/b", skips "y", giving "/a/b".
        StringBuilder sb = new StringBuilder(uri.length());
        boolean inparam = false;
        for (int i = 0; i < uri.length(); i++) {
            char c = uri.charAt(i);
            if (c == ';') {
                inparam = true;
            } else if (c == '/') {
                inparam = false;
                sb.append(c);
            } else if (!inparam) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static boolean hasRedisToken() {
        // Exact, case-sensitive comparison against the trimmed config value.
        if (ServerConfigUtil.getWebConfig().getTokenmananger().equals("redis")) {
            return true;
        }
        return false;
    }

}
