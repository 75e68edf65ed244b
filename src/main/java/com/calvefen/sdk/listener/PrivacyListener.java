package com.calvefen.sdk.listener;

/** Gets the privacy dialog's result: 1 accepted, 0 later, -1 cancelled. */
public interface PrivacyListener {
    void PDResult(int result);
}
