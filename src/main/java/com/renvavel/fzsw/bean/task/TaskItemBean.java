/*
 * Second level of the expandable task list: a task row that, when expanded, shows one
 * TaskItemContentBean built from its own fields. getItemType returns TaskAdapter.TYPE_LEVEL_1 so
 * the adapter can pick the task layout. The IExpandable methods open and close the row through the
 * expanded flag. The sub-row is a snapshot taken by addAllSubItem, so setters called later change
 * nothing shown until it runs again.
 */
package com.renvavel.fzsw.bean.task;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.renvavel.fzsw.adapter.TaskAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A task: its title, its reward and whether it is done; expanded, it shows its description and
 * its button.
 */
public class TaskItemBean implements MultiItemEntity, IExpandable<TaskItemContentBean> {
    private String title;
    private String integral;
    private boolean complete;
    private String content;
    private String buttonContent;
    private String url;
    private boolean expanded;
    /**
     * Starts empty, so a task expanded before addAllSubItem has run has no sub-row to show.
     */
    private List<TaskItemContentBean> subItems = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getButtonContent() {
        return buttonContent;
    }

    public void setButtonContent(String buttonContent) {
        this.buttonContent = buttonContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Makes the description and button this task's sub-row. */
    public void addAllSubItem() {
        // Builds a new list on each call, so calling it twice still leaves a single sub-row.
        // Because the list is replaced rather than cleared, a list handed out earlier by
        // getSubItems keeps its old entry.
        subItems = new ArrayList<>();
        // Copies the current title, content, button text and url into the sub-row, where all four
        // are final.
        subItems.add(new TaskItemContentBean(title, content, buttonContent, url));
    }

    @Override
    public int getItemType() {
        return TaskAdapter.TYPE_LEVEL_1;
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
    public List<TaskItemContentBean> getSubItems() {
        return subItems;
    }
}
