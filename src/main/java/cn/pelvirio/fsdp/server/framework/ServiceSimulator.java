/*
 * Serves canned responses for requests whose URI matches a case in an XML file on the classes
 * path, and lets every other request continue down the filter chain. On each request the filter
 * re-reads and parses the whole file, so edits take effect without a restart. readCase finds the
 * case whose apname attribute ends the URI and copies its request and response text into a
 * TestCase. Only the response text is written back to the client, as UTF-8 HTML.
 */
package cn.pelvirio.fsdp.server.framework;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务模拟器过滤器
 */
public class ServiceSimulator extends OncePerRequestFilter {

	private static Logger logger = LoggerFactory.getLogger(ServiceSimulator.class);

	/** 测试案例的xml数据文件 */
	private static String TESTCASEFILE = "testcase.xml";
	/** 根路径-classes的运行路径 */
	private static String rootpath = ServiceSimulator.class.getClassLoader().getResource("/").getPath();
	/** 出错时返回的内容 */
	private static String errorjson = "{\"resultcode\": \"FAIL\",\"resultname\":\"服务模拟数据不存在\",\"resultdesc\":\"服务模拟数据不存在\"}";
	/** 创建xml的DocumentBuilderFactory工厂 */
	private static DocumentBuilderFactory buildFactory = DocumentBuilderFactory.newInstance();
	static {
		// A failure to set an entity feature is only logged, so class loading still succeeds.
		buildFactory.setIgnoringElementContentWhitespace(true);
		// 禁止加载外部实体
		try {
			buildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			buildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			buildFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e) {
			logger.error(e.getMessage());
		}
	}

	@Override
	public void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		String uri = request.getRequestURI();
		logger.info(uri);
		TestCase tc = readCase(uri);
		// Clears any buffered output and headers before either branch, so a passed-through request
		// starts from an empty response.
		response.reset();
		if (tc == null) {
			logger.info(errorjson);
			// No matching case: the JSON error text is only logged, not sent, and the real handler
			// answers.
			filterChain.doFilter(request, response);
		}
		else {
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(tc.responsedata);
			out.flush();
			out.close();
		}
	}

	/**
	 * 从文件中读取测试数据
	 * @param uri 请求的uri，以apname结尾时匹配
	 * @return 匹配的测试案例，包含请求参数和响应参数，未匹配时为null
	 */
	public TestCase readCase(String uri) {
		TestCase tc = null;
		try (InputStream is = new FileInputStream(rootpath + TESTCASEFILE)) {
			Document doc = buildFactory.newDocumentBuilder().parse(is);
			Element rootElement = doc.getDocumentElement();
			NodeList caseNodes = rootElement.getChildNodes();
			int caseNodesLen = caseNodes.getLength();
			for (int i = 0; i < caseNodesLen; i++) {
				Node caseNode = caseNodes.item(i); //Case节点
				if (caseNode.getNodeType() == Node.ELEMENT_NODE) { //获得了一个Case节点
					String apname = caseNode.getAttributes().getNamedItem("apname").getNodeValue();
					String requestdata = null;
					String requestclass = null;
					String responsedata = null;
					String responseclass = null;
					// Suffix match, so /app/service/user/list matches apname user/list. The loop
					// keeps going, so when several cases match, the last one in the file is
					// returned.
					if (uri.endsWith(apname)) { //如果匹配，获取案例中的节点数据
						NodeList caseChildNodes = caseNode.getChildNodes();
						int caseChildNodesLen = caseChildNodes.getLength();
						for (int j = 0; j < caseChildNodesLen; j++) {
							Node dataNode = caseChildNodes.item(j); //request节点和response节点	
							if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
								if (dataNode.getNodeName().equals("request")) { //request节点
									// Takes the first child's text, so the data must sit directly
									// inside the element; an empty element or a missing class
									// attribute throws and lands in the catch below.
									requestdata = dataNode.getFirstChild().getNodeValue();
									requestclass = dataNode.getAttributes().getNamedItem("class").getNodeValue();
								}
								else if (dataNode.getNodeName().equals("response")) { //response节点  
									responsedata = dataNode.getFirstChild().getNodeValue();
									responseclass = dataNode.getAttributes().getNamedItem("class").getNodeValue();
								}
							}
						}
						tc = new TestCase();
						tc.setApname(apname);
						tc.setRequestclass(requestclass);
						tc.setRequestdata(requestdata);
						tc.setResponseclass(responseclass);
						tc.setResponsedata(responsedata);
					}
				}
			}
			is.close();
			return tc;
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return tc;
	}

	/**
	 * Holds one case's apname, request and response text and their class attributes, copied
	 * verbatim from the XML.
	 */
	private class TestCase {
		private String apname;
		private String requestdata;
		private String requestclass;
		private String responsedata;
		private String responseclass;

		public TestCase() {

		}

		public String getApname() {
			return apname;
		}

		public void setApname(String apname) {
			this.apname = apname;
		}

		public String getRequestdata() {
			return requestdata;
		}

		public void setRequestdata(String requestdata) {
			this.requestdata = requestdata;
		}

		public String getRequestclass() {
			return requestclass;
		}

		public void setRequestclass(String requestclass) {
			this.requestclass = requestclass;
		}

		public String getResponsedata() {
			return responsedata;
		}

		public void setResponsedata(String responsedata) {
			this.responsedata = responsedata;
		}

		public String getResponseclass() {
			return responseclass;
		}

		public void setResponseclass(String responseclass) {
			this.responseclass = responseclass;
		}

	}

}
