/*
 * A guide dialog that, once shown, plays a two-stage animation carrying a picture from the dialog
 * onto a bottom icon, then swaps that icon for a text bubble. Showing and cancelling each log an
 * analytics event whose label is the stored label plus a suffix. The cancel image dismisses the
 * dialog through a guard that checks the host Activity, and a touch outside the dialog also
 * cancels it.
 */
package com.ss.android.article.base.feature.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.ui.AnimationListenerAdapter;
import com.ss.android.livechat.R;
import com.ss.android.proxy.MobClickProxy;

public class ConcernGuideDialog extends Dialog {

	public static final int TYPE_PGC = 1;
	public static final int TYPE_USER = 2;
	public static final int TYPE_ENTITY = 3;
	public static final int TYPE_STOCK = 4;
	public static final int TYPE_TALK = 5;
	public static final int TYPE_CHATROOM = 6;
	private ImageView mCancleImage;
	private ImageView mAnimImage;
	private TextView mBottomBubble;
	private ImageView mBottomImage3;
	private TextView mBottomText3;
	private Context mContext;
	private String mLable;
	
	private static final String MOBICLICK_EVENT_NAME = "pop";
	
	public ConcernGuideDialog(Context context, String lable) {
		super(context, R.style.ConcernGuideCustomDialog);
		// The content view must be set before initViews, which looks up child views in this
		// layout; mContext is assigned afterwards, which works because the click listener reads it
		// only when a click happens.
		setContentView(R.layout.concern_guide_dialog);
		initViews();
		this.mContext = context;
		this.mLable = lable;
	}
	
	/**
	 * This constructor leaves mLable null, so events report "null_show".
	 */
	public ConcernGuideDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.concern_guide_dialog);
		initViews();
		this.mContext = context;
	}
	
	private void initViews() {
		mCancleImage = (ImageView) findViewById(R.id.cancle_image);
		mAnimImage = (ImageView) findViewById(R.id.anim_image);
		mBottomImage3 = (ImageView) findViewById(R.id.bottom_icon3);
		mBottomBubble = (TextView) findViewById(R.id.bottom_bubble);
		mBottomText3 = (TextView) findViewById(R.id.bottom_text3);
		
		mCancleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobClickProxy.getInstance().onEvent(mContext,"auth", mLable + "_cancel");
				tryDissmiss();
			}
		});
		setCanceledOnTouchOutside(true);
	}
	
	private void tryDissmiss() {
		// The dialog is dismissed only when its context is an Activity that is not finishing and
		// the dialog is showing; with any other kind of context this call leaves the dialog open.
		if(mContext instanceof Activity && !((Activity)mContext).isFinishing() && isShowing()) {
			mAnimImage.clearAnimation();
			dismiss();
		}
	}
	
	@Override
	public void show() {
		super.show();
		mAnimImage.setVisibility(View.VISIBLE);
		Animation anim1 = AnimationUtils.loadAnimation(mContext, R.anim.concern_guide_dialog_image_in);
		anim1.setFillAfter(true);
		anim1.setAnimationListener(new AnimationListenerAdapter(){
			@Override
			public void onAnimationEnd(Animation animation) {
				int loc[] = new int[2];
				int loc2[] = new int[2];
				mAnimImage.getLocationOnScreen(loc);
				mBottomImage3.getLocationOnScreen(loc2);
				// Shrinks the picture to half its size around its own centre while it moves.
				Animation animation2 = new ScaleAnimation(1, 0.5f, 1, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				// The shift runs from the picture's screen corner to the icon's screen corner,
				// less half the icon's size and one pixel; for example, a picture at (100, 200)
				// and a 40x40 icon at (300, 800) give a shift of (179, 579).
				Animation animation3 = new TranslateAnimation(0, loc2[0]-loc[0]-(mBottomImage3.getWidth()/2)-1, 0, loc2[1]-loc[1]-(mBottomImage3.getHeight()/2)-1);
				
				// Passing true makes the scale and the move share one interpolator; they run
				// together for 600 ms after a 400 ms pause, and fillAfter keeps the picture at its
				// final position and size.
				AnimationSet set2 = new AnimationSet(true);
				set2.addAnimation(animation2);
				set2.addAnimation(animation3);
				set2.setFillAfter(true);
				set2.setDuration(600);
				set2.setStartOffset(400);
				set2.setAnimationListener(new AnimationListenerAdapter(){
					@Override
					public void onAnimationEnd(Animation animation) {
						// Once the picture lands, the icon is hidden but keeps its layout space,
						// and the bubble shows in its place.
						mBottomImage3.setVisibility(View.INVISIBLE);
						mBottomBubble.setVisibility(View.VISIBLE);
					}
				});
				mAnimImage.startAnimation(set2);
			}
		});
		mAnimImage.startAnimation(anim1);
		// The show event is logged when the animation starts, not when it finishes.
		MobClickProxy.getInstance().onEvent(mContext, MOBICLICK_EVENT_NAME, mLable + "_show");
	}
	
}
