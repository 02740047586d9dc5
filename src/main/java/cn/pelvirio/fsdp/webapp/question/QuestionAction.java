/*
 * Spring MVC controller for question records under /pelvirio/question. Its handlers are of two
 * kinds. Page routes return a JSP path as the view name. Data routes (marked @ResponseBody) bind
 * request parameters into a SysQuestion with FormUtil, wrap it in a query or list domain, call the
 * matching QuestionServiceAPProxy operation, and return the resulting ReturnValueDomain or grid
 * object as the response body. Add, modify and deal stamp the session user as operator before the
 * service call.
 */
package cn.pelvirio.fsdp.webapp.question;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysQuestion;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.question.QuestionServiceAPProxy;
import cn.pelvirio.fsdp.service.question.domain.QuestionListDomain;
import cn.pelvirio.fsdp.service.question.domain.QuestionQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The controller has no fields, so the single shared instance keeps all per-request data in method
 * locals.
 */
@Scope("singleton")
@RequestMapping(value = "/pelvirio/question")
@Controller
public class QuestionAction {
	@RequestMapping(value = "/list")
	public String list(HttpServletRequest request) throws Exception {
		return "/fsdp/question/list.jsp";
	}

	@RequestMapping(value = "/addpage")
	public Object addpage(HttpServletRequest request) throws Exception {
		return "/fsdp/question/add.jsp";
	}

	@RequestMapping(value = "/query")
	@ResponseBody
	public Object query(HttpServletRequest request) throws Exception {
		// Every request parameter that matches a SysQuestion property is bound, and the bound
		// object serves as the query filter.
		SysQuestion sysquestion = FormUtil.request2Domain(request,
				SysQuestion.class);
		QuestionQueryDomain querydomain = new QuestionQueryDomain();
		querydomain.setSysquestion(sysquestion);
		// Paging settings come from the request here, unlike queryById, which sets no page
		// parameters.
		querydomain.setPageparam(PageUtil.getPageParam(request));
		ReturnValueDomain<PageDomain<SysQuestion>> ret = QuestionServiceAPProxy
				.query(querydomain);
		// A failed service result is returned unchanged, so the client receives the service's own
		// failure message.
		if (ret.isFail()) {
			return ret;
		}

		PageDomain<SysQuestion> page = ret.getObject();
		// Only the current page's rows and the total row count are passed on to build the grid
		// response.
		return PageUtil.build(page.getDatalist(), page.getRowcount());
	}

	@RequestMapping(value = "/querybyid")
	@ResponseBody
	public Object queryById(HttpServletRequest request) throws Exception {
		// Reuses the list query with the request fields as the filter and returns only the first
		// row.
		SysQuestion sysquestion = FormUtil.request2Domain(request,
				SysQuestion.class);
		QuestionQueryDomain querydomain = new QuestionQueryDomain();
		querydomain.setSysquestion(sysquestion);
		ReturnValueDomain<PageDomain<SysQuestion>> ret = QuestionServiceAPProxy
				.query(querydomain);
		if (ret.isFail()) {
			return ret;
		}

		PageDomain<SysQuestion> page = ret.getObject();
		// A separate result typed to a single question replaces the page result for the response.
		ReturnValueDomain<SysQuestion> qret = new ReturnValueDomain<SysQuestion>();
		// An empty result is reported as a failure, not as a success with no object.
		if (NonUtil.isNon(page.getDatalist())) {
			return qret.setFail("查询数据为空");
		}

		// When several rows match the filter, only the first one in the service's order is
		// returned.
		return qret.setSuccess("查询成功", page.getDatalist().get(0));

	}

	@RequestMapping(value = "/add")
	@ResponseBody
	public Object add(HttpServletRequest request) throws Exception {
		SysQuestion sysquestion = FormUtil.request2Domain(request,
				SysQuestion.class);
		// The operator id always comes from the session user, so an opuserid sent in the request
		// is overwritten. A logged-in session is required.
		LoginDomain login = SessionUtil.getLoginDomain(request);
		sysquestion.setOpuserid(login.getSysuser().getUserid());
		// The service operations take a list, so each handler sends a one-element list holding the
		// bound question.
		QuestionListDomain listdomain = new QuestionListDomain();
		List<SysQuestion> questionlist = new ArrayList<SysQuestion>();
		questionlist.add(sysquestion);
		listdomain.setSysquestionlist(questionlist);
		ReturnValueDomain<String> ret = QuestionServiceAPProxy.add(listdomain);
		return ret;
	}

	@RequestMapping(value = "/delete")
	@ResponseBody
	public Object delete(HttpServletRequest request) throws Exception {
		SysQuestion sysquestion = FormUtil.request2Domain(request,
				SysQuestion.class);
		// The whole form is bound, then the question id is taken from the "id" parameter, which
		// overrides any bound questionid.
		String id = request.getParameter("id");
		// If no "id" parameter is sent, getParameter returns null and the question id is set to
		// null.
		sysquestion.setQuestionid(id);
		QuestionListDomain listdomain = new QuestionListDomain();
		List<SysQuestion> list = new ArrayList<SysQuestion>();
		list.add(sysquestion);
		listdomain.setSysquestionlist(list);
		// Unlike add, modify and deal, delete sets no operator id from the session before calling
		// the service.
		ReturnValueDomain<String> ret = QuestionServiceAPProxy.delete(listdomain);
		return ret;
	}

	@RequestMapping(value = "/modifypage")
	public Object modifypage(HttpServletRequest request) throws Exception {
		return "/fsdp/question/modify.jsp";
	}

	@RequestMapping(value = "/modify")
	@ResponseBody
	public Object modify(HttpServletRequest request) throws Exception {
		SysQuestion sysquestion = FormUtil.request2Domain(request,
				SysQuestion.class);
		LoginDomain login = SessionUtil.getLoginDomain(request);
		// As in add, any opuserid sent in the request is replaced by the logged-in user's id.
		sysquestion.setOpuserid(login.getSysuser().getUserid());
		QuestionListDomain listdomain = new QuestionListDomain();
		List<SysQuestion> questionlist = new ArrayList<SysQuestion>();
		questionlist.add(sysquestion);
		listdomain.setSysquestionlist(questionlist);
		// The update result is passed back as-is, whether it succeeded or failed.
		ReturnValueDomain<String> ret = QuestionServiceAPProxy
				.update(listdomain);
		return ret;
	}

	@RequestMapping(value = "/dealpage")
	public Object dealpage(HttpServletRequest request) throws Exception {
		return "/fsdp/question/deal.jsp";
	}

	@RequestMapping(value = "/deal")
	@ResponseBody
	public Object deal(HttpServletRequest request) throws Exception {
		SysQuestion sysquestion = FormUtil.request2Domain(request,
				SysQuestion.class);
		// Handling is recorded under the session user, as in add and modify.
		LoginDomain login = SessionUtil.getLoginDomain(request);
		sysquestion.setOpuserid(login.getSysuser().getUserid());
		QuestionListDomain listdomain = new QuestionListDomain();
		List<SysQuestion> questionlist = new ArrayList<SysQuestion>();
		questionlist.add(sysquestion);
		listdomain.setSysquestionlist(questionlist);
		// The deal service receives the bound form fields plus the session operator and nothing
		// else.
		ReturnValueDomain<String> ret = QuestionServiceAPProxy.deal(listdomain);
		return ret;
	}
	
	/**
	 * Like the other page routes, detail renders its JSP without loading any question data here.
	 */
	@RequestMapping(value = "/detail")
	public Object detail(HttpServletRequest request) throws Exception {
		return "/fsdp/question/detail.jsp";
	}
}
