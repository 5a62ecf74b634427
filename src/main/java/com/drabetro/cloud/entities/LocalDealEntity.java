/*
 * Holds a slide list and a news list and reports whether either has content.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class LocalDealEntity {
    private List<SlideNewItem> slidesItem;
    private List<NewItem> newsItem;

    public LocalDealEntity(List<SlideNewItem> slidesItem, List<NewItem> newsItem) {
        // An empty slide list is stored as null, so getSlidesItem returns either null or a
        // non-empty list; newsItem is kept exactly as passed.
        this.slidesItem = slidesItem == null || slidesItem.isEmpty() ? null : slidesItem;
        this.newsItem = newsItem;
    }

    public boolean isState() {
        // For example, slides empty and news holding one item gives slidesItem null and a result
        // of true; two null or empty lists give false.
        return (slidesItem != null && !slidesItem.isEmpty()) || (newsItem != null && !newsItem.isEmpty());
    }

    public List<SlideNewItem> getSlidesItem() {
        return slidesItem;
    }

    public List<NewItem> getNewsItem() {
        return newsItem;
    }
}
