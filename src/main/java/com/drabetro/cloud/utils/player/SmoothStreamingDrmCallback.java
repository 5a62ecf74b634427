package com.drabetro.cloud.utils.player;

/**
 * The DRM of a SmoothStreaming source; SmoothStreamingRendererBuilder refuses the source before it is used.
 */
public class SmoothStreamingDrmCallback {
}
