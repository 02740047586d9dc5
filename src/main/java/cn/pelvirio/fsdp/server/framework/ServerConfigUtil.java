/*
 * Loads two classpath XML files into configuration objects on first use and answers questions from
 * them. fsdp2.xml is parsed into a ServiceConfig held in the static field sc and also put into
 * CacheUtil under SERVICECONFIG. Its noauth entries fill two static sets: exact paths, and
 * prefixes from names ending in '*'. webapp.xml is parsed into a WebConfig that lives only in
 * CacheUtil under WEBAPPCONFIG. The flags isinit and iswebinit make the getters load each file
 * once, and hasRedisToken, isRemoteLogin and hasNoToken all go through getServiceConfig, so they
 * trigger the load themselves.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.non.NonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 功能描述 服务端配置工具类,加载fsdp2.xml中的服务配置
 */
public class ServerConfigUtil {

    private static Logger logger= LoggerFactory.getLogger(ServerConfigUtil.class);
    public static final String SERVICECONFIG="SERVICECONFIG";
    private static String FSDP2XML="/fsdp2.xml";
    /**
     * Class.getResourceAsStream with the leading slash of FSDP2XML and
     * ClassLoader.getResourceAsStream with this slash-less name both resolve from the classpath
     * root.
     */
    private static String WEBAPPXML = "webapp.xml";
    public static final String WEBAPPCONFIG = "WEBAPPCONFIG";
    /**
     * Guards loadConfig and is set before the parse, so a failed parse of webapp.xml is not
     * retried by loadConfig or getWebConfig.
     */
    private static boolean iswebinit = false;

    /**
     * Set before loadServiceConfig runs, so once true neither initInstance nor getServiceConfig
     * loads again, even if the earlier parse logged an error.
     */
    public static boolean isinit=false;
    /**
     * Replaced by a new ServiceConfig at the start of every loadServiceConfig call and returned by
     * getServiceConfig.
     */
    private static ServiceConfig sc;
    /**
     * 功能描述 无需token认证的接口地址
     */
    private static Set<String> notokenauth=new HashSet<String>();
    /**
     * 功能描述 无需token认证的接口地址前缀
     */
    private static Set<String> startnotokenauth=new HashSet<String>();

    /**
     * Loads fsdp2.xml only on the first call; later calls do nothing because isinit is already
     * true.
     */
    public static void initInstance(){
        if(!isinit)
        {
            isinit=true;
            loadServiceConfig();
        }
    }

