/*
 * Base activity for the media screens that picks one of two enter and exit animations. The boolean
 * extra EXTRA_TAG_IN_OUT_ANIM, true when absent, selects the ActivityTransUtils transitions;
 * otherwise the platform fade is used. finish reuses the same choice, so leaving mirrors entering.
 */
package com.ss.android.livechat.media.app;

import android.os.Bundle;

import com.ss.android.common.app.AbsActivity;
import com.ss.android.newmedia.app.ActivityTransUtils;

/**
 * 用于媒体模块的Activity的基类，负责进出场动画。
 */
public class BaseMediaActivity extends AbsActivity {

	public static final String EXTRA_TAG_IN_OUT_ANIM = "extra_tag_in_out_anim";
	private boolean IsDefaultActivityAnim = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IsDefaultActivityAnim = getIntent().getBooleanExtra(EXTRA_TAG_IN_OUT_ANIM, true);
		if(IsDefaultActivityAnim){
			ActivityTransUtils.startActivityAnim(this, 0);
		}else{
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}


	@Override
	public void finish() {
		// overridePendingTransition has to follow super.finish() to affect this exit.
		super.finish();
		if(IsDefaultActivityAnim){
			ActivityTransUtils.finishActivityAnim(this, 0);
		}else{
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
