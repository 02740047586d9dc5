/*
 * Serves a long-poll HTTP endpoint that returns pending messages for the user identified by a
 * login token. Waiting request threads are registered per token in a ConcurrentHashMap cached
 * under MESSAGE_MAP. MessageTimer notifies those threads so that each one re-runs the query. Once
 * messages are found, they are recorded through MessageService according to their scope, and then
 * all of them are returned.
 */
package cn.pelvirio.fsdp.service.message;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.message.domain.SysMessageDomain;
import cn.pelvirio.fsdp.service.message.domain.SysMessageListDomain;
import cn.pelvirio.fsdp.service.message.domain.SysMessageQueryDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/message")
public class MessageServiceAP {
	/** 日志 */
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private MessageService messageService;
	
	/**
	 * 获取当前用户的消息，无消息时等待唤醒
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@ResponseBody
	@RequestMapping("/send")
	public Object send(HttpServletRequest request,
			HttpServletResponse response) {
		response.addHeader("Access-Control-Allow-origin", "*");
		response.addHeader("Access-Control-Allow-Methods", "GET, POST");
		
		ConcurrentHashMap<String, Thread> messagemap = null;
		// Locking on the class means that concurrent first requests in this JVM create and cache
		// only one map.
		synchronized (MessageServiceAP.class) {
			Object obj = CacheUtil.query("MESSAGE_MAP");
			if (obj == null) {
				messagemap = new ConcurrentHashMap<String, Thread>();
				CacheUtil.add("MESSAGE_MAP", messagemap);
			}
			else {
				messagemap = (ConcurrentHashMap<String, Thread>) obj;
			}
		}
		
		ReturnValueDomain<SysMessageListDomain> ret = new ReturnValueDomain<SysMessageListDomain>();
		
		SysMessageDomain sysmessage = null;
		try {
			sysmessage = (SysMessageDomain) FormUtil.request2Domain(request,
					SysMessageDomain.class);
		}
		catch (Exception e) {
			logger.error("获取请求数据异常", e);
			return ret.setFail(new StringBuilder("获取请求数据异常:").append(
					e.getMessage()).toString());
		}
		// A token that is missing or unknown to TokenUtil, or that has no user, is refused before
		// any registration.
		if (NonUtil.isNon(sysmessage.getToken())) {
			return ret.setFail("用户无权限获取消息");
		}
		
		LoginDomain loginDomain = TokenUtil.query(sysmessage.getToken());
		if (loginDomain == null || loginDomain.getSysuser() == null) {
			return ret.setFail("用户无权限获取消息");
		}
		
		// A newer request for the same token replaces the older thread. That thread is notified,
		// so its loop sees it no longer owns the token and returns.
		Thread prevthread = messagemap.put(sysmessage.getToken(), Thread.currentThread());
		if (prevthread != null && prevthread != Thread.currentThread()) {
			synchronized (prevthread) {
				prevthread.notify();
			}
		}
		
		SysMessageListDomain listdomain = null;
		// Long poll: the request thread blocks and re-queries after every wake-up. It returns
		// once at least one message is found, when another request takes over the same token,
		// when the thread is interrupted, or with no message after 30 seconds.
		long deadline = System.currentTimeMillis() + 30000L;
		while (((listdomain = getMessage(loginDomain, sysmessage)) == null
				|| NonUtil.isNon(listdomain.getMessagelist()))
				&& messagemap.get(sysmessage.getToken()) == Thread.currentThread()
				&& System.currentTimeMillis() < deadline) { // 当前用户无消息
			try {
				synchronized (Thread.currentThread()) {
					// Ownership is checked again while holding the same monitor that a newer
					// request uses for its notify. Because of this, a takeover that happens just
					// before the wait cannot be missed.
					if (messagemap.get(sysmessage.getToken()) == Thread.currentThread()) {
						// The wait is at least 1 ms because wait(0) would block with no limit.
						Thread.currentThread().wait(Math.max(1L, deadline - System.currentTimeMillis()));
					}
				}
			}
			catch (InterruptedException e) {
				// The interrupt flag is restored, and the loop ends with whatever the last query
				// returned.
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		ret.setObject(listdomain);
		// Unregistered when the wait ends, so the timer stops waking this thread.
		messagemap.remove(sysmessage.getToken(), Thread.currentThread());
		
		try {
			request.getInputStream();
			response.getOutputStream();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if (NonUtil.isNotNon(listdomain) && NonUtil.isNotNon(listdomain.getMessagelist())) {
			// 按发送范围分别记录：all 记入投递记录，user 移入历史
			List<SysMessageDomain> scopealllist = new ArrayList<SysMessageDomain>();
			List<SysMessageDomain> scopeuserlist = new ArrayList<SysMessageDomain>();
			for (SysMessageDomain message : listdomain.getMessagelist()) {
				// Every message gets the caller's userid, so the batch inserts can bind :userid.
				// Any scope other than "all" goes to the user list.
				message.setUserid(loginDomain.getSysuser().getUserid());
				if (message.getScope().equals("all")) {
					scopealllist.add(message);
				}
				else {
					scopeuserlist.add(message);
				}
			}
			// The same listdomain is reused as the argument to both service calls, so the full
			// list is saved here and put back afterwards. The results of these calls are not
			// checked, and the response reports success either way.
			List<SysMessageDomain> messagelist = listdomain.getMessagelist();
			if (scopealllist.size() > 0) {
				listdomain.setMessagelist(scopealllist);
				messageService.addsendrec(listdomain);
			}
			if (scopeuserlist.size() > 0) {
				listdomain.setMessagelist(scopeuserlist);
				messageService.sendusertohis(listdomain);
			}
			// 应答包含全部消息
			listdomain.setMessagelist(messagelist);
		}
		
		return ret.setSuccess("获取消息成功");
	}
	
	private SysMessageListDomain getMessage(LoginDomain loginDomain,
			SysMessageDomain sysmessage) {
		SysMessageQueryDomain messagequery = new SysMessageQueryDomain();
		// The page index is 1, and -1 is passed as the row count per page.
		messagequery.getPageparam().setRownumperpage(-1);
		messagequery.getPageparam().setPageindex(1);
		// The userid is set on the request's own domain. This makes query apply the per-user scope
		// filter, and any messageid, state or apptype that the request carried also filters the
		// results.
		sysmessage.setUserid(loginDomain.getSysuser().getUserid());
		messagequery.setMessage(sysmessage);
		ReturnValueDomain<PageDomain<SysMessageDomain>> qret = messageService
				.query(messagequery);
		// A failed or empty query gives null, which the polling loop treats the same as no
		// messages.
		if (!qret.getResultcode().equals("SUCCESS")
				|| NonUtil.isNon(qret.getObject().getDatalist())) {
			return null;
		}
		SysMessageListDomain listdomain = new SysMessageListDomain();
		listdomain.setMessagelist((qret.getObject().getDatalist()));
		return listdomain;
	}
}
