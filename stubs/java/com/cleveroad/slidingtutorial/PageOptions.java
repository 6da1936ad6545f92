/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): a page given
 * by its layout, position and transform items.
 */
package com.cleveroad.slidingtutorial;

public class PageOptions {
    final int layoutResId;
    final int position;
    final TransformItem[] transformItems;

    private PageOptions(int layoutResId, int position, TransformItem[] transformItems) {
        this.layoutResId = layoutResId;
        this.position = position;
        this.transformItems = transformItems;
    }

    public static PageOptions create(int layoutResId, int position, TransformItem[] transformItems) {
        return new PageOptions(layoutResId, position, transformItems);
    }
}
