package cn.pelvirio.fsdp.it;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** A browser-like client of the started war (fsdp.url): keeps cookies, follows no redirect. */
public class Http {
	public static final String BASE = System.getProperty("fsdp.url", "http://127.0.0.1:8080/fsdp/");
	public final Map<String, String> cookies = new LinkedHashMap<String, String>();
	/** extra request headers sent with every request (e.g. Referer) */
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public int status;
	public String location;
	public byte[] body;

	public static String url(String path) {
		return BASE + (path.startsWith("/") ? path.substring(1) : path);
	}

	/** Signs the seeded super user in through the service route; answers its token. */
	public String signin() throws Exception {
		JSONObject arg = new JSONObject();
		arg.put("account", "admin");
		arg.put("passwd", "admin123");
		return service("service/pelvirio/login/localauth", arg, null).getJSONObject("object").getString("token");
	}

	/** Signs the seeded super user in through the web form (/pelvirio/auth/login, account encoded as the page does); the session cookie stays in this client. Answers the redirect target. */
	public String websignin() throws Exception {
		form("pelvirio/auth/login", "account", encode("admin"), "passwd", "admin123");
		return location;
	}

	/** Encodes a value as the pages do for AES.decrypt: Base64(Base64(AES-128-CBC, zero padding, key = IV = 'AES_IV_KEY_HERE_')). */
	public static String encode(String text) throws Exception {
		byte[] key = "AES_IV_KEY_HERE_".getBytes(StandardCharsets.US_ASCII);
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		byte[] c = cipher.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16));
		return Base64.getEncoder().encodeToString(Base64.getEncoder().encodeToString(c).getBytes(StandardCharsets.US_ASCII));
	}

	/** POSTs a JSON body to a service route, the token as a parameter; answers the parsed reply. */
	public JSONObject service(String path, Object arg, String token) throws Exception {
		String u = url(path) + (token == null ? "" : "?token=" + token);
		send("POST", u, "application/json;charset=UTF-8", JSON.toJSONString(arg == null ? new JSONObject() : arg).getBytes(StandardCharsets.UTF_8));
		return JSON.parseObject(text());
	}

	/** POSTs a form (name, value, name, value ...). */
	public String form(String path, String... nv) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nv.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(nv[i]).append('=').append(URLEncoder.encode(nv[i + 1], "UTF-8"));
		}
		send("POST", url(path), "application/x-www-form-urlencoded;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		return text();
	}

	/** Does what /pelvirio/file/upload does (its web parameters stay unset behind the refused licence): registers the file through
	 * service/pelvirio/file/upload (as token's user) and stores the bytes as 上传路径/yyyy-MM/<fileid><type> on this host (fsdp.db); answers its fileid. */
	public String upload(String filename, byte[] data, String token) throws Exception {
		JSONObject f = new JSONObject();
		f.put("filename", filename);
		f.put("filetype", filename.substring(filename.lastIndexOf('.')));
		f.put("filesize", String.valueOf(data.length));
		f.put("filepath", YearMonth.now().toString());
		JSONObject row = service("service/pelvirio/file/upload", f, token).getJSONObject("object");
		Path p = Paths.get(sql("SELECT paramvalue FROM tb_sys_configureparam WHERE paramname = ?", "上传路径"), row.getString("filepath"), row.getString("fileid") + row.getString("filetype"));
		Files.createDirectories(p.getParent());
		Files.write(p, data);
		return row.getString("fileid");
	}

	public String get(String path) throws Exception {
		send("GET", path.startsWith("http") ? path : url(path), null, null);
		return text();
	}

	/** Runs one SQL statement (parameters ?) on the war's database (fsdp.db): answers the first column of the first row of a query, else the update count. */
	public static String sql(String sql, Object... args) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + System.getProperty("fsdp.db", "fsdp"), "root", "");
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			if (!ps.execute()) return String.valueOf(ps.getUpdateCount());
			ResultSet rs = ps.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	public String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	public void send(String method, String u, String type, byte[] data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		for (Map.Entry<String, String> e : headers.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
		if (!cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet()) {
				sb.append(sb.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
			}
			c.setRequestProperty("Cookie", sb.toString());
		}
		if (data != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			OutputStream os = c.getOutputStream();
			os.write(data);
			os.close();
		}
		status = c.getResponseCode();
		location = c.getHeaderField("Location");
		List<String> set = c.getHeaderFields().get("Set-Cookie");
		if (set != null) {
			// HttpURLConnection lists repeated headers last first; a browser applies them in order
			for (int i = set.size() - 1; i >= 0; i--) {
				String s = set.get(i);
				String kv = s.split(";", 2)[0];
				cookies.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
		}
		InputStream is = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		if (is != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0;) bo.write(buf, 0, n);
			is.close();
		}
		body = bo.toByteArray();
	}
}
