package cn.pelvirio.fsdp.webapp.todo;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysTodo;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.todo.TodoServiceAPProxy;
import cn.pelvirio.fsdp.service.todo.domain.TodoQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The controller is a singleton and has no fields, so one instance serves all concurrent requests.
 */
@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/todo")
public class TodoAction {
   
    /**
     * 获取代办信息
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/queryTodo")
    @ResponseBody
    public Object queryTodo(HttpServletRequest request) throws Exception{
        // The request's parameters become a SysTodo, which the service receives as the query
        // filter.
        SysTodo todo = (SysTodo) FormUtil.request2Domain(request,SysTodo.class);
        TodoQueryDomain tdd = new TodoQueryDomain();
        tdd.setTodo(todo);
        tdd.setPageparam(PageUtil.getPageParam(request));
        // On failure the service result is returned as is, so the caller sees its message instead
        // of a grid.
        ReturnValueDomain<PageDomain<SysTodo> > ret=TodoServiceAPProxy.queryTodo(tdd);
        if(ret.isFail())
            return ret;
        PageDomain<SysTodo> page=(PageDomain<SysTodo>)ret.getObject();
        List<SysTodo> list=page.getDatalist();
        // The response pairs only the current page's rows with the total row count, so the client
        // can size its paging controls.
        return PageUtil.build(list, page.getRowcount());
    }
}
