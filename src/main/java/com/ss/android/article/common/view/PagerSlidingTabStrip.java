/*
 * A horizontally scrolling row of tabs for a ViewPager whose adapter implements Tab.Provider, kept
 * in step with the pager. setViewPager adds its own page listener and then calls
 * notifyDataSetChanged to fill the row. That listener records the selected page, scrolls its tab
 * into view, redraws the indicator and passes each event on to the single delegate from
 * setOnPageChangeListener. Each tab gets an equal share of the width, and onDraw paints the
 * indicator under the child at the current position.
 */
package com.ss.android.article.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The tab row over a ViewPager: one tab view per page from the adapter (a Tab.Provider), a line
 * under the selected one, a tap selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    /**
     * Only one delegate is held, and a second call replaces the first. The internal listener reads
     * it at each event, so it can be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener mDelegateListener;
    private Paint mIndicatorPaint = new Paint();
    private int mIndicatorHeight;
    private int mCurrentPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the row to the strip's width when the tabs are narrower, so the weights below
        // share the full width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; turning that off lets the indicator be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 2 dp in pixels, truncated: at density 1.5 that is 3 px.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(0xfff85959);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // The indicator jumps to the new tab on selection; it does not follow
                // onPageScrolled.
                invalidate();
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // Brings the tab's left edge to the strip's left edge; the scroll view clamps
                    // this at either end of the row.
                    smoothScrollTo(tab.getLeft(), 0);
                }
                if (mDelegateListener != null) {
                    mDelegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegateListener != null) {
                    mDelegateListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDelegateListener != null) {
                    mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegateListener = listener;
    }

    /**
     * Takes the tab views from the adapter again.
     */
    public void notifyDataSetChanged() {
        // Cleared first, so a pager without a Tab.Provider adapter leaves an empty row.
        mTabsContainer.removeAllViews();
        if (mPager == null || !(mPager.getAdapter() instanceof Tab.Provider)) {
            return;
        }
        Tab.Provider provider = (Tab.Provider) mPager.getAdapter();
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = provider.getTab(i);
            // A child's index equals its page position only when no tab is skipped here. Both
            // onDraw and onPageSelected look tabs up by page position.
            if (tab == null || tab.getView() == null) {
                continue;
            }
            // A final copy per loop pass, so each click listener selects its own page.
            final int position = i;
            View view = tab.getView();
            // A tab view may still sit in a parent from an earlier call. addView throws for a view
            // that already has a parent, so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the width equally: three tabs on a 900 px strip are 300
            // px each.
            mTabsContainer.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Takes the pager's current page here, because no selection event fires for a page that is
        // already selected.
        mCurrentPosition = mPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab != null) {
            // The bar spans the tab's left to right edge and covers the bottom mIndicatorHeight
            // pixels of the strip.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }

    /**
     * Pairs an id with a tab view; the strip itself only uses the view.
     */
    public static class Tab {
        private String mId;
        private View mView;

        public Tab(String id, View view) {
            mId = id;
            mView = view;
        }

        public String getId() {
            return mId;
        }

        public View getView() {
            return mView;
        }

        /**
         * Implemented by the pager's adapter. The strip only calls getTab(int); the id lookups are
         * not used here.
         */
        public interface Provider {
            Tab getTab(int position);

            Tab getTab(String id);

            int getTabPositionById(String id);

            String getTabIdByPosition(int position);
        }
    }
}
