/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): draws one
 * element of the page indicator.
 */
package com.cleveroad.slidingtutorial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface Renderer {
    void draw(Canvas canvas, RectF rectF, Paint paint, boolean isSelected);
}