    /**
     * 功能描述 加载服务配置
     */
    public static void loadServiceConfig()
    {
        logger.info("开始初始化{}",FSDP2XML);
        // Created before the try, so sc is non-null after any load, even one that fails during
        // parsing.
        sc = new ServiceConfig();
        try {
            // The features must be set on the factory before newDocumentBuilder, because the
            // builder takes the factory settings at creation; here entity expansion and XInclude
            // are switched off.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();//声明一个解析器工厂
            dbf.setIgnoringElementContentWhitespace(true);
            //禁止解析外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder builder = dbf.newDocumentBuilder();//生成解析器
            Document doc;
            // A missing resource gives a null stream, and parse then throws into the outer catch;
            // try-with-resources closes the stream before the DOM is walked.
            try (InputStream is = ServerConfigUtil.class.getResourceAsStream(FSDP2XML)) {//打开文件输入流
                doc = builder.parse(is);
            }

            Element rootElement = doc.getDocumentElement();

            // Only the first service element is read. It and its tokenmananger, servicemonitor,
            // jdbcmonitor and updatebackup children are required: a missing or empty one throws
            // NullPointerException into the catch.
            Element serviceElement = (Element) rootElement.getElementsByTagName("service").item(0);
            String tokenmananger = serviceElement.getElementsByTagName("tokenmananger").item(0).getFirstChild().getNodeValue();
            logger.info("\ttokenmananger{}", tokenmananger);

            //开发者用户信息
            NodeList nl = serviceElement.getElementsByTagName("developeruser");
            // developeruser is optional and is stored at once, so it is the one value that can
            // already be in sc when a later step fails.
            if (nl.getLength() > 0) {
                String developeruser = nl.item(0).getFirstChild().getNodeValue();
                if (NonUtil.isNotNon(developeruser)) {
                    sc.setDeveloperuser(developeruser);
                }
            }

            String servicemonitor = serviceElement.getElementsByTagName("servicemonitor").item(0).getFirstChild().getNodeValue();
            logger.info("\tservicemonitor:{}", servicemonitor);

            String jdbcmonitor = serviceElement.getElementsByTagName("jdbcmonitor").item(0).getFirstChild().getNodeValue();
            logger.info("\tjdbcmonitor:{}", jdbcmonitor);

            /*
             * 功能描述 xml中日志级别
             */
            String loglevel = "";
            // loglevel, servicetype, remotelogin and loginsource are optional; when absent they
            // keep the defaults '', 'web', 'true' and 'any'. An element that is present but empty
            // still throws, since getFirstChild returns null.
            NodeList loglevelNodes = serviceElement.getElementsByTagName("loglevel");

            if (loglevelNodes != null && loglevelNodes.getLength() > 0) {
                loglevel = loglevelNodes.item(0).getFirstChild().getNodeValue();
                logger.info("\tloglevel:{}", loglevel);
            }

            String updatebackup = serviceElement.getElementsByTagName("updatebackup").item(0).getFirstChild().getNodeValue();
            logger.info("\tupdatebackup:{}", updatebackup);

            String servicetype = "web";
            NodeList servicetypeNodes = serviceElement.getElementsByTagName("servicetype");
            if (servicetypeNodes != null && servicetypeNodes.getLength() > 0) {
                servicetype = servicetypeNodes.item(0).getFirstChild().getNodeValue();
                logger.info("\tservicetype:{}", servicetype);
            }

            String remotelogin = "true";
            NodeList remoteloginNodes = serviceElement.getElementsByTagName("remotelogin");
            if (remoteloginNodes != null && remoteloginNodes.getLength() > 0) {
                remotelogin = remoteloginNodes.item(0).getFirstChild().getNodeValue();
                logger.info("\tremotelogin:{}", remotelogin);
            }

            String loginsource = "any";
            NodeList loginsourceNodes = serviceElement.getElementsByTagName("loginsource");
            if (loginsourceNodes != null && loginsourceNodes.getLength() > 0) {
                loginsource = loginsourceNodes.item(0).getFirstChild().getNodeValue();
                logger.info("\tloginsource:{}", loginsource);
            }


            // noauth is searched anywhere under the root, not only inside service, and is
            // required.
            Node noauth = rootElement.getElementsByTagName("noauth").item(0);
            //接口地址
            NodeList serviceaps = noauth.getChildNodes();
            logger.info("\tnoauth");

            int serviceapsnum = serviceaps.getLength();
            for (int i = 0; i < serviceapsnum; i++) {
                Node serviceap = serviceaps.item(i);
                if (serviceap.getNodeType() == 1) {
                    NamedNodeMap nn = serviceap.getAttributes();
                    String name = nn.getNamedItem("name").getNodeValue();
                    if (name.endsWith("*")) {
                        startnotokenauth.add(name.substring(0, name.length() - 1));
                    } else {
                        notokenauth.add(name);
                    }
                    notokenauth.add(name);
                    logger.info("\t\t{}", name);
                }
            }

            // These setters run only after every element has been read, so a failure anywhere
            // above leaves all of them unset in the new ServiceConfig.
            sc.setTokenmananger(tokenmananger);
            sc.setServicemonitor(servicemonitor);
            sc.setJdbcmonitor(jdbcmonitor);
            sc.setLoglevel(loglevel);
            // sc receives the static sets, which this method never clears, so a repeat call adds
            // to entries from earlier loads.
            sc.setNotokenauth(notokenauth);
            sc.setStartnotokenauth(startnotokenauth);
            sc.setUpdatebackup(updatebackup);
            sc.setServicetype(servicetype);
            sc.setRemotelogin(remotelogin);

            sc.setLoginsource(loginsource);

        } catch (Exception ex) {
            // Errors are only logged; the method carries on and caches sc in whatever state the
            // failing step left it.
            ex.printStackTrace();
            logger.error(ex.getMessage());
        }

        CacheUtil.add(SERVICECONFIG,sc);
        logger.info("完成初始化{}",FSDP2XML);
    }

