package com.weltaren.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.weltaren.STAGE_TEXT;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenEventListener;
import com.weltaren.WeltarenProAd;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.view.animations.AnimationType;

/**
 * Singleton bridge that Unity calls into. It forwards each call to the Weltaren SDK on the Android UI
 * thread and turns SDK events into UnitySendMessage calls aimed at a named game object.
 */
public class WeltarenUnityBridge {
    private static final String TAG = "Weltaren.UnityBridge";
    /**
     * Built eagerly, so it is never null. It is only usable after getInstance has configured it,
     * because mActivity and mListener start out null.
     */
    private static final WeltarenUnityBridge instance = new WeltarenUnityBridge();
    
    private static final String UNITY_PLUGIN_VERSION = "Unity-Mercury-1.0.0";
    
    private Activity mActivity;
    /**
     * Starts out null, so the first getInstance call with any non-null name always configures the
     * bridge.
     */
    private String mGameObjectName;
    private WeltarenEventListener mListener;
    
    /**
     * Only read and written on the UI thread (see setVerbose), except the log check in setStaging.
     */
    private boolean isBridgeVerbose = false;
   
    /**
     * gameObjectName must not be null: equals is called on it, so a null name throws before
     * anything is configured. Calling again with the same name reuses the current activity and
     * listener. Calling with a different name rebuilds both.
     */
    public static WeltarenUnityBridge getInstance(String gameObjectName) {
       if (!gameObjectName.equals(instance.mGameObjectName)) {
           configureInstance(gameObjectName);
       }
       
       return instance;
    }
   
    /**
     * Everything done here is replaced wholesale on each reconfiguration. Nothing from the
     * previous game object is kept.
     */
    private static void configureInstance(final String gameObjectName) {
       Log.d(TAG, "Configuring bridge for " + gameObjectName);
       instance.mGameObjectName = gameObjectName;
       // The activity is captured only here. If Unity's current activity changes while the game
       // object name stays the same, the bridge keeps posting to the old activity.
       instance.mActivity = UnityPlayer.currentActivity;

       // The only place this listener reaches the SDK is init(). After switching to a new game
       // object name, the SDK is handed the new listener only once init() runs again.
       // showSponsoredBy calls this listener directly, so its error reaches the new object either
       // way.
       WeltarenUnityBridge.instance.mListener = new WeltarenEventListener() {
         @Override
         public void onShowPopup() {
            UnityPlayer.UnitySendMessage(gameObjectName, "onShowPopup", "");
         }

         @Override
         public void onShowOffers() {
            UnityPlayer.UnitySendMessage(gameObjectName, "onShowOffers", "");
         }

         @Override
         public void onInitialized() {
            UnityPlayer.UnitySendMessage(gameObjectName, "onInitialized", "");
         }

         @Override
         public void onError(WeltarenError error) {
            // The payload is the enum constant name, so the Unity side has to match on those exact
            // names. The other events send an empty string because they carry no payload.
            UnityPlayer.UnitySendMessage(gameObjectName, "onError", error.name());
         }

         @Override
         public void onClosePopup() {
            UnityPlayer.UnitySendMessage(gameObjectName, "onClosePopup", "");
         }

         @Override
         public void onCloseOffers() {
            UnityPlayer.UnitySendMessage(gameObjectName, "onCloseOffers", "");
         }
       };

    }

