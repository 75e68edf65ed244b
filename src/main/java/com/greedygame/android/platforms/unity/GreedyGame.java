/*
 * Bridges a Unity game to the agent. init takes Unity's current activity, installs the agent with
 * two listeners, attaches a float-unit layout to the content view and starts the agent. The
 * listeners send agent events back to the named Unity game object through UnitySendMessage, and
 * they open or close the isCampaignActive guard. Every query returns null, and every float-unit
 * call does nothing, until init has finished without error and the guard is open. Float-unit work
 * is posted to the UI thread, and the debug flags reach the agent only if they are set before
 * init.
 */
package com.greedygame.android.platforms.unity;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.agent.IActionListener;
import com.greedygame.android.agent.IAgentListener;
import com.greedygame.android.logger.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class GreedyGame {
    /**
     * Shared tag for LogD and LogE.
     */
    protected static String TAG = "GreedyGame";

    /**
     * Static, so every instance shares it; LogD reads it, and init passes it to the agent.
     */
    private static boolean isDebugLog = false;
    /**
     * Read only inside init, so a value set by setDebugCampaign after init has no effect on the
     * agent.
     */
    private static boolean isDebugCampaign = false;

    /**
     * Static, so each instance's init replaces the agent that all instances use.
     */
    private static GreedyGameAgent ggAgent = null;

    private Activity gameActivity = null;

    private String gameObjectName;

    private FloatUnitLayout ggFloat = null;

    /**
     * Set only when init runs to its end, so a failed init can be tried again.
     */
    private boolean isInitCalled = false;
    /**
     * Volatile, so writes made in the listener callbacks are seen by whichever thread calls the
     * guarded methods.
     */
    private volatile boolean isCampaignActive = false;

    protected static void LogD(String message) {
        if (isDebugLog) {
            Log.d(TAG, message);
        }
    }

    /**
     * Logs whatever the debug flag says, and also prints the stack trace to standard error.
     */
    protected static void LogE(String message, Exception e) {
        Log.e(TAG, message, e);
        e.printStackTrace();
    }

    /**
     * Gives the same result as getCampaignPath: null when the guard is closed or the agent throws.
     */
    public String campaignPath() {
        String path = null;
        if (isInitCalled && isCampaignActive) {
            try {
                path = ggAgent.getCampaignPath();
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.6] Unity wrapper exception at campaignPath ", e);
            }
        }
        return path;
    }

    /**
     * Posts the work and returns at once; an exception inside the runnable is only logged and
     * never reaches the caller.
     */
    public void fetchFloatUnit(final String unit_id) {
        if (isInitCalled && isCampaignActive) {
            gameActivity.runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        ggFloat.fetchFloatUnit(unit_id);
                    } catch (Exception e) {
                        Logger.getLogger().e("[17.0.4] Unity wrapper exception at fetchFloatUnit ", e);
                    }
                }
            });
        }
    }

    public String getCampaignPath() {
        String path = null;
        if (isInitCalled && isCampaignActive) {
            try {
                path = ggAgent.getCampaignPath();
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.3] Unity wrapper exception at get campaign path", e);
            }
        }
        return path;
    }

    /**
     * Returns null when the guard is closed or the agent throws, so callers must handle null.
     */
    public String getFloatUnitPathById(String id) {
        String path = null;
        if (isInitCalled && isCampaignActive) {
            try {
                path = ggAgent.getFloatUnitPathById(id);
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.11] Unity wrapper exception at floatUnitPathById " +
                        "fetching float unit path", e);
            }
        }
        return path;
    }

    public String getNativeUnitPathById(String id) {
        String path = null;
        if (isInitCalled && isCampaignActive) {
            try {
                path = ggAgent.getNativeUnitPathById(id);
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.11] Unity wrapper exception at getNativeUnitPathById", e);
            }
        }
        return path;
    }

    /**
     * The parameter hides the static field of the same name: the parameter turns on agent debug
     * logging, while the static field triggers the agent's setDebugCampaign. A second call only
     * logs.
     */
    public void init(String gameObjectName, boolean isDebugCampaign) {
        if (!isInitCalled) {
            try {
                // The activity must come first because install and FloatUnitLayout both take it;
                // gameObjectName is set before any listener can send to it.
                gameActivity = UnityPlayer.currentActivity;
                this.gameObjectName = gameObjectName;
                ggAgent = GreedyGameAgent.install(gameActivity, new GreedyListener());
                ggFloat = new FloatUnitLayout(gameActivity);
                ggAgent.gameEngine = "unity";
                ggAgent.setActionListener(new ActionListener());
                // The view is added on the UI thread, so it may be attached after init has
                // returned.
                gameActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        gameActivity.addContentView(ggFloat, params);
                    }
                });
                Logger.getLogger().i("[17.0.0] Agent version = " + ggAgent.getVersion());
                // This value is overwritten with true below when the parameter is true.
                ggAgent.setDebugLog(isDebugLog);
                if (isDebugCampaign) {
                    ggAgent.isDebugCampaign = true;
                    ggAgent.setDebugLog(true);
                }
                // Checks the static flag from setDebugCampaign, not the parameter.
                if (GreedyGame.isDebugCampaign) {
                    ggAgent.setDebugCampaign(gameActivity, GreedyGame.isDebugCampaign);
                }
                ggAgent.onActivityResumed(gameActivity);
                ggAgent.init();
                // Reached only when no step above threw.
                isInitCalled = true;
            } catch (Exception e) {
                Logger.getLogger().e("[17.0.2] Unity wrapper exception in init", e);
            }
        } else {
            Logger.getLogger().i("[17.0.12] Init already called not calling again from unity wrapper");
        }
    }

    public void removeCurrentFloatUnit() {
        if (isInitCalled && isCampaignActive) {
            gameActivity.runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        ggFloat.removeCurrentFloatUnit();
                    } catch (Exception e) {
                        Logger.getLogger().e("[17.0.5] Unity wrapper exception at removeCurrentFloatUnit ", e);
                    }
                }
            });
        }
    }

    /**
     * Only stores the flag; it is used at the next successful init.
     */
    public void setDebugCampaign(boolean isDebugCampaign) {
        try {
            GreedyGame.isDebugCampaign = isDebugCampaign;
        } catch (Exception e) {
            Logger.getLogger().e("[17.0.9] Unity wrapper exception at setDebugCampaign ", e);
        }
    }

    public void setDebugLog(boolean isDebugLog) {
        try {
            GreedyGame.isDebugLog = isDebugLog;
        } catch (Exception e) {
            Logger.getLogger().e("[17.0.10] Unity wrapper exception at setDebugLog ", e);
        }
    }

    public void showEngagementWindow(final String unit_id) {
        if (isInitCalled && isCampaignActive) {
            gameActivity.runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        ggFloat.showEngagementWindow(unit_id);
                    } catch (Exception e) {
                        Logger.getLogger().e("[17.0.11] Unity wrapper exception at showEngagementWindow", e);
                    }
                }
            });
        }
    }

    private class ActionListener implements IActionListener {

        /**
         * Called when an action is performed on a float unit; forwards it to Unity.
         *
         * @param floatUnitId the float unit the action belongs to
         * @param actionName  the action which is being performed.
         */
        @Override
        public boolean onActionPerformed(String floatUnitId, String actionName) {
            Logger.getLogger().i("onActionPerformed with floatUnit = " + floatUnitId + ", action = " + actionName);
            // The payload joins both values with a comma, for example unit "f1" and action "click"
            // give "f1,click".
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onActionPerformed", floatUnitId + "," + actionName);
            return false;
        }

    }

    private class GreedyListener implements IAgentListener {

        @Override
        public void onAvailable() {
            // Opens the guard used by the forwarding methods before Unity hears of it; onUnavailable
            // closes it again.
            isCampaignActive = true;
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onAvailable", "");
        }

        @Override
        public void onPermissionsUnavailable(ArrayList<String> listMissingPermissions) {
            // Each name is followed by a comma, so ["A","B"] gives "A,B," and an empty list sends
            // "".
            String permissions = "";
            for (String permission : listMissingPermissions)
                permissions += permission + ",";
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onPermissionsUnavailable", permissions);
        }

        @Override
        public void onProgress(int progress) {
            // Progress is sent as a decimal string, for example 42 becomes "42".
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onProgress", Integer.toString(progress));
        }

        @Override
        public void onUnavailable() {
            // Unity hears of this before the guard closes, which is the reverse of the order in
            // onAvailable.
            UnityPlayer.UnitySendMessage(gameObjectName, "GG_onUnavailable", "");
            isCampaignActive = false;
        }
    }
}
