/*
 * Page indicator renderer that draws each element as a square turned 45 degrees, giving a diamond.
 */
package com.belrovex.kds.slider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.cleveroad.slidingtutorial.Renderer;

public class RhombusRenderer implements Renderer {
    private static final float ANGLE = 45.0f;

    public static RhombusRenderer create() {
        return new RhombusRenderer();
    }

    /**
     * Private, so instances come only from create().
     */
    private RhombusRenderer() {
   /* Empty constructor */
    }

    @Override
    public void draw(@NonNull Canvas canvas, @NonNull RectF rectF, @NonNull Paint paint, boolean isSelected) {
        // save and restore bracket the rotation so it does not carry over to later drawing on this
        // canvas; isSelected is not read, and the paint passed in sets the color.
        canvas.save();
        canvas.rotate(ANGLE, rectF.centerX(), rectF.centerY());
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }
}
