/*
 * Reads the local login check URL from the text of the first ssologinurl element in finedosso.xml
 * on the classpath; PelvirioSsoFilter calls it in init.
 */
package cn.pelvirio.fsdp.server.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * fsdp-server finedosso.xml 读取工具
 *
 */
public class SsoConfigUtil {

    private static String SSOXML = "finedosso.xml";

    /**
     * 统一登录域地址 (PelvirioLoginFilter 的 loginsource)
     */
    public static String ssoServerLoginDomainUrl;

    /**
     * 读取 本地登录验证URL 的配置文件
     *
     * @return
     */
    public static String getSsoLoginUrl() {
        String ssologinurl = null;
        try (InputStream is = SsoConfigUtil.class.getClassLoader().getResourceAsStream(SSOXML)) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            Document doc = dbf.newDocumentBuilder().parse(is);
            Element rootElement = doc.getDocumentElement();

            // Any failure, such as a missing file or an absent or empty element, is only printed,
            // and the method then returns null.
            ssologinurl = rootElement.getElementsByTagName("ssologinurl").item(0).getFirstChild().getNodeValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ssologinurl;
    }

}
