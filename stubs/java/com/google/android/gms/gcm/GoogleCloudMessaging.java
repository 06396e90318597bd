package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/** Stand-in for play-services-gcm (not served): the members the app calls. */
public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return null;
    }
}
