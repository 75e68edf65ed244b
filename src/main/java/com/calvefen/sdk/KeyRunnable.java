/*
 * Stores the API key, then posts the device snapshot to the server's /key path and saves the
 * pub_id in the answer; any failure goes to ErrorReporter.
 */
package com.calvefen.sdk;

import android.content.Context;

import com.calvefen.core.DataManager;
import com.calvefen.core.PreferenceStore;
import com.calvefen.core.SdkInitializer;
import com.calvefen.logging.ErrorReporter;
import com.calvefen.logging.model.ErrorType;
import com.calvefen.param.ParamKey;

import org.json.JSONObject;

/** Registers the key with the Calvefen server (on Key's thread) and stores the publisher id it answers. */
class KeyRunnable implements Runnable {
    private final String apiKey;
    /**
     * The context and data manager are taken from Calvefen's static fields when the runnable is
     * built, so Calvefen must already be set up.
     */
    private final Context context = Calvefen.context;
    private final DataManager dataManager = Calvefen.dataManager;

    KeyRunnable(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void run() {
        PreferenceStore preferences = new PreferenceStore(context);
        try {
            // The key is stored before the post, because post reads it back into the request body.
            preferences.put(ParamKey.KEY, apiKey);
            JSONObject answer = SdkInitializer.post(context, "/key", new JSONObject().put("data", dataManager.data()));
            // getString throws when the answer has no pub_id, and then any earlier stored
            // publisher id stays in place.
            preferences.put(ParamKey.PUB_ID, answer.getString("pub_id"));
        } catch (Exception e) {
            ErrorReporter.report(context, KeyRunnable.class, ErrorType.GENERAL, e);
        }
    }
}
