/*
 * Top level of the expandable task list: a section whose sub-rows are its TaskItemBean tasks,
 * typed TaskAdapter.TYPE_LEVEL_0. addAllSubItem builds the tree, and each task builds its own
 * sub-row in turn, so one call on a section prepares all its levels.
 */
package com.renvavel.fzsw.bean.task;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.renvavel.fzsw.adapter.TaskAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the task center (新手任务, 日常任务, 高佣任务) with its tasks.
 */
public class TaskTitleBean implements MultiItemEntity, IExpandable<TaskItemBean> {
    private String title;
    private List<TaskItemBean> list;
    private boolean expanded;
    private List<TaskItemBean> subItems = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TaskItemBean> getList() {
        return list;
    }

    public void setList(List<TaskItemBean> list) {
        this.list = list;
    }

    /** Makes the tasks this section's sub-rows, each task with its description and button. */
    public void addAllSubItem() {
        // Copies list into a new ArrayList, so later changes to list do not reach the rows; a null
        // list gives an empty section instead of failing.
        subItems = list == null ? new ArrayList<TaskItemBean>() : new ArrayList<>(list);
        // Each task builds its own description row here, taking its fields as they are at this
        // moment.
        for (TaskItemBean item : subItems) {
            item.addAllSubItem();
        }
    }

    @Override
    public int getItemType() {
        return TaskAdapter.TYPE_LEVEL_0;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<TaskItemBean> getSubItems() {
        return subItems;
    }
}
