/*
 * Root of a nested menu tree. PersonalEntity holds one Menu, which holds Slides, a Service and a
 * list of PersonalNewsList. Slides carries a status string, an int interval and a list of
 * SpecialSlideEntity. Service carries number and sort ints and a Services object, which in turn
 * holds a recommends list of ServiceItemEntity and a service list of SeEntity. Every level is a
 * static nested holder whose fields start null or 0, so each step down the tree needs a null
 * check.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class PersonalEntity {
    /**
     * Null until setMenu is called, so getMenu().getSlides() throws unless a Menu was attached
     * first.
     */
    private Menu menu;

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public static class Menu {
        private Slides slides;
        private Service service;
        private List<PersonalNewsList> lists;

        public Slides getSlides() {
            return slides;
        }

        public void setSlides(Slides slides) {
            this.slides = slides;
        }

        public Service getService() {
            return service;
        }

        public void setService(Service service) {
            this.service = service;
        }

        public List<PersonalNewsList> getLists() {
            return lists;
        }

        public void setLists(List<PersonalNewsList> lists) {
            this.lists = lists;
        }
    }

    public static class Slides {
        /**
         * A String here while interval is an int, so the two are read and compared differently.
         */
        private String status;
        /**
         * Defaults to 0 when never set.
         */
        private int interval;
        private List<SpecialSlideEntity> lists;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public List<SpecialSlideEntity> getLists() {
            return lists;
        }

        public void setLists(List<SpecialSlideEntity> lists) {
            this.lists = lists;
        }
    }

    /**
     * Differs from the nested Services type by one letter: Service wraps one Services object
     * alongside its number and sort ints.
     */
    public static class Service {
        private int number;
        private int sort;
        /**
         * Null until setServices is called; both lists inside it also start null.
         */
        private Services services;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public Services getServices() {
            return services;
        }

        public void setServices(Services services) {
            this.services = services;
        }
    }

    /**
     * Holds two independent lists; one is typed as ServiceItemEntity and the other as SeEntity.
     */
    public static class Services {
        private List<ServiceItemEntity> recommends;
        private List<SeEntity> service;

        public List<ServiceItemEntity> getRecommends() {
            return recommends;
        }

        public void setRecommends(List<ServiceItemEntity> recommends) {
            this.recommends = recommends;
        }

        public List<SeEntity> getService() {
            return service;
        }

        public void setService(List<SeEntity> service) {
            this.service = service;
        }
    }
}
