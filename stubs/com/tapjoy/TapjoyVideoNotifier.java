// Stand-in for the Tapjoy SDK's video callback (Tapjoy is an ad service, not part of this project).
package com.tapjoy;

public interface TapjoyVideoNotifier {
    void videoStart();

    void videoComplete();

    void videoError(int statusCode);
}
