// Stand-in for the LeadBolt SDK's AdController (LeadBolt is an ad service, not part of this
// project). It has no ad to show: loadAd answers onAdFailed. It keeps what the game loaded
// ("notification:<id>", "icon:<id>", "ad:<id>") and the pending opt-in question, which a test or
// run answers for the player with answerOptin.
package com.rmkjwdbsdekzy;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdController {
    public static final List<String> loaded = new ArrayList<String>();
    private static AdOptinListener pendingOptin;

    private final String id;
    private final AdListener listener;

    public AdController(Context context, String id) {
        this(context, id, null);
    }

    public AdController(Context context, String id, AdListener listener) {
        this.id = id;
        this.listener = listener;
    }

    public void loadNotification() {
        loaded.add("notification:" + id);
    }

    public void loadIcon() {
        loaded.add("icon:" + id);
    }

    public void loadAd() {
        loaded.add("ad:" + id);
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    /** Asks the player to opt in to notifications; the answer comes through answerOptin. */
    public void loadOptin(Activity activity, String appId, AdOptinListener optinListener) {
        pendingOptin = optinListener;
    }

    /** The player's answer to the pending opt-in question: only a yes reaches the listener. */
    public static void answerOptin(boolean optIn) {
        AdOptinListener optinListener = pendingOptin;
        pendingOptin = null;
        if (optIn && optinListener != null) {
            optinListener.onAdOptin();
        }
    }
}
