/*
 * Abstract chat message row that keeps one bound message, redraws it through the subclass
 * update(), and shows a long-press popup menu with audio-mode, reply and share items. On a long
 * press of a message with a positive id, it clears mMenuItems, calls createMenus() and builds or
 * refreshes the popup only when needed. It then shows the popup and, 200 ms later, gives the
 * bubble its pressed background. Dismissing the popup restores the normal background. Taps on menu
 * items go through onClick to the registered OnLongMenuClickListener, and the popup closes after
 * each one.
 */
package com.ss.android.livechat.chat.message.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.BaseChatMessage;
import com.ss.android.livechat.chat.message.model.ChatMessage;
import com.ss.android.livechat.chat.utils.AudioModeHelper;
import com.ss.android.livechat.utils.EventHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMessageView<T extends BaseChatMessage> extends RelativeLayout
		implements View.OnLongClickListener, View.OnClickListener, WeakHandler.IHandler {

	/**
	 * Receives the long-press menu actions. onClickMenuAudio gets the negation of
	 * AudioModeHelper.isNormal at tap time, and the other two get the message bound to the view at
	 * that moment.
	 */
	public interface OnLongMenuClickListener<T extends BaseChatMessage> {
		public void onClickMenuAudio(boolean on);
		public void onClickMenuReply(T message);
		public void onClickMenuShare(T message);
	}

	protected boolean mIsMineMessage;

	protected T mMessage;
	protected long mLiveId;

	protected PopupWindow mLongClickMenuView;//长按菜单
	protected OnLongMenuClickListener mOnLongMenuClickListener;//长按菜单监听器


	protected TextView mMenuAudio;
	protected TextView mMenuReply;
	protected TextView mMenuShare;
	protected View mAudioReplyDivider;
	protected ImageView mMenuCorner;

	protected LayoutInflater mLayoutInflater;
	protected Context mContext;



	protected final List<String> mMenuItems = new ArrayList<String>(6);

	/**
	 * These labels are final, so each of the three constructors must resolve them from resources
	 * itself before calling init.
	 */
	protected final String MENU_REPLY;
	protected final String MENU_SHARE;

	protected final String MENU_IN_CALL;
	protected final String MENU_NORMAL;
	protected WeakHandler mHandler = new WeakHandler(this);

	/**
	 * When true, the bubble container gets no background at all, both in the pressed state and
	 * after the menu closes.
	 */
	protected boolean mIsAudioWithoutReply = false;

	public void setOnLongMenuClickListener(OnLongMenuClickListener l) {
		mOnLongMenuClickListener = l;
	}

	public BaseMessageView(Context context) {
		super(context);
		MENU_REPLY = getResources().getString(R.string.chat_message_menu_reply);
		MENU_SHARE = getResources().getString(R.string.chat_message_menu_share);
		MENU_IN_CALL = getResources().getString(R.string.chat_message_menu_voice_in_call);
		MENU_NORMAL = getResources().getString(R.string.chat_message_menu_voice_normal);
		init(context);
	}

	public BaseMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MENU_REPLY = getResources().getString(R.string.chat_message_menu_reply);
		MENU_SHARE = getResources().getString(R.string.chat_message_menu_share);
		MENU_IN_CALL = getResources().getString(R.string.chat_message_menu_voice_in_call);
		MENU_NORMAL = getResources().getString(R.string.chat_message_menu_voice_normal);
		init(context);
	}

	public BaseMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		MENU_REPLY = getResources().getString(R.string.chat_message_menu_reply);
		MENU_SHARE = getResources().getString(R.string.chat_message_menu_share);
		MENU_IN_CALL = getResources().getString(R.string.chat_message_menu_voice_in_call);
		MENU_NORMAL = getResources().getString(R.string.chat_message_menu_voice_normal);
		init(context);
	}

	protected LinearLayout mMessageRoot;
	protected LinearLayout mMessageBodyContainer;
	protected CustomMessageView mMessageCustom;
	protected CustomMessageView mReplyMessageCustom;
	protected ChatMessageHeadView mMessageHead;
	protected ChatMessageHeadView mReplyMessageHead;
	protected LinearLayout mMessageHeadContainer;
	protected boolean misTextMsg = false;

	private void init(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setInfo(long live_id) {
		mLiveId = live_id;
	}

	public abstract void createMenus();

	public abstract void update();

	public abstract int getMessageUserWidth();

	/**
	 * A different message instance always triggers update(). The same instance is drawn again only
	 * if it is an audio message (type 3) or replies to one. A null message is ignored and the
	 * current binding stays.
	 */
	public final void update(T msg) {
		if (msg != null) {
			boolean reply = false;
			if (msg instanceof ChatMessage) {
				// message type 3 is an audio message
				reply = ((ChatMessage)msg).getReply() != null && (((ChatMessage)msg).getReply().getMessageType() == 3);
			}
			if (mMessage != msg || msg.getMessageType() == 3 || reply) {
				mMessage = msg;
				update();
			}
		}
	}



	/**
	 * Only messages with a positive id get the menu, and mMessage must already be bound because
	 * getId() is called on it directly. Returning true consumes the long press, which happens only
	 * once a popup exists; without a context, initLongClickMenuIfNeed leaves it null.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean handle = false;
		if (mMessage.getId() > 0) {
			//display long click menu
			mMenuItems.clear();
			// The list is cleared first so that items from an earlier press do not pile up when
			// createMenus() fills it again.
			createMenus();
			initLongClickMenuIfNeed();
			if (mLongClickMenuView != null) {
				handle = true;
				showLongClickMenu();

				// The pressed background is set 200 ms after the menu shows, posted through the
				// weak handler. mIsMineMessage picks the own-bubble or the other-bubble drawable.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mIsAudioWithoutReply) {
							mMessageBodyContainer.setBackgroundDrawable(null);
						} else {
							Drawable drawable;
							if (mIsMineMessage) {
								drawable = getResources()
										.getDrawable(R.drawable.chatroom_oneself_bubble_background_press);
							} else {
								drawable = getResources()
										.getDrawable(R.drawable.chatroom_bubble_background_press);
							}
							UIUtils.setViewBackgroundWithPadding(mMessageBodyContainer, drawable);
						}
					}
				}, 200);

				// event log
				EventHelper.onEvent(getContext(), "livecell", "long_click", 0, 1);
			}
		}
		return handle;
	}

	/**
	 * Shows the popup in two passes. It first appears at 0,0 so its content gets laid out and
	 * measured. A pre-draw listener then shows it again as a dropdown anchored to this view once
	 * its real size is known.
	 */
	private void showLongClickMenu() {
		if (mLongClickMenuView == null) {
			initLongClickMenuIfNeed();
		}
		if (mLongClickMenuView != null) {
			final CustomMessageView customView = getCustomMessageView();
			// The popup is reused across messages, and the non-audio path hides the audio item. So
			// audio messages (type 3) must make it visible again before showing.
			if (mMessage.getMessageType() == 3) {
				UIUtils.setViewVisibility(mMenuAudio, View.VISIBLE);
				UIUtils.setViewVisibility(mAudioReplyDivider, View.VISIBLE);
			}
			mLongClickMenuView.getContentView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {

							int height = mLongClickMenuView.getContentView().getMeasuredHeight();
							int width = mLongClickMenuView.getContentView().getMeasuredWidth();
							// Width and height stay 0 until the content is measured. The listener
							// stays registered until then and removes itself on the first pass
							// with a real size, so repositioning runs once per show.
							if (height > 0 && width > 0) {
								mLongClickMenuView.getContentView().getViewTreeObserver().removeOnPreDrawListener(this);

								if(mMessage.getMessageType() != 3) {
									UIUtils.setViewVisibility(mMenuAudio, View.GONE);
									UIUtils.setViewVisibility(mAudioReplyDivider, View.GONE);
									// The padding moves the corner arrow under the first visible
									// item: the reply item when audio is hidden, otherwise the
									// audio item including both of its paddings.
									mMenuCorner.setPadding(
											mMenuReply.getWidth() + mMenuReply.getPaddingLeft(),
											0, 0, 0);
								} else {
									mMenuCorner.setPadding(mMenuAudio.getWidth() + mMenuAudio.getPaddingLeft() + mMenuAudio.getPaddingRight(), 0, 0, 0);
								}

								// showAsDropDown measures from the anchor's bottom edge, so
								// subtracting the row height and the menu height puts the menu
								// just above the row. For example, a 120 px row and a 60 px menu
								// give yoff = -180.
								int yoff = getHeight() * (-1) - height;
								int xoff;
								// For own messages, xoff is the row width minus the content width
								// minus getMessageUserWidth(): 1080 - 600 - 120 = 360 px for those
								// sizes. For other messages, xoff is half the content width.
								if (mIsMineMessage) {
									xoff = getWidth()
											- customView.getWidth()
											- getMessageUserWidth();
								} else {
									xoff = customView.getWidth()/2;
								}
								// Dismissed first because showAsDropDown does nothing while the
								// popup is already showing.
								mLongClickMenuView.dismiss();
								mLongClickMenuView.showAsDropDown(getCurrentView(), xoff, yoff);
							}
							// Returning false cancels the current drawing pass, so frames are not
							// drawn at the temporary 0,0 position.
							return false;
						}
			});

			mLongClickMenuView.showAtLocation(getCurrentView(), Gravity.NO_GRAVITY, 0, 0);
		}
	}

	/**
	 * The audio label is MENU_IN_CALL while the audio mode is normal and MENU_NORMAL otherwise,
	 * which matches the value onClick passes to onClickMenuAudio.
	 */
	private void updateLongClickMenu() {
		mMenuAudio.setText(AudioModeHelper.isNormal(getContext()) ? MENU_IN_CALL : MENU_NORMAL);

		mMenuReply.setText(MENU_REPLY);

		mMenuShare.setText(MENU_SHARE);
	}

	/**
	 * Builds the popup once; later calls only refresh its labels. Nothing is built without a
	 * context, and mLongClickMenuView then stays null.
	 */
	private void initLongClickMenuIfNeed() {
		if (mContext == null) {
			return;
		}
		if (mLongClickMenuView != null) {
			updateLongClickMenu();
			return;
		}

		View root = LayoutInflater.from(mContext).inflate(R.layout.chat_message_long_click_menu, null);
		mMenuAudio = (TextView) root.findViewById(R.id.audio_menu_item);
		mMenuReply = (TextView) root.findViewById(R.id.reply_menu_item);
		mAudioReplyDivider = root.findViewById(R.id.audio_reply_divider);

		mMenuShare = (TextView) root.findViewById(R.id.share_menu_item);
		mMenuCorner = (ImageView) root.findViewById(R.id.menu_corner);

		mMenuAudio.setTextColor(getResources().getColor(R.color.ssxinzi12));
		mMenuReply.setTextColor(getResources().getColor(R.color.ssxinzi12));
		mMenuShare.setTextColor(getResources().getColor(R.color.ssxinzi12));

		updateLongClickMenu();
		mMenuAudio.setOnClickListener(this);
		mMenuReply.setOnClickListener(this);

		mMenuShare.setOnClickListener(this);


		mLongClickMenuView = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, together with focusable and outside-touchable, lets touches
		// outside the popup and the back key dismiss it.
		mLongClickMenuView.setBackgroundDrawable(new BitmapDrawable());
		mLongClickMenuView.setFocusable(true);
		mLongClickMenuView.setOutsideTouchable(true);
		// On every dismissal, whether by item tap or outside touch, the bubble gets back the
		// normal background that pairs with the pressed one set in onLongClick.
		mLongClickMenuView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				if (mIsAudioWithoutReply) {
					mMessageBodyContainer.setBackgroundDrawable(null);
				} else {
					Drawable drawable;
					if (mIsMineMessage) {
						drawable = getResources()
								.getDrawable(R.drawable.chatroom_oneself_bubble_background);
					} else {
						drawable = getResources()
								.getDrawable(R.drawable.chatroom_bubble_background);
					}
					UIUtils.setViewBackgroundWithPadding(mMessageBodyContainer, drawable);
				}
			}
		});
	}

	public CustomMessageView getCustomMessageView() {
		return mMessageCustom;
	}

	public CustomMessageView getReplyCustomMessageView() {
		return mReplyMessageCustom;
	}

	/**
	 * Used as the anchor for both show calls in showLongClickMenu.
	 */
	public BaseMessageView getCurrentView() {
		return this;
	}

	/**
	 * Does nothing when the popup was never built or is already hidden.
	 */
	private void closeLongClickMenu() {
		if (mLongClickMenuView != null && mLongClickMenuView.isShowing()) {
			mLongClickMenuView.dismiss();
		}
	}

	/**
	 * Each menu item closes the popup after it is handled, even when no listener is registered.
	 * The event log is sent only when a listener received the action.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.audio_menu_item) {
			if (mOnLongMenuClickListener != null) {
				mOnLongMenuClickListener.onClickMenuAudio(!AudioModeHelper.isNormal(getContext()));
			}
			closeLongClickMenu();
		} else if (id == R.id.reply_menu_item) {
			if (mOnLongMenuClickListener != null) {
				mOnLongMenuClickListener.onClickMenuReply(mMessage);
				// event log
				EventHelper.onEvent(getContext(), "livecell", "long_click_reply", 0, 1);
			}
			closeLongClickMenu();
		} else if (id == R.id.share_menu_item) {
			if (mOnLongMenuClickListener != null) {
				mOnLongMenuClickListener.onClickMenuShare(mMessage);
				// event log
				EventHelper.onEvent(getContext(), "livecell", "long_click_share", 0, 1);
			}
			closeLongClickMenu();
		}
	}



}
