package com.freshchat.consumer.sdk;

/**
 * Stand-in for the support-chat SDK's settings: there is no chat service here, so nothing reads
 * them.
 */
public class FreshchatConfig {

    public FreshchatConfig(String appId, String appKey) {
    }

    public void setCameraCaptureEnabled(boolean cameraCaptureEnabled) {
    }

    public void setGallerySelectionEnabled(boolean gallerySelectionEnabled) {
    }
}
