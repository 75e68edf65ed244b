// Stand-in for the LeadBolt SDK's ad callback (LeadBolt is an ad service, not part of this project).
package com.rmkjwdbsdekzy;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdProgress();

    void onAdPaused();

    void onAdResumed();

    void onAdClicked();

    void onAdClosed();

    void onAdCompleted();

    void onAdAlreadyCompleted();
}
