/*
 * Stand-in for the Android Support Library's ViewPager (not served by any registry here): every
 * page that the adapter gives stays in the hierarchy, the current one shown and the others gone; a
 * horizontal swipe turns the page.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private int currentItem;
    private float downX, downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Makes every page at once, whatever the offscreen limit. */
    public void setAdapter(PagerAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.instantiateItem(this, i);
        }
        adapter.finishUpdate(this);
    }

    /**
     * Does nothing in this stub, unlike the library's ViewPager, which keeps that many pages
     * beside the current one; here all pages stay.
     */
    public void setOffscreenPageLimit(int limit) {
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored here, whereas the library's ViewPager clamps them to the
        // first or last page.
        if (item == currentItem || item < 0 || item >= getChildCount()) {
            return;
        }
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == item ? VISIBLE : GONE);
        }
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onViewAdded(View child) {
        child.setVisibility(indexOfChild(child) == currentItem ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        float dx = Math.abs(event.getX() - downX);
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop
                && dx > Math.abs(event.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4) {
            setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
        }
        return true;
    }
}
