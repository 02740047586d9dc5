/* Stand-in for the WeChat, QQ and Weibo sign-in and token APIs (outside servers): served by this war at /openapi-stub/*;
   the JVM setting fsdp.hostmap (pom cargo jvmargs) sends HttpClientUtil's requests for api.weixin.qq.com, graph.qq.com
   and api.weibo.com here, so no request leaves the machine. */
package stubs.openapi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 答复LoginServiceAP（weixinlogin、qqlogin、weibologin）与JsapiSignTimer发出的请求，格式为调用方解析的格式。
 * openid由平台、app id与code算出，token由app id（与code或secret）算出；发出的token记在内存里。
 * 拒绝的code（非字母数字）或未发出的token：微信答复{"errcode":..,"errmsg":..}，QQ与微博答复空内容（调用方只判断内容非空）。
 */
@WebServlet("/openapi-stub/*")
public class OpenApiStubServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Pattern CODE = Pattern.compile("[A-Za-z0-9]{1,64}");
	/** 发出的token -> {平台, app id, openid} */
	private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<String, String[]>();

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		String code = req.getParameter("code");
		boolean codeok = code != null && CODE.matcher(code).matches();
		String[] tk = TOKENS.get(String.valueOf(req.getParameter("access_token")));
		String body;
		String type = "application/json";
		if ("/sns/oauth2/access_token".equals(path)) { // api.weixin.qq.com：网页授权code换openid
			// The secret parameter is never read here, so any secret passes, unlike WeChat, which
			// checks it against the appid before exchanging a code.
			String appid = req.getParameter("appid");
			if (!codeok) {
				body = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
			} else {
				String openid = "o" + sha1("WEIXIN:" + appid + ":" + code).substring(0, 27);
				body = "{\"access_token\":\"" + issue("WEIXINSNS", appid, code, openid) + "\",\"expires_in\":7200,\"openid\":\"" + openid + "\",\"scope\":\"snsapi_base\"}";
			}
		} else if ("/cgi-bin/token".equals(path)) { // api.weixin.qq.com：公众号access_token
			String appid = req.getParameter("appid");
			// Any appid and secret get a token here, with no check; WeChat answers an errcode
			// instead of a token when the appid or secret is wrong.
			body = "{\"access_token\":\"" + issue("WEIXIN", appid, req.getParameter("secret"), null) + "\",\"expires_in\":7200}";
		} else if ("/cgi-bin/ticket/getticket".equals(path)) { // api.weixin.qq.com：jsapi_ticket
			if (tk == null || !"WEIXIN".equals(tk[0])) {
				body = "{\"errcode\":40001,\"errmsg\":\"invalid credential, access_token is invalid or not latest\"}";
			} else {
				body = "{\"errcode\":0,\"errmsg\":\"ok\",\"ticket\":\"" + sha1("ticket:" + req.getParameter("access_token")) + "\",\"expires_in\":7200}";
			}
		} else if ("/oauth2.0/token".equals(path)) { // graph.qq.com：code换access_token
			String appid = req.getParameter("client_id");
			type = "text/plain";
			body = !codeok ? "" : "access_token=" + issue("QQ", appid, code, sha1("QQ:" + appid + ":" + code).substring(0, 32).toUpperCase()) + "&expires_in=7776000";
		} else if ("/oauth2.0/me".equals(path)) { // graph.qq.com：access_token换openid
			type = "text/plain";
			body = tk == null || !"QQ".equals(tk[0]) ? "" : "callback( {\"client_id\":\"" + tk[1] + "\",\"openid\":\"" + tk[2] + "\"} );\n";
		} else if ("/user/get_user_info".equals(path)) { // graph.qq.com：用户昵称、性别（带空格的格式）
			boolean ok = tk != null && "QQ".equals(tk[0]) && tk[2].equals(req.getParameter("openid"));
			body = !ok ? "" : "{\n    \"ret\": 0,\n    \"msg\": \"\",\n    \"nickname\": \"QQ用户" + tk[2].substring(0, 6) + "\",\n    \"gender\": \""
					+ (Character.digit(tk[2].charAt(0), 16) % 2 == 0 ? "男" : "女") + "\"\n}";
		} else if ("/oauth2/access_token".equals(path)) { // api.weibo.com：code换access_token
			String appid = req.getParameter("client_id");
			String uid = codeok ? String.valueOf(1000000000L + Long.parseLong(sha1("WEIBO:" + appid + ":" + code).substring(0, 8), 16) % 9000000000L) : null;
			body = !codeok ? "" : "{\"access_token\":\"" + issue("WEIBO", appid, code, uid) + "\",\"remind_in\":\"157679999\",\"expires_in\":157679999,\"uid\":\"" + uid + "\"}";
		} else if ("/oauth2/get_token_info".equals(path)) { // api.weibo.com：access_token的uid
			body = tk == null || !"WEIBO".equals(tk[0]) ? "" : "{\"uid\":" + tk[2] + ",\"appkey\":\"" + tk[1] + "\",\"scope\":null,\"expire_in\":157679999}";
		} else if ("/2/users/show.json".equals(path)) { // api.weibo.com：用户昵称（带空格的格式）
			boolean ok = tk != null && "WEIBO".equals(tk[0]) && tk[2].equals(req.getParameter("uid"));
			body = !ok ? "" : "{\"id\": " + tk[2] + ", \"screen_name\": \"weibo_" + tk[2] + "\", \"name\": \"weibo_" + tk[2] + "\"}";
		} else {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Refused QQ and Weibo requests end with an empty body and status 400 in this stub, while
		// graph.qq.com and api.weibo.com put an error code and message in the body.
		if (body.isEmpty()) {
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
		resp.setContentType(type + ";charset=UTF-8");
		resp.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
	}

	/** 由平台、app id与code（或secret）算出token并记下 */
	private static String issue(String platform, String appid, String code, String openid) {
		String token = sha1(platform + ":token:" + appid + ":" + code).toUpperCase();
		TOKENS.put(token, new String[] { platform, appid, openid });
		return token;
	}

	private static String sha1(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
