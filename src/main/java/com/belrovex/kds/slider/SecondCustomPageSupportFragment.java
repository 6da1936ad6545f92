/*
 * Second intro page: inflates slider_page_second and supplies two transform items for swipe
 * motion, with no entry animation.
 */
package com.belrovex.kds.slider;

import android.support.annotation.NonNull;
import android.view.View;

import com.belrovex.kds.R;
import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.PageSupportFragment;
import com.cleveroad.slidingtutorial.TransformItem;

public class SecondCustomPageSupportFragment extends PageSupportFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.slider_page_second;
    }

    /**
     * Left empty, so this page shows its views without any animation once laid out.
     */
    @Override
    public void onLayout(@NonNull View containerView) {
    }

    @NonNull
    @Override
    protected TransformItem[] getTransformItems() {
        // Matches case 1 of the options provider in CustomTutorialSupportFragment.
        return new TransformItem[]{
                TransformItem.create(R.id.ivFirstImage, Direction.RIGHT_TO_LEFT, 0.2f),
                TransformItem.create(R.id.ivSecondImage, Direction.LEFT_TO_RIGHT, 0.06f)
        };
    }
}
