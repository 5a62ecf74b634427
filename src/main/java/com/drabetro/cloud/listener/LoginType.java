/*
 * Declares exactly three constants, CONSULTDETAIL, ADDNEWSBROKE and MYNEWSBROKE, with no fields or
 * behavior.
 */
package com.drabetro.cloud.listener;

public enum LoginType {
    CONSULTDETAIL,
    ADDNEWSBROKE,
    MYNEWSBROKE
}
