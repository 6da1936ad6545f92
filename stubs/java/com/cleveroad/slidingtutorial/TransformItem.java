/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): a view of a
 * page that shifts by a share of the page width while the pager scrolls.
 */
package com.cleveroad.slidingtutorial;

public class TransformItem {
    final int viewResId;
    final Direction direction;
    final float shiftCoefficient;

    private TransformItem(int viewResId, Direction direction, float shiftCoefficient) {
        this.viewResId = viewResId;
        this.direction = direction;
        this.shiftCoefficient = shiftCoefficient;
    }

    public static TransformItem create(int viewResId, Direction direction, float shiftCoefficient) {
        return new TransformItem(viewResId, direction, shiftCoefficient);
    }
}
