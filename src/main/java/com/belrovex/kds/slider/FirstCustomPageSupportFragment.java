/*
 * First intro page: inflates slider_page_first, gives the library four transform items for swipe
 * motion, and once laid out plays a one-second grow-in of its first two images.
 */
package com.belrovex.kds.slider;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.annotation.NonNull;
import android.view.View;

import com.belrovex.kds.R;
import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.PageSupportFragment;
import com.cleveroad.slidingtutorial.TransformItem;

public class FirstCustomPageSupportFragment extends PageSupportFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.slider_page_first;
    }

    @Override
    @NonNull
    protected TransformItem[] getTransformItems() {
        // Same four items, directions and factors as case 0 of the options provider in
        // CustomTutorialSupportFragment, so both paths move this page alike.
        return new TransformItem[]{
                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.06f),
                TransformItem.create(R.id.ivThirdImage, Direction.LEFT_TO_RIGHT, 0.08f),
                TransformItem.create(R.id.ivForthImage, Direction.RIGHT_TO_LEFT, 0.1f)
        };
    }
    @Override
    public void onLayout(@NonNull View view) {
        View view1 = view.findViewById(R.id.ivFirstImage);
        View view2 = view.findViewById(R.id.ivSecondImage);

        // Scaling from 0 to 1 on both axes means each image starts at zero size, unseen, and ends
        // at its natural size.
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(view1,
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f));

        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(view2,
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f));

        // playTogether runs both animators in parallel, and setDuration(1000) on the set gives
        // each one second; ivThirdImage and ivForthImage are not animated.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.setDuration(1000);
        set.start();
    }
}
