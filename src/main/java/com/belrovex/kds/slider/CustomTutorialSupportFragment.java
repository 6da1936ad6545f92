/*
 * Four-page intro slider built on the sliding-tutorial library. onCreate sets default page colors
 * and registers the fragment as its own page listener. provideTutorialOptions configures page
 * count, indicator, Next and Skip actions and the page providers. onPageChanged then swaps the
 * buttons so Next shows only on the last page, and both providers fold any position onto 0–3.
 */
package com.belrovex.kds.slider;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.belrovex.kds.R;
import com.belrovex.kds.activities.SliderActivity;
import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.IndicatorOptions;
import com.cleveroad.slidingtutorial.OnTutorialPageChangeListener;
import com.cleveroad.slidingtutorial.PageOptions;
import com.cleveroad.slidingtutorial.TransformItem;
import com.cleveroad.slidingtutorial.TutorialOptions;
import com.cleveroad.slidingtutorial.TutorialPageOptionsProvider;
import com.cleveroad.slidingtutorial.TutorialPageProvider;
import com.cleveroad.slidingtutorial.TutorialSupportFragment;

import java.util.Objects;

public class CustomTutorialSupportFragment extends TutorialSupportFragment implements OnTutorialPageChangeListener {
    private static final String TAG = "CustomTutorialSFragment";
    /**
     * Page count for the builder and the offscreen limit, while ACTUAL_PAGES_COUNT is the modulus
     * the providers wrap with; keeping both at 4 gives one position per layout.
     */
    private static final int TOTAL_PAGES = 4;
    private static final int ACTUAL_PAGES_COUNT = 4;

    public  int pagesColors[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled only while still null, so an array assigned before onCreate runs is kept; one
        // color per page.
        if (pagesColors == null) {
            pagesColors = new int[]{
                    android.graphics.Color.parseColor("#03a8f6"),
                    android.graphics.Color.parseColor("#01bcd5"),
                    android.graphics.Color.parseColor("#d62d1e"),
                    android.graphics.Color.parseColor("#fda503")
            };
        }
        // Registers onPageChanged so the Next and Skip buttons are updated on every page change.
        addOnTutorialPageChangeListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.custom_tutorial_layout;
    }

    @Override
    protected TutorialOptions provideTutorialOptions() {
        // Infinite scroll is set twice and the later false is the one left in effect, so paging
        // stops at the ends. Next casts the host activity to SliderActivity and calls startApp, so
        // requireNonNull throws if the fragment is detached. Skip jumps to index 3, the last page.
        // The options provider is passed first and the fragment provider last.
        TutorialOptions to = newTutorialOptionsBuilder(getContext())
                .setUseInfiniteScroll(true)
                .setPagesCount(TOTAL_PAGES)
                .setUseInfiniteScroll(false)
                .setTutorialPageProvider(mTutorialPageOptionsProvider)
                .setIndicatorOptions(IndicatorOptions
                        .newBuilder(getContext())
                        .setElementSize(10)
                        .setElementSpacing(2)
                        .setElementColorRes(android.R.color.darker_gray)
                        .setSelectedElementColor(Color.LTGRAY)
                        .setRenderer(RhombusRenderer.create())
                        .build())
                .setOnNextClickListener(view -> ((SliderActivity) Objects.requireNonNull(getActivity())).startApp())
                .setOnSkipClickListener(view -> getViewPager().setCurrentItem(3))
                .setTutorialPageProvider(mTutorialPageProvider)
                .build();

        // A limit of 4 is at least the page count, so the ViewPager keeps every page's view alive
        // instead of rebuilding pages during swipes.
        getViewPager().setOffscreenPageLimit(TOTAL_PAGES);
        return to;
    }


    @Override
    public void onPageChanged(int position) {
        Log.i(TAG, "onPageChanged: position = " + position);
        // Reads the pager's current item instead of position: at index 3 Next shows and Skip
        // hides, else the reverse. INVISIBLE keeps each button's space, so the layout does not
        // shift.
        if (getViewPager().getCurrentItem() == 3) {
            getNextButton().setVisibility(View.VISIBLE);
            getSkipButton().setVisibility(View.INVISIBLE);
        } else {
            getNextButton().setVisibility(View.INVISIBLE);
            getSkipButton().setVisibility(View.VISIBLE);
        }
        // EMPTY_FRAGMENT_POSITION comes from the library base class; reaching it only logs.
        if (position == EMPTY_FRAGMENT_POSITION) {
            Log.i(TAG, "onPageChanged: Empty fragment is visible");
        }
    }


    private final TutorialPageOptionsProvider mTutorialPageOptionsProvider = new TutorialPageOptionsProvider() {

        @Override
        public PageOptions provide(int position) {
            // Folds the index onto 0–3, e.g. 5 becomes 1 and 7 becomes 3; a negative index stays
            // negative (-1 % 4 is -1) and lands in the default branch, which throws.
            position = position % ACTUAL_PAGES_COUNT;
            int layoutId;
            TransformItem[] transformItems;
            switch (position) {
                case 0:
                    layoutId = R.layout.slider_page_first;
                    // Page 0 moves four images in alternating directions with factors 0.2, 0.06,
                    // 0.08 and 0.1; pages 1 to 3 move only two.
                    transformItems = new TransformItem[]{
                            TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                            TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.06f),
                            TransformItem.create(R.id.ivThirdImage, Direction.LEFT_TO_RIGHT, 0.08f),
                            TransformItem.create(R.id.ivForthImage, Direction.RIGHT_TO_LEFT, 0.1f)
                    };
                    break;
                case 1:
                    layoutId = R.layout.slider_page_second;
                    transformItems = new TransformItem[]{
                            TransformItem.create(R.id.ivFirstImage, Direction.RIGHT_TO_LEFT, 0.2f),
                            TransformItem.create(R.id.ivSecondImage, Direction.LEFT_TO_RIGHT, 0.06f)
                    };
                    break;
                case 2:
                    layoutId = R.layout.slider_page_third;
                    transformItems = new TransformItem[]{
                            TransformItem.create(R.id.ivFirstImage, Direction.RIGHT_TO_LEFT, 0.2f),
                            TransformItem.create(R.id.ivSecondImage, Direction.LEFT_TO_RIGHT, 0.06f)
                    };
                    break;
                case 3:
                    layoutId = R.layout.slider_page_forth;
                    transformItems = new TransformItem[]{
                            TransformItem.create(R.id.ivFirstImage, Direction.RIGHT_TO_LEFT, 0.2f),
                            TransformItem.create(R.id.ivSecondImage, Direction.LEFT_TO_RIGHT, 0.06f)
                    };
                    break;
                default:
                    throw new IllegalArgumentException("Unknown position: " + position);
            }
            return PageOptions.create(layoutId, position, transformItems);
        }
    };


    private final TutorialPageProvider<Fragment> mTutorialPageProvider = new TutorialPageProvider<Fragment>() {
        @Override
        public Fragment provide(int position) {
            // Same folding as the options provider, and each index maps to the same layout in
            // both, so page options and fragment agree; a new fragment is built on every call.
            position = position % ACTUAL_PAGES_COUNT;
            switch (position) {
                case 0:
                    return new FirstCustomPageSupportFragment();
                case 1:
                    return new SecondCustomPageSupportFragment();
                case 2:
                    return new ThirdCustomPageSupportFragment();
                case 3:
                    return new ForthCustomPageSupportFragment();
            }
            throw new IllegalArgumentException("Unknown position: " + position);
        }
    };

}
