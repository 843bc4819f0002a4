/*
 * Card-style message content for profile (type 5), media (type 6) and article (type 7) messages.
 * initView inflates the card layout into mCustomRoot and finds its views, initSkin applies colors
 * and drawables, and update() copies fields from the bound message into the views. Tapping the
 * card converts the message's open URL with tryConvertScheme and starts the matching activity; an
 * empty URL does nothing.
 */
package com.ss.android.livechat.chat.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.newmedia.app.AdsAppBaseActivity;
import com.ss.android.newmedia.util.AppUtil;

public class CardMessageView extends CustomMessageView {

	private View mRoot;
	private View mContentContainer;

	private AsyncImageView mAvatarView;
	private TextView mNameView;
	private ImageView mVipView;
	private TextView mSummaryView;
	private View mDivider;

	private AsyncImageView mSourceIconView;
	private TextView mSourceDescView;

	/**
	 * Values cached by the last update(). They persist between calls, so any field the current
	 * message type does not assign keeps its earlier value.
	 */
	private int mMessageType;
	private int mIsVip = 0;
	private String mID;
	private String mNameText;
	private String mAvatarUrl;
	private String mSourceIconUrl;
	private String mLinkUrl;
	private String mSourceDescStr;
	private String mSummaryText;
	private ChatMessage.Profile mProfile;
	private ChatMessage.Media mMedia;
	private ChatMessage.Article mArticle;
	private LinearLayout mNameVipContainer;






	/**
	 * Acts only on the card root id. The link comes from mLinkUrl as set by the latest update(),
	 * and an empty link makes the tap do nothing.
	 */
	private View.OnClickListener mClickListerner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.chat_message_card) {

				// 跳转

				if (!StringUtils.isEmpty(mLinkUrl)) {
					String s = AdsAppBaseActivity.tryConvertScheme(mLinkUrl);
					AppUtil.startAdsAppActivity(getContext(), s);
				}
			}
		}
	};

	public CardMessageView(Context context) {
		super(context);
	}

	public CardMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		showCustomView(true);
		mLayoutInflater.inflate(R.layout.chat_message_card, mCustomRoot, true);

		// Changes the existing layout params in place to add a 4 dp top margin. The cast requires
		// mCustomRoot to carry LinearLayout params.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCustomRoot.getLayoutParams();
		layoutParams.topMargin = (int) UIUtils.dip2Px(getContext(), 4);


		mRoot = findViewById(R.id.chat_message_card);
		mNameVipContainer = (LinearLayout) findViewById(R.id.name_vip_container);
		mAvatarView = (AsyncImageView) findViewById(R.id.chat_message_card_avatar);
		mNameView = (TextView) findViewById(R.id.chat_message_card_name);
		mVipView = (ImageView) findViewById(R.id.chat_message_card_vip);
		mSummaryView = (TextView) findViewById(R.id.chat_message_card_summary);
		mDivider = findViewById(R.id.chat_message_card_divider);
		mSourceIconView = (AsyncImageView) findViewById(R.id.chat_message_card_logo);
		mSourceIconView.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
		mSourceDescView = (TextView) findViewById(R.id.chat_message_card_desc);

		mContentContainer = findViewById(R.id.chat_message_card_content);
		mContentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_bg));
		// set click listener
		mRoot.setOnClickListener(mClickListerner);
	}

	@Override
	protected void initSkin() {
		mRoot.setBackgroundColor(getResources().getColor(R.color.ssxinmian4));
		mNameView.setTextColor(getResources().getColor(R.color.ssxinzi1));
		mSummaryView.setTextColor(getResources().getColor(R.color.ssxinzi3));
		mSourceDescView.setTextColor(getResources().getColor(R.color.ssxinzi3));
		mSourceIconView.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
		mAvatarView.setPlaceHolderImage(R.drawable.chatroom_icon_link_picture);
		mDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.dash_divider));
	}

	@Override
	public void update() {

		// mLinkUrl is set before the switch, so a tap uses the latest message's URL even when
		// update() returns early below.
		mMessageType = mMessage.getMessageType();
		mLinkUrl = mMessage.getOpenUrl();

		// 5: profile card, 6: media card, 7: article card
		switch (mMessageType) {
			// A missing profile, media or article object returns before any view is touched, and
			// the card keeps showing its previous content.
			case 5:
				mProfile = mMessage.getProfile();
				if (mProfile != null) {
					mID = mProfile.getId();
					mNameText = mProfile.getName();
					mAvatarUrl = mProfile.getIcon();
					mSummaryText = mProfile.getSummary();
					mIsVip = mProfile.getVip();
					mSourceDescStr = getResources().getString(R.string.profile_card);
				} else {
					return;
				}
				break;
			case 6:
				mMedia = mMessage.getMedia();
				if (mMedia != null) {
					mID = mMedia.getId();
					mNameText = mMedia.getName();
					mAvatarUrl = mMedia.getIcon();
					mSummaryText = mMedia.getSummary();
					mSourceDescStr = getResources().getString(R.string.media_card);
					mIsVip = 0;

				} else {
					return;
				}
				break;
			case 7:
				mArticle = mMessage.getArticle();
				if (mArticle != null) {
					mID = mArticle.getId();
					mNameText = mArticle.getTitle();
					mAvatarUrl = mArticle.getIcon();
					// Articles have no summary; the empty string hides the summary view below.
					mSummaryText = "";

					mSourceIconUrl = mArticle.getSource_icon();
					mSourceDescStr = mArticle.getSource_name();
					mIsVip = 0;

				} else {
					return;
				}
				break;
		}

		mAvatarView.setUrl(mAvatarUrl);
		// Only articles load a remote source icon. Profile and media cards show the local share
		// icon.
		if (mMessageType == 7) {
			mSourceIconView.setUrl(mSourceIconUrl);
		} else {
			mSourceIconView.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
		}

		// Empty name or source text leaves the previous text in place rather than clearing it.
		if (!StringUtils.isEmpty(mSourceDescStr)) {
			mSourceDescView.setText(mSourceDescStr);
		}
		if (!StringUtils.isEmpty(mNameText)) {
			mNameView.setText(mNameText);
		}
		// With a summary, the name row keeps default gravity above it. Without one, the name row
		// is centred vertically and the summary is removed from layout.
		if (!StringUtils.isEmpty(mSummaryText)) {
			mNameVipContainer.setGravity(Gravity.NO_GRAVITY);
			mSummaryView.setText(mSummaryText);
			UIUtils.setViewVisibility(mSummaryView, View.VISIBLE);
		} else {
			mNameVipContainer.setGravity(Gravity.CENTER_VERTICAL);
			UIUtils.setViewVisibility(mSummaryView, View.GONE);
		}
		// if vip
		boolean isVip = mIsVip > 0;
		UIUtils.setViewVisibility(mVipView, isVip ? View.VISIBLE : View.GONE);

		requestLayout();
	}

	/**
	 * Switches the content to the reply background. initView sets the normal one, and update()
	 * never resets it.
	 */
	public void showContentReplyBg() {
		mContentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_view_bg_reply));
	}
}
