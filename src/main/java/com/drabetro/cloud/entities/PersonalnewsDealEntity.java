/*
 * Bundles a NewItem list and a SpecialSlideEntity list, both fixed at construction, and reports
 * through isState whether either one holds anything.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class PersonalnewsDealEntity {
    private List<NewItem> newsItem;
    private List<SpecialSlideEntity> slidesItem;

    public PersonalnewsDealEntity(List<NewItem> newsItem, List<SpecialSlideEntity> slidesItem) {
        this.newsItem = newsItem;
        this.slidesItem = slidesItem;
    }

    /**
     * True when at least one list is non-null and non-empty; e.g. null news with one slide gives
     * true, while both null or both empty gives false.
     */
    public boolean isState() {
        return (slidesItem != null && !slidesItem.isEmpty()) || (newsItem != null && !newsItem.isEmpty());
    }

    public List<NewItem> getNewsItem() {
        return newsItem;
    }

    public List<SpecialSlideEntity> getSlidesItem() {
        return slidesItem;
    }
}
