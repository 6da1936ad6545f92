/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): one page of
 * the tutorial; its transform items move while the pager scrolls.
 */
package com.cleveroad.slidingtutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageSupportFragment extends Fragment {

    protected abstract int getLayoutResId();

    protected abstract TransformItem[] getTransformItems();

    /**
     * Called once the page's layout is inflated.
     */
    public void onLayout(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        onLayout(view);
        return view;
    }

    /**
     * Shifts each transform item by its share of the page width; offset 0 is the page at rest.
     */
    void transform(float offset) {
        View view = getView();
        if (view == null) {
            return;
        }
        for (TransformItem item : getTransformItems()) {
            View target = view.findViewById(item.viewResId);
            if (target != null) {
                target.setTranslationX(item.direction.sign * item.shiftCoefficient * view.getWidth() * offset);
            }
        }
    }

    /**
     * A page made from its PageOptions.
     */
    public static class OptionsPage extends PageSupportFragment {
        private PageOptions options;

        static OptionsPage create(PageOptions options) {
            OptionsPage page = new OptionsPage();
            page.options = options;
            return page;
        }

        @Override
        protected int getLayoutResId() {
            return options.layoutResId;
        }

        @Override
        protected TransformItem[] getTransformItems() {
            return options.transformItems;
        }
    }
}
