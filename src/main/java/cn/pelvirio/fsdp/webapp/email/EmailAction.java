/*
 * Sends a single email and lists stored emails for a grid. addEmail binds one SysEmail from the
 * form and sends it through EmailServiceAPProxy. queryEmail uses the bound SysEmail as its filter
 * and takes paging from PageUtil.getPageParam. It returns the total/rows map built by
 * PageUtil.build.
 */
package cn.pelvirio.fsdp.webapp.email;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysEmail;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.email.EmailServiceAPProxy;
import cn.pelvirio.fsdp.service.email.domain.EmailListDomain;
import cn.pelvirio.fsdp.service.email.domain.EmailQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope(value="singleton")
@RequestMapping("/pelvirio/email")
public class EmailAction {

	@RequestMapping("/addEmail")
	@ResponseBody
	public Object addEmail(HttpServletRequest request)throws Exception{
		EmailListDomain domain = new EmailListDomain();
		SysEmail email = FormUtil.request2Domain(request, SysEmail.class);
		// The send service takes a list, so a single form submission is wrapped as a list of one.
		List<SysEmail> list = new ArrayList<>();
		list.add(email);
		domain.setEmaillist(list);
		ReturnValueDomain<String> ret = EmailServiceAPProxy.send(domain);
		return ret;
	}

	@RequestMapping("/queryEmail")
	@ResponseBody
	public Object queryEmail(HttpServletRequest request)throws Exception{

		SysEmail email = FormUtil.request2Domain(request, SysEmail.class);
		EmailQueryDomain eqd = new EmailQueryDomain();
		eqd.setSysemail(email);
		eqd.setPageparam(PageUtil.getPageParam(request));

		ReturnValueDomain<PageDomain<SysEmail>> ret = EmailServiceAPProxy.query(eqd);

		// The page's row count becomes the total entry and the current page's list becomes rows.
		// For example, page=2 and rows=20 would give up to 20 rows alongside the full count.
		PageDomain<SysEmail> page = ret.getObject();
		List<SysEmail> list = page.getDatalist();

		return PageUtil.build(list, page.getRowcount());
	}
}
