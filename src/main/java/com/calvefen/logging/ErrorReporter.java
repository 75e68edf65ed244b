/*
 * Reports SDK errors. Each one is logged under tag Calvefen, and once init has been given a
 * non-null context, the report is also posted to the server's /error path through
 * SdkInitializer.send.
 */
package com.calvefen.logging;

import android.content.Context;
import android.util.Log;

import com.calvefen.core.SdkInitializer;
import com.calvefen.logging.model.ErrorType;

import org.json.JSONObject;

/** Logs the SDK's own errors; after init (skipped with SIR) they also go to the Calvefen server. */
public class ErrorReporter {
    private static boolean enabled;

    public static void init(Context context) {
        // A null context keeps remote reporting off.
        enabled = context != null;
    }

    public static void report(Context context, Class<?> source, ErrorType type, Exception e) {
        report(context, source, type.toString(), e);
    }

    public static void report(Context context, Class<?> source, String code, Exception e) {
        Log.e("Calvefen", source.getSimpleName() + " error " + code, e);
        // The log line comes first, so reports that are disabled or have no context still leave a
        // trace.
        if (!enabled || context == null) return;
        try {
            SdkInitializer.send(context, "/error", new JSONObject().put("source", source.getName())
                    .put("code", code).put("message", String.valueOf(e)));
        } catch (Exception ignored) {
        }
    }
}
