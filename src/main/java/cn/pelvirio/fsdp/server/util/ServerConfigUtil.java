/*
 * Parses fsdp2.xml once into three static lowercase sets and a WebConfig, then answers whether a
 * request path needs no session. The noauth section fills exact paths and '*' prefixes, resources
 * fills file extensions, and the cas section supplies ssologinurl. WEBAPPCONFIG doubles as the
 * loaded flag: initInstance and getWebConfig load while it is null, and hasNoSession triggers that
 * load before reading the sets.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.non.NonUtil;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerConfigUtil {

	private static Logger logger = LoggerFactory.getLogger(ServerConfigUtil.class);

	private static String FSDP2XML = "/fsdp2.xml";
	/**
	 * Assigned only after the sets are filled, even when parsing failed, so a non-null value means
	 * loading has finished, not that it succeeded.
	 */
	private static volatile WebConfig WEBAPPCONFIG = null;

	private static Set<String> actionlist = new HashSet<String>();
	private static Set<String> resourcelist = new HashSet<String>();
	private static Set<String> actionstartlist = new HashSet<String>();

	public synchronized static void initInstance() {
		if (WEBAPPCONFIG == null) {
			loadWebConfig();
		}
	}

	public static void loadWebConfig() {
		logger.info("	开始初始化{}", FSDP2XML);
		String ssologinurl = "";
		// Any failure in this block is logged, and the sets keep the entries added before it.
		try (InputStream is = ServerConfigUtil.class.getClassLoader().getResourceAsStream(FSDP2XML)) {
			// 1、获取DocumentBuilderFactory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 2、设置忽略元素内容中的空白
			dbf.setIgnoringElementContentWhitespace(true);
			// 不解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			// 3、获取DocumentBuilder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// 4、通过parse方法加载xml文档的输入流
			Document doc = db.parse(is);
			// 5、通过getDocumentElement方法获取文档的根结点
			Element rootElement = doc.getDocumentElement();
			// noauth, resources and cas are each required; a missing one throws and skips the
			// sections after it.
			NodeList nodelist = rootElement.getElementsByTagName("noauth").item(0).getChildNodes();
			int nodenum = nodelist.getLength();
			for (int i = 0; i < nodenum; i++) {
				Node node = nodelist.item(i);
				if (node.getNodeType() == 1) {
					String nodeuri = node.getAttributes().getNamedItem("name").getNodeValue().toLowerCase();
					if (nodeuri.endsWith("*")) {
						actionstartlist.add(nodeuri.substring(0, nodeuri.length() - 1));
					} else {
						actionlist.add(nodeuri);
					}
					logger.info("		{}", nodeuri);
				}
			}

			// These entries are compared with the text after the last dot of a path, so they hold
			// extensions such as 'js'.
			nodelist = rootElement.getElementsByTagName("resources").item(0).getChildNodes();
			nodenum = nodelist.getLength();
			for (int i = 0; i < nodenum; i++) {
				Node node = nodelist.item(i);
				if (node.getNodeType() == 1) {
					String resource = node.getAttributes().getNamedItem("name").getNodeValue().toLowerCase();
					resourcelist.add(resource);
					logger.info("		{}", resource);
				}
			}

			nodelist = rootElement.getElementsByTagName("cas").item(0).getChildNodes();
			nodenum = nodelist.getLength();
			String nodename = "";
			String nodevalue = "";
			for (int i = 0; i < nodenum; i++) {
				Node node = nodelist.item(i);
				if (node.getNodeType() == 1) {
					nodename = node.getNodeName();
					nodevalue = node.getTextContent();
					logger.debug("		{}={}", nodename, nodevalue);
					if ("ssologinurl".equals(nodename)) {
						// getTextContent takes all text inside the element; if ssologinurl appears
						// more than once, the last one wins.
						ssologinurl = node.getTextContent();
					}
				}
			}
		} catch (Exception ex) {
			logger.error("{}文件初始化异常", FSDP2XML, ex);
		}
		WEBAPPCONFIG = new WebConfig();
		WEBAPPCONFIG.setActionlist(actionlist);
		WEBAPPCONFIG.setActionstartlist(actionstartlist);
		WEBAPPCONFIG.setResourcelist(resourcelist);
		WEBAPPCONFIG.setSsologinurl(ssologinurl);
		logger.info("	完成初始化{}", FSDP2XML);
	}

	public synchronized static WebConfig getWebConfig() {
		if (WEBAPPCONFIG == null) {
			loadWebConfig();
		}
		return WEBAPPCONFIG;
	}

	/**
	 * Checks in this order: exact path, path plus '?' plus the lowercased query, '*' prefixes,
	 * then file extension. Example: '/Static/App.JS' becomes '/static/app.js' and passes if 'js'
	 * is in resourcelist.
	 */
	public static boolean hasNoSession(String uri, String querystring) {
		uri = uri.toLowerCase();
		// The volatile read skips the lock once loading is done; getWebConfig checks again under
		// the lock.
		if (WEBAPPCONFIG == null) {
			getWebConfig();
		}
		if (actionlist.contains(uri)) {
			return true;
		}
		// Lets an entry such as 'a.do?type=x' match only that exact query string.
		if ((NonUtil.isNotNon(querystring)) && (actionlist.contains(new String(uri + "?" + querystring.toLowerCase())))) {
			return true;
		}
		if (NonUtil.isNotNon(actionstartlist)) {
			for (String action : actionstartlist) {
				if (uri.startsWith(action)) {
					return true;
				}
			}
		}
		int pointindex = uri.lastIndexOf(".");
		if (pointindex == -1) {
			return false;
		}
		String resource = uri.substring(pointindex + 1);
		if (resourcelist.contains(resource)) {
			return true;
		}
		return false;
	}

}
