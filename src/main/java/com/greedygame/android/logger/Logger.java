/*
 * Writes the agent's debug, info and error messages to the Android log under one fixed tag,
 * through a single shared instance that getLogger returns.
 */
package com.greedygame.android.logger;

import android.util.Log;

/**
 * The agent's log, under the tag "GreedyGameAgent".
 */
public class Logger {
    private static final String TAG = "GreedyGameAgent";
    /**
     * Created eagerly when the class loads, so every caller of getLogger shares this one instance.
     */
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public void d(String message) {
        Log.d(TAG, message);
    }

    public void i(String message) {
        Log.i(TAG, message);
    }

    public void e(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
