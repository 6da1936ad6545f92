/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): size,
 * spacing, colours and renderer of the page indicator.
 */
package com.cleveroad.slidingtutorial;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class IndicatorOptions {
    final float elementSize;
    final float elementSpacing;
    final int elementColor;
    final int selectedElementColor;
    final Renderer renderer;

    private IndicatorOptions(Builder builder) {
        float density = builder.context.getResources().getDisplayMetrics().density;
        elementSize = builder.elementSize * density;
        elementSpacing = builder.elementSpacing * density;
        elementColor = builder.elementColor;
        selectedElementColor = builder.selectedElementColor;
        renderer = builder.renderer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private int elementSize;
        private int elementSpacing;
        private int elementColor;
        private int selectedElementColor;
        private Renderer renderer;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * In dp.
         */
        public Builder setElementSize(int elementSize) {
            this.elementSize = elementSize;
            return this;
        }

        /**
         * In dp.
         */
        public Builder setElementSpacing(int elementSpacing) {
            this.elementSpacing = elementSpacing;
            return this;
        }

        public Builder setElementColorRes(int colorRes) {
            this.elementColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setSelectedElementColor(int color) {
            this.selectedElementColor = color;
            return this;
        }

        public Builder setRenderer(Renderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public IndicatorOptions build() {
            return new IndicatorOptions(this);
        }
    }
}
