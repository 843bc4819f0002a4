/*
 * Custom View that draws an optional single line of text with up to four drawables around it
 * (left, right, top, bottom), and sizes itself to fit them. parseAttr reads the XML attributes
 * first, and init then builds the text Paint from them. onMeasure shortens the text to the width
 * left after padding and the side drawables, and caches the content size. onLayout places that
 * content box by gravity and caches the top and left offsets, and onDraw draws from those cached
 * values. The setters change state and, when asked, call requestLayout so the caches are rebuilt
 * before the next draw.
 */
package com.ss.android.common.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.R;

/**
 * 包含左Drawable和右Drawable的按钮，尺寸随Drawable和文本内容改变
 *
 */
public class DrawableButton extends View {
    private Context mContext;

    private Drawable mDrawableLeft;
    private Drawable mDrawableRight;
    private Drawable mDrawableTop;
    private Drawable mDrawableBottom;
    private String mText;
    private String mEllipedText; // 显示在屏幕上的省略后的字符串
    private int mGravity;
    private int mDrawablePadding;
    private ColorStateList mTextColor;
    private int mTextSize;

    private int mMinWidth;
    private int mMinHeight;

    private Paint mPaint;
    private Paint.FontMetricsInt mPaintFontMetricsInt;
    /**
     * True when mText is null or empty. While it is true, drawablePadding is never added next to a
     * drawable, so an icon-only button has no gap.
     */
    private boolean mTxtIsEmpty = true;

    /**
     * Pixel width of the shortened text, set in onMeasure; onDraw uses it to center the text
     * inside mWidthOfVertical.
     */
    private int mTxtLength;
    /**
     * Text line height, descent minus ascent of the cached font metrics, set in onMeasure and used
     * to center the text vertically in the middle row.
     */
    private int mTxtHeight;

    /**
     * Width of the left drawable, plus drawablePadding when there is text, or 0 without a left
     * drawable. It is set in onLayout and is the x offset of the middle column in onDraw.
     */
    private int mLeftWidthWithPadding;
    /**
     * Height of the top drawable, plus drawablePadding when there is text, or 0 without a top
     * drawable. It is set in onLayout and is the y offset of the middle row in onDraw.
     */
    private int mTopHeightWithPadding;

    // 当前字号下省略号的宽度；用于显示省略号
    private int mTxtPaintEllipsisLength;

    private int mHeightOfHorizon; // 内容区中横向布局时的高度
    private int mWidthOfVertical; // 内容区中纵向布局时的宽度

    /**
     * Size of the content box without padding, computed in onMeasure. It is the space the
     * drawables and text need, which can be smaller than the measured size when an exact spec or a
     * min size enlarges the view.
     */
    private int mConentWidth;
    private int mContentHeight;
    /**
     * Offset of the content box from the view's top-left corner, chosen by gravity in onLayout.
     * onDraw translates the canvas by it before drawing anything.
     */
    private int mBaseLeft;
    private int mBaseTop;

    public DrawableButton(Context context) {
        super(context);
        // This constructor reads no attributes, so text size stays 0 and text color stays null
        // until the setters change them.
        mGravity = Gravity.CENTER;
        mContext = context;
        init();
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGravity = Gravity.CENTER;
        mContext = context;
        // parseAttr must run before init, because init copies the parsed text size and color into
        // the Paint.
        parseAttr(attrs);
        init();
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGravity = Gravity.CENTER;
        mContext = context;
        parseAttr(attrs);
        init();
    }

