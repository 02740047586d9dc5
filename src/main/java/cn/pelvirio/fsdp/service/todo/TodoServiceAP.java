package cn.pelvirio.fsdp.service.todo;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysTodo;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.todo.domain.TodoListDomain;
import cn.pelvirio.fsdp.service.todo.domain.TodoQueryDomain;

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

/**
 * 功能: 代办注册AP
 */
@Controller
@Scope(value = "singleton")
@RequestMapping("/service/pelvirio/todo")
public class TodoServiceAP {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    TodoService todoService;

    /**
     * 新增代办接口
     * 
     * @param request
     */
    @Proxy(method = "addTodo", inarg = "TodoListDomain", outarg = "ReturnValueDomain<SysTodo>")
    @ResponseBody
    @RequestMapping("/addTodo")
    public ReturnValueDomain<SysTodo> addTodo(HttpServletRequest request) {
        // If validation passes and the list has no elements, the loop never runs and this freshly
        // built object is what the endpoint returns.
        ReturnValueDomain<SysTodo> ret = new ReturnValueDomain<SysTodo>();
        TodoListDomain todo = null;
        //解析到请求协议
        try {
            todo = (TodoListDomain) JsonUtil.request2Domain(request,
                    TodoListDomain.class);
        }
        catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }
        //校验必填参数
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        items.add(new ValidateItem("serviceclass",
                "待办服务名称", false, DataType.STRING));
        items.add(new ValidateItem("servicedesc",
                "待办服务描述", true, DataType.STRING));
        items.add(new ValidateItem("todoname",
                "待办注册名称", true, DataType.STRING));
        items.add(new ValidateItem("terminal",
                "终端", false, DataType.STRING));
        items.add(new ValidateItem("remark",
                "备注", true, DataType.STRING));

        // Validation covers the whole list before the service is called, so one invalid element
        // anywhere stops every add in the request.
        ReturnValueDomain<SysTodo> validret = ValidateUtil.checkForList(
                todo.getTodolist(), items);
        if (validret.isFail()) {
            // The validator's result is returned unchanged, so the caller sees its message for the
            // offending field.
            return validret;
        }
        //调用服务
        for (int i = 0; i < todo.getTodolist().size(); i++) {
            // Each element is sent to the service separately, and ret is overwritten each time.
            ret = todoService.addTodo(todo.getTodolist().get(i));
            // On the first failed add, that result is returned and the remaining elements are not
            // sent.
            if (ret.isFail()) {
                return ret;
            }
        }
        // After a full pass this is the result of the last element's add.
        return ret;
    }

    /**
     * 删除代办接口
     * 
     * @param request
     */
    @Proxy(method = "deleteTodo", inarg = "TodoListDomain", outarg = "ReturnValueDomain<SysTodo>")
    @ResponseBody
    @RequestMapping("/deleteTodo")
    public ReturnValueDomain<SysTodo> deleteTodo(HttpServletRequest request) {
        ReturnValueDomain<SysTodo> ret = new ReturnValueDomain<SysTodo>();
        TodoListDomain todo = null;
        //解析到请求协议
        try {
            todo = (TodoListDomain) JsonUtil.request2Domain(request,
                    TodoListDomain.class);
        }
        catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }
        //校验必填参数
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        items.add(new ValidateItem("todoid",
                "待办注册ID", false, DataType.STRING));
        //校验

        ReturnValueDomain<SysTodo> validret = ValidateUtil.checkForList(
                todo.getTodolist(), items);
        if (validret.isFail()) {
            return validret;
        }
        //调用服务
        for (int i = 0; i < todo.getTodolist().size(); i++) {
            // As in addTodo, elements are deleted one at a time and the loop stops at the first
            // failure, returning that result.
            ret = todoService.deleteTodo(todo.getTodolist().get(i));
            if (ret.isFail()) {
                return ret;
            }
        }
        return ret;
    }

    /**
     * 查询代办接口
     * 
     * @param request
     */
    @Proxy(method = "queryTodo", inarg = "TodoQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysTodo>>")
    @ResponseBody
    @RequestMapping("/queryTodo")
    public ReturnValueDomain<PageDomain<SysTodo>> queryTodo(HttpServletRequest request) {
        ReturnValueDomain<PageDomain<SysTodo>> ret = new ReturnValueDomain<PageDomain<SysTodo>>();
        TodoQueryDomain todovector = null;
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        ReturnValueDomain<PageDomain<SysTodo>> validret = null;
        //解析到请求协议
        try {
            todovector = (TodoQueryDomain) JsonUtil.request2Domain(request,
                    TodoQueryDomain.class);
        }
        catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }
        //校验分页参数

        if (NonUtil.isNotNon(todovector.getPageparam())) {
            items = new ArrayList<ValidateItem>();
            items.add(new ValidateItem("pageindex",
                    "当前页数", true, DataType.INTEGER));
            items.add(new ValidateItem("rownumperpage",
                    "每页行数", true, DataType.INTEGER));
            // Unlike add and delete, paging is a single object, so check is used instead of
            // checkForList.
            validret = ValidateUtil.check(todovector.getPageparam(), items);
            if (validret.isFail()) {
                return validret;
            }
        }
        //调用服务
        ret = todoService.queryTodo(todovector);
        return ret;
    }
}
