package com.calvefen.param;

/** Parameters the host or the server sets: the API key and the publisher id. */
public enum ParamKey {
    KEY, PUB_ID
}
