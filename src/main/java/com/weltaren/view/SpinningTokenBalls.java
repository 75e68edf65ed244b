/*
 * Draws three balls spaced evenly around the view's centre. After startAnimation() the whole view
 * turns about its centre once every 1200 ms, forever, at constant speed.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.View;

/**
 * Token balls circling the middle of the offer wall's top bar.
 */
public class SpinningTokenBalls extends View {

	private static final int BALLS = 3;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpinningTokenBalls(Context context) {
		super(context);
		mPaint.setColor(0xff00ffc6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each ball's radius is a quarter of the smaller half-size, and the ring's radius twice
		// that: a 100 × 60 view gives r = 7.5 and a 15 px ring, with ball 0 at (65, 30).
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) / 4f;
		for (int i = 0; i < BALLS; i++) {
			double a = 2 * Math.PI * i / BALLS;
			canvas.drawCircle(cx + (float) Math.cos(a) * r * 2, cy + (float) Math.sin(a) * r * 2, r, mPaint);
		}
	}

	public void startAnimation() {
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setDuration(1200);
		spin.setRepeatCount(Animation.INFINITE);
		spin.setInterpolator(new LinearInterpolator());
		startAnimation(spin);
	}
}
