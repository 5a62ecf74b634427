/*
 * One page of entries: a nextpage flag, a flash list of ConsultSlideNewItem and a data list of
 * NewBrokeItem. Both lists start null, and the flag starts false.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class NewsBrokeItemEntity {
    private boolean nextpage;
    private List<ConsultSlideNewItem> flash;
    private List<NewBrokeItem> data;

    public boolean isNextpage() {
        return nextpage;
    }

    public void setNextpage(boolean nextpage) {
        this.nextpage = nextpage;
    }

    public List<ConsultSlideNewItem> getFlash() {
        return flash;
    }

    public void setFlash(List<ConsultSlideNewItem> flash) {
        this.flash = flash;
    }

    public List<NewBrokeItem> getData() {
        return data;
    }

    public void setData(List<NewBrokeItem> data) {
        this.data = data;
    }
}
