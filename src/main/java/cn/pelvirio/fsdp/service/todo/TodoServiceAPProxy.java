package cn.pelvirio.fsdp.service.todo;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysTodo;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.todo.domain.TodoListDomain;
import cn.pelvirio.fsdp.service.todo.domain.TodoQueryDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class TodoServiceAPProxy {

    /**
     * 私有构造函数
     */
    private TodoServiceAPProxy() {
    }

    /**
     * 新增待办
     */
    public static ReturnValueDomain<SysTodo> addTodo(TodoListDomain arg) {
        // The same path is used for the locality check and, with the token appended, for the
        // remote call.
        String apuri = "/service/pelvirio/todo/addTodo";
        // Spring's RequestContextHolder returns null when no request is bound to the thread, so
        // this must run while a servlet request is being handled or the cast throws.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        // Empty when the session holds no login; the remote URL then ends in ?token= with no
        // value.
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            TodoServiceAP serviceap = BeanUtil.getBean("todoServiceAP", TodoServiceAP.class);
            // Bundles the original request, the token and the argument into the request form the
            // service method takes.
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.addTodo(requestwrapper);
        } else {
            ReturnValueDomain<SysTodo> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<SysTodo>>() {
                });
            return ret;
        }
    }

    /**
     * 删除待办
     */
    public static ReturnValueDomain<SysTodo> deleteTodo(TodoListDomain arg) {
        String apuri = "/service/pelvirio/todo/deleteTodo";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            TodoServiceAP serviceap = BeanUtil.getBean("todoServiceAP", TodoServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.deleteTodo(requestwrapper);
        } else {
            ReturnValueDomain<SysTodo> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<SysTodo>>() {
                });
            return ret;
        }
    }

    /**
     * 查询待办
     */
    public static ReturnValueDomain<PageDomain<SysTodo>> queryTodo(TodoQueryDomain arg) {
        String apuri = "/service/pelvirio/todo/queryTodo";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            TodoServiceAP serviceap = BeanUtil.getBean("todoServiceAP", TodoServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.queryTodo(requestwrapper);
        } else {
            ReturnValueDomain<PageDomain<SysTodo>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<PageDomain<SysTodo>>>() {
                });
            return ret;
        }
    }

    /**
     * 获取令牌
     */
    private static String getToken(HttpServletRequest request) {
        // NonUtil.isNotNon guards the lookup, so a session with no login yields an empty token
        // instead of an exception.
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        String token = "";
        if (NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        }
        return token;
    }
}
