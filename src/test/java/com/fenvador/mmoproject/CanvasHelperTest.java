/*
 * Checks that CanvasHelper draws nothing until it has text, then renders that text once per
 * setText rather than on every draw. The canvas subclass records each drawBitmap call instead of
 * painting, so the number of recorded bitmaps counts the renders.
 */
package com.fenvador.mmoproject;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CanvasHelperTest {
    @Test
    public void drawsTheTextOnceAfterEachSetText() {
        List<Bitmap> drawn = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        };
        CanvasHelper view = new CanvasHelper(RuntimeEnvironment.getApplication(), 10, 5, 10, 5, 1.5f);
        view.draw(canvas);
        // With no text set, a draw adds no bitmap.
        assertEquals(0, drawn.size());

        view.setText("Level up!");
        view.draw(canvas);
        // Two passes (shadow and white), each a text render the size of the canvas.
        assertEquals(2, drawn.size());
        assertEquals(200, drawn.get(1).getWidth());
        assertEquals(80, drawn.get(1).getHeight());

        view.draw(canvas);
        // A repeat draw with the same text adds nothing; new text adds two more bitmaps, taking
        // the count from 2 to 4.
        assertEquals(2, drawn.size());
        view.setText("Quest done");
        view.draw(canvas);
        assertEquals(4, drawn.size());
    }
}
