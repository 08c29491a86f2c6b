// Stand-in for FCM's RemoteMessage (firebase-messaging, support-era version not served): the data
// payload of a push, read from the extras the push arrives with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            if (value != null) data.put(key, value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
