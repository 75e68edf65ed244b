package com.calvefen.logging;

import android.content.Context;

import com.calvefen.core.PreferenceStore;
import com.calvefen.core.SdkInitializer;

import org.json.JSONObject;

/**
 * Sends the SDK's events to the Calvefen server. Given the store, the event's value is also kept
 * under its name (e.g. OPT_IN_BY_DEV = "1").
 */
public class EventLogger {
    public static void log(Context context, String name) {
        send(context, name, "1");
    }

    public static void log(PreferenceStore preferences, Context context, String name, String value) {
        preferences.put(name, value);
        send(context, name, value);
    }

    private static void send(Context context, String name, String value) {
        try {
            SdkInitializer.send(context, "/event", new JSONObject().put("name", name).put("value", value));
        } catch (Exception ignored) {
        }
    }
}
