/*
 * An empty-state panel that inflates a layout with an illustration, a title, a subtitle and an
 * action button, then configures them from option objects. initView applies the button, image and
 * text options in that order, and each setter can also be called alone. A null image or text
 * option leaves its views unchanged, while a null button option hides the button. The image option
 * maps an image type to a drawable and can override the image's top margin and size. The text
 * option hides any line whose text is empty.
 */
package com.ss.android.article.news.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.livechat.R;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.theme.ThemeR;

public class NoDataView extends LinearLayout {

    private ImageView mImage;
    private TextView mTipBig;
    private TextView mTipSmall;
    private TextView mBtnAction;

    private View mRootView;

    /**
     * Holds the last resolved drawable id, so a type with no case reuses the previous image, or 0
     * before any match.
     */
    private int mImageResId;

    private NoDataViewFactory.ImgType mImageType;


    public NoDataView(Context context) {
        super(context);
        init(context);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With this view passed as root, the layout is attached to it and inflate returns this
        // same view.
        mRootView = LayoutInflater.from(context).inflate(R.layout.no_data_view, this);
        mImage = (ImageView) mRootView.findViewById(com.ss.android.basicapi.R.id.iv_no_data_img);
        mTipBig = (TextView) mRootView.findViewById(R.id.tv_no_data_tip_big);
        mTipSmall = (TextView) mRootView.findViewById(R.id.tv_no_data_tip_small);
        mBtnAction = (TextView) mRootView.findViewById(R.id.btn_no_data_action);
    }

    public void initView(NoDataViewFactory.ButtonOption buttonOption, NoDataViewFactory.ImgOption imgOption, NoDataViewFactory.TextOption textOption) {

        setButtonOption(buttonOption);
        setImgOption(imgOption);
        setTextOption(textOption);
    }


    public void onDayNightModeChanged() {
        if (mBtnAction != null){
            // Re-applies the text colour and background using the ids ThemeR returns for the
            // current night-mode flag.
            mBtnAction.setTextColor(getResources().getColorStateList(ThemeR.getId(R.color.tv_no_data_action, ThemeConfig.isNightModeToggled())));
            UIUtils.setViewBackgroundWithPadding(mBtnAction, ThemeR.getId(R.drawable.btn_no_data_action, ThemeConfig.isNightModeToggled()));
        }
    }

    public void setBtnActionColor(ColorStateList textColor, int bgRsId){
        // Any exception is swallowed, and a failure leaves the button as it was.
        try {
            mBtnAction.setTextColor(textColor);
            UIUtils.setViewBackgroundWithPadding(mBtnAction, bgRsId);
        }catch (Exception e){

        }
    }

    /**
     * Minor tips config
     */
    public void setTextOption(NoDataViewFactory.TextOption textOption) {
        if (textOption != null) {
            // The title and subtitle are handled independently; a null or empty string hides only
            // that line.
            if (!TextUtils.isEmpty(textOption.mTitle)) {
                mTipBig.setText(textOption.mTitle);
                mTipBig.setVisibility(View.VISIBLE);
            } else {
                mTipBig.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(textOption.mSubTitle)) {
                mTipSmall.setText(textOption.mSubTitle);
                mTipSmall.setVisibility(View.VISIBLE);
            } else {
                mTipSmall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Image config
     */
    public void setImgOption(NoDataViewFactory.ImgOption imgOption) {
        if (imgOption != null) {
            mImageType = imgOption.mImgType;
            switch (imgOption.mImgType) {
                case NOT_NETWORK:
                    mImageResId = R.drawable.not_network_loading;
                    break;

                case NOT_ARTICLE:
                    mImageResId = R.drawable.not_article_loading;
                    break;

                case DELETE_ARTICLE:
                    mImageResId = R.drawable.delete_article_loading;
                    break;

                case NOT_FAVORITE:
                    mImageResId = R.drawable.not_favorite_loading;
                    break;

                case NOT_BLACKLIST:
                    mImageResId = R.drawable.not_blacklist_loading;
                    break;
                case NOT_LOCATION:
                    mImageResId = R.drawable.not_location_loading;
                    break;
                case NOT_FOUND:
                    mImageResId = R.drawable.not_found_loading;
                    break;
                // An unmatched type keeps the previous mImageResId.
                default:
                    break;
            }

            mImage.setImageResource(mImageResId);
            LinearLayout.LayoutParams IvPara = (LinearLayout.LayoutParams) mImage.getLayoutParams();

            // A value of 0 or more replaces all margins with just this top margin, while a
            // negative value keeps the layout's margins.
            if (imgOption.mMarginTop >= 0) {
                IvPara.setMargins(0, imgOption.mMarginTop, 0, 0);
            }
            // The size is applied only when both dimensions are positive; for example, width 200
            // with height 0 keeps the layout size.
            if (imgOption.mHeight > 0 && imgOption.mWidth > 0){
                IvPara.height = imgOption.mHeight;
                IvPara.width = imgOption.mWidth;
            }
            mImage.setLayoutParams(IvPara);
        }
    }

    /**
     * Button config
     */
    public void setButtonOption(NoDataViewFactory.ButtonOption buttonOption) {
        // A non-null option without a builder leaves the button exactly as it was.
        if (buttonOption == null) {
            mBtnAction.setVisibility(View.GONE);
        } else {
            NoDataViewFactory.ButtonBuilder mBuidler = buttonOption.mButton;
            if (mBuidler != null) {
                mBtnAction.setOnClickListener(mBuidler.mListener);
                mBtnAction.setText(mBuidler.mText);
                mBtnAction.setVisibility(View.VISIBLE);

                // A negative value keeps the layout's own top margin.
                if (buttonOption.mBtnTopMargin >= 0){
                    LinearLayout.LayoutParams mBtnPara = (LinearLayout.LayoutParams) mBtnAction.getLayoutParams();
                    mBtnPara.topMargin = buttonOption.mBtnTopMargin;
                    mBtnAction.setLayoutParams(mBtnPara);
                }

            }
        }
    }

    public void onActivityStop(){
        // Clears only the image's background; the image set by setImgOption remains.
        mImage.setBackgroundResource(0);
    }
}
