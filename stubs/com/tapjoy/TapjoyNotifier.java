// Stand-in for the Tapjoy SDK's points callback (Tapjoy is an ad service, not part of this project).
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
