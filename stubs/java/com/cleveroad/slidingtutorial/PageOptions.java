/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): a page given
 * by its layout and transform items; the pager gives its position.
 */
package com.cleveroad.slidingtutorial;

public class PageOptions {
    final int layoutResId;
    final TransformItem[] transformItems;

    private PageOptions(int layoutResId, TransformItem[] transformItems) {
        this.layoutResId = layoutResId;
        this.transformItems = transformItems;
    }

    public static PageOptions create(int layoutResId, int position, TransformItem[] transformItems) {
        return new PageOptions(layoutResId, transformItems);
    }
}
