/*
 * Holds option types that describe an empty-state screen: the kind and size of the image, the
 * title texts and a button. A single factory method builds a vertical, centred NoDataView from
 * them, hides it and attaches it to a parent. How each option is shown is up to
 * NoDataView.initView.
 */
package com.ss.android.article.news.base.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Builds the empty-state views (no network, nothing found ...) and puts them into their parent.
 */
public class NoDataViewFactory {

    public enum ImgType {
        NOT_NETWORK, NOT_ARTICLE, DELETE_ARTICLE, NOT_FAVORITE, NOT_BLACKLIST, NOT_LOCATION, NOT_FOUND
    }

    public static class ImgOption {
        public ImgType mImgType;
        /**
         * -1 keeps the layout's margin, 0 and more set the top margin.
         */
        public int mMarginTop = -1;
        public int mWidth;
        public int mHeight;

        /**
         * The other fields keep their defaults: mMarginTop -1, width and height 0.
         */
        public static ImgOption build(ImgType type) {
            ImgOption option = new ImgOption();
            option.mImgType = type;
            return option;
        }
    }

    public static class TextOption {
        public String mTitle;
        public String mSubTitle;

        public static TextOption build(String title) {
            TextOption option = new TextOption();
            option.mTitle = title;
            return option;
        }
    }

    public static class ButtonBuilder {
        public View.OnClickListener mListener;
        public String mText;
    }

    public static class ButtonOption {
        public ButtonBuilder mButton;
        /**
         * Defaults to -1, the same sentinel that ImgOption.mMarginTop uses.
         */
        public int mBtnTopMargin = -1;
    }

    /**
     * The view fills the parent (a ViewGroup) and starts hidden; a parent that is not a ViewGroup
     * leaves it unattached.
     */
    public static NoDataView createView(Activity activity, View parent, ImgOption imgOption,
                                        TextOption textOption, ButtonOption buttonOption) {
        NoDataView view = new NoDataView(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.initView(buttonOption, imgOption, textOption);
        // Starts as GONE, so it takes no space until the caller shows it.
        view.setVisibility(View.GONE);
        if (parent instanceof ViewGroup) {
            // the parent turns these into its own kind of layout params
            ((ViewGroup) parent).addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Returned either way. When the parent is not a ViewGroup, the caller has to attach the
        // view itself.
        return view;
    }
}
