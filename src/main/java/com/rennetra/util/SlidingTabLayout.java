/*
 * Builds one TextView tab per adapter page inside a single LinearLayout strip, which draws the
 * indicator bar in its own onDraw. No tab or bar appears until setViewPager is called. A tap sets
 * the pager's page, and page selection then redraws the strip and scrolls the chosen tab into
 * view. Because onDraw reads the pager's current item, the bar stays on the shown page.
 */
package com.rennetra.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs over a ViewPager, one per page titled by the adapter's getPageTitle. Tapping a tab
 * opens its page, and a bar under the tab of the current page marks it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private int[] indicatorColors = {Color.DKGRAY};
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to full width when the tabs are narrower than the view, so the
        // weighted tabs spread across it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The bar under the selected tab takes these colours in turn, by page position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is kept as passed; an empty one hides the bar, since onDraw then skips
        // drawing.
        indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clears the tabs of any earlier pager; a pager without an adapter yields no tabs.
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // 12 dp in pixels: at density 2.0 this is 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip's width equally among all tabs.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Redrawing on selection moves the bar, so it jumps to the new tab instead of
                // following a swipe.
                tabStrip.invalidate();
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft(), 0);
                }
            }
        });
    }

    /** The tabs, drawing the bar under the tab of the pager's current page. */
    private class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the bar would never be
            // drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (viewPager == null || indicatorColors.length == 0) {
                return;
            }
            int position = viewPager.getCurrentItem();
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            // Colours cycle by page: with three colours, page 4 takes index 4 % 3 = 1.
            indicatorPaint.setColor(indicatorColors[position % indicatorColors.length]);
            // The bar is 3 dp tall, e.g. 6 px at density 2.0, and lies along the strip's bottom
            // edge under the tab.
            float thickness = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
