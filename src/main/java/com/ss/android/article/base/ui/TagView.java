/*
 * Draws a small rounded badge holding a count or a three-character label. Sizes are fixed pixel
 * values computed in init from dp and sp. setNumber or setDrawText picks the text, then
 * updateTagSize derives the width, rectangles and text origin that onMeasure and onDraw use.
 * Colors come from resources per style through setTagType and tryRefreshTheme, and only the white
 * style adds a stroke ring around the background.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.R;

public class TagView extends View {
	public final static int TYPE_BIAO_JI_3 = 3;
	public final static int TYPE_BIAO_JI_4 = 4;
    public final static int TYPE_BIAO_JI_WHITE_STYLE = -1; 
	
    public int number;
	Paint bgPaint;
	Paint fontPaint;
	Context context;
	
	public float fontSize;
	String drawText = ""; // 绘制的文本
	
	// 使用预览的尺寸设置控件的宽和高  
	public float tag_height = 0;
	public float tag_width = 0;
	public float tag_radius = 0;
	
	/**
	 * Pixel sizes from 14, 20, 24 and 30 dp; the one-digit width doubles as the badge height, so a
	 * single digit gives a circle.
	 */
	public float tag_one_num_width = 0;
	public float tag_two_num_width = 0;
	public float tag_three_num_width = 0;
	public float tag_three_letter_width = 0;
	
	public float draw_text_x = 0;
	public float draw_text_y = 0;
	
	int bgColorRes = R.color.ssxinmian7;
	int fontColorRes = R.color.ssxinzi7;
	int fontColorResSelected = R.color.ssxinzi12;
	int bgStrokeColorRes = R.color.ssxinmian20;
	
	public int bgColor = 0;
	public int fontColor = 0;
	int bgStrokeColor;
	
    /**
     * strokeSize is derived from this only when setTagType chooses the white style; otherwise it
     * stays 0 and the background starts at the origin.
     */
    private final static int BACKGROUND_STROKE_SIZE_DP = 1;
	
	public RectF bgRect;
	RectF strokeRect = new RectF();
	int strokeSize;
	
	
	Resources res;
	
    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    int biaojiStyle;
    
    /**
     * Unknown styles are ignored and the previous one is kept. This neither rebuilds the
     * rectangles nor invalidates, so set the style before setNumber or setDrawText for the white
     * style's stroke to shape the bounds.
     */
    public void setTagType(int style) {
    	if (!isValidType(style)) {
    		return;
    	}

    	biaojiStyle = style;
    	switch(style) {
    	case TYPE_BIAO_JI_3:
	    	bgColor = res.getColor(bgColorRes);
	    	fontColor = res.getColor(fontColorRes);
    		break;
    	case TYPE_BIAO_JI_4:
	    	bgColor = res.getColor(R.color.ssxinmian4);
	    	fontColor = res.getColor(R.color.ssxinzi4);
    		break;
    	case TYPE_BIAO_JI_WHITE_STYLE:
	    	// tryRefreshTheme later replaces this literal with the bgColorRes color for the same
	    	// style.
	    	bgColor = 0xFFF85958;
	    	fontColor = res.getColor(fontColorResSelected);
	    	bgStrokeColor = res.getColor(bgStrokeColorRes);
	    	
	    	strokeSize = (int) UIUtils.dip2Px(getContext(), BACKGROUND_STROKE_SIZE_DP);
    		break;
    	
    	}

    	bgPaint.setColor(bgColor);
    	fontPaint.setColor(fontColor);
    }
    
    private boolean isValidType(int style) {
    	return (style == TYPE_BIAO_JI_3 || style == TYPE_BIAO_JI_4 || style == TYPE_BIAO_JI_WHITE_STYLE);
    }
    

	/**
	 * Values up to 0 show "0", 1 to 99 show the digits, and 100 or more show "99+"; number keeps
	 * the raw value for haveNumber.
	 */
	public void setNumber(int nr) {
		number = nr;
		
		if (number <= 0) {
			drawText = "0";
		} else if (number > 0 && number < 100) {
			drawText = "" + number;
		} else {
			drawText = "99+";
		}
    	// 重新设置控件尺寸
    	updateTagSize();
    	
    	// The text length can change the width, hence a new layout; tryRefreshTheme reloads colors
    	// and invalidates to redraw.
    	requestLayout();
    	tryRefreshTheme();	
	}
	
    /**
     * Replaces only the text, so number and haveNumber keep reflecting the last setNumber.
     */
    public void setDrawText(String nr) {
    	// 方法公开出来给 数字+字母的需求方使用。如果它们传入的字段不合法，就不替换
        if (nr == null || nr.length() != 3) {
            return;
        }
        
        drawText = nr;
        
        updateTagSize();
    	
    	requestLayout();
    	tryRefreshTheme();
	}
	
    
    /**
     * Digit-led text of length 1, 2 or more takes the one, two or three number width ("7", "42",
     * "99+"); three non-digit-led characters take the letter width; anything else gets 0. Empty
     * text leaves every field untouched, so bgRect stays null until text is first set.
     */
    public void updateTagSize() {
    	if (!TextUtils.isEmpty(drawText)) {
    		boolean isFirstNumber = Character.isDigit(drawText.charAt(0));
    		int length = drawText.length();
    		
    		if (isFirstNumber) {
    			switch(length) {
    			case 1:
    				tag_width = tag_one_num_width;
    				break;
    			case 2:
    				tag_width = tag_two_num_width;
    				break;
    			default:
    				tag_width = tag_three_num_width;
    				break;
    			}
    		} else {
    			if (length == 3) {
    				tag_width = tag_three_letter_width;
    			} else {
    				tag_width = 0;
    			}
    		}
    		
    		tag_height = tag_one_num_width;
    		
    		tag_radius = tag_height / 2;
    		
    		// 设置背景矩形框
    		bgRect = new RectF(strokeSize, strokeSize, strokeSize + tag_width, strokeSize + tag_height);
            if (biaojiStyle == TYPE_BIAO_JI_WHITE_STYLE) {
                strokeRect.set(bgRect);
                // The negative inset grows the copy by strokeSize on each side, so it spans from 0
                // to the full measured width and height.
                strokeRect.inset(-strokeSize, -strokeSize); // 外延
            }
            
    		
        	Paint.FontMetrics fontMetrics = fontPaint.getFontMetrics();
        	
        	draw_text_x = ((tag_width + strokeSize*2) / 2);
        	// The baseline sits at the vertical center minus half of ascent plus descent. Ascent
        	// is negative, so with ascent -10 and descent 3 the baseline is 3.5 px below center
        	// and the glyphs look centered.
        	draw_text_y = ((tag_height + strokeSize*2) / 2) - ((fontMetrics.ascent + fontMetrics.descent) / 2);
        	
    	}
    }
    
    public void init(Context context, AttributeSet attrs, int defStyle) {
    	this.context = context;
    	
    	res = context.getResources();
    	
    	DisplayMetrics dm = new DisplayMetrics();
        bgPaint = new Paint();
        fontPaint = new Paint();
        bgPaint.setAntiAlias(true); // 抗锯齿
        fontPaint.setAntiAlias(true); // 抗锯齿
        WindowManager mWM = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		mWM.getDefaultDisplay().getMetrics(dm);
		
    	float FONT_SIZE_NUMBER = 10;
    	
    	fontSize =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE_NUMBER, dm); // 字体大小
    	tag_one_num_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, dm);
    	tag_two_num_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, dm);
    	tag_three_num_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, dm);
    	tag_three_letter_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, dm);
    	
    	setTagType(TYPE_BIAO_JI_3);
    	
        fontPaint.setTextSize(fontSize);
        fontPaint.setStrokeWidth(4);
        
        fontPaint.setTextAlign(Paint.Align.CENTER); 
        
    	updateTagSize();
    	

    } 
    
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
    	// Widths and height are 0 or positive in the shown code, so the measured size is the fixed
    	// badge size whatever the parent specs say.
    	if (tag_width < 0 || tag_height < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	} else {
            setMeasuredDimension((int) (tag_width) + strokeSize *2, (int) (tag_height) + strokeSize *2);
    	}
    }
    
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        if (!StringUtils.isEmpty(drawText)) {
            // The stroke-colored rectangle is drawn first and the background over it, leaving a
            // ring strokeSize wide; the larger radius keeps both corners concentric.
            if (biaojiStyle == TYPE_BIAO_JI_WHITE_STYLE) {
                //描绘边框和背景box
                bgPaint.setColor(bgStrokeColor);
                canvas.drawRoundRect(strokeRect, tag_radius + strokeSize, tag_radius + strokeSize, bgPaint);
                bgPaint.setColor(bgColor);
                canvas.drawRoundRect(bgRect, tag_radius, tag_radius, bgPaint);
            } else {
        	    canvas.drawRoundRect(bgRect, tag_radius, tag_radius, bgPaint);
            }

    	    canvas.drawText(drawText, draw_text_x, draw_text_y, fontPaint);
        }
    }  
    
    /**
     * Reloads colors for the current style and redraws; the stroke color is reloaded whatever the
     * style.
     */
    public void tryRefreshTheme() {
    	
    	switch(biaojiStyle) {
    	case TYPE_BIAO_JI_3:
	    	bgColor = res.getColor(bgColorRes);
	    	fontColor = res.getColor(fontColorRes);
    		break;
    	case TYPE_BIAO_JI_4:
	    	bgColor = res.getColor(R.color.ssxinmian4);
	    	fontColor = res.getColor(R.color.ssxinzi4);
    		break;
        case TYPE_BIAO_JI_WHITE_STYLE:
            bgColor = res.getColor(bgColorRes);
            fontColor = res.getColor(fontColorResSelected);
            break;
    	}
    	bgStrokeColor = res.getColor(bgStrokeColorRes);

    	bgPaint.setColor(bgColor);
    	fontPaint.setColor(fontColor);
    	
    	invalidate();
    }
    
    public float getTagWidth() {
        return tag_width + strokeSize * 2;
    }
    
    public float getTagHeight() {
        return tag_height + strokeSize * 2;
    }

    public boolean haveNumber() {
    	return (number > 0);
    }
}
