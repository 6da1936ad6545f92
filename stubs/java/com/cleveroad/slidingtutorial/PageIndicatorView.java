/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): the page
 * indicator, one element a page drawn by the options' renderer.
 */
package com.cleveroad.slidingtutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private IndicatorOptions options;
    private int count;
    private int selected;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(IndicatorOptions options, int count) {
        this.options = options;
        this.count = count;
        invalidate();
    }

    void select(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (options == null || count == 0) {
            return;
        }
        float step = options.elementSize + options.elementSpacing;
        float left = (getWidth() - step * count + options.elementSpacing) / 2;
        float top = (getHeight() - options.elementSize) / 2;
        for (int i = 0; i < count; i++) {
            boolean isSelected = i == selected;
            paint.setColor(isSelected ? options.selectedElementColor : options.elementColor);
            rect.set(left + i * step, top, left + i * step + options.elementSize, top + options.elementSize);
            options.renderer.draw(canvas, rect, paint, isSelected);
        }
    }
}
