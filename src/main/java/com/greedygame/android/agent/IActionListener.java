package com.greedygame.android.agent;

/**
 * Told of each action on a float unit; returns true when the game handled it, else the agent opens
 * the unit's engagement window.
 */
public interface IActionListener {
    boolean onActionPerformed(String floatUnitId, String actionName);
}
