// Stand-in for the Firebase messaging host (not available here): a push message's data payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the message's data as string keys and values; a run builds one from a Map.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
