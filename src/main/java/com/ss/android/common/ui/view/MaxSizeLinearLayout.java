/*
 * LinearLayout that caps its measured width and height at optional maximums read from XML
 * attributes. It lowers the size in the incoming measure spec and keeps its mode before
 * LinearLayout measures, so children are measured against the capped size.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ss.android.common.R;

public class MaxSizeLinearLayout extends LinearLayout {

    /**
     * A value of 0, the default and what the one-argument constructor leaves, means no cap.
     */
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;

    public MaxSizeLinearLayout(Context context) {
        super(context);
    }

    public MaxSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxSizeLinearLayout, 0, 0);

        mMaxWidth = typedArray.getDimensionPixelSize(R.styleable.MaxSizeLinearLayout_maxWidth, 0);
        mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxSizeLinearLayout_maxHeight, 0);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The cap applies only when the spec offers more than the maximum. Example: AT_MOST 500
        // with maxWidth 300 becomes AT_MOST 300, while AT_MOST 200 stays unchanged. An unspecified
        // spec usually carries size 0 and is left alone.
        if (mMaxWidth > 0 && mMaxWidth < measuredWidth) {
            int measureMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, measureMode);
        }

        if (mMaxHeight > 0 && mMaxHeight < measuredHeight) {
            int measureMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, measureMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
