/*
 * Serializable pair of an int style and a boolean is_force, which default to 0 and false.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class ConsultStartDataEntity implements Serializable {
    private int style;
    private boolean is_force;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Named isIs_force because the boolean getter prefix "is" is added in front of the field name
     * is_force.
     */
    public boolean isIs_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }
}
