/*
 * Serializable holder for one category, with a nested ClassifyData for each classification inside
 * it. Both classes only carry fields through getters and setters. The selected flag is a UI mark
 * stored with the data, so a screen can flag the chosen category on the bean itself. Because both
 * are Serializable they can travel in an Intent or Bundle, which then also needs the nested list
 * object to be serializable, as ArrayList is.
 */
package com.renvavel.fzsw.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A category with its count of books and its classifications.
 */
public class CateBean implements Serializable {
    private String resourceId;
    private String resourceName;
    private String resourceType;
    private String resourceCover;
    /**
     * A primitive int, so if it is never set it reads as 0, not null.
     */
    private int resourceCount;
    /**
     * Not part of the category's own data: a screen sets it to mark the chosen category, and it
     * starts false.
     */
    private boolean selected;
    /**
     * May be null when never set, so callers check it before iterating.
     */
    private List<ClassifyData> knowledgeKistsResourceList;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceCover() {
        return resourceCover;
    }

    public void setResourceCover(String resourceCover) {
        this.resourceCover = resourceCover;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<ClassifyData> getKnowledgeKistsResourceList() {
        return knowledgeKistsResourceList;
    }

    public void setKnowledgeKistsResourceList(List<ClassifyData> knowledgeKistsResourceList) {
        this.knowledgeKistsResourceList = knowledgeKistsResourceList;
    }

    /**
     * One classification inside a category.
     */
    public static class ClassifyData implements Serializable {
        /**
         * Carries the same id, name, type and cover fields as a category, without the count, the
         * selection mark or children.
         */
        private String resourceId;
        private String resourceName;
        private String resourceType;
        private String resourceCover;

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        public String getResourceName() {
            return resourceName;
        }

        public void setResourceName(String resourceName) {
            this.resourceName = resourceName;
        }

        public String getResourceType() {
            return resourceType;
        }

        public void setResourceType(String resourceType) {
            this.resourceType = resourceType;
        }

        public String getResourceCover() {
            return resourceCover;
        }

        public void setResourceCover(String resourceCover) {
            this.resourceCover = resourceCover;
        }
    }
}
