package com.cyneria.calfeedSync;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;

import io.fabric.sdk.android.Fabric;

/**
 * Holds the feed URL, name and id of the last calfeed link for the life of the process. All three
 * start as "" rather than null, so the getters return null only after a setter is given null.
 */
public class MyApplication extends Application {
    private String feedUrl = "";
    private String feedName = "";
    private String feedId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setCameraCaptureEnabled(true);           // To enable capturing images using Camera
        freshchatConfig.setGallerySelectionEnabled(true);        // To enable choosing images from gallery
        // Application.onCreate runs once per process, so the chat SDK is set up exactly once.
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);
    }

    // Getter
    public String getFeedUrl() {
        return this.feedUrl;
    }

    public String getFeedName() {
        return this.feedName;
    }

    // Setter
    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public void setFeedName(String feedName) {
        this.feedName = feedName;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
