/*
 * Sends one HTML mail over SMTP per call and reports the outcome as a boolean instead of throwing.
 * sendHtmlMail builds session properties and an optional authenticator from the
 * MailSenderInfoDomain. It then fills in sender, recipients, subject and a multipart body, and
 * asks attachment to locate a file on disk for each SysSysfile. Any exception along the way,
 * including an unreadable attachment or a null toAddress, is logged with the subject and becomes
 * false.
 */
package cn.pelvirio.fsdp.service.email.util;

import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSysfile;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.email.domain.MailSenderInfoDomain;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 邮件发送（SMTP）：HTML正文，收件人、抄送以;分隔，附件
 */
public class SimpleMailSender {
	private static final Logger logger = LoggerFactory.getLogger(SimpleMailSender.class);

	/**
	 * 以HTML格式发送邮件，validate为true时以用户名、密码进行SMTP认证
	 * @return 发送成功返回true
	 */
	public static boolean sendHtmlMail(final MailSenderInfoDomain mailInfo) {
		Properties props = new Properties();
		props.put("mail.smtp.host", mailInfo.getMailServerHost());
		if (NonUtil.isNotNon(mailInfo.getMailServerPort())) {
			props.put("mail.smtp.port", mailInfo.getMailServerPort());
		}
		props.put("mail.smtp.auth", mailInfo.isValidate() ? "true" : "false");
		Authenticator authenticator = null;
		if (mailInfo.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props, authenticator));
			message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailInfo.getToAddress().replace(';', ',')));
			if (NonUtil.isNotNon(mailInfo.getCcAddress())) {
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(mailInfo.getCcAddress().replace(';', ',')));
			}
			message.setSubject(mailInfo.getSubject(), "UTF-8");
			message.setSentDate(new Date());
			Multipart multipart = new MimeMultipart();
			MimeBodyPart html = new MimeBodyPart();
			html.setContent(NonUtil.isNon(mailInfo.getContent()) ? "" : mailInfo.getContent(), "text/html;charset=UTF-8");
			multipart.addBodyPart(html);
			if (NonUtil.isNotNon(mailInfo.getAttachFileNames())) {
				for (SysSysfile sysfile : mailInfo.getAttachFileNames()) {
					File file = attachment(sysfile);
					MimeBodyPart part = new MimeBodyPart();
					part.attachFile(file);
					// The shown name prefers the stored filename over the on-disk name, which in
					// the upload layout is fileid plus extension. encodeText with UTF-8 keeps
					// non-ASCII names intact.
					part.setFileName(MimeUtility.encodeText(NonUtil.isNon(sysfile.getFilename()) ? file.getName() : sysfile.getFilename(), "UTF-8", null));
					multipart.addBodyPart(part);
				}
			}
			message.setContent(multipart);
			Transport.send(message);
			return true;
		} catch (Exception e) {
			logger.error("邮件发送失败：" + mailInfo.getSubject(), e);
			return false;
		}
	}

	/**
	 * 附件文件：filepath为文件；或filepath目录下的filename；否则为上传的实体文件（上传路径/filepath/fileid+小写扩展名）
	 */
	private static File attachment(SysSysfile sysfile) {
		// The first two candidates are checked with isFile. The upload-layout path returned last
		// is not checked at all.
		File file = new File(sysfile.getFilepath());
		if (file.isFile()) return file;
		if (NonUtil.isNotNon(sysfile.getFilename())) {
			file = new File(sysfile.getFilepath(), sysfile.getFilename());
			if (file.isFile()) return file;
		}
		String filename = NonUtil.isNon(sysfile.getFilename()) ? "" : sysfile.getFilename();
		String filetype = filename.lastIndexOf('.') < 0 ? "" : filename.substring(filename.lastIndexOf('.')).toLowerCase();
		// With fileid "F1", filepath "docs" and filename "Report.PDF", the result is the
		// configured upload root, then docs, then F1.pdf. A name without a dot gives no extension.
		return new File(new File(ConfigureUtil.getParamByName("系统基本参数", "上传路径"), sysfile.getFilepath()), sysfile.getFileid() + filetype);
	}
}
