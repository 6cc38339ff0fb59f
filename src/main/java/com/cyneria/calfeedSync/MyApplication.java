package com.cyneria.calfeedSync;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;

import io.fabric.sdk.android.Fabric;

/**
 * Holds the current user's key, email and name for the life of the process. All three start as ""
 * rather than null, so the getters return null only after a setter is given null.
 */
public class MyApplication extends Application {
    private String userKey = "";
    private String userEmail = "";
    private String userName = "";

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
    public String getUserKey() {
        return this.userKey;
    }

    public String getUserEmail() {
        return this.userEmail;
    }

    // Setter
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