    /**
     * Like every SDK call here, this is posted with runOnUiThread. From the Unity thread it is
     * queued, and queued calls run later in the order they were made.
     */
    public void init() {
        mActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Weltaren.init(mActivity, mListener);
                if (isBridgeVerbose) Log.d(TAG, "Weltaren Init called");
            }
        });
    }
    
    /**
     * Get points using listener callbacks.
     * @param weltarenId Weltaren assigned id. Can be null.
     * @param customId Publisher assigned id.
     * @param secretKey secret key. Can be null.
     * @param gameObjectName Unity callback game object name.  
     */
    public void getPoints(
            final String weltarenId, 
            final String customId, 
            final String secretKey, 
            final String gameObjectName) {
        
        // Unity passes an empty string to mean "not set", and this turns it into null for the SDK.
        // "".equals(...) also leaves an argument that is already null as null without throwing.
        // Example: "" and null both become null, while "abc" stays "abc".
        String appIdRef; 
        if ("".equals(weltarenId)) appIdRef = null;
        else appIdRef = weltarenId;
        
        String clientIdRef; 
        if ("".equals(customId)) clientIdRef = null;
        else clientIdRef = customId;
        
        String secretKeyRef; 
        if ("".equals(secretKey)) secretKeyRef = null;
        else secretKeyRef = secretKey;
        
        // Copies into final locals so the anonymous Runnable can capture them.
        final String appIdFinal = appIdRef;
        final String clientIdFinal =clientIdRef;
        final String secretKeyRefFinal = secretKeyRef;
        
        
        // A new GetPointsListener is created for each call, so each request's result goes to the
        // game object named in that call, not the one the bridge was configured with.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) Log.d(TAG, "showOffers()");
                Weltaren.getPoints(
                        mActivity,
                        appIdFinal,
                        clientIdFinal,
                        secretKeyRefFinal, 
                        new GetPointsListener(gameObjectName));
            }
        });
    }
    
    /**
     * Show Weltaren offers walls.
     * @param weltarenId Weltaren assigned id. Can be null.
     * @param customId Publisher assigned id.
     * @param customParams Publisher assigned custom params. Can be null.
     * @param userId Publisher assigned user id. Can be null.
     * @param userLevel Publisher assigned user level. Can be null.
     */
    public void showOffers(
            final String weltarenId, 
            final String customId, 
            final String customParams, 
            final String userId, 
            final String userLevel) {
        
        String appIdRef; 
        if ("".equals(weltarenId)) appIdRef = null;
        else appIdRef = weltarenId;
        
        String clientIdRef; 
        if ("".equals(customId)) clientIdRef = null;
        else clientIdRef = customId;
        
        String customParamsRef; 
        if ("".equals(customParams)) customParamsRef = null;
        else customParamsRef = customParams;
        
        String usrStatRef; 
        if ("".equals(userId)) usrStatRef = null;
        else usrStatRef = userId;
        
        String levelRef; 
        if ("".equals(userLevel)) levelRef = null;
        else levelRef = userLevel;
        
        final String appIdFinal = appIdRef;
        final String clientIdFinal =clientIdRef;
        final String customParamsRefFinal = customParamsRef;
        final String usrStatRefFinal = usrStatRef;
        final String levelRefFinal = levelRef;
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) Log.d(TAG, "showOffers()");
                Weltaren.showOffers(
                        mActivity,
                        appIdFinal,
                        clientIdFinal,
                        customParamsRefFinal, 
                        usrStatRefFinal, 
                        levelRefFinal);
            }
        });
    }
    
    /**
     * Shows Weltaren Popups.
     * @param weltarenId Weltaren assigned id. Can be null.
     * @param customId Publisher assigned id.
     * @param customParams Publisher assigned custom params. Can be null.
     * @param userId Publisher assigned user id. Can be null.
     * @param userLevel Publisher assigned user level. Can be null.
     * @param popupType ordinal (integer) of a {@link WeltarenAdType} value.
     */
    public void showPopup(
            final String weltarenId, 
            final String customId, 
            final String customParams, 
            final String userId, 
            final String userLevel, 
            final int popupType) {
        
        String appIdRef; 
        if ("".equals(weltarenId)) appIdRef = null;
        else appIdRef = weltarenId;
        
        String clientIdRef; 
        if ("".equals(customId)) clientIdRef = null;
        else clientIdRef = customId;
        
        String customParamsRef; 
        if ("".equals(customParams)) customParamsRef = null;
        else customParamsRef = customParams;
        
        String usrStatRef; 
        if ("".equals(userId)) usrStatRef = null;
        else usrStatRef = userId;
        
        String levelRef; 
        if ("".equals(userLevel)) levelRef = null;
        else levelRef = userLevel;
        
        // The public overload never passes an animation, so the SDK always gets null here.
        AnimationType animationType = null;
        showPopup(
                appIdRef, 
                clientIdRef, 
                animationType, 
                customParamsRef, 
                usrStatRef, 
                levelRef, 
                popupType);
    }
    
    /**
     * popupType/adType stays an int until the UI thread converts it with
     * WeltarenAdType.fromOrdinal.
     */
    private void showPopup(
            final String appId, 
            final String clientId, 
            final AnimationType animation, 
            final String customParams, 
            final String usrStat, 
            final String level, 
            final int adType) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) Log.d(TAG, "showPopup()");
                Weltaren.showPopup(
                        mActivity, 
                        animation, 
                        appId, 
                        clientId, 
                        customParams, 
                        usrStat, 
                        level, 
                        WeltarenAdType.fromOrdinal(adType));
            }
        });
    }
    
    /**
     * Counts Weltaren Offers.
     * @param weltarenId Weltaren assigned id. Can be null.
     * @param customId Publisher assigned id.
     * @param customParams Publisher assigned custom params. Can be null.
     * @param userId Publisher assigned user id. Can be null.
     * @param userLevel Publisher assigned user level. Can be null.
     * @param gameObjectName the Unity game object that will receive the 
     *      result.
     */
    public void countOffers(
            final String weltarenId, 
            final String customId, 
            final String customParams, 
            final String userId, 
            final String userLevel, 
            final String gameObjectName) {
        
        String appIdRef; 
        if ("".equals(weltarenId)) appIdRef = null;
        else appIdRef = weltarenId;
        
        String clientIdRef; 
        if ("".equals(customId)) clientIdRef = null;
        else clientIdRef = customId;
        
        String customParamsRef; 
        if ("".equals(customParams)) customParamsRef = null;
        else customParamsRef = customParams;
        
        String usrStatRef; 
        if ("".equals(userId)) usrStatRef = null;
        else usrStatRef = userId;
        
        String levelRef; 
        if ("".equals(userLevel)) levelRef = null;
        else levelRef = userLevel;
        
        final String appIdFinal = appIdRef;
        final String clientIdFinal =clientIdRef;
        final String customParamsRefFinal = customParamsRef;
        final String usrStatRefFinal = usrStatRef;
        final String levelRefFinal = levelRef;
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) Log.d(TAG, "queryOffersCount()");
                Weltaren.countOffers(
                        mActivity, 
                        appIdFinal, 
                        clientIdFinal, 
                        customParamsRefFinal, 
                        usrStatRefFinal, 
                        levelRefFinal, 
                        new CountListener(gameObjectName));
            }
        });
    }
    
    /**
     * Counts Weltaren Popups by ad type.
     * @param weltarenId Weltaren assigned id. Can be null.
     * @param customId Publisher assigned id.
     * @param adType ordinal (integer) of a {@link WeltarenAdType} value.
     * @param customParams Publisher assigned custom params. Can be null.
     * @param userId Publisher assigned user id. Can be null.
     * @param userLevel Publisher assigned user level. Can be null.
     * @param gameObjectName the Unity game object that will receive the 
     *      result.
     */
    public void countPopups(
            final String weltarenId,
            final String customId,
            final int adType,
            final String customParams, 
            final String userId, 
            final String userLevel, 
            final String gameObjectName) {
        
        String appIdRef; 
        if ("".equals(weltarenId)) appIdRef = null;
        else appIdRef = weltarenId;
        
        String clientIdRef; 
        if ("".equals(customId)) clientIdRef = null;
        else clientIdRef = customId;
        
        String customParamsRef; 
        if ("".equals(customParams)) customParamsRef = null;
        else customParamsRef = customParams;
        
        String usrStatRef; 
        if ("".equals(userId)) usrStatRef = null;
        else usrStatRef = userId;
        
        String levelRef; 
        if ("".equals(userLevel)) levelRef = null;
        else levelRef = userLevel;
        
        final String appIdFinal = appIdRef;
        final String clientIdFinal =clientIdRef;
        final String customParamsRefFinal = customParamsRef;
        final String usrStatRefFinal = usrStatRef;
        final String levelRefFinal = levelRef;
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) Log.d(TAG, "queryOffersCount()");
                Weltaren.countPopups(
                        mActivity,
                        WeltarenAdType.fromOrdinal(adType), 
                        appIdFinal, 
                        clientIdFinal, 
                        customParamsRefFinal, 
                        usrStatRefFinal, 
                        levelRefFinal, 
                        new CountListener(gameObjectName));
            }
        });
    }
    
    /**
     * Gets a Sponsored By object without showing it. The result is sent to
     * the given Unity game object.
     * 
     * @param weltarenId Weltaren assigned id. Can be null.
     * @param customId Publisher assigned id.
     * @param customParams Publisher assigned custom params. Can be null.
     * @param userId Publisher assigned user id. Can be null.
     * @param userLevel Publisher assigned user level. Can be null.
     * @param gameObjectName the Unity game object that will receive the 
     *      result.
     * @param stageText stage where the Sponsored By will be displayed.
     */
    public void getSponsoredBy(
            final String weltarenId, 
            final String customId, 
            final String customParams, 
            final String userId, 
            final String userLevel, 
            final String gameObjectName, 
            final String stageText) {
        
        String appIdRef; 
        if ("".equals(weltarenId)) appIdRef = null;
        else appIdRef = weltarenId;
        
        String clientIdRef; 
        if ("".equals(customId)) clientIdRef = null;
        else clientIdRef = customId;
        
        String customParamsRef; 
        if ("".equals(customParams)) customParamsRef = null;
        else customParamsRef = customParams;
        
        String usrStatRef; 
        if ("".equals(userId)) usrStatRef = null;
        else usrStatRef = userId;
        
        String levelRef; 
        if ("".equals(userLevel)) levelRef = null;
        else  levelRef = userLevel;
        
        boolean showDefault = false;
        
        // The match ignores case: "STAGE_2" and "Stage_2" both give STAGE_2. Any other text leaves
        // the value null, and the stage is then never set on the ad. A null stageText throws here,
        // on the caller's thread, before anything is posted.
        STAGE_TEXT tmpStageText = null;
        if (stageText.toLowerCase().equals("stage_1"))
            tmpStageText = STAGE_TEXT.STAGE_1;
        else if (stageText.toLowerCase().equals("stage_2"))
            tmpStageText = STAGE_TEXT.STAGE_2;
        else if (stageText.toLowerCase().equals("stage_3"))
            tmpStageText = STAGE_TEXT.STAGE_3;
        else if (stageText.toLowerCase().equals("stage_4"))
            tmpStageText = STAGE_TEXT.STAGE_4;
            
        // showDefault is always false from this path, so the ad is only fetched (get), never
        // shown. The result goes to the SponsoredByListener for gameObjectName.
        getSponsoredBy(
                appIdRef, 
                clientIdRef, 
                customParamsRef, 
                usrStatRef, 
                levelRef, 
                showDefault, 
                gameObjectName, 
                tmpStageText);
    }
    
    private void getSponsoredBy(
            final String appId, 
            final String clientId, 
            final String customParams, 
            final String usrStat, 
            final String level, 
            final boolean showDefault, 
            final String gameObjectName, 
            final STAGE_TEXT stageText) {
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SponsoredByListener listener = null;
                // With a null game object name, no SponsoredByListener is attached, so the result
                // of get() is not sent to Unity.
                if (gameObjectName == null) listener = null;
                else listener = new SponsoredByListener(gameObjectName);
                WeltarenProAd wpa = Weltaren.getWeltarenPro(mActivity, appId);
                wpa.setClientId(clientId);
                wpa.setCustomParams(customParams);
                wpa.setUsrStat(usrStat);
                wpa.setLevel(level);
                wpa.setSponsoredByListener(listener);
                // Skipped when the stage text did not match, so the ad object keeps whatever stage
                // it already has.
                if (stageText != null)
                    wpa.setStageText(stageText);
                if (showDefault)
                    wpa.getAndShow();
                else
                    wpa.get();
            }
        });
    }

    /**
     * Shows a Sponsored By object that was already fetched.
     * @param weltarenId Weltaren assigned id. Can be null.
     * @param customId Publisher assigned id.
     * @param customParams Publisher assigned custom params. Can be null.
     * @param userId Publisher assigned user id. Can be null.
     * @param userLevel Publisher assigned user level. Can be null.
     * @param selectedSponsoredBy serialized Sponsored By object to show. 
     */
    public void showSponsoredBy(
            final String weltarenId, 
            final String customId, 
            final String customParams, 
            final String userId, 
            final String userLevel, 
            final String selectedSponsoredBy) {
        
        // Checked before anything is posted, so an empty or null payload reports the error
        // straight away on the caller's thread. It goes to the currently configured game object as
        // onError with ERROR_SPONSORED_BY_OBJECT_INVALID, and nothing is shown.
        if (TextUtils.isEmpty(selectedSponsoredBy)) {
            mListener.onError(WeltarenError.ERROR_SPONSORED_BY_OBJECT_INVALID);
            return;
        }
        
        // The app id goes through WeltarenUtils.getAppIdIfNull here instead of the empty-to-null
        // mapping that every other argument and every other method uses.
        final String appIdFinal = WeltarenUtils.getAppIdIfNull(weltarenId);
        
        String clientIdRef; 
        if ("".equals(customId)) clientIdRef = null;
        else clientIdRef = customId;
        
        String customParamsRef; 
        if ("".equals(customParams)) customParamsRef = null;
        else customParamsRef = customParams;
        
        String usrStatRef; 
        if ("".equals(userId)) usrStatRef = null;
        else usrStatRef = userId;
        
        String levelRef; 
        if ("".equals(userLevel)) levelRef = null;
        else levelRef = userLevel;
        
        final String clientIdFinal = clientIdRef;
        final String customParamsFinal = customParamsRef;
        final String usrStatFinal = usrStatRef;
        final String levelFinal = levelRef;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeltarenProAd wpa = Weltaren.getWeltarenPro(mActivity, appIdFinal);
                wpa.setClientId(clientIdFinal);
                wpa.setCustomParams(customParamsFinal);
                wpa.setUsrStat(usrStatFinal);
                wpa.setLevel(levelFinal);
                // The serialized object is inflated on the UI thread, just before show(), and is
                // not validated beyond the emptiness check above.
                WeltarenSponsoredBy sponsoredByDataObj = 
                        WeltarenSponsoredByUtil.inflateSponsoredByObj(
                                selectedSponsoredBy);
                wpa.setSponsoredByDataObj(sponsoredByDataObj);
                wpa.show();
            }
        });
    }
    
    /**
     * Gets a Sponsored By object and shows it directly.
     * 
     * @param weltarenId Weltaren assigned id. Can be null.
     * @param customId Publisher assigned id.
     * @param customParams Publisher assigned custom params. Can be null.
     * @param userId Publisher assigned user id. Can be null.
     * @param userLevel Publisher assigned user level. Can be null.
     * @param stageText stage where the Sponsored By will be displayed.
     */
    public void getAndShowSponsoredBy(
            final String weltarenId, 
            final String customId, 
            final String customParams, 
            final String userId, 
            final String userLevel, 
            final String stageText) {
        
        // Same case-insensitive stage mapping as getSponsoredBy: unmatched text gives null, and
        // null stageText throws on the caller's thread.
        STAGE_TEXT tmpStageText = null;
        if (stageText.toLowerCase().equals("stage_1"))
            tmpStageText = STAGE_TEXT.STAGE_1;
        else if (stageText.toLowerCase().equals("stage_2"))
            tmpStageText = STAGE_TEXT.STAGE_2;
        else if (stageText.toLowerCase().equals("stage_3"))
            tmpStageText = STAGE_TEXT.STAGE_3;
        else if (stageText.toLowerCase().equals("stage_4"))
            tmpStageText = STAGE_TEXT.STAGE_4;
            
        final STAGE_TEXT stageTextRef = tmpStageText;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Here the empty-to-null mapping runs inside the Runnable on the UI thread, unlike
                // the other methods. It gives the same values because the captured strings are
                // final. No SponsoredByListener is set, so this fetch-and-show sends no result to
                // a Unity game object.
                final String appIdRef; 
                if ("".equals(weltarenId)) appIdRef = null;
                else appIdRef = weltarenId;
                
                String clientIdRef; 
                if ("".equals(customId)) clientIdRef = null;
                else clientIdRef = customId;
                
                String customParamsRef; 
                if ("".equals(customParams)) customParamsRef = null;
                else customParamsRef = customParams;
                
                String usrStatRef; 
                if ("".equals(userId)) usrStatRef = null;
                else usrStatRef = userId;
                
                String levelRef; 
                if ("".equals(userLevel)) levelRef = null;
                else  levelRef = userLevel;
                
                WeltarenProAd wpa = Weltaren.getWeltarenPro(mActivity, appIdRef);
                wpa.setClientId(clientIdRef);
                wpa.setCustomParams(customParamsRef);
                wpa.setUsrStat(usrStatRef);
                wpa.setLevel(levelRef);
                if (stageTextRef != null)
                    wpa.setStageText(stageTextRef);
                wpa.getAndShow();
            }
        });
    }
    
    /**
     * Shows Weltaren Non Incentivised Popups.
     * @param weltarenId Weltaren assigned id. Can be null.
     * @param customId Publisher assigned id.
     * @param customParams Publisher assigned custom params. Can be null.
     * @param userId Publisher assigned user id. Can be null.
     * @param userLevel Publisher assigned user level. Can be null.
     * @param adType ordinal (integer) of a {@link WeltarenAdType} value.
     */
    public void showNonIncentivisedPopup(
            final String weltarenId, 
            final String customId, 
            final String customParams, 
            final String userId, 
            final String userLevel, 
            final int adType) {
        
        String appIdRef; 
        if ("".equals(weltarenId)) appIdRef = null;
        else appIdRef = weltarenId;
        
        String clientIdRef; 
        if ("".equals(customId)) clientIdRef = null;
        else clientIdRef = customId;
        
        String customParamsRef; 
        if ("".equals(customParams)) customParamsRef = null;
        else customParamsRef = customParams;
        
        String usrStatRef; 
        if ("".equals(userId)) usrStatRef = null;
        else usrStatRef = userId;
        
        String levelRef; 
        if ("".equals(userLevel)) levelRef = null;
        else levelRef = userLevel;
        
        // As with showPopup, the animation is always null from the public entry point.
        AnimationType animationType = null;
        showNonIncentivisedPopup(appIdRef, clientIdRef, customParamsRef, 
                usrStatRef, levelRef, adType, animationType);
    }
    
    private void showNonIncentivisedPopup(
            final String appId, 
            final String clientId, 
            final String customParams, 
            final String usrStat, 
            final String level, 
            final int adType, 
            final AnimationType animation) {
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Weltaren.showNonIncentivisedPopup(
                        mActivity,
                        animation,
                        appId, 
                        clientId, 
                        customParams, 
                        usrStat, 
                        level, 
                        WeltarenAdType.fromOrdinal(adType));
            }
        });
    }
    
    /**
     * Applied directly on the caller's thread instead of being posted to the UI thread like the
     * other calls. It writes the SDK's static flag, so it affects the SDK globally, not just this
     * bridge.
     */
    public void setStaging(final boolean staging) {
       Weltaren.staging = staging;
       if (isBridgeVerbose) Log.d(TAG, "staging set to " + Weltaren.staging);
    }
    
    /**
     * Posted to the UI thread so the flag changes in order with the other queued calls that read
     * it.
     */
    public void setVerbose(final boolean verbose) {
       mActivity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // Logged before the flag is updated, so only a call made while verbose is already on
            // gets logged. Turning it off logs "false", turning it on logs nothing.
            if (isBridgeVerbose) Log.d(TAG, "setVerbose(): " + verbose);
            isBridgeVerbose = verbose;
            Weltaren.verbose = verbose;
         }
      });
    }
    
    /**
     * Returns the SDK's own version string, not the bridge's UNITY_PLUGIN_VERSION.
     */
    public String getSdkVersion() {
       return Weltaren.getVersion();
    }
}
