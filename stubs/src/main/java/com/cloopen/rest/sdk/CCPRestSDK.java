/* Stand-in for the SMS gateway SDK com.cloopen.rest.sdk.CCPRestSDK (no registry serves this class): only the
   members SmsService calls. It stands for the gateway itself: each accepted message is appended as one line
   (time, smsMessageSid, templateId, datas joined by '|', appId@host:port) to <outbox>/<to>.log, where the
   outbox folder is the system property fsdp.sms.outbox (default /tmp/fsdp/sms). The answer has the shape the
   code parses: statusCode "000000" and data.TemplateSMS = [{dateCreated, smsMessageSid}] when accepted, else
   another statusCode and statusMsg. It refuses a call with no server, account, app id or template, a number
   that is not an 11-digit mobile number (1[3-9]xxxxxxxxx), and a message it cannot keep. */
package com.cloopen.rest.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CCPRestSDK {
	private String serverIP;
	private String serverPort;
	private String accountSid;
	private String accountToken;
	private String appId;

	public void init(String serverIP, String serverPort) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
	}

	public void setAccount(String accountSid, String accountToken) {
		this.accountSid = accountSid;
		this.accountToken = accountToken;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** to: one number or a comma list; datas: the template's parameters */
	public HashMap<String, Object> sendTemplateSMS(String to, String templateId, String[] datas) {
		if (empty(serverIP) || empty(serverPort)) return fail("172001", "服务器地址或端口为空");
		if (empty(accountSid) || empty(accountToken)) return fail("172002", "主账号或主账号令牌为空");
		if (empty(appId)) return fail("172003", "应用ID为空");
		if (empty(templateId)) return fail("172004", "模板ID为空");
		if (empty(to)) return fail("172005", "号码为空");
		String[] numbers = to.split(",");
		for (String number : numbers) {
			if (!number.trim().matches("1[3-9]\\d{9}")) return fail("172006", "号码格式错误：" + number);
		}
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String sid = UUID.randomUUID().toString().replace("-", "");
		StringBuilder line = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		line.append('\t').append(sid).append('\t').append(templateId).append('\t');
		for (int i = 0; datas != null && i < datas.length; i++) {
			line.append(i == 0 ? "" : "|").append(String.valueOf(datas[i]).replaceAll("[\\t\\r\\n]", " "));
		}
		line.append('\t').append(appId).append('@').append(serverIP).append(':').append(serverPort).append('\n');
		try {
			keep(numbers, line.toString());
		} catch (Exception e) {
			return fail("172007", "短信保存失败：" + e.getMessage());
		}
		HashMap<String, Object> sms = new HashMap<String, Object>();
		sms.put("dateCreated", now);
		sms.put("smsMessageSid", sid);
		List<Object> list = new ArrayList<Object>();
		list.add(sms);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("TemplateSMS", list);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("statusCode", "000000");
		result.put("data", data);
		return result;
	}

	private static synchronized void keep(String[] numbers, String line) throws Exception {
		File outbox = new File(System.getProperty("fsdp.sms.outbox", "/tmp/fsdp/sms"));
		outbox.mkdirs();
		for (String number : numbers) {
			Writer w = new OutputStreamWriter(new FileOutputStream(new File(outbox, number.trim() + ".log"), true), StandardCharsets.UTF_8);
			try {
				w.write(line);
			} finally {
				w.close();
			}
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static HashMap<String, Object> fail(String code, String msg) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("statusCode", code);
		result.put("statusMsg", msg);
		return result;
	}
}
