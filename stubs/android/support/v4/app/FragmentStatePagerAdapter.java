/*
 * Stand-in for the Android Support Library's FragmentStatePagerAdapter (not served by any registry
 * here): each page is the fragment that getItem gives, added into the pager by the platform's
 * fragment manager.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.platform.beginTransaction();
        }
        // A new fragment each call; the library reuses ones it holds.
        Fragment fragment = getItem(position);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }
}
