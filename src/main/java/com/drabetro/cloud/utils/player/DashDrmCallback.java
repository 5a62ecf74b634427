package com.drabetro.cloud.utils.player;

/**
 * The DRM credentials of a DASH source; DashRendererBuilder refuses DASH before they are used.
 */
public class DashDrmCallback {

    public DashDrmCallback(String username, String password) {
    }
}
