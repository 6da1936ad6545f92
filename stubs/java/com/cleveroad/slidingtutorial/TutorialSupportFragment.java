/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): the tutorial
 * screen, a support-library ViewPager of the provided pages with Skip, Next and a page indicator.
 */
package com.cleveroad.slidingtutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class TutorialSupportFragment extends Fragment {
    /**
     * Position reported for a page that is not one of the tutorial's.
     */
    public static final int EMPTY_FRAGMENT_POSITION = -1;

    private final List<OnTutorialPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final SparseArray<Fragment> pages = new SparseArray<>();
    private ViewPager viewPager;
    private View skipButton;
    private View nextButton;

    /**
     * Holds a ViewPager, the Skip and Next views and a PageIndicatorView under the ids
     * tutorialPager, tutorialSkip, tutorialNext and tutorialIndicator.
     */
    protected abstract int getLayoutResId();

    protected abstract TutorialOptions provideTutorialOptions();

    public static TutorialOptions.Builder newTutorialOptionsBuilder(Context context) {
        return new TutorialOptions.Builder();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public View getSkipButton() {
        return skipButton;
    }

    public View getNextButton() {
        return nextButton;
    }

    public void addOnTutorialPageChangeListener(OnTutorialPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        viewPager = view.findViewById(R.id.tutorialPager);
        skipButton = view.findViewById(R.id.tutorialSkip);
        nextButton = view.findViewById(R.id.tutorialNext);
        PageIndicatorView indicator = view.findViewById(R.id.tutorialIndicator);

        TutorialOptions options = provideTutorialOptions();
        skipButton.setOnClickListener(options.onSkipClickListener);
        nextButton.setOnClickListener(options.onNextClickListener);
        indicator.setup(options.indicatorOptions, options.pagesCount);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return options.pageProvider != null ? options.pageProvider.provide(position)
                        : PageSupportFragment.OptionsPage.create(options.pageOptionsProvider.provide(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment page = (Fragment) super.instantiateItem(container, position);
                pages.put(position, page);
                return page;
            }

            @Override
            public int getCount() {
                return options.useInfiniteScroll ? Integer.MAX_VALUE : options.pagesCount;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                transform(position, positionOffset);
                transform(position + 1, positionOffset - 1);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.select(position % options.pagesCount);
                pageChanged(position);
            }
        });
        pageChanged(viewPager.getCurrentItem());
        return view;
    }

    private void transform(int position, float offset) {
        Fragment page = pages.get(position);
        if (page instanceof PageSupportFragment) {
            ((PageSupportFragment) page).transform(offset);
        }
    }

    private void pageChanged(int position) {
        for (OnTutorialPageChangeListener listener : pageChangeListeners) {
            listener.onPageChanged(position);
        }
    }
}
