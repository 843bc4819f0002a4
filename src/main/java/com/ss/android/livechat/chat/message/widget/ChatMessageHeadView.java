/*
 * Header line for a chat message that shows the sender name, a time or tag label and a vip badge,
 * inflated into this LinearLayout at construction. update() sets the name's color and max width
 * from the reply and own-message flags, and fills the label from the tag or a seconds timestamp.
 */
package com.ss.android.livechat.chat.message.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.message.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessageHeadView extends LinearLayout {
	private static final String TAG = "ChatMessageHeadView";
	private TextView mName;
	private TextView mTime;
	private ImageView mVip;

	public ChatMessageHeadView(Context context) {
		this(context, null);
	}

	public ChatMessageHeadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatMessageHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.chat_message_info_header, this);
		mName = (TextView) findViewById(R.id.message_name);
		mTime = (TextView) findViewById(R.id.message_time);
		mVip = (ImageView) findViewById(R.id.message_vip);
		mVip.setImageDrawable(getResources().getDrawable(R.drawable.all_new_v));

	}

	/**
	 * A null message leaves the header unchanged. Reply headers always use the secondary name
	 * color and the reply max width; other headers use a separate color for own messages.
	 */
	public void update(ChatMessage message, boolean isReply, boolean isMineMessage) {
		if (message != null) {
			if (isReply) {
				mName.setTextColor(getResources().getColor(R.color.ssxinzi3));
				mName.setMaxWidth(getResources().getDimensionPixelOffset(R.dimen.chat_message_reply_name_max_width));
			} else {
				if(isMineMessage){
					mName.setTextColor(getResources().getColor(R.color.ssxinzi5));
				} else {
					mName.setTextColor(getResources().getColor(R.color.ssxinzi3));
				}
				mName.setMaxWidth(getResources().getDimensionPixelOffset(R.dimen.chat_message_name_max_width));
			}
			mTime.setTextColor(getResources().getColor(R.color.ssxinzi9));
			mName.setText(message.getUserName());
			// A non-empty tag takes precedence over the timestamp.
			if (!TextUtils.isEmpty(message.getTag())) {
				mTime.setText(message.getTag());
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				if (!TextUtils.isEmpty(message.getTime())) {
					try {
						// time is given in seconds
						Date date = new Date();
						// The time string holds seconds, which are multiplied by 1000 for Date and
						// formatted as hours and minutes in the default time zone. A non-numeric
						// string is caught and logged, and the previous label text stays.
						date.setTime(Long.parseLong(message.getTime()) * 1000);
						String dateString = sdf.format(date);
						mTime.setText(dateString);
					} catch (Exception e) {
						Logger.e(TAG, "catch", e);
					}
				}
			}
			// The badge shows only when getUserVip() is exactly 1.
			UIUtils.setViewVisibility(mVip, (message.getUserVip() == 1 ? VISIBLE : GONE));
		}
	}
}
