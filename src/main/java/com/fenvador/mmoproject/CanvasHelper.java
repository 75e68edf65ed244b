/*
 * Paints a text string centred inside padding bounds as two stacked copies: a black copy 2 px
 * right and down, then a white copy with a dark grey blur shadow. setText stores the text and
 * raises a flag, and the next onDraw renders each copy through an off-screen TextView whose
 * drawing cache bitmap is drawn onto the canvas. The flag is then cleared, so later redraws paint
 * only the base view.
 */
package com.fenvador.mmoproject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class CanvasHelper extends View {
    Context mContext;
    int top, left, right, bottom;
    String mText;
    float textScale;
    private boolean fresh;

    public CanvasHelper(Context context, int left, int top, int right, int bottom, float textScale) {
        super(context);
        mContext = context;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.textScale = textScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text is drawn only on the first onDraw after setText, and setText itself does not
        // request a redraw.
        if (fresh) {
            drawTextOnCanvas(canvas, mText);
            fresh = false;
        }
    }

    private void drawTextOnCanvas(Canvas canvas, String txt) {
        doDrawText(canvas, Color.BLACK, true);
        doDrawText(canvas, Color.WHITE, false);
    }

    private void doDrawText(Canvas canvas, int color, boolean shadow) {
        TextView tv = new TextView(mContext);
        tv.setText(mText);
        // Size is 21 px times textScale, e.g. a scale of 1.5 gives 31.5 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21 * textScale);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(color);
        tv.setBackgroundColor(Color.alpha(0));
        if (!shadow) {
            tv.setShadowLayer(5.F, 2, 2, Color.DKGRAY);
        }

        //Render it on our canvas
        tv.setDrawingCacheEnabled(true);
        // Measuring exactly to the canvas size makes the cached bitmap cover the whole canvas, so
        // it can be drawn at 0,0.
        tv.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        // With left 10 and right 10, the black copy gets left padding 12 and right padding 8, so
        // its centred text sits 2 px further right than the white copy, and likewise 2 px lower.
        tv.setPadding(left + (shadow ? 2 : 0), top + (shadow ? 2 : 0),
                right - (shadow ? 2 : 0), bottom - (shadow ? 2 : 0));
        canvas.drawBitmap(tv.getDrawingCache(), 0, 0, null);
        tv.setDrawingCacheEnabled(false);
    }

    public void setText(String text) {
        fresh = true;
        mText = text;
    }
}