    /**
     * 加载webapp.xml配置(004 FrameworkFilter)；服务配置由initInstance从fsdp2.xml加载
     */
    public synchronized static void loadConfig(){
		// Synchronized, so concurrent first calls parse webapp.xml only once.
		if(iswebinit){
			return;
		}
		iswebinit = true;
		loadWebConfig();
    }

	/**
	 * Element children of the first indexpage become name-to-text pairs in the index page map.
	 * Under the first nosession element, action and resource entries inside actions and resources
	 * give the names. Does not check or set iswebinit, so a direct call parses again and
	 * overwrites the cached WebConfig.
	 */
	public static void loadWebConfig(){
		WebConfig webappconfig = new WebConfig();
		List<String> actionlist = new ArrayList<String>();
		List<String> resoucelist = new ArrayList<String>();
		try {
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        dbf.setIgnoringElementContentWhitespace(true);
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        dbf.setExpandEntityReferences(false);
	        Document doc;
	        try (InputStream is = ServerConfigUtil.class.getClassLoader().getResourceAsStream(WEBAPPXML)) {
	            doc = dbf.newDocumentBuilder().parse(is);
	        }
			Element rootElement = doc.getDocumentElement();
			// indexpage and nosession are required, and an indexpage child without text throws;
			// either stops the parse and keeps only the names read so far.
			NodeList nodelist = rootElement.getElementsByTagName("indexpage").item(0).getChildNodes();
			int nodenum = nodelist.getLength();
			for(int i=0;i<nodenum;i++){
				Node node = nodelist.item(i);
				String nodename = node.getNodeName();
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
				// Any other child of nosession, including whitespace text, is skipped.
				if(!(nodename.equals("actions")||nodename.equals("resources"))){
					continue;
				}
				NodeList names = node.getChildNodes();
				int namessum = names.getLength();
				for(int j=0;j<namessum;j++){
					Node childnode = names.item(j);
					// The target list is chosen by the parent's name, so a resource element under
					// actions still lands in actionlist. Example: an action named 'login.do'
					// inside actions adds 'login.do' to actionlist.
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
		// Runs after an exception too, so the cached WebConfig holds whatever names were collected
		// before it.
		webappconfig.setActionlist(actionlist);
		webappconfig.setResoucelist(resoucelist);
		CacheUtil.add(WEBAPPCONFIG, webappconfig);
		logger.info("\t完成初始化"+WEBAPPXML);
	}

	/**
	 * The loaded flag lives in this class while the object lives in CacheUtil, so the return value
	 * is whatever the cache holds under WEBAPPCONFIG.
	 */
	public synchronized static WebConfig getWebConfig(){
		if(!iswebinit){
			loadConfig();
		}
		return (WebConfig)CacheUtil.query(WEBAPPCONFIG);
	}

    /**
     * Loads fsdp2.xml on the first call under the class lock and returns sc even if that load
     * logged an error.
     */
    public synchronized static ServiceConfig getServiceConfig(){
        if(!isinit)
        {
            isinit=true;
            loadServiceConfig();
        }
        return sc;
    }

    public static boolean hasRedisToken(){
        // True only when tokenmananger is exactly 'redis', case included.
        if(getServiceConfig().getTokenmananger().equals("redis"))
        {
            return true;
        }else{
            return false;
        }
    }

    public static boolean isRemoteLogin(){
        // A missing remotelogin element defaults to 'true', so remote login holds unless the file
        // sets another value; the comparison is case-sensitive.
        return "true".equals(getServiceConfig().getRemotelogin());
    }

    /**
     * 功能描述 判断接口地址是否无需token认证
     */
    public static boolean hasNoToken(String uri){
        // Called for its side effect: it makes sure fsdp2.xml has filled the two static sets
        // before they are read.
        getServiceConfig();
        // The exact match is tried first, then the prefixes. Example: the prefix 'api/open/' lets
        // 'api/open/list' through, but not 'api/openx'.
        if(notokenauth.contains(uri))
        {
            return true;
        }

        //以"*"结尾的情况
        if(NonUtil.isNon(startnotokenauth))
        {
            return false;
        }

        // HashSet order does not matter here because any matching prefix returns true.
        for(String ap:startnotokenauth)
        {
            if(uri.startsWith(ap))
            {
                return true;
            }
        }

        return false;
    }

}
