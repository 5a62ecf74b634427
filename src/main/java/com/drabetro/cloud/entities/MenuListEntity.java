/*
 * Combines a SlideNewsEntity with a NewsList page. Both start null, so a caller must check each
 * before use.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class MenuListEntity {
    private SlideNewsEntity slide;
    private NewsList list;

    public SlideNewsEntity getSlide() {
        return slide;
    }

    public void setSlide(SlideNewsEntity slide) {
        this.slide = slide;
    }

    public NewsList getList() {
        return list;
    }

    public void setList(NewsList list) {
        this.list = list;
    }

    /**
     * One page of NewItem entries with a nextpage flag and an int total. Nothing ties total to the
     * size of lists, so the two are set separately.
     */
    public static class NewsList {
        /**
         * Defaults to false, so a page whose flag was never set reads as having no further page.
         */
        private boolean nextpage;
        private int total;
        private List<NewItem> lists;

        public boolean isNextpage() {
            return nextpage;
        }

        public void setNextpage(boolean nextpage) {
            this.nextpage = nextpage;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<NewItem> getLists() {
            return lists;
        }

        public void setLists(List<NewItem> lists) {
            this.lists = lists;
        }
    }
}
