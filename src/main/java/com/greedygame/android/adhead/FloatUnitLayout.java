/*
 * Shows one float unit of a campaign as an ImageView over the game, decoding the file path that
 * the current GreedyGameAgent gives for the unit id. At most one unit view is held: a successful
 * fetch removes the old view, and a tap sends the unit id to the agent's performAction. Engagement
 * windows are handed to the agent when one exists.
 */
package com.greedygame.android.adhead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.logger.Logger;

/**
 * A layout over the game that shows one float unit of the agent's campaign at a time. A tap on the
 * unit is an action on it, handed to the agent.
 */
public class FloatUnitLayout extends FrameLayout {
    private ImageView currentUnit = null;

    public FloatUnitLayout(Context context) {
        super(context);
    }

    public void fetchFloatUnit(final String unitId) {
        final GreedyGameAgent agent = GreedyGameAgent.getInstance();
        // A missing agent, an unknown id, a non-float unit or an unreadable file all end in the
        // log line below, and the current view is kept.
        String path = agent == null ? null : agent.getFloatUnitPathById(unitId);
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        if (image == null) {
            Logger.getLogger().i("No float unit " + unitId + " to show");
            return;
        }
        // The old view is removed only after the new image has decoded, so a failed fetch leaves
        // the current unit showing.
        removeCurrentFloatUnit();
        currentUnit = new ImageView(getContext());
        currentUnit.setImageBitmap(image);
        currentUnit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener holds the agent captured at fetch time, not whatever instance is
                // current when the tap happens.
                agent.performAction(unitId);
            }
        });
        addView(currentUnit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeCurrentFloatUnit() {
        if (currentUnit != null) {
            removeView(currentUnit);
            currentUnit = null;
        }
    }

    public void showEngagementWindow(String unitId) {
        GreedyGameAgent agent = GreedyGameAgent.getInstance();
        if (agent != null) {
            agent.showEngagementWindow(unitId);
        }
    }
}
