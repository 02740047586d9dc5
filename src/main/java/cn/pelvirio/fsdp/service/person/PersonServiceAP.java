/*
 * Exposes the person service over HTTP under /service/pelvirio/person, with one endpoint each for
 * query, insert, modify and delete. Each handler parses the request into a PersonListDomain and
 * checks selected fields against a list of ValidateItem rules. If a check fails, the handler
 * returns that validation result unchanged. Only after validation passes does it call the matching
 * PersonService method and return that method's result as the response body. Parse errors are
 * logged and returned as a fail result rather than thrown.
 */
package cn.pelvirio.fsdp.service.person;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.person.domain.PersonListDomain;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/person")
public class PersonServiceAP {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	PersonService personService;

	/**
	 * 查询人员
	 * 
	 * @param request
	 * @return
	 */
	@Proxy(method = "queryPerson", inarg = "PersonListDomain", outarg = "ReturnValueDomain<PageDomain<SysPerson>>")
	@ResponseBody
	@RequestMapping("/queryPerson")
	public ReturnValueDomain<PageDomain<SysPerson>> queryPerson(HttpServletRequest request) {
		ReturnValueDomain<PageDomain<SysPerson>> ret = new ReturnValueDomain<PageDomain<SysPerson>>();

		PersonListDomain personvector = null;

		try {
			// Any exception from parsing ends the call here with a fail result, before any
			// validation runs.
			personvector = JsonUtil.request2Domain(request, PersonListDomain.class);
		} catch (Exception e) {

			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		// Rules for the single filter person; they cover the same six fields the service can turn
		// into WHERE conditions, and all six take true as the third argument.
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("personid", "人员ID", true, DataType.STRING));
		items.add(new ValidateItem("personname", "人员名称", true, DataType.STRING));
		items.add(new ValidateItem("gender", "性别", true, DataType.STRING));
		items.add(new ValidateItem("idnumber", "身份证号码", true, DataType.IDCARD));
		items.add(new ValidateItem("email", "邮箱", true, DataType.EMAIL));
		items.add(new ValidateItem("address", "地址", true, DataType.STRING));

		// A failed validation is returned as is; its generic type already matches this endpoint's
		// return type.
		ReturnValueDomain<PageDomain<SysPerson>> validret = ValidateUtil.check(personvector.getPerson(), items);

		if (validret.isFail()) {
			return validret;
		}

		// Page parameters are optional; when they are present, both pageindex and rownumperpage
		// must pass INTEGER checks.
		if (NonUtil.isNotNon(personvector.getPageparam())) {

			items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("pageindex", "当前页数", true, DataType.INTEGER));
			items.add(new ValidateItem("rownumperpage", "每页行数", true, DataType.INTEGER));

			validret = ValidateUtil.check(personvector.getPageparam(), items);

			if (validret.isFail()) {
				return validret;
			}
		}

		// The service may wrap personname and address in % wildcards and replace the page
		// parameters on this same object.
		ret = personService.query(personvector);

