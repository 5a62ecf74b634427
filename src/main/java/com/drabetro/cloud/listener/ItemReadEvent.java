/*
 * Immutable event carrying one item position, fixed at construction in a public final field.
 */
package com.drabetro.cloud.listener;

public class ItemReadEvent {
    public final int position;

    public ItemReadEvent(int position) {
        this.position = position;
    }
}
