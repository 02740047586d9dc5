/*
 * Servlet filter that forwards requests for configured paths to other paths inside the same
 * application. During init it reads the action elements under the first urirewrite element of a
 * classpath XML file into a map from uri to rewrite target. For each request, the path has the
 * context path removed and is lowercased, then looked up in that map. A hit is forwarded along
 * with its query string, and a miss continues down the filter chain.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.non.NonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UriRewriteFilter implements Filter {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Filled only during init and afterwards only read. Request paths are lowercased before
	 * lookup, so only lowercase uri attributes can ever match.
	 */
	private Map<String, String> rewriteuriMap = new HashMap<String, String>();

	private static String FSDP2XML = "/fsdp2.xml";

	@Override
	public void init(FilterConfig config) throws ServletException {
		try (InputStream is = UriRewriteFilter.class.getResourceAsStream(FSDP2XML)) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = (Element) doc.getDocumentElement().getElementsByTagName("urirewrite").item(0);
			NodeList nodelist = rootElement.getElementsByTagName("action");
			int nodenum = nodelist.getLength();
			for (int i = 0; i < nodenum; i++) {
				Node node = nodelist.item(i);
				NamedNodeMap attrs = node.getAttributes();
				// An action without a uri or rewriteuri attribute throws here, which ends loading
				// at that element.
				String uri = attrs.getNamedItem("uri").getNodeValue();
				String rewriteuri = attrs.getNamedItem("rewriteuri").getNodeValue();
				// A later action with the same uri replaces the earlier target.
				rewriteuriMap.put(uri, rewriteuri);
			}
			logger.debug(rewriteuriMap.toString());
		} catch (Exception e) {
			logger.error("初始化URI重写配置文件异常", e);
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;

		String uri = request.getRequestURI();
		String contextpath = request.getContextPath();
		// Example: context /app and request URI /app/Login.do give the lookup key /login.do.
		uri = (uri.startsWith(contextpath) ? uri.substring(contextpath.length()) : uri).toLowerCase();

		String rewriteuri = rewriteuriMap.get(uri);
		if (rewriteuri != null) {
			logger.debug("rewrite uri=[{}] to [{}]", uri, rewriteuri);
			String querystring = request.getQueryString();
			String url = rewriteuri;
			// The original query string is kept on the forward, e.g. target /a.do with id=3
			// becomes /a.do?id=3.
			if (NonUtil.isNotNon(querystring)) {
				url += "?" + querystring;
			}
			// The forward stays server-side, and returning here keeps the rest of the chain from
			// running for rewritten paths.
			request.getRequestDispatcher(url).forward(request, response);
			return;
		}

		chain.doFilter(request, response);
	}

}
