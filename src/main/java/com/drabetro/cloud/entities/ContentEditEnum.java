/*
 * Enum with one constant, CONSULT_ADD, whose ordinal is 0.
 */
package com.drabetro.cloud.entities;

public enum ContentEditEnum {
    CONSULT_ADD
}
