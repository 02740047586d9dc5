/*
 * Checks end to end that mail queued through the web email route gets delivered and recorded. Each
 * test signs in, posts forms to pelvirio/email/addEmail, then watches the database through
 * Http.sql and reads the recipient inboxes over IMAP. The random suffix makes every subject,
 * address and file id unique to one test instance, so rows and inboxes left by other runs never
 * match. sentState polls because delivery happens after the form reply. assertMail reads only the
 * first inbox message, so it needs each address to be fresh.
 */
package cn.pelvirio.fsdp.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** E-mail: queued through the page routes, sent by EmailListener to the local SMTP server (GreenMail of bin/services.sh), read back over its IMAP. */
public class EmailIT {
	private final Http http = new Http();
	/**
	 * Eight characters of a random UUID. JUnit builds a new instance for each test, so each test
	 * gets its own suffix.
	 */
	private final String suffix = UUID.randomUUID().toString().substring(0, 8);
	private String token;

	@Before
	public void signin() throws Exception {
		token = http.signin();
		// Opens the query page once with the token. The later form posts through add send no token
		// and carry only the cookies this client kept from this request.
		http.get("pelvirio/email/queryEmail?token=" + token);
	}

	private JSONObject add(String... nv) throws Exception {
		return JSON.parseObject(http.form("pelvirio/email/addEmail", nv));
	}

	/** The state EmailListener recorded in tb_sys_emailhis for the mail with this subject (waits up to 10 s). */
	private String sentState(String subject) throws Exception {
		String state = null;
		// Tries up to 50 times, 200 ms apart, which is about 10 s. The loop stops as soon as a row
		// appears and returns null if none ever does.
		for (int i = 0; i < 50 && (state = Http.sql("SELECT state FROM tb_sys_emailhis WHERE subject=?", subject)) == null; i++) Thread.sleep(200);
		return state;
	}

	/** The first mail in the address's GreenMail inbox (IMAP on 127.0.0.1:3143; login and password are the address). */
	private void assertMail(String address, String subject, String html, String filename, String filetext) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("imap");
		store.connect("127.0.0.1", 3143, address, address);
		try {
			Folder inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_ONLY);
			// JavaMail numbers messages from 1, so this is the first message in the inbox.
			Message mail = inbox.getMessage(1);
			assertEquals(subject, mail.getSubject());
			assertEquals("fsdp@localhost", mail.getFrom()[0].toString());
			Multipart parts = (Multipart) mail.getContent();
			assertEquals(html, parts.getBodyPart(0).getContent());
			// The attachment name may arrive MIME-encoded. decodeText turns an encoded word back
			// into text and leaves plain text as it is.
			assertEquals(filename, MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
			assertEquals(filetext, parts.getBodyPart(1).getContent());
		} finally {
			store.close();
		}
	}

	@Test
	public void queuedMailArrivesWithBodyAndAttachment() throws Exception {
		// a file as FileAction keeps it (<上传路径>/<yyyy-MM>/<fileid><type>), recorded through the file service
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		String fileid = "MAIL" + suffix;
		// Builds the path from the upload directory configured in the database, then the yyyy-MM
		// folder, then the id plus .txt. This matches the filepath and filetype registered just
		// below.
		File file = new File(new File(Http.sql("SELECT paramvalue FROM tb_sys_configureparam WHERE paramname='上传路径'"), month), fileid + ".txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("附件" + suffix).getBytes(StandardCharsets.UTF_8));
		JSONObject entityfile = JSON.parseObject("{\"fileid\":\"" + fileid + "\",\"filename\":\"报告.TXT\",\"filetype\":\".txt\",\"filepath\":\"" + month + "\"}");
		assertEquals("SUCCESS", http.service("service/pelvirio/file/upload", entityfile, token).getString("resultcode"));

		String to = "to" + suffix + "@example.com", cc = "cc" + suffix + "@example.com", subject = "主题" + suffix, html = "<p>正文 <b>" + suffix + "</b></p>";
		assertEquals("邮件发送成功", add("emailaddr", to, "ccemailaddr", cc, "subject", subject, "emailcontent", html, "attachment", fileid).getString("resultdesc"));
		assertEquals("发送成功", sentState(subject));
		// Once a mail is sent it no longer remains in the queue table, so its count there is zero.
		assertEquals("0", Http.sql("SELECT COUNT(*) FROM tb_sys_email WHERE subject=?", subject));
		assertMail(to, subject, html, "报告.TXT", "附件" + suffix);
		// The cc address gets its own copy, with the same body and attachment.
		assertMail(cc, subject, html, "报告.TXT", "附件" + suffix);
		// no recipient: refused; an address the SMTP client can't take: recorded as failed
		assertEquals("收件人不能为空", add("subject", subject).getString("resultdesc"));
		// The reply is not checked here. Only the recorded state matters, and the prefixed subject
		// gives this mail its own history row.
		add("emailaddr", "not an address", "subject", "坏" + subject);
		assertEquals("发送失败", sentState("坏" + subject));
	}

	@Test
	public void queueListsMailsNotYetDue() throws Exception {
		String subject = "以后" + suffix;
		assertEquals("邮件发送成功", add("emailaddr", "later@example.com", "subject", subject, "effdate", "2099-01-01 00:00:00").getString("resultdesc"));
		JSONObject grid = JSON.parseObject(http.form("pelvirio/email/queryEmail", "subject", subject));
		assertEquals(1, grid.getIntValue("total"));
		JSONObject row = grid.getJSONArray("rows").getJSONObject(0);
		assertEquals("待发送", row.getString("state"));
		assertTrue(row.getString("effdate").startsWith("2099-01-01"));
	}
}