    @TargetApi(21)
    public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mGravity = Gravity.CENTER;
        mContext = context;
        parseAttr(attrs);
        init();
    }

    private void init() {
        // Without this call a View with no background may skip onDraw.
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mTextSize);
        // Only the default color of the list is applied; drawableStateChanged does not change the
        // text color later.
        if (mTextColor != null) {
            mPaint.setColor(mTextColor.getDefaultColor());
        }
        // Font metrics and the width of the ellipsis character are cached here, because onMeasure
        // reads both on every pass.
        mPaintFontMetricsInt = mPaint.getFontMetricsInt();
        mTxtPaintEllipsisLength = UIUtils.floatToIntBig(mPaint.measureText(String.valueOf('\u2026')));
    }

    private void parseAttr(AttributeSet attrs) {
        // Only attributes present in the XML are visited, so absent ones keep their field
        // defaults: null drawables and zero sizes.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.DrawableButton, 0, 0);
        final int N = a.getIndexCount();
        for(int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.DrawableButton_drawableLeft) {
                mDrawableLeft = a.getDrawable(attr);
                // Bounds start at 0,0 with the intrinsic size because onDraw positions each
                // drawable by translating the canvas. The callback routes the drawable's
                // invalidations to verifyDrawable.
                mDrawableLeft.setBounds(0, 0, mDrawableLeft.getIntrinsicWidth(), mDrawableLeft.getIntrinsicHeight());
                mDrawableLeft.setCallback(this);
            } else if (attr == R.styleable.DrawableButton_drawableRight) {
                mDrawableRight = a.getDrawable(attr);
                mDrawableRight.setBounds(0, 0, mDrawableRight.getIntrinsicWidth(), mDrawableRight.getIntrinsicHeight());
                mDrawableRight.setCallback(this);
            } else if (attr == R.styleable.DrawableButton_drawableTop) {
                mDrawableTop = a.getDrawable(attr);
                mDrawableTop.setBounds(0, 0, mDrawableTop.getIntrinsicWidth(), mDrawableTop.getIntrinsicHeight());
                mDrawableTop.setCallback(this);
            } else if (attr == R.styleable.DrawableButton_drawableBottom) {
                mDrawableBottom = a.getDrawable(attr);
                mDrawableBottom.setBounds(0, 0, mDrawableBottom.getIntrinsicWidth(), mDrawableBottom.getIntrinsicHeight());
                mDrawableBottom.setCallback(this);
            } else if (attr == R.styleable.DrawableButton_text) {
                mText = (String) a.getText(attr);
                mTxtIsEmpty = mText == null || mText.length() == 0;
            } else if (attr == R.styleable.DrawableButton_drawablePadding) {
                mDrawablePadding = a.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.DrawableButton_textColor) {
                mTextColor = a.getColorStateList(attr);
            } else if (attr == R.styleable.DrawableButton_txtSize) {
                mTextSize = a.getDimensionPixelSize(attr, 24);
            } else if(attr == R.styleable.DrawableButton_minWidth) {
                mMinWidth = a.getDimensionPixelSize(attr, 0);
            } else if(attr == R.styleable.DrawableButton_minHeight) {
                mMinHeight = a.getDimensionPixelSize(attr, 0);
            }
        }
        // The TypedArray goes back to the framework pool and must not be read after this.
        a.recycle();
    }

    /**
     * Width is measured first: the text is shortened to the room left after padding and the left
     * and right drawables. Height follows from padding, the top and bottom drawables, and the
     * taller of the text line and the side drawables.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width gives the text practically unlimited room, so it is not shortened.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }

        // 计算左右drawable的宽度
        int horizontalDrawablePaddingAndEdage = 0;
        if (getPaddingLeft() != 0) {
            horizontalDrawablePaddingAndEdage += getPaddingLeft();
        }
        if (getPaddingRight() != 0) {
            horizontalDrawablePaddingAndEdage += getPaddingRight();
        }
        // drawablePadding only separates a drawable from text; with empty text the drawable's own
        // width counts alone.
        if (mDrawableLeft != null) {
            if (!mTxtIsEmpty) {
                horizontalDrawablePaddingAndEdage += mDrawablePadding;
            }
            horizontalDrawablePaddingAndEdage += mDrawableLeft.getIntrinsicWidth();
        }
        if (mDrawableRight != null) {
            if (!mTxtIsEmpty) {
                horizontalDrawablePaddingAndEdage += mDrawablePadding;
            }
            horizontalDrawablePaddingAndEdage += mDrawableRight.getIntrinsicWidth();
        }

        // 根据左右drawable的宽度及给定宽度,计算显示文本的宽度
        width -= horizontalDrawablePaddingAndEdage; // width代表可用宽度
        // The result comes back through the shared static UIUtils.sTempEllipsisResult, so its
        // fields are copied out immediately on the next lines.
        UIUtils.ellipseSingleLineStr(mText, width, mPaint, mTxtPaintEllipsisLength, UIUtils.sTempEllipsisResult);

        // 根据ellipsisStr和之前计算的左右drawable的宽度,计算显示的宽度
        mEllipedText = UIUtils.sTempEllipsisResult.ellipsisStr;
        mTxtLength = UIUtils.sTempEllipsisResult.length;
        // The middle column is as wide as the text or the widest top or bottom drawable; onDraw
        // centers the text and those drawables in it.
        int width_h = mTxtLength;
        if (mDrawableTop != null) {
            width_h = Math.max(width_h, mDrawableTop.getIntrinsicWidth());
        }
        if (mDrawableBottom != null) {
            width_h = Math.max(width_h, mDrawableBottom.getIntrinsicWidth());
        }
        // Example: padding 10 on each side, a 24 px left drawable, drawablePadding 8, non-empty
        // text, exact spec 200. The side total is 52, so 148 px remain for the text. If the text
        // measures 100 and there are no top or bottom drawables, width is 152 and mConentWidth is
        // 132; resolveSize then returns 200.
        width = horizontalDrawablePaddingAndEdage + width_h;
        mWidthOfVertical = width_h;

        // 通过之前宽度的计算结果:计算想要的高度
        mConentWidth = width - getPaddingLeft() - getPaddingRight();
        int height = 0;
        if (getPaddingTop() != 0) {
            height += getPaddingTop();
        }
        if (getPaddingBottom() != 0) {
            height += getPaddingBottom();
        }
        if (mDrawableTop != null) {
            if (!mTxtIsEmpty) {
                height += mDrawablePadding;
            }
            height += mDrawableTop.getIntrinsicHeight();
        }
        if (mDrawableBottom != null) {
            if (!mTxtIsEmpty) {
                height += mDrawablePadding;
            }
            height += mDrawableBottom.getIntrinsicHeight();
        }

        // 通过左右drawable高度和text高度求出height_h
        int height_h = mPaintFontMetricsInt.descent - mPaintFontMetricsInt.ascent;
        mTxtHeight = height_h;
        if (mDrawableLeft != null) {
            height_h = Math.max(height_h, mDrawableLeft.getIntrinsicHeight());
        }
        if (mDrawableRight != null) {
            height_h = Math.max(height_h, mDrawableRight.getIntrinsicHeight());
        }
        height += height_h;
        mHeightOfHorizon = height_h;
        mContentHeight = height - getPaddingBottom() - getPaddingTop();

        // resolveSize returns the exact spec size, caps the size at an AT_MOST size, or keeps it
        // when unspecified. The min sizes are applied afterwards, so they can exceed the parent's
        // limit.
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        width = Math.max(mMinWidth, width);
        height = Math.max(mMinHeight, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // The order of these checks matters. LEFT and RIGHT both contain the CENTER_HORIZONTAL
        // bit, so testing CENTER_HORIZONTAL first would center them. With the default
        // Gravity.CENTER, the first two tests fail and the box is centered across the full width,
        // padding included.
        if ((mGravity & Gravity.LEFT) == Gravity.LEFT) {
            mBaseLeft = getPaddingLeft();
        } else if ((mGravity & Gravity.RIGHT) == Gravity.RIGHT) {
            mBaseLeft = width - mConentWidth - getPaddingRight();
        } else if ((mGravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            mBaseLeft = (width - mConentWidth)/2;
        } else {
            mBaseLeft = getPaddingLeft();
        }
        // TOP and BOTTOM also contain the CENTER_VERTICAL bit, hence the same order as the
        // horizontal checks.
        if ((mGravity & Gravity.TOP) == Gravity.TOP) {
            mBaseTop = getPaddingTop();
        } else if ((mGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            mBaseTop = height - mContentHeight - getPaddingBottom();
        } else if ((mGravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            mBaseTop = (height - mContentHeight)/2;
        } else {
            mBaseTop = getPaddingTop();
        }

        // These offsets depend on which drawables exist and on whether there is text, so a change
        // to either needs a layout pass before onDraw reflects it.
        mTopHeightWithPadding = 0;
        if (mDrawableTop != null) {
            mTopHeightWithPadding += mDrawableTop.getIntrinsicHeight();
            if (!mTxtIsEmpty) {
                mTopHeightWithPadding += mDrawablePadding;
            }
        }
        mLeftWidthWithPadding = 0;
        if (mDrawableLeft != null) {
            mLeftWidthWithPadding += mDrawableLeft.getIntrinsicWidth();
            if (!mTxtIsEmpty) {
                mLeftWidthWithPadding += mDrawablePadding;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable background = getBackground();
        if (background != null) {
            // Keeps the background stretched over the whole view after every size change.
            background.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies the view's current state, such as pressed or focused, into each stateful drawable
        // so selector drawables show the matching image.
        int[] state = getDrawableState();
        if (state != null) {
            if (mDrawableLeft != null && mDrawableLeft.isStateful()) {
                mDrawableLeft.setState(state);
            }
            if (mDrawableRight != null && mDrawableRight.isStateful()) {
                mDrawableRight.setState(state);
            }
            if (mDrawableTop != null && mDrawableTop.isStateful()) {
                mDrawableTop.setState(state);
            }
            if (mDrawableBottom != null && mDrawableBottom.isStateful()) {
                mDrawableBottom.setState(state);
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the four drawables lets their invalidations, sent through the callback set on
        // them, redraw this view. Animated or state-changing drawables rely on this to refresh.
        return (who == mDrawableLeft) || (who == mDrawableRight) || (who == mDrawableTop) ||
                (who == mDrawableBottom) || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing happens in content-box coordinates. Each drawable is placed with its own save,
        // translate and restore, because its bounds start at 0,0.
        canvas.save();
        canvas.translate(mBaseLeft, mBaseTop);
        if (mDrawableLeft != null) {
            canvas.save();
            // Side drawables sit below the top drawable's row and are centered vertically in the
            // middle row of height mHeightOfHorizon.
            canvas.translate(0, mTopHeightWithPadding
                    + (mHeightOfHorizon - mDrawableLeft.getIntrinsicHeight())/2);
            mDrawableLeft.draw(canvas);
            canvas.restore();
        }
        if (mDrawableRight != null) {
            canvas.save();
            // The right drawable is flush with the right edge of the content box.
            canvas.translate(mConentWidth - mDrawableRight.getIntrinsicWidth(),
                    mTopHeightWithPadding + (mHeightOfHorizon - mDrawableRight.getIntrinsicHeight())/2 );
            mDrawableRight.draw(canvas);
            canvas.restore();
        }
        if (mDrawableTop != null) {
            canvas.save();
            // Top and bottom drawables are centered in the middle column, to the right of the left
            // drawable and its padding.
            canvas.translate(mLeftWidthWithPadding + (mWidthOfVertical - mDrawableTop.getIntrinsicWidth())/2, 0);
            mDrawableTop.draw(canvas);
            canvas.restore();
        }
        if (mDrawableBottom != null) {
            canvas.save();
            canvas.translate(mLeftWidthWithPadding + (mWidthOfVertical - mDrawableBottom.getIntrinsicWidth())/2,
                    mContentHeight - mDrawableBottom.getIntrinsicHeight());
            mDrawableBottom.draw(canvas);
            canvas.restore();
        }
        // mEllipedText is set only in onMeasure, so the drawn text is the value from the last
        // measure pass.
        if (mEllipedText != null) {
            // The baseline is the row top, plus half the spare height, minus ascent (ascent is
            // negative). Example: ascent -30 and descent 8 give a text height of 38. In a 48 px
            // row with no top drawable, the baseline is 5 + 30 = 35.
            canvas.drawText(mEllipedText,
                           mLeftWidthWithPadding + (mWidthOfVertical - mTxtLength)/2,
                           mTopHeightWithPadding + (mHeightOfHorizon - mTxtHeight)/2 - mPaintFontMetricsInt.ascent, mPaint);
        }
        canvas.restore();
    }

    public Drawable getDrawableLeft() {
        return mDrawableLeft;
    }

    /**
     * Each drawable setter first drops the old drawable's callback so it stops invalidating this
     * view. It then gives the new drawable intrinsic bounds and this view as callback, and copies
     * the current drawable state so the image matches at once. With requestLayout false, the
     * measure and layout caches keep the old drawable's size.
     */
    public void setmDrawableLeft(Drawable mDrawableLeft, boolean requestLayout) {
        if (mDrawableLeft != this.mDrawableLeft) {
            if (this.mDrawableLeft != null) {
                this.mDrawableLeft.setCallback(null);
            }
            this.mDrawableLeft = mDrawableLeft;

            if (this.mDrawableLeft != null) {
                this.mDrawableLeft.setBounds(0, 0, mDrawableLeft.getIntrinsicWidth(),
                        mDrawableLeft.getIntrinsicHeight());
                this.mDrawableLeft.setCallback(this);
                this.mDrawableLeft.setState(getDrawableState());
            }
            if (requestLayout) {
                requestLayout();
            }
        }
    }

    public Drawable getDrawableRight() {
        return mDrawableRight;
    }

    public void setDrawableRight(Drawable mDrawableRight, boolean requestLayout) {
        if (mDrawableRight != this.mDrawableRight) {
            if (this.mDrawableRight != null) {
                this.mDrawableRight.setCallback(null);
            }
            this.mDrawableRight = mDrawableRight;

            if (this.mDrawableRight != null) {
                this.mDrawableRight.setBounds(0, 0, mDrawableRight.getIntrinsicWidth(),
                                              mDrawableRight.getIntrinsicHeight());
                this.mDrawableRight.setCallback(this);
                this.mDrawableRight.setState(getDrawableState());
            }
            if (requestLayout) {
                requestLayout();
            }
        }
    }

    public Drawable getDrawableTop() {
        return mDrawableTop;
    }

    public void setDrawableTop(Drawable mDrawableTop, boolean requestLayout) {
        if (this.mDrawableTop != mDrawableTop) {

            if (this.mDrawableTop != null) {
                this.mDrawableTop.setCallback(null);
            }
            this.mDrawableTop = mDrawableTop;

            if (this.mDrawableTop != null) {
                this.mDrawableTop.setBounds(0, 0, mDrawableTop.getIntrinsicWidth(),
                                         mDrawableTop.getIntrinsicHeight());
                this.mDrawableTop.setCallback(this);
                this.mDrawableTop.setState(getDrawableState());
            }
            if (requestLayout) {
                requestLayout();
            }
        }
    }

    public Drawable getDrawableBottom() {
        return mDrawableBottom;
    }

    public void setDrawableBottom(Drawable mDrawableBottom, boolean requestLayout) {
        if (this.mDrawableBottom != mDrawableBottom) {
            if (this.mDrawableBottom != null) {
                this.mDrawableBottom.setCallback(null);
            }
            this.mDrawableBottom = mDrawableBottom;

            if (this.mDrawableBottom != null) {
                this.mDrawableBottom.setBounds(0, 0, mDrawableBottom.getIntrinsicWidth(),
                                              mDrawableBottom.getIntrinsicHeight());
                this.mDrawableBottom.setCallback(this);
                this.mDrawableBottom.setState(getDrawableState());
            }

            if (requestLayout) {
                requestLayout();
            }
        }
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText, boolean requestLayout) {
        // mText and the empty flag are updated only when the value changes. The shortened text
        // that gets drawn is rebuilt only in onMeasure, so without requestLayout the old text
        // stays on screen.
        if (!StringUtils.equal(mText, this.mText)) {
            this.mText = mText;
            this.mTxtIsEmpty = this.mText == null || this.mText.length() == 0;
            if (requestLayout) {
                requestLayout();
            }
        }
    }

    public int getGravity() {
        return mGravity;
    }

    /**
     * Gravity is read only in onLayout, hence the optional layout request.
     */
    public void setGravity(int gravity, boolean requestLayout) {
        if (gravity != mGravity) {
            mGravity = gravity;
            if (requestLayout) {
                requestLayout();
            }
        }
    }

    public int getDrawablePadding() {
        return mDrawablePadding;
    }

    public void setDrawablePadding(int mDrawablePadding, boolean requestLayout) {
        if (mDrawablePadding != this.mDrawablePadding) {
            this.mDrawablePadding = mDrawablePadding;

            if (requestLayout) {
                requestLayout();
            }
        }
    }

    public ColorStateList getTextColor() {
        return mTextColor;
    }

    /**
     * Color does not affect size, so invalidating is enough. A null list leaves the Paint with its
     * previous color.
     */
    public void setTextColor(ColorStateList mTextColor, boolean invalidate) {
        if (mTextColor != this.mTextColor) {
            this.mTextColor = mTextColor;
            if (this.mTextColor != null) {
                mPaint.setColor(this.mTextColor.getDefaultColor());
            }
            if (invalidate) {
                invalidate();
            }
        }
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int mTextSize, boolean requestLayout) {
        if (this.mTextSize != mTextSize) {
            this.mTextSize = mTextSize;
            // Font metrics and the ellipsis width are recomputed along with the size, because
            // onMeasure and onDraw read those cached values.
            mPaint.setTextSize(this.mTextSize);
            mPaintFontMetricsInt = mPaint.getFontMetricsInt();
            mTxtPaintEllipsisLength = UIUtils.floatToIntBig(mPaint.measureText(String.valueOf('\u2026')));

            if (requestLayout) {
                requestLayout();
            }
        }
    }

    public int getMinWidth() {
        return mMinWidth;
    }

    public void setMinWidth(int mMinWidth, boolean requestLayout) {
        // The min sizes are applied after resolveSize in onMeasure, so they can override the
        // parent's constraints.
        if (mMinWidth != this.mMinWidth) {
            this.mMinWidth = mMinWidth;

            if (requestLayout) {
                requestLayout();
            }
        }
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    public void setMinHeight(int mMinHeight, boolean requestLayout) {
        if (mMinHeight != this.mMinHeight) {
            this.mMinHeight = mMinHeight;

            if (requestLayout) {
                requestLayout();
            }
        }
    }

}
