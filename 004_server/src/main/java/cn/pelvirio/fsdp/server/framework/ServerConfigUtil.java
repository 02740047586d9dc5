/*
 * Reads service.xml and webapp.xml from the classpath into a ServiceConfig and a WebConfig, and
 * stores them in CacheUtil under SERVICECONFIG and WEBAPPCONFIG. loadConfig picks which files to
 * read from ServerFeature.getServerType and runs at most once, guarded by isinit. The two getters
 * call it on first use, so callers need no explicit initialization order. When both files are
 * present, the token-free entries of each are copied into the other.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.cache.CacheUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 配置文件工具<br>
 *
 */
public class ServerConfigUtil {
    
	private static Logger logger = LoggerFactory.getLogger(ServerConfigUtil.class);
	
	private static String SERVICEXML = "service.xml";
	
	private static String WEBAPPXML = "webapp.xml";
	
	public static final String SERVICECONFIG = "SERVICECONFIG";
	
	public static final String WEBAPPCONFIG = "WEBAPPCONFIG";
	
	public static boolean isinit = false;
	
	/**
	* 加载配置 
	*/
	public synchronized static void loadConfig(){
		if(isinit){
			return;
		}
		// The flag is set before loading, so the getServiceConfig and getWebConfig calls below do
		// not start loading again. It also means a load that throws is not retried on later calls.
		isinit = true;
		String servertype = ServerFeature.getServerType();
		// indexOf is used rather than equals because the type can be the combined value holding
		// both names.
		if(servertype.indexOf(ServerFeature.SERVICENAME)>=0){
			loadServiceConfig();
		}
		if(servertype.indexOf(ServerFeature.WEBAPPNAME)>=0){
			loadWebConfig();
		}
		if(servertype.indexOf(ServerFeature.SERVICENAME)>=0
				&&servertype.indexOf(ServerFeature.WEBAPPNAME)>=0){
			ServiceConfig serviceconfig = getServiceConfig();
			WebConfig webconfig = getWebConfig();
			List<String> webnotokenlist = webconfig.getActionlist();
			// Both lists are changed in place on the objects the getters return. Example: web
			// actions [a] and service entries [s] give service [s, a]; that whole list is then
			// appended to the web list, giving [a, s, a]. Duplicates are kept.
			serviceconfig.getNotokenauth().addAll(webnotokenlist);
			List<String> servicenokenlist = serviceconfig.getNotokenauth();
			webconfig.getActionlist().addAll(servicenokenlist);
		}
	}
	
