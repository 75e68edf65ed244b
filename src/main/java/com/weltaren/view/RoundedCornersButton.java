/*
 * A Button whose background is a rounded rectangle in a chosen colour, optionally with a grey
 * shadow layer underneath. The constructor builds both drawables from one RoundRectShape, and
 * setBackgroundColor recolours only the top shape so the corners and shadow are kept.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.widget.Button;

public class RoundedCornersButton extends Button{

	/**
	 * Partly transparent grey, with alpha 0xcc, painted under the main shape.
	 */
	private static final int BUTTON_SHADOW_COLOR = 0xcc888888;
	/**
	 * Kept so setBackgroundColor can repaint the button face without replacing the background
	 * drawable.
	 */
	private ShapeDrawable mShapeDrawable;
	
	public RoundedCornersButton(Context context, int bgColor, int roundRadius, boolean withShadow, int shadowSize) {
		super(context);
        setWillNotDraw(true);
        // RoundRectShape takes an x and y radius for each of the four corners, so eight equal
        // values round all corners the same.
        float[] outerRadii = new float[] { roundRadius, roundRadius, roundRadius, roundRadius, roundRadius,
                roundRadius, roundRadius, roundRadius };
        RoundRectShape rrs = new RoundRectShape(outerRadii, null, null);
        mShapeDrawable = new ShapeDrawable(rrs);
        mShapeDrawable.getPaint().setColor(bgColor);
        
        // Shares the same shape object as the face, so the shadow has identical corner rounding.
        final ShapeDrawable shadowDrawable = new ShapeDrawable(rrs);
        shadowDrawable.getPaint().setColor(BUTTON_SHADOW_COLOR);
        
        final Drawable[] drawableLayers = new Drawable[2];
        drawableLayers[0] = shadowDrawable;
        drawableLayers[1] = mShapeDrawable;
        
        LayerDrawable layersDrawable = new LayerDrawable(drawableLayers);
        // Layer 0 is drawn first, under layer 1; the shadow sits shadowSize down and right of the
        // shape, so it shows along the shape's bottom and right edges.
        layersDrawable.setLayerInset(0, shadowSize, shadowSize, 0, 0);
        layersDrawable.setLayerInset(1, 0, 0, shadowSize, shadowSize);
        
        // Without a shadow the layered drawable is built but not used, and the face fills the
        // whole button.
        if (withShadow) {
        	setCustomBackground(layersDrawable);
        } else {
        	setCustomBackground(mShapeDrawable);
        }
        
	}
	
    /**
     * setBackground exists from API 16; older devices use setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
	private void setCustomBackground(Drawable bgDrawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(bgDrawable);
        } else {
            setBackgroundDrawable(bgDrawable);
        }
    }

    /**
     * Overrides the usual behaviour, which would swap in a plain rectangular colour, by changing
     * only the face paint and redrawing.
     */
    @Override
    @SuppressLint("NewApi")
    public void setBackgroundColor(int color) {
        mShapeDrawable.getPaint().setColor(color);
        invalidate();
    }

}
