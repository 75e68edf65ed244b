/*
 * Fetches DMP data by posting the device snapshot to the server's /dmp path on a new thread, then
 * delivers the answer or an error text through a main-looper Handler. The context comes from init.
 * Without it, or when Calvefen.IsLock() is true at call time, no request is made and the listener
 * gets onFailure with the default message.
 */
package com.calvefen.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvefen.sdk.Calvefen;
import com.calvefen.sdk.listener.DMPListener;

import org.json.JSONObject;

/**
 * Asks the Calvefen server for this device's DMP data, on its own thread; the listener hears on
 * the main thread. Nothing is asked before Set or while tracking is locked.
 */
public class DmpClient {
    private static Context context;

    public static void init(Context aContext) {
        context = aContext;
    }

    public static void request(final DMPListener listener) {
        final Context appContext = context;
        // The context and lock state are read on the caller's thread when request is called, so a
        // later unlock does not change a request already started.
        final boolean locked = appContext == null || Calvefen.IsLock();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                String error = "Calvefen is not set or is locked";
                try {
                    if (!locked) {
                        data = SdkInitializer.post(appContext, "/dmp", new JSONObject().put("data", new DataManager(appContext, true).data()));
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final JSONObject result = data;
                final String failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only one callback runs per request: a null result, from a lock or from
                        // any exception, goes to onFailure.
                        if (result != null) listener.onSuccess(result);
                        else listener.onFailure(failure);
                    }
                });
            }
        }).start();
    }
}
