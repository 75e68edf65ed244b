/*
 * A FrameLayout that strokes a rectangular outline on top of its children after they have drawn.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * FrameLayout drawing an outline of the given colour and stroke width over its edges.
 */
public class FrameLayoutOutlined extends FrameLayout {

	private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FrameLayoutOutlined(Context context, int outlineColor, int strokeWidth) {
		super(context);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setColor(outlineColor);
		mOutlinePaint.setStrokeWidth(strokeWidth);
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Insetting by half the stroke keeps the line inside the view: with a width of 4 the
		// rectangle runs from 2 to width minus 2, so the stroke covers 0 to width.
		final float half = mOutlinePaint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mOutlinePaint);
	}
}
