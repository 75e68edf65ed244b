package com.calvefen.core;

/**
 * Names of the stored settings. DP (the default publisher id, before the server gave one) and DS
 * (a flag's default, unset state) are stored values. FTO_APPS holds the app list sent once per
 * publisher (EventTracker).
 */
public enum PreferenceKey {
    OPT_IN_OUT, SEND_DATA_PERMMISION, FTO_APPS, DP, DS
}
