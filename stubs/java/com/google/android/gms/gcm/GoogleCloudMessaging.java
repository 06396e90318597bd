package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for play-services-gcm (not served): the members the app calls. register hands out a new
 * registration id for this app, as the platform would; pushing to it is the host's part (the message
 * broadcast com.google.android.c2dm.intent.RECEIVE).
 */
public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        // Makes a new random id on every call without any server contact, unlike the library.
        return context.getPackageName() + ":" + UUID.randomUUID();
    }
}
