package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the support-chat SDK: there is no chat service here, so opening the conversations
 * only writes to the log.
 */
public class Freshchat {

    private static final String TAG = "Freshchat";
    private static Freshchat instance;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
    }

    public static void showConversations(Context context) {
        Log.i(TAG, "showConversations");
    }
}
