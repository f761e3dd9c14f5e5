/*
 * Stand-in for the Android Support Library's PagerAdapter (not served by any registry here): what
 * ViewPager asks of its adapter.
 */
package android.support.v4.view;

import android.view.ViewGroup;

/**
 * The library's PagerAdapter also requires isViewFromObject.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public void finishUpdate(ViewGroup container) {
    }
}
