package com.calvefen.sdk.listener;

import org.json.JSONObject;

/** Gets this device's DMP data from the Calvefen server, or why it could not be had (main thread). */
public interface DMPListener {
    void onSuccess(JSONObject data);

    void onFailure(String error);
}
