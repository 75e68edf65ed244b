/*
 * Runs a GreedyGame campaign session for one activity. init starts a background thread that checks
 * the manifest permissions and asks the server at the greedygame.server property for a campaign.
 * It downloads each unit file into greedygame/ plus the campaign id under the app's files, and
 * only then publishes the unit map and directory, so other threads see either nothing or a whole
 * campaign. Every listener report goes through a main-looper handler and is dropped once
 * forcedExit has run. Lookups, actions and the engagement WebView window all read the published
 * unit map.
 */
package com.greedygame.android.agent;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.greedygame.android.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The GreedyGame agent. init() checks the permissions it needs, asks the server (its address is
 * the system property "greedygame.server") for the game's campaign, downloads the campaign's units
 * into the app's files and reports each step to the listener on the main thread.
 */
public class GreedyGameAgent {
    /**
     * Read on each campaign request; when it is unset, load reports the campaign as unavailable.
     */
    public static final String SERVER_PROPERTY = "greedygame.server";
    private static final String VERSION = "1.0";
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE};

    /**
     * The one current agent; install replaces it, and FloatUnitLayout reads it through
     * getInstance.
     */
    private static GreedyGameAgent agent = null;

    public String gameEngine = null;
    public boolean isDebugCampaign = false;

    private final Context context;
    private final IAgentListener listener;
    /**
     * Bound to the main looper, so reports reach the main thread whichever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Logger logger = Logger.getLogger();
    private IActionListener actionListener = null;
    private Activity activity = null;
    private Dialog engagementWindow = null;
    private boolean isDebugLog = false;
    /**
     * Written by forcedExit and read by the loader thread and by queued reports, hence volatile.
     */
    private volatile boolean isExited = false;
    // Set once every unit is downloaded: unit id -> unit, with "path" of its file.
    private volatile Map<String, JSONObject> units = new HashMap<String, JSONObject>();
    /**
     * Null until a campaign has fully loaded, and null again after forcedExit; getCampaignPath
     * then returns null, which callers can poll on.
     */
    private volatile File campaignDir = null;

    private GreedyGameAgent(Activity activity, IAgentListener listener) {
        // The application context is kept for files, permissions and network checks; the activity
        // is kept separately to host windows and is updated by onActivityResumed.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Makes a new agent for the game, replacing any earlier one.
     */
    public static GreedyGameAgent install(Activity activity, IAgentListener listener) {
        agent = new GreedyGameAgent(activity, listener);
        return agent;
    }

    public static GreedyGameAgent getInstance() {
        return agent;
    }

    public String getVersion() {
        return VERSION;
    }

    public void setActionListener(IActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setDebugLog(boolean isDebugLog) {
        this.isDebugLog = isDebugLog;
    }

    /**
     * The flag is sent as the debug query parameter of the next campaign request, so it must be
     * set before init.
     */
    public void setDebugCampaign(Activity activity, boolean isDebugCampaign) {
        this.isDebugCampaign = isDebugCampaign;
    }

    public void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns at once, and results arrive through the listener on the main thread; gameEngine and
     * isDebugCampaign are read by the loader thread, so set them before calling.
     */
    public void init() {
        debug("init: engine " + gameEngine + ", debug campaign " + isDebugCampaign + ", agent " + VERSION);
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, "GreedyGameAgent").start();
    }

    public String getCampaignPath() {
        File dir = campaignDir;
        return dir == null ? null : dir.getAbsolutePath();
    }

    public String getFloatUnitPathById(String id) {
        // Returns null unless the unit exists and its type is float; for example, a native unit
        // with id float-1 gives null.
        return pathOf(units.get(id), "float");
    }

    public String getNativeUnitPathById(String id) {
        return pathOf(units.get(id), "native");
    }

    /**
     * A linear scan over the units: the first native unit with the name wins, and HashMap
     * iteration order decides which one when names repeat.
     */
    public String getNativeUnitPathByName(String name) {
        for (JSONObject unit : units.values()) {
            if (unit.optString("name").equals(name) && pathOf(unit, "native") != null) {
                return unit.optString("path");
            }
        }
        return null;
    }

    /**
     * A player's action on a float unit: the action listener hears it first; unless it handled it,
     * the unit's engagement window opens.
     */
    public void performAction(String unitId) {
        JSONObject unit = units.get(unitId);
        // An action listener that returns true consumes the action. With no listener, or a false
        // return, the engagement window opens, and an unknown id does nothing.
        if (unit != null && (actionListener == null
                || !actionListener.onActionPerformed(unitId, unit.optString("action")))) {
            showEngagementWindow(unitId);
        }
    }

    /**
     * Opens the unit's engagement page in a window over the resumed activity.
     */
    public void showEngagementWindow(String unitId) {
        JSONObject unit = units.get(unitId);
        String url = unit == null ? "" : unit.optString("engagement");
        // Needs a resumed activity to host the dialog and a non-empty engagement URL; if either is
        // missing, this only logs.
        if (activity == null || url.isEmpty()) {
            logger.i("No engagement to show for unit " + unitId);
            return;
        }
        // Only one window is kept: the previous one is dismissed before the new one replaces it.
        if (engagementWindow != null) {
            engagementWindow.dismiss();
        }
        // The WebView is built on the stored activity, so this has to run on the main thread.
        WebView page = new WebView(activity);
        page.loadUrl(url);
        engagementWindow = new Dialog(activity);
        engagementWindow.setContentView(page);
        engagementWindow.show();
        debug("Engagement window for " + unitId + ": " + url);
    }

    /**
     * Ends the session: no more reports, the campaign is forgotten and its window closed.
     */
    public void forcedExit(Activity activity) {
        // The flag is set first, so the loader stops after the unit it is on and every queued
        // report is skipped.
        isExited = true;
        // A new empty map replaces the old one, so unit lookups on any thread return null from now
        // on.
        units = new HashMap<String, JSONObject>();
        campaignDir = null;
        if (engagementWindow != null) {
            engagementWindow.dismiss();
        }
        // The stored activity is dropped only when it is the one exiting, so a newer resumed
        // activity is kept.
        if (this.activity == activity) {
            this.activity = null;
        }
        logger.i("Session ended by forced exit");
    }

    private void load() {
        final ArrayList<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            // Each permission is checked against this package through PackageManager; any that is
            // missing is listed for onPermissionsUnavailable, which is followed by onUnavailable.
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            logger.i("Missing permissions " + missing);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPermissionsUnavailable(missing);
                }
            });
            unavailable();
            return;
        }
        try {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // With no active connected network the request is skipped and treated the same as no
            // campaign.
            JSONObject campaign = network != null && network.isConnected() ? requestCampaign() : null;
            if (campaign == null) {
                logger.i("No campaign");
                unavailable();
                return;
            }
            // Only the last name segment of the campaign id is used; for example, id x/y gives the
            // directory greedygame/y under the app's files.
            File dir = new File(context.getFilesDir(), "greedygame/" + new File(campaign.getString("id")).getName());
            JSONArray list = campaign.getJSONArray("units");
            Map<String, JSONObject> downloaded = new HashMap<String, JSONObject>();
            // The loop stops early once forcedExit has run, but a download already under way still
            // completes.
            for (int i = 0; i < list.length() && !isExited; i++) {
                JSONObject unit = list.getJSONObject(i);
                URL url = new URL(unit.getString("url"));
                File file = new File(dir, new File(url.getPath()).getName());
                download(url, file);
                unit.put("path", file.getAbsolutePath());
                downloaded.put(unit.getString("id"), unit);
                // An integer percentage of units done; with 3 units the reports are 33, 66 and
                // 100.
                final int progress = (i + 1) * 100 / list.length();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
            // An exit during the loop discards the downloaded map, so no campaign is published.
            if (isExited) {
                return;
            }
            // units is written before campaignDir, and both are volatile, so a caller that sees a
            // non-null campaign path also finds the units in the map.
            units = downloaded;
            campaignDir = dir;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAvailable();
                }
            });
        } catch (Exception e) {
            // Any failure, such as a missing JSON field or a unit download answered with anything
            // but 200, ends in onUnavailable with nothing published.
            logger.e("Campaign could not be loaded", e);
            unavailable();
        }
    }

    private JSONObject requestCampaign() throws Exception {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            logger.i("No server set in " + SERVER_PROPERTY);
            return null;
        }
        // gameEngine goes through String.valueOf, so an unset engine is sent as the text null;
        // engine unity with a debug campaign gives /campaign?engine=unity&debug=true&game=
        // followed by the encoded package and &agent=1.0.
        URL url = new URL(server + "/campaign?engine=" + URLEncoder.encode(String.valueOf(gameEngine), "UTF-8")
                + "&debug=" + isDebugCampaign + "&game=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                + "&agent=" + VERSION);
        debug("Campaign request " + url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            // A 204 answer means the server has no campaign, and load reports it as unavailable
            // rather than as an error.
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Campaign request answered " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body);
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // The connection is disconnected on every path, including the 204 return and parse
            // failures.
            connection.disconnect();
        }
    }

    private void download(URL url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Unit download " + url + " answered " + connection.getResponseCode());
            }
            // Creates the campaign directory the first time a unit is written into it.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                copy(connection.getInputStream(), out);
            } finally {
                out.close();
            }
            debug("Downloaded " + url + " to " + file);
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until the end of the stream; the input is closed here, but the
        // output is left for the caller to close.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
    }

    private static String pathOf(JSONObject unit, String type) {
        // The type must match exactly; a missing type reads as empty text and never matches.
        return unit != null && type.equals(unit.optString("type")) ? unit.optString("path") : null;
    }

    private void unavailable() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUnavailable();
            }
        });
    }

    /**
     * Each report is queued on the main thread and checks isExited again when it runs, so reports
     * queued before forcedExit are dropped as well.
     */
    private void post(final Runnable report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isExited) {
                    report.run();
                }
            }
        });
    }

    /**
     * Debug messages appear only after setDebugLog(true).
     */
    private void debug(String message) {
        if (isDebugLog) {
            logger.d(message);
        }
    }
}
