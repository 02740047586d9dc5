/*
 * Serves desktop layout data for the logged-in user. queryusermode and questsysmode pass the
 * session LoginDomain to DeskModeServiceAPProxy and return only the unwrapped list, so the client
 * never sees the success flag. setlayout stores the layout request parameter against the session
 * user's id.
 */
package cn.pelvirio.fsdp.webapp.deskmode;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysDeskmode;
import cn.pelvirio.common.pojo.SysDeskusermode;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.deskmode.DeskModeServiceAPProxy;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@Scope(value="singleton")
@RequestMapping("/pelvirio/deskmode")
public class DeskModeAction {

	/**
	 * 查询系统设置的布局
	 */
	@RequestMapping("/queryusermode")
	@ResponseBody
	public Object queryDeskMode(HttpServletRequest request) throws Exception{

		LoginDomain loginDomain = SessionUtil.getLoginDomain(request);
		ReturnValueDomain<List<SysDeskmode>> ret = DeskModeServiceAPProxy.query(loginDomain);
		List<SysDeskmode> list = ret.getObject();
		return list;
	}
	
	/**
	 * 配置布局
	 */
	@RequestMapping("/setlayout")
	@ResponseBody
	public Object setUserDeskMode(HttpServletRequest request) throws Exception{
		LoginDomain loginDomain = SessionUtil.getLoginDomain(request);
		
		// The layout value is passed on without checks. If the parameter is absent, usermode is
		// set to null.
		String layout = request.getParameter("layout");
		System.out.println("布局为："+layout);
		SysDeskusermode dum = new SysDeskusermode();
		// The user id comes from the session, so the layout always applies to the logged-in user.
		dum.setUserid(loginDomain.getSysuser().getUserid());
		dum.setUsermode(layout);
		ReturnValueDomain<String> ret = DeskModeServiceAPProxy.setlayout(dum);
		return ret;
	}
	
	/**
	 * 获取样式
	 * @param request
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping("/questsysmode")
	public Object updataDeskMode(HttpServletRequest request, ModelAndView model) throws Exception{
		LoginDomain loginDomain = SessionUtil.getLoginDomain(request);
		// Same shape as queryDeskMode, but calls questsysmode instead of query.
		ReturnValueDomain<List<SysDeskmode>> ret = DeskModeServiceAPProxy.questsysmode(loginDomain);
		List<SysDeskmode> list = ret.getObject();
		return list;
	}
	
}
