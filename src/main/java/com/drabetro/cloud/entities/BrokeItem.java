/*
 * Serializable holder for one report id string, read and written through its getter and setter.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class BrokeItem implements Serializable {
    private String reportid;

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }
}
