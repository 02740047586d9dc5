/*
 * Spring MVC controller under /pelvirio/token that returns two JSP view names and serves JSON
 * endpoints to query, generate, delete and refresh tokens through static calls on
 * TokenServiceAPProxy. Query, add and refresh bind the request into a SysToken and copy its
 * tokenid into its token field before the call. Delete instead builds its list from a
 * comma-separated id parameter.
 */
package cn.pelvirio.fsdp.webapp.token;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysToken;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.token.TokenServiceAPProxy;
import cn.pelvirio.fsdp.service.token.domain.TokenListDomain;
import cn.pelvirio.fsdp.service.token.domain.TokenQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/token")
public class TokenAction {
	
	

	/**
	 * 转到首页
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/index")
	public String list(HttpServletRequest request)throws Exception{
		return "/fsdp/token/tokenlist.jsp";
	}
 

	/**
	 * 转到增加页面
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/addindex")
	public String addindex(HttpServletRequest request)throws Exception{
		return "/fsdp/token/addtoken.jsp";
	}
	
	
	/**
	 * 查询令牌信息
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/query")
	@ResponseBody
	public Object query(HttpServletRequest request)throws Exception{
		
		SysToken token=(SysToken) FormUtil.request2Domain(request, SysToken.class);
		// The form supplies the value as tokenid, and the service reads the token field, so the
		// value is copied across. Without this copy the filter would not use the submitted id.
		token.setToken(token.getTokenid());
		TokenQueryDomain querydomain=new TokenQueryDomain();
		querydomain.setSystoken(token);
		// Paging parameters are taken from the request so the service can return one page plus the
		// total row count.
		querydomain.setPageparam(PageUtil.getPageParam(request));
		ReturnValueDomain<PageDomain<SysToken>> ret=TokenServiceAPProxy.query(querydomain);
		if(ret.isFail())
			return ret;
		
		PageDomain<SysToken> page=(PageDomain<SysToken>)ret.getObject();
		List<SysToken> list=page.getDatalist();
		// The page is reshaped through PageUtil.build, as in the timer query.
		return PageUtil.build(list, page.getRowcount());
	}
	
	@RequestMapping("/add")
	@ResponseBody
	public Object add(HttpServletRequest request)throws Exception{
		SysToken token=(SysToken) FormUtil.request2Domain(request, SysToken.class);
		// Same tokenid-to-token copy as in query, so genToken receives the submitted value.
		token.setToken(token.getTokenid());
		ReturnValueDomain<String> ret=TokenServiceAPProxy.genToken(token);
		return ret;
	}
	
	
	@RequestMapping("/delete")
	@ResponseBody
	public Object delete(HttpServletRequest request)throws Exception{
		
		TokenListDomain listdomain=new TokenListDomain();
		List<SysToken> list=new ArrayList<>();
		// A missing id parameter makes getParameter return null, and split then throws a
		// NullPointerException. For example, "a,b," splits into two tokens because String.split
		// drops trailing empty strings, while "a,,b" yields three, including an empty one.
		String id=request.getParameter("id");
		String[] ids = id.split(",");
		for (String idd : ids) {
			// Each request token gets only its token field set, and all of them go to the service
			// in one delete call.
			SysToken systoken=new SysToken();
			systoken.setToken(idd);
			list.add(systoken);
		}
		listdomain.setTokenlist(list);
		ReturnValueDomain<String> ret=TokenServiceAPProxy.delete(listdomain);
		return ret;
	}
	
	
	
	
	@RequestMapping("/refresh")
	@ResponseBody
	public Object refreshToken(HttpServletRequest request)throws Exception{
		SysToken token=(SysToken) FormUtil.request2Domain(request, SysToken.class);
		// Refresh receives the same tokenid-to-token copy as query and add before the call.
		token.setToken(token.getTokenid());
		ReturnValueDomain<String> ret=TokenServiceAPProxy.refreshToken(token);
		return ret;
	}
}
