// Stand-in for the Tapjoy SDK's daily reward callback (Tapjoy is an ad service, not part of this
// project).
package com.tapjoy;

public interface TapjoyDailyRewardAdNotifier {
    void getDailyRewardAdResponse();

    void getDailyRewardAdResponseFailed(int statusCode);
}
