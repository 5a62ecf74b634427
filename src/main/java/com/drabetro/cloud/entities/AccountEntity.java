/*
 * Account record parsed from stored JSON; ActivityUtils reads only its member id.
 */
package com.drabetro.cloud.entities;

public class AccountEntity {
    private String memberid;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }
}
