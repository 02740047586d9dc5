package cn.pelvirio.fsdp.service.todo.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysTodo;

public class TodoQueryDomain extends BaseDomain {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields start as null and are sent unchanged; nothing here fills in defaults for a
     * missing filter or page.
     */
    private SysTodo todo = null; // 待办查询条件
    private PageParamDomain pageparam = null; // 分页查询参数

    public PageParamDomain getPageparam() {
        return pageparam;
    }

    public void setPageparam(PageParamDomain pageparam) {
        this.pageparam = pageparam;
    }

    public SysTodo getTodo() {
        return todo;
    }

    public void setTodo(SysTodo todo) {
        this.todo = todo;
    }

}