	/**
	 * 加载配置文件 
	 */
	public static void loadServiceConfig() {
		ServiceConfig sc = new ServiceConfig();
		try {
			// A missing file yields a null stream, which makes parse fail and ends in the
			// IllegalStateException below.
			InputStream is = ServerConfigUtil.class.getClassLoader().getResourceAsStream(SERVICEXML);
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        dbf.setIgnoringElementContentWhitespace(true);
	        // External general and parameter entities are not loaded, and entity references are
	        // not expanded, while parsing.
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        dbf.setExpandEntityReferences(false);
	        Document doc = dbf.newDocumentBuilder().parse(is);
			Element rootElement = doc.getDocumentElement();
			// Each of these five elements must exist with a text child. A missing one makes
			// item(0) or getFirstChild return null, and the resulting exception is wrapped below.
			String ssodbsharding = rootElement.getElementsByTagName("ssodbsharding").item(0).getFirstChild().getNodeValue();
			logger.info("\tssodbsharding:"+ssodbsharding);
			String servicemonitor = rootElement.getElementsByTagName("servicemonitor").item(0).getFirstChild().getNodeValue();
			logger.info("\tservicemonitor:"+servicemonitor);
			String jdbcmonitor = rootElement.getElementsByTagName("jdbcmonitor").item(0).getFirstChild().getNodeValue();
			logger.info("\tjdbcmonitor:"+jdbcmonitor);
			String loglevel = rootElement.getElementsByTagName("loglevel").item(0).getFirstChild().getNodeValue();
			logger.info("\tloglevel:"+loglevel);
			String updatebackup = rootElement.getElementsByTagName("updatebackup").item(0).getFirstChild().getNodeValue();
			logger.info("\tupdatebackup:" + updatebackup);
			List<String> notokenauth = new ArrayList<String>();
			NodeList serviceaps = rootElement.getElementsByTagName("notokenauth").item(0).getChildNodes();
			logger.info("\tnotokenauth");
			int serviceapsnum = serviceaps.getLength();
			for(int i=0;i<serviceapsnum;i++){
				Node serviceap = serviceaps.item(i);
				// Only serviceap children count; whitespace and other nodes fall through the name
				// check. Each serviceap needs a name attribute.
				if(serviceap.getNodeName().equals("serviceap")){
					String name = serviceap.getAttributes().getNamedItem("name").getNodeValue();
					notokenauth.add(name);
					logger.info("\t\t"+name);
				}
			}
			sc.setSsodbsharding(ssodbsharding);
			sc.setServicemonitor(servicemonitor);
			sc.setJdbcmonitor(jdbcmonitor);
			sc.setLoglevel(loglevel);
			sc.setNotokenauth(notokenauth);
			sc.setUpdatebackup(updatebackup);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex.getMessage());
			throw new IllegalStateException("加载" + SERVICEXML + "失败", ex);
		}
		// Reached only when parsing succeeded, so a failed load caches nothing.
		CacheUtil.add(SERVICECONFIG, sc);
	}
	
	/**
	 * Unlike the service file, a failure here is only logged. Whatever entries were gathered
	 * before the error, possibly none, are still stored and cached.
	 */
	public static void loadWebConfig(){
		WebConfig webappconfig = new WebConfig();
		List<String> actionlist = new ArrayList<String>();
		List<String> resoucelist = new ArrayList<String>();
		try {
			InputStream is = ServerConfigUtil.class.getClassLoader().getResourceAsStream(WEBAPPXML);
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        dbf.setIgnoringElementContentWhitespace(true);
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        dbf.setExpandEntityReferences(false);
	        Document doc = dbf.newDocumentBuilder().parse(is);
			Element rootElement = doc.getDocumentElement();
			NodeList nodelist = rootElement.getElementsByTagName("indexpage").item(0).getChildNodes();
			int nodenum = nodelist.getLength();
			for(int i=0;i<nodenum;i++){
				Node node = nodelist.item(i);
				String nodename = node.getNodeName();
				// Type 1 is Node.ELEMENT_NODE, so each child element of indexpage becomes a map
				// entry from its tag name to its text.
				if(node.getNodeType()==1){
					String nodevalue = node.getFirstChild().getNodeValue();
					webappconfig.getIndexpage().put(nodename, nodevalue);
				}
			}
			nodelist = rootElement.getElementsByTagName("nosession").item(0).getChildNodes();
			logger.info("\t开始初始化"+WEBAPPXML);
			nodenum = nodelist.getLength();
			for(int i=0;i<nodenum;i++){
				Node node = nodelist.item(i);
				String nodename = node.getNodeName();
				if(!(nodename.equals("actions")||nodename.equals("resources"))){
					continue;
				}
				NodeList names = node.getChildNodes();
				int namessum = names.getLength();
				for(int j=0;j<namessum;j++){
					Node childnode = names.item(j);
					// The target list is chosen by the parent name, not the child name, so an
					// action element inside resources is added to the resource list.
					if(!(childnode.getNodeName().equals("action")
							||childnode.getNodeName().equals("resource"))){
						continue;
					}
					String name = names.item(j).getAttributes().getNamedItem("name").getNodeValue();
					if(nodename.equals("actions")){
						actionlist.add(name);
					}
					if(nodename.equals("resources")){
						resoucelist.add(name);
					}
					logger.info("\t\t"+name);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage());
		}
		webappconfig.setActionlist(actionlist);
		webappconfig.setResoucelist(resoucelist);
		CacheUtil.add(WEBAPPCONFIG, webappconfig);
		logger.info("\t完成初始化"+WEBAPPXML);
	}
	
	/**
	* 提取配置信息
	*/
	public synchronized static ServiceConfig getServiceConfig(){
		// loadConfig is synchronized on the same class lock, so calling it from here re-enters the
		// lock this method already holds.
		if(!isinit){
			loadConfig();
		}
		return (ServiceConfig)CacheUtil.query(SERVICECONFIG);
	}
	
	public synchronized static WebConfig getWebConfig(){
		if(!isinit){
			loadConfig();
		}
		return (WebConfig)CacheUtil.query(WEBAPPCONFIG);
	}
}
