/*
 * Stand-in for the Design Support Library's TabLayout (not served by any registry here): a row of
 * tabs that share the width, each its icon over its text; the selected tab is drawn opaque and the
 * others faded, and tapping a tab selects it.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    public static final int GRAVITY_FILL = 0;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private OnTabSelectedListener listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Tab newTab() {
        return new Tab();
    }

    /** The first tab added becomes the selected one. */
    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.view.setAlpha(0.6f);
        if (selected == null) {
            tab.select();
        }
    }

    /** The tabs always share the width, as GRAVITY_FILL asks. */
    public void setTabGravity(int gravity) {
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        // An index out of range throws here; the library returns null.
        return tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selected == null ? -1 : selected.position;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public class Tab {

        private final TextView view = new TextView(getContext());
        private int position;

        Tab() {
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(int resId) {
            view.setText(resId);
            return this;
        }

        public Tab setIcon(int resId) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            Tab old = selected;
            if (old == this) {
                if (listener != null) {
                    listener.onTabReselected(this);
                }
                return;
            }
            selected = this;
            view.setAlpha(1f);
            if (old != null) {
                old.view.setAlpha(0.6f);
            }
            if (listener != null) {
                if (old != null) {
                    listener.onTabUnselected(old);
                }
                listener.onTabSelected(this);
            }
        }
    }

    /** Selects the tab of the page that the pager shows. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageSelected(int position) {
            // Here the selected tab gets onTabReselected; the library skips a position already
            // selected or out of range.
            tabLayout.getTabAt(position).select();
        }
    }
}
