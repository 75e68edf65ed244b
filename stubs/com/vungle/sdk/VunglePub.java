// Stand-in for the Vungle video ad SDK (an ad service, not part of this project). No video is
// available unless a test or run makes one ready with setVideoAvailable; it keeps what the game
// asked of it.
package com.vungle.sdk;

import android.content.Context;

public class VunglePub {
    public static String appId;
    public static boolean backButtonEnabled;
    public static int advertsDisplayed;
    private static boolean videoAvailable;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static void setVideoAvailable(boolean available) {
        videoAvailable = available;
    }

    public static boolean isVideoAvailable(boolean debug) {
        return appId != null && videoAvailable;
    }

    public static void setBackButtonEnabled(boolean enabled) {
        backButtonEnabled = enabled;
    }

    public static void displayAdvert() {
        advertsDisplayed++;
    }
}
