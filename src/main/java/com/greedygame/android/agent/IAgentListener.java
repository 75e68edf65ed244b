package com.greedygame.android.agent;

import java.util.ArrayList;

/**
 * The agent's reports to the game, on the main thread.
 */
public interface IAgentListener {
    void onAvailable();

    void onPermissionsUnavailable(ArrayList<String> listMissingPermissions);

    void onProgress(int progress);

    void onUnavailable();
}
