/*
 * Makes the Calvefen SDK's server calls. init stores a random UUID as the install's device id the
 * first time it runs. post adds that id, the package name, the stored key and the publisher id to
 * a JSON body, sends it to the calvefen.server address plus the path, and parses the answer as
 * JSON. send runs post on a fresh thread and only logs failures, for events whose answer is not
 * needed.
 */
package com.calvefen.core;

import android.content.Context;
import android.util.Log;

import com.calvefen.param.ParamKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

/**
 * Gives the install its device id on first run, and makes the calls to the Calvefen server, whose
 * address is the system property "calvefen.server" (e.g. http://127.0.0.1:8080); unset, every call
 * fails.
 */
public class SdkInitializer {
    public static final String SERVER = "calvefen.server";
    private static final String DEVICE_ID = "DEVICE_ID";

    public static void init(Context context) {
        PreferenceStore preferences = new PreferenceStore(context);
        // An empty value means no id yet; once stored, the same UUID is reused by every later
        // call.
        if (preferences.get(DEVICE_ID).equals("")) {
            preferences.put(DEVICE_ID, UUID.randomUUID().toString());
        }
    }

    /** Posts body, with this install's ids added, and returns the server's JSON answer. */
    public static JSONObject post(Context context, String path, JSONObject body) throws IOException, JSONException {
        String server = System.getProperty(SERVER);
        if (server == null) throw new IOException("no Calvefen server set (" + SERVER + ")");
        // init runs first so that device_id in the body is never empty.
        init(context);
        PreferenceStore preferences = new PreferenceStore(context);
        // The body is changed in place; pub_id falls back to the text DP, the name of
        // PreferenceKey.DP, until the server has given one.
        body.put("device_id", preferences.get(DEVICE_ID)).put("package", context.getPackageName())
                .put("key", preferences.get(ParamKey.KEY)).put("pub_id", preferences.get(ParamKey.PUB_ID, PreferenceKey.DP));
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        int code = connection.getResponseCode();
        // For status 400 and above the error stream is read instead, and it may be null, so the
        // server's text can go into the exception.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes next() return the whole stream as one token.
        String answer = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // For example, a 404 with body nope becomes IOException "Calvefen server answered 404
        // nope".
        if (code >= 400) throw new IOException("Calvefen server answered " + code + " " + answer);
        return new JSONObject(answer);
    }

    /** Posts on its own thread; a failure is only logged. */
    public static void send(final Context context, final String path, final JSONObject body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(context, path, body);
                } catch (Exception e) {
                    // Errors are only logged under tag Calvefen with the path, such as "/event:
                    // ...", and the caller never hears of them.
                    Log.w("Calvefen", path + ": " + e.getMessage());
                }
            }
        }).start();
    }
}
