/*
 * Static bridge between a Cocos2d-x game and GreedyGameAgent. Entry points called by the engine
 * post their work to the Android UI thread, and agent events come back through native methods run
 * on the GL thread. setup must come first: it stores the Activity and GL surface and attaches a
 * FloatUnitLayout. The debug setters then set flags that init reads when it installs the agent on
 * the UI thread. Most calls check isInitialized, set at the end of that UI-thread work, and
 * isCampaignActive, which GreedyListener turns on with onAvailable and off with onUnavailable.
 * LogE is the shared failure path: it clears isInitialized and reports onUnavailable to the
 * engine.
 */
package com.greedygame.android.platforms.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.FrameLayout;

import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.agent.IActionListener;
import com.greedygame.android.agent.IAgentListener;

import java.util.ArrayList;

public class GreedyGame {

    /**
     * Set in setup; when it is null, runOnGLThread runs engine callbacks on the current thread
     * instead.
     */
    private static GLSurfaceView sGLSurfaceView = null;
    private static String TAG = "GreedyGame";
    /**
     * Set true only inside init's UI-thread runnable, so calls made right after init returns can
     * still see false; cleared by LogE.
     */
    private static boolean isInitialized = false;
    private static boolean isDebugLog = false;
    /**
     * The Activity passed to setup, cast back to Activity wherever it is used; null until setup
     * runs.
     */
    private static Context mContext = null;
    private static GreedyGameAgent ggAgent = null;
    private static FloatUnitLayout floatUnitLayout = null;
    private static boolean isDebugCampaign = false;
    /**
     * Written from the GL-thread runnable in onAvailable and directly in onUnavailable. The
     * campaign, float and native unit calls require it along with isInitialized; forcedExit checks
     * only isInitialized.
     */
    private static boolean isCampaignActive = false;

