/*
 * Runs a background thread that, every listenerTimes seconds, asks the emailService bean for
 * emails in state 待发送. It sends each one through SimpleMailSender.sendHtmlMail with attachments
 * resolved by fileService, marks it 发送成功 or 发送失败, and passes the batch to emailService.send. The
 * mail server settings must be set through the setters before initialize, because the thread
 * copies them once into a single MailSenderInfoDomain when it starts. destory clears the running
 * flag, and the loop stops after its current pass.
 */
package cn.pelvirio.fsdp.service.email;

import cn.pelvirio.common.bean.BeanUtil;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEmail;
import cn.pelvirio.common.pojo.SysSysfile;
import cn.pelvirio.fsdp.service.email.domain.EmailListDomain;
import cn.pelvirio.fsdp.service.email.domain.EmailQueryDomain;
import cn.pelvirio.fsdp.service.email.domain.MailSenderInfoDomain;
import cn.pelvirio.fsdp.service.email.util.SimpleMailSender;
import cn.pelvirio.fsdp.service.file.FileService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailListener {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Volatile because destory is called from another thread and the polling loop must see the
	 * change.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Seconds to wait before each poll; it is read on every pass.
	 */
	private int listenerTimes = 1;
	private String mailServerHost;  
    private int mailServerPort;  
    private String mailServerserName;  
    private String mailServerserNamePassword;
    
    
    
    public int getListenerTimes() {
		return listenerTimes;
	}

	public void setListenerTimes(int listenerTimes) {
		this.listenerTimes = listenerTimes;
	}

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public int getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(int mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public String getMailServerserName() {
		return mailServerserName;
	}

	public void setMailServerserName(String mailServerserName) {
		this.mailServerserName = mailServerserName;
	}

	public String getMailServerserNamePassword() {
		return mailServerserNamePassword;
	}

	public void setMailServerserNamePassword(String mailServerserNamePassword) {
		this.mailServerserNamePassword = mailServerserNamePassword;
	}

	/**
	 * Each call starts a new polling thread, so calling it twice gives two pollers.
	 */
	public void initialize(){
		isRunning = true;
		start();
	}
	
	/**
	 * The thread exits only after finishing its current sleep and pass.
	 */
	public void destory(){
		isRunning = false;
	}
	
	private void start(){
		new Thread(){
			public void run(){
				// The filter is built once; only effdateend is refreshed on each pass.
				SysEmail email = new SysEmail();
				email.setState("待发送");
				EmailQueryDomain emailquerydomain = new EmailQueryDomain();
				emailquerydomain.setSysemail(email);
				PageParamDomain page = new PageParamDomain();
				page.setPageindex(1);
				page.setRownumperpage(-1);
				emailquerydomain.setPageparam(page);
				MailSenderInfoDomain mailSenderInfo = new MailSenderInfoDomain();  
				// 这个类主要是设置邮件  
				if(NonUtil.isNotNon(getMailServerPort())) {
					mailSenderInfo.setMailServerPort(getMailServerPort()+"");	
				}
				mailSenderInfo.setMailServerHost(getMailServerHost());  				
				mailSenderInfo.setUserName(getMailServerserName());  
				mailSenderInfo.setPassword(getMailServerserNamePassword());// 您的邮箱密码  
				mailSenderInfo.setValidate(true);  
				// The account name doubles as the sender address.
				mailSenderInfo.setFromAddress(getMailServerserName());  
				// Reused for every email and cleared before each email that has attachments.
				List<SysSysfile> attachmentList = new ArrayList<SysSysfile>();//本次附件集合
				EmailListDomain emailListDomain = new EmailListDomain();
				while(isRunning) {
					// An interrupt only ends the wait early; the loop keeps going while isRunning
					// is true.
					try {
						Thread.sleep(listenerTimes*1000);
					}catch (InterruptedException e){
						
					}
					try {
						
						// The query filter carries state 待发送 and the current time as effdateend.
						email.setEffdateend(DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
						
						// Both beans are fetched by name on every pass.
						EmailService emailService = (EmailService)BeanUtil.getBean("emailService",EmailService.class);
						FileService fileService = (FileService)BeanUtil.getBean("fileService", FileService.class);
						ReturnValueDomain<PageDomain<SysEmail>> ret = emailService.query(emailquerydomain);
						// If the query does not report SUCCESS, nothing is sent this pass.
						if(ret.getResultcode().equals("SUCCESS")) {
							List<SysEmail> emaillist = ret.getObject().getDatalist();
							for(SysEmail sysemail : emaillist) {
								logger.debug("发送邮件：["+sysemail.getEmailid()+"],["+sysemail.getSubject()+"],["+sysemail.getEmailaddr()+"],["+sysemail.getCcemailaddr()+"]");
								// Full-width semicolons are turned into ASCII ';' so both
								// separator forms reach the sender the same way.
								mailSenderInfo.setToAddress(sysemail.getEmailaddr().replaceAll("；", ";"));
								// mailSenderInfo is shared across emails, so cc and attachments
								// are set to null when absent; otherwise the previous email's
								// values would go out again.
								mailSenderInfo.setCcAddress(NonUtil.isNon(sysemail.getCcemailaddr()) ? null : sysemail.getCcemailaddr().replaceAll("；", ";"));
								mailSenderInfo.setContent(sysemail.getEmailcontent());
								mailSenderInfo.setSubject(sysemail.getSubject());
								if(NonUtil.isNon(sysemail.getAttachment())) {
									mailSenderInfo.setAttachFileNames(null);
								}else {
									attachmentList.clear();
									// Attachment holds comma-separated file ids; blank ids and ids
									// fileService cannot resolve are skipped (the latter with an
									// error log), and the email is still sent with the rest.
									String[] attachments = sysemail.getAttachment().split(",");
									for(String fileid: attachments) {
										if(NonUtil.isNon(fileid)) {
											continue;
										}
										ReturnValueDomain<SysSysfile> fileret = fileService.queryfilepath(fileid);
										if(!fileret.getResultcode().equals("SUCCESS")) {
											logger.error("附件标识:"+fileid+"，对应的文件不存在");
											continue;
										}
										fileret.getObject().setFileid(fileid);// 上传文件按fileid存放
										attachmentList.add(fileret.getObject());
									}
									mailSenderInfo.setAttachFileNames(attachmentList);
								}
								// 这个类主要来发送邮件  
								boolean sendRet = SimpleMailSender.sendHtmlMail(mailSenderInfo);// 发送html格式  
								// Only the in-memory state changes here; the batch goes to
								// emailService.send after the loop.
								if(sendRet) {
									sysemail.setState("发送成功");
								}else {
									sysemail.setState("发送失败");
								}
							}
							// Called even when the query returned no emails.
							emailListDomain.setEmaillist(emaillist);
							emailService.send(emailListDomain);
						}
					}catch(Exception e) {
						logger.error("发送异常",e);
					}
				}
			}
		}.start();
	}
}
