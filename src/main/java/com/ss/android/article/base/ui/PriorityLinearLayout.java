/*
 * Lays out children in one horizontal row where width is handed out by priority. Children are
 * measured from the highest measurePriority down until the available width runs out, and the rest
 * are flagged as unmeasured. sortChildren keeps two orderings of the same children: one ascending
 * by measurePriority for onMeasure, and one ascending by layoutOrder for onLayout. The
 * FLAG_HAVE_MEASURED bit in each child's LayoutParams carries the measure result into onLayout,
 * which places flagged children left to right and collapses the others to zero size.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.R;

import java.util.ArrayList;
import java.util.List;

public class PriorityLinearLayout extends ViewGroup {
    private int mOriention = ORI_HORIZON;
    
    private static final int ORI_HORIZON = 0;
    private static final int ORI_VERTICAL = 1;
    private static final int SORT_TYPE_MEASURE_PRIORITY = 0;
    private static final int SORT_TYPE_LAYOUT_ORDER = 1;
    
    private int mGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    /**
     * Both lists are rebuilt only by sortChildren, which the shown code calls from
     * onFinishInflate, so a child added later is neither measured nor laid out until sortChildren
     * runs again.
     */
    private ArrayList<View> mMeasurePrioritySortViews;
    private ArrayList<View> mLayoutOrderSortViews;
    
    {
        mMeasurePrioritySortViews = new ArrayList<View>();
        mLayoutOrderSortViews = new ArrayList<View>();
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriorityLinearLayout(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sortChildren();
    }
    
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
    
    /**
     * Clearing first means repeated calls never duplicate children; each child is then inserted so
     * both lists stay sorted ascending by their key.
     */
    public void sortChildren() {
        mMeasurePrioritySortViews.clear();
        mLayoutOrderSortViews.clear();
        
        final int COUNT = getChildCount();
        for (int i = 0; i < COUNT; i++) {
            View child = getChildAt(i);
            mMeasurePrioritySortViews.add(findInsertPosition(child, mMeasurePrioritySortViews, 
                    SORT_TYPE_MEASURE_PRIORITY), child);
            mLayoutOrderSortViews.add(findInsertPosition(child, mLayoutOrderSortViews, 
                    SORT_TYPE_LAYOUT_ORDER), child);
        }
    }
    
    /**
     * Binary search for an insertion index in a list already sorted ascending by the chosen key.
     * It returns 0 for an empty list or for a child not greater than the first element, and size
     * for one not less than the last; otherwise it recurses into the half around the middle.
     * Inserting 4 into [1,3,5,7]: middle 3 is smaller, so the result is 1 plus the index found in
     * [3,5,7], whose middle 5 is larger, leading to [3] which yields 1, giving 2.
     */
    private static int findInsertPosition(View child, List<View> paramsList, int type) {
        int ret = 0;
        if (paramsList.size() != 0){
            LayoutParams lpm = (LayoutParams) child.getLayoutParams();
            int startIndex = 0;
            int endIndex = paramsList.size() - 1;
            if (compare(lpm, (LayoutParams) paramsList.get(startIndex).getLayoutParams(), type) > 0) {
                if (compare(lpm, (LayoutParams) paramsList.get(endIndex).getLayoutParams(), type) < 0){
                    if (1 == endIndex) {
                        ret = endIndex;
                    } else {
                        int midIndex = (startIndex + endIndex) / 2;
                        int cmpRet = compare(lpm, (LayoutParams)
                                paramsList.get(midIndex).getLayoutParams(), type);
                        if (cmpRet == 0) {
                            ret = midIndex;
                        } else if (cmpRet < 0) {
                            // The left half excludes the middle element because the child is
                            // already known to be smaller than it.
                            ret = findInsertPosition(child, paramsList.subList(startIndex, midIndex), type);
                        } else {
                            // The right half starts at the middle element, so its local index is
                            // offset by midIndex to map back into the full list.
                            ret = midIndex + findInsertPosition(child, paramsList.subList(midIndex, endIndex + 1), type);
                        }
                    }
                } else {
                    ret = endIndex + 1;
                }
            } else {
                ret = 0;
            }
        }
        return ret;
    }
    
    private static int compare(LayoutParams lp, LayoutParams another, int type) {
        if (type == SORT_TYPE_MEASURE_PRIORITY) {
            return lp.measurePriority - another.measurePriority;
        } else {
            return lp.layoutOrder - another.layoutOrder;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOriention == ORI_HORIZON) {
            measureHorizon(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    private void measureHorizon(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        int totalWidth = 0;
        
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        
        maxWidth += horizontalPadding;
        maxHeight += verticalPadding;
        
        // Walks from the end of the ascending list, so the highest measurePriority gets space
        // first. maxWidth accumulates padding, margins and measured widths, while totalWidth stays
        // 0 until after both loops.
        int i = mMeasurePrioritySortViews.size() - 1;
        for ( ; i >= 0 && totalWidth + maxWidth < widthSize; i--) {
            View child = mMeasurePrioritySortViews.get(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The fit check uses the declared lp.width, so a wrap_content or match_parent child
            // (negative constants) counts only its margins here. Example: width 300, padding 20,
            // children of 100 and 150 fit (used 270), and a next child of 80 would need 350, which
            // stops the loop.
            if (totalWidth + maxWidth + lp.leftMargin + lp.rightMargin + lp.width > widthSize) {
                break;
            }
            maxWidth += lp.leftMargin;
            maxWidth += lp.rightMargin;
            // The used width, including this child's margins, is passed as consumed space, so the
            // child is offered only what remains of the parent's spec.
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, totalWidth + maxWidth, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding + lp.topMargin + lp.bottomMargin, lp.height));
            lp.mMeasureFlag = lp.mMeasureFlag | LayoutParams.FLAG_HAVE_MEASURED;
            maxWidth += child.getMeasuredWidth();
            maxHeight = Math.max(child.getMeasuredHeight() + verticalPadding + lp.topMargin + lp.bottomMargin, maxHeight);
        }
        // Continues from where the first loop stopped, including a child that triggered the break,
        // and clears the flag so onLayout hides each remaining visible child. When widthSize is 0,
        // no child passes the first loop, so every visible child is cleared.
        for ( ; i >= 0; i--) {
            View child = mMeasurePrioritySortViews.get(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.mMeasureFlag = lp.mMeasureFlag & ~LayoutParams.FLAG_HAVE_MEASURED;
        }
        
        totalWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        int width = resolveSize(totalWidth, widthMeasureSpec);
        int height = resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pw = r - l;
        int ph = b - t;
        int paddedLeft = getPaddingLeft();
        
        // Placement follows layoutOrder, not measurePriority, so a high-priority child can sit
        // anywhere in the row.
        final int LC = mLayoutOrderSortViews.size();
        for (int i = 0; i < LC; i++) {
            View v = mLayoutOrderSortViews.get(i);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            if (v.getVisibility() == GONE) {
                continue;
            }
            if ((lp.mMeasureFlag & LayoutParams.FLAG_HAVE_MEASURED) == 0) {
                // A child that got no width in measureHorizon gets an empty frame at the origin,
                // so it draws nothing and does not advance the running x position.
                v.layout(0, 0, 0, 0);
                continue;
            }
            paddedLeft += lp.leftMargin;
            int top = 0;
            // gravityTop wins if both flags are set; without either, the child is centered in the
            // full height, ignoring padding and margins.
            if (lp.gravityTop) {
                top += lp.topMargin + getPaddingTop();
            } else if (lp.gravityBottom) {
                top = ph - getPaddingBottom() - lp.bottomMargin - v.getMeasuredHeight();
            } else {
                top = (ph - v.getMeasuredHeight()) / 2;
            }
            v.layout(paddedLeft, top, paddedLeft + v.getMeasuredWidth(), top + v.getMeasuredHeight());
            paddedLeft += v.getMeasuredWidth();
            paddedLeft += lp.rightMargin;
        }
    }
    
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
    
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other LayoutParams types makes ViewGroup convert them through
        // generateLayoutParams on addView, which the casts in measuring and layout rely on.
        return p instanceof LayoutParams;
    }
    
    /**
     * Per-child settings read from the PriorityLinearLayout styleable; measurePriority and
     * layoutOrder default to 0, so children that set neither tie.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public int measurePriority;
        public int layoutOrder;
        
        public boolean gravityTop = false;
        public boolean gravityBottom;
        
        private int mMeasureFlag;
        
        public static final int FLAG_HAVE_MEASURED = 0x01;
        
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PriorityLinearLayout);
            
            measurePriority = a.getInt(R.styleable.PriorityLinearLayout_pll_measure_priority, 0);
            layoutOrder = a.getInt(R.styleable.PriorityLinearLayout_pll_layout_order, 0);
            gravityTop = a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_top, false);
            gravityBottom = a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_bottom, false);
            
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
        
        public LayoutParams(LayoutParams source) {
            super(source);
            measurePriority = source.measurePriority;
            layoutOrder = source.layoutOrder;
        }
    }
}
