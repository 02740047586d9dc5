package cn.pelvirio.fsdp.service.todo.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysTodo;

import java.util.List;

public class TodoListDomain extends BaseDomain {

    private static final long serialVersionUID = 1L;
    /**
     * Null by default, unlike an empty list, so readers must check it before iterating.
     */
    private List<SysTodo> todolist = null; // 待办列表

    public List<SysTodo> getTodolist() {
        return todolist;
    }

    public void setTodolist(List<SysTodo> todolist) {
        this.todolist = todolist;
    }

}