    private static void LogD(String msg) {
        Log.d(TAG, msg);
    }
    /**
     * Logs the error, then treats the session as failed: the flag checks fail until init completes
     * again, and the engine gets onUnavailable through runOnGLThread.
     */
    private static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
        // If any thing bad happens GreedyGame will not initialize
        isInitialized = false;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onUnavailable();
            }
        });
    }

    /**
     * Implemented in the engine's native code. The listeners reach them through runOnGLThread,
     * except ActionListener, which calls onActionPerformed directly.
     */
    public static native void onAvailable();
    public static native void onProgress(int progress);
    public static native void onUnavailable();
    public static native void onActionPerformed(String floatUnitId, String actionName);
    public static native void onPermissionsUnavailable(String permissionsUnavailable);

    public static void fetchFloatUnit(final String unit_id){
        // The try covers only the cast and the posting; the runnable runs later on the UI thread,
        // outside it.
        try {
            if(isInitialized&&isCampaignActive) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        floatUnitLayout.fetchFloatUnit(unit_id);

                    }
                });
            }
            else{
                LogD(TAG + "[13.0.5] CocosWrapper fetchFloatUnit GreedyGame has not been initialized ID: "+unit_id);
            }
        }
        catch(Exception e){
            LogE(TAG+"[13.0.5] CocosWrapper fetchFloatUnit exception aborting this session", e);
        }
    }

    public static void forcedExit(){
        // Runs even when no campaign is available, because only isInitialized is checked.
        if(!isInitialized){
            LogD(TAG+"[13.0.11] CocosWrapper forcedExit GreedyGame has not been initialized");
        }
        else{
            try {
                ggAgent.forcedExit((Activity) mContext);
                LogD(TAG+"[13.0.12] CocosWrapper forcedExit inside wrapper called.");
            }
            catch (Exception e) {
                LogE(TAG+"[13.0.12] Aborting this session error in forcedExit", e);
            }

        }
    }

    /**
     * Returns null when either flag is off or when the agent throws; in the throwing case LogE
     * also ends the session.
     */
    public static String getCampaignPath(){
        String path = null;
        try {
            if(isInitialized&& isCampaignActive) {
                path = ggAgent.getCampaignPath();
            }
            else{
                LogD(TAG+"[13.0.4] CocosWrapper getCampaignPath GreedyGame has been disabled manually");
            }
        }
        catch (Exception e) {
            LogE(TAG+"[13.0.4] CocosWrapper exception at getCampaignPath aborting this session", e);
        }
        return path;
    }


    /**
     * These unit getters have no try, so an exception from the agent reaches the caller; null is
     * returned when either flag is off.
     */
    public static String getFloatUnitPathById(String unitId){
        String path = null;
            if(isInitialized&& isCampaignActive) {
                LogD(TAG+"[13.0.8] CocosWrapper getActiveUnitById");
                path = ggAgent.getFloatUnitPathById(unitId);
            }
            else{
                LogD(TAG+"[13.0.6] CocosWrapper getFloatUnitPathByID GreedyGame not initialized");
            }

        return path;
    }
    public static String getNativeUnitPathById(String unitId){
        String path = null;
            if(isInitialized&& isCampaignActive) {
                LogD(TAG+"[13.0.7] CocosWrapper getActiveUnitPathById");
                path = ggAgent.getNativeUnitPathById(unitId);
            }
            else{
                LogD(TAG+"[13.0.6] CocosWrapper getNativeUnitPathById GreedyGame not initialized");
            }

        return path;
    }

    public static String getNativeUnitPathByName(String unitName){
        String path = null;
        if(isInitialized&& isCampaignActive) {
            LogD(TAG+"[13.0.8] CocosWrapper getActiveUnitByName");
            path = ggAgent.getNativeUnitPathByName(unitName);
        }
        else{
            LogD(TAG+"[13.0.6] CocosWrapper getNativeUnitPathByName GreedyGame not initialized");
        }

        return path;
    }

    /**
     * Requires setup to have stored the Activity. The debug flags are read only here, so
     * setDebugLog and setDebugCampaign must be called before init to reach the agent.
     */
    public static void init(){
        try {
            if (isInitialized) {
                LogD(TAG + "[13.0.2] CocosWrapper init : GreedyGame has been already initialized");
            } else {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ggAgent = GreedyGameAgent.install((Activity) mContext, new GreedyListener());
                        ggAgent.gameEngine = "cocos2dx";
                        ggAgent.setActionListener(new ActionListener());
                        ggAgent.setDebugLog(isDebugLog);
                        ggAgent.setDebugCampaign((Activity)mContext,isDebugCampaign);
                        ggAgent.onActivityResumed((Activity) mContext);
                        ggAgent.init();
                        // Reached only if every step above succeeds; an exception in this runnable
                        // is not caught by init's try, which guards only the posting.
                        isInitialized = true;
                        LogD(TAG + "[13.0.3] CocosWrapper init completed");
                    }
                });
            }
        }
        catch(Exception e){
            LogE(TAG+ "[13.0.3] CocosWrapper exception init aborting this session", e);
        }
    }

    public static void removeAllFloatUnits() {
        try {
            if (isInitialized&&isCampaignActive) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        floatUnitLayout.removeCurrentFloatUnit();
                    }
                });
            }
            else{
                LogD(TAG+"[13.0.9] CocosWrapper removeAllFloatUnits GreedyGame has not been initialized");
            }
        }
        catch (Exception e){
            LogE(TAG+"[13.0.9] CocosWrapper exception aborting this session",e);
        }
    }

    public static void removeFloatUnit(String unitId){
        try {
            if(isInitialized&& isCampaignActive) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        floatUnitLayout.removeCurrentFloatUnit();
                    }
                });
            }
            else{
                LogD(TAG+"[13.0.13] CocosWrapper removeFloatUnit GreedyGame has been disabled manually");
            }
        }
        catch(Exception e){
            LogE(TAG+"[13.0.13] CocosWrapper removeFloatUnit exception aborting this session", e);
        }
    }
    /**
     * Engine callbacks go through the GL surface's event queue so they run on the render thread;
     * without a surface the runnable runs at once on the calling thread.
     */
    private static void runOnGLThread(Runnable runnable) {
        if(sGLSurfaceView != null){
            sGLSurfaceView.queueEvent(runnable);
        }
        else {
            GreedyGame.LogD("runOnGLThread sGLSurfaceView is null");
            runnable.run();
        }
    }
    /**
     * Only stores the flag; init passes it to the agent.
     */
    public static void setDebugCampaign(boolean isDebugCampaign) {
        try {
            GreedyGame.isDebugCampaign = isDebugCampaign;
            LogD(TAG + "[13.0.11] CocosWrapper GreedyGame debug campaign turned " + isDebugCampaign + " from cocos wrapper");
        }
        catch (Exception e) {
            LogE(TAG + "[13.0.11] CocosWrapper exception setDebugCampaign aborting this session", e);
        }
    }

    public static void setDebugLog(boolean isDebugLog) {

        GreedyGame.isDebugLog = isDebugLog;
        LogD(TAG+ "[13.0.10] CocosWrapper GreedyGame debug logs turned "+isDebugLog+" from cocos wrapper");

    }

    /**
     * Must run before init and before any UI call, since those cast mContext to Activity and use
     * floatUnitLayout. The layout is created here but attached with WRAP_CONTENT size on the UI
     * thread.
     */
    public static void setup(Activity context, GLSurfaceView glSurfaceView) {
        try {
            LogD(TAG + "[13.0.0] CocosWrapper GreedyGame has started");

            GreedyGame.mContext = context;
            GreedyGame.sGLSurfaceView = glSurfaceView;
            GreedyGame.floatUnitLayout = new FloatUnitLayout(GreedyGame.mContext);

            ((Activity) GreedyGame.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    ((Activity) GreedyGame.mContext).addContentView(floatUnitLayout, params);
                }
            });

        }
        catch (Exception e) {
            LogE(TAG+"[13.0.1] CocosWrapper exception aborting this session", e);
        }
    }

    public static void showEngagementWindow(final String unitId) {
        if(isInitialized&& isCampaignActive){
            LogD(TAG+"[13.0.6] CocosWrapper showEngagementWindow called from wrapper ");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatUnitLayout.showEngagementWindow(unitId);
                }
            });
        }

        else{
            LogD(TAG+"[13.0.6] CocosWrapper showEngagementWindow GreedyGame not initialized");
        }
    }

    private static class ActionListener implements IActionListener {

        @Override
        public boolean onActionPerformed(final String floatUnitId,final String  actionName) {
            GreedyGame.onActionPerformed(floatUnitId, actionName);
            // Always returns false after forwarding the float unit id and action to the engine.
            return false;
        }

    }

    private static class GreedyListener implements IAgentListener{

        @Override
        public void onAvailable() {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is set after the engine callback returns, so the getters in this
                    // class still return null if that callback calls them.
                    GreedyGame.onAvailable();
                    isCampaignActive = true;
                }
            });
        }

        @Override
        public void onPermissionsUnavailable(final ArrayList<String> permissions) {
            LogD(permissions.toString());
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Joins names with a trailing comma: ["A", "B"] gives "A,B,", and an empty
                    // list gives "".
                    String permissionsUnavailable="";
                    for (String permission : permissions){
                        permissionsUnavailable+=(permission+",");
                    }
                    GreedyGame.onPermissionsUnavailable(permissionsUnavailable);
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GreedyGame.onProgress(progress);
                }
            });
        }

        @Override
        public void onUnavailable() {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    GreedyGame.onUnavailable();
                }
            });
            // Cleared at once on the calling thread while the engine callback waits in the queue,
            // so campaign calls are refused even before the engine hears of it.
            isCampaignActive = false;
        }
    }
}
