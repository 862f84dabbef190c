package com.renvavel.fzsw.bean.task;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.renvavel.fzsw.adapter.TaskAdapter;

/**
 * What a task asks for and the button that does it (a page to open when the task has a url).
 */
public class TaskItemContentBean implements MultiItemEntity {
    private final String title;
    private final String content;
    private final String buttonContent;
    private final String url;

    public TaskItemContentBean(String title, String content, String buttonContent, String url) {
        this.title = title;
        this.content = content;
        this.buttonContent = buttonContent;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonContent() {
        return buttonContent;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getItemType() {
        return TaskAdapter.TYPE_LEVEL_2;
    }
}
