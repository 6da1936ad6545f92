/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button): what the
 * tutorial shows and what its Skip and Next buttons do.
 */
package com.cleveroad.slidingtutorial;

import android.support.v4.app.Fragment;
import android.view.View;

public class TutorialOptions {
    final boolean useInfiniteScroll;
    final int pagesCount;
    final TutorialPageOptionsProvider pageOptionsProvider;
    final TutorialPageProvider<Fragment> pageProvider;
    final IndicatorOptions indicatorOptions;
    final View.OnClickListener onNextClickListener;
    final View.OnClickListener onSkipClickListener;

    private TutorialOptions(Builder builder) {
        useInfiniteScroll = builder.useInfiniteScroll;
        pagesCount = builder.pagesCount;
        pageOptionsProvider = builder.pageOptionsProvider;
        pageProvider = builder.pageProvider;
        indicatorOptions = builder.indicatorOptions;
        onNextClickListener = builder.onNextClickListener;
        onSkipClickListener = builder.onSkipClickListener;
    }

    public static class Builder {
        private boolean useInfiniteScroll;
        private int pagesCount;
        private TutorialPageOptionsProvider pageOptionsProvider;
        private TutorialPageProvider<Fragment> pageProvider;
        private IndicatorOptions indicatorOptions;
        private View.OnClickListener onNextClickListener;
        private View.OnClickListener onSkipClickListener;

        /**
         * An infinite tutorial starts over after the last page.
         */
        public Builder setUseInfiniteScroll(boolean useInfiniteScroll) {
            this.useInfiniteScroll = useInfiniteScroll;
            return this;
        }

        public Builder setPagesCount(int pagesCount) {
            this.pagesCount = pagesCount;
            return this;
        }

        /**
         * Pages made from their options, where no fragment provider is given.
         */
        public Builder setTutorialPageProvider(TutorialPageOptionsProvider pageOptionsProvider) {
            this.pageOptionsProvider = pageOptionsProvider;
            return this;
        }

        public Builder setTutorialPageProvider(TutorialPageProvider<Fragment> pageProvider) {
            this.pageProvider = pageProvider;
            return this;
        }

        public Builder setIndicatorOptions(IndicatorOptions indicatorOptions) {
            this.indicatorOptions = indicatorOptions;
            return this;
        }

        public Builder setOnNextClickListener(View.OnClickListener onNextClickListener) {
            this.onNextClickListener = onNextClickListener;
            return this;
        }

        public Builder setOnSkipClickListener(View.OnClickListener onSkipClickListener) {
            this.onSkipClickListener = onSkipClickListener;
            return this;
        }

        public TutorialOptions build() {
            return new TutorialOptions(this);
        }
    }
}
