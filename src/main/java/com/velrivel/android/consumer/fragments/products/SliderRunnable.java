/*
 * Advances the slider pager by one page with animation each time it runs. The page counter stored
 * on the fragment wraps back to the first page once it reaches the total number of slides.
 */
package com.velrivel.android.consumer.fragments.products;

class SliderRunnable implements Runnable {
    final HomeFragment homeFragment;

    SliderRunnable(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void run() {
        // With three slides, successive runs show pages 0, 1 and 2. currentPage then equals 3, is
        // reset to 0, and the cycle starts again.
        if (homeFragment.currentPage == homeFragment.slides.getTotal())
            homeFragment.currentPage = 0;
        // The post-increment passes the current page to the pager and leaves currentPage pointing
        // at the page for the next run.
        homeFragment.sliderViewPager.setCurrentItem(homeFragment.currentPage++, true);
    }
}
