/*
 * Pairs two ServiceItemEntity lists, getservice and getremaservice, that are set only through the
 * constructor; there are no setters, so a different pair needs a new instance.
 */
package com.drabetro.cloud.entities;

import java.util.List;

public class PersonallocaSeviceEntity {
    private List<ServiceItemEntity> getservice;
    private List<ServiceItemEntity> getremaservice;

    public PersonallocaSeviceEntity(List<ServiceItemEntity> getservice, List<ServiceItemEntity> getremaservice) {
        this.getservice = getservice;
        this.getremaservice = getremaservice;
    }

    public List<ServiceItemEntity> getGetservice() {
        return getservice;
    }

    public List<ServiceItemEntity> getGetremaservice() {
        return getremaservice;
    }
}
