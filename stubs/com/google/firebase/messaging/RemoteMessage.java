/*
 * Stand-in for Firebase's RemoteMessage: a push data message, its sender and its data map. The
 * stand-in's messages carry data only, so getNotification is null.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public abstract static class Notification {
        public abstract String getBody();
    }

    private final String mstrFrom;
    private final Map<String, String> mData;

    public RemoteMessage(String from, Map<String, String> data) {
        mstrFrom = from;
        mData = new HashMap<String, String>(data);
    }

    public String getFrom() {
        return mstrFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return null;
    }
}