		return ret;
	}

	/**
	 * 新增人员信息
	 * 
	 * @param request
	 * @return
	 */
	@Proxy(method = "insertPerson", inarg = "PersonListDomain", outarg = "ReturnValueDomain<SysPerson>")
	@ResponseBody
	@RequestMapping("/insertPerson")
	public ReturnValueDomain<SysPerson> insertPerson(HttpServletRequest request) {
		ReturnValueDomain<SysPerson> ret = new ReturnValueDomain<SysPerson>();

		PersonListDomain person = null;

		try {
			person = JsonUtil.request2Domain(request, PersonListDomain.class);
		} catch (Exception e) {

			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		// personid and personname take false as the third argument, while the other eight fields
		// take true.
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("personid", "人员ID", false, DataType.STRING));
		items.add(new ValidateItem("personname", "人员名称", false, DataType.STRING));
		items.add(new ValidateItem("gender", "性别", true, DataType.STRING));
		items.add(new ValidateItem("idnumber", "身份证号码", true, DataType.IDCARD));
		items.add(new ValidateItem("phoneno", "手机号码", true, DataType.CELLPHONE));
		items.add(new ValidateItem("email", "邮箱", true, DataType.EMAIL));
		items.add(new ValidateItem("postcode", "邮政编码", true, DataType.POSTCODE));
		items.add(new ValidateItem("address", "地址", true, DataType.STRING));
		items.add(new ValidateItem("photofile", "照片文件名", true, DataType.STRING));
		items.add(new ValidateItem("remark", "备注", true, DataType.STRING));

		// checkForList applies the same rule list to every SysPerson in the list.
		ReturnValueDomain<SysPerson> validret = ValidateUtil.checkForList(person.getPersonlist(), items);

		if (validret.isFail()) {
			return validret;
		}

		// The whole list goes to one transactional batch insert, which fills in any missing
		// personid.
		ret = personService.insertPerson(person.getPersonlist());

		return ret;
	}

	/**
	 * 修改人员信息
	 * 
	 * @param request
	 * @return
	 */
	@Proxy(method = "modifyPerson", inarg = "PersonListDomain", outarg = "ReturnValueDomain<SysPerson>")
	@ResponseBody
	@RequestMapping("/modifyPerson")
	public ReturnValueDomain<SysPerson> modifyPerson(HttpServletRequest request) {
		ReturnValueDomain<SysPerson> ret = new ReturnValueDomain<SysPerson>();

		PersonListDomain person = null;

		try {
			person = JsonUtil.request2Domain(request, PersonListDomain.class);
		} catch (Exception e) {

			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		// Same rules as insertPerson; in the service, personid selects the row and every other
		// listed column is overwritten.
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("personid", "人员ID", false, DataType.STRING));
		items.add(new ValidateItem("personname", "人员名称", false, DataType.STRING));
		items.add(new ValidateItem("gender", "性别", true, DataType.STRING));
		items.add(new ValidateItem("idnumber", "身份证号码", true, DataType.IDCARD));
		items.add(new ValidateItem("phoneno", "手机号码", true, DataType.CELLPHONE));
		items.add(new ValidateItem("email", "邮箱", true, DataType.EMAIL));
		items.add(new ValidateItem("postcode", "邮政编码", true, DataType.POSTCODE));
		items.add(new ValidateItem("address", "地址", true, DataType.STRING));
		items.add(new ValidateItem("photofile", "照片文件名", true, DataType.STRING));
		items.add(new ValidateItem("remark", "备注", true, DataType.STRING));

		ReturnValueDomain<SysPerson> validret = ValidateUtil.checkForList(person.getPersonlist(), items);

		if (validret.isFail()) {
			return validret;
		}

		ret = personService.modifyPerson(person.getPersonlist());

		return ret;
	}

	/**
	 * 删除人员信息
	 * 
	 * @param request
	 * @return
	 */
	@Proxy(method = "deletePerson", inarg = "PersonListDomain", outarg = "ReturnValueDomain<SysPerson>")
	@ResponseBody
	@RequestMapping("/deletePerson")
	public ReturnValueDomain<SysPerson> deletePerson(HttpServletRequest request) {
		ReturnValueDomain<SysPerson> ret = new ReturnValueDomain<SysPerson>();

		PersonListDomain person = null;

		try {
			person = JsonUtil.request2Domain(request, PersonListDomain.class);
		} catch (Exception e) {

			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}

		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Only personid is checked, because the delete statement binds nothing else.
		items.add(new ValidateItem("personid", "人员ID", false, DataType.STRING));

		ReturnValueDomain<SysPerson> validret = ValidateUtil.checkForList(person.getPersonlist(), items);

		if (validret.isFail()) {
			return validret;
		}

		// All listed persons are deleted in one batch within a single transaction.
		ret = personService.deletePerson(person.getPersonlist());

		return ret;
	}
}
