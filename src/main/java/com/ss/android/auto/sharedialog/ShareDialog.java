/*
 * Built only through Builder. The constructor keeps only the targets the current DialogImpl
 * reports as available, then fills the share_dialog layout with one inflated text item per
 * remaining target, icon above label. The window sits at the bottom, fills the width and is as
 * tall as its content; it closes on a touch outside or on the cancel view. show asks DialogImpl to
 * fetch the preload image before the dialog appears. A click dismisses the dialog, reports the
 * target's type and name, then calls the listener with the target's position among the shown
 * targets.
 */
package com.ss.android.auto.sharedialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.livechat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog at the bottom of the screen with one button per available share target. A click closes
 * it, reports the target through the module's DialogImpl and hands the target to the listener.
 */
public class ShareDialog extends Dialog {
    private final List<DialogModel> mShareModels;
    private final DialogListener mDialogListener;
    private final String mPreloadImageUrl;

    public interface DialogListener {
        void onShareClick(DialogModel item, int position, int logPosition);
    }

    private ShareDialog(Builder builder) {
        super(builder.mActivity);
        // Positions count only the shown targets: with QQ unavailable in [WX, QQ, copy link], copy
        // link is position 1.
        mShareModels = available(builder.mShareModels);
        mDialogListener = builder.mDialogListener;
        mPreloadImageUrl = builder.mPreloadImageUrl;
        // Has to come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup items = (ViewGroup) findViewById(R.id.share_dialog_items);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mShareModels.size(); i++) {
            final DialogModel item = mShareModels.get(i);
            final int position = i;
            // Inflated against the container without being attached, so the item's layout params
            // fit that container; addView below attaches it.
            TextView view = (TextView) inflater.inflate(R.layout.share_dialog_item, items, false);
            view.setText(item.mTextId);
            // Icon in the top slot, above the label.
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.mIconId, 0, 0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item, position);
                }
            });
            items.addView(view);
        }
        findViewById(R.id.share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    /**
     * The targets the module's DialogImpl says are available; copy link always.
     */
    private static List<DialogModel> available(List<DialogModel> models) {
        // Looked up at build time, so a DialogImpl set later does not change this dialog's
        // targets.
        DialogImpl impl = ShareDialogModule.getDialogImpl();
        List<DialogModel> available = new ArrayList<>();
        for (DialogModel model : models) {
            // Without a DialogImpl, every target is kept.
            if (impl == null || isAvailable(impl, model.mItemType)) {
                available.add(model);
            }
        }
        return available;
    }

    private static boolean isAvailable(DialogImpl impl, int itemType) {
        switch (itemType) {
            case DialogConstant.TYPE_WX:
            case DialogConstant.TYPE_WX_TIMELINE:
                return impl.isWXShareAvailable();
            case DialogConstant.TYPE_QQ:
                return impl.supportShareToQQ();
            case DialogConstant.TYPE_QZONE:
                return impl.supportShareToQzone();
            case DialogConstant.TYPE_SINA_WEIBO:
                return impl.supportShareToSinaWeibo();
            // Copy link and any unknown type land here.
            default:
                return true;
        }
    }

    @Override
    public void show() {
        // The share image is fetched ahead so the share target gets it at once.
        DialogImpl impl = ShareDialogModule.getDialogImpl();
        if (impl != null && mPreloadImageUrl != null) {
            impl.downloadImage(mPreloadImageUrl);
        }
        super.show();
    }

    private void onItemClick(DialogModel item, int position) {
        dismiss();
        DialogImpl impl = ShareDialogModule.getDialogImpl();
        if (impl != null) {
            // Reports the int type and report name, for example 3 and "qq" for SHARE_QQ.
            impl.onShareClickReport(item.mItemType, item.mName);
        }
        if (mDialogListener != null) {
            // Logs count the targets from 1.
            mDialogListener.onShareClick(item, position, position + 1);
        }
    }

    public static class Builder {
        private final Activity mActivity;
        /**
         * Empty by default; a dialog built without models shows only the cancel view.
         */
        private List<DialogModel> mShareModels = new ArrayList<>();
        private DialogListener mDialogListener;
        private String mPreloadImageUrl;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setShareModels(List<DialogModel> shareModels) {
            mShareModels = shareModels;
            return this;
        }

        public Builder setDialogListener(DialogListener dialogListener) {
            mDialogListener = dialogListener;
            return this;
        }

        /**
         * A null url skips the download in show.
         */
        public Builder setPreloadImageUrl(String url) {
            mPreloadImageUrl = url;
            return this;
        }

        /**
         * Each call makes a new dialog, so the builder can be reused.
         */
        public ShareDialog build() {
            return new ShareDialog(this);
        }
    }
}
