package com.renvavel.fzsw.bean;

import java.util.List;

/**
 * A group of the older task list with its tasks.
 */
public class TaskParentBean {
    private String title;
    private List<TaskBean> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TaskBean> getList() {
        return list;
    }

    public void setList(List<TaskBean> list) {
        this.list = list;
    }
}
