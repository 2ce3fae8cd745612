// Plain stand-in for the analytics backend (the first commit names none): it logs what it is given.
package com.allenex.syrefen.analytics;

import android.util.Log;
import java.util.Map;

public class AnalyticsBackend {

    private static final String TAG = "Analytics";

    public void setServerUrl(String url) {
        Log.d(TAG, "server " + url);
    }

    public void setProperty(String key, Object value) {
        Log.d(TAG, key + " = " + value);
    }

    public void startSession(Map<String, Object> properties) {
        Log.d(TAG, "session started " + properties);
    }

    public void endSession() {
        Log.d(TAG, "session ended");
    }

    public void send(String action, Map<String, Object> attributes) {
        Log.i(TAG, action + " " + attributes);
    }
}
