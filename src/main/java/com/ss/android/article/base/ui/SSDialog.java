/*
 * Dialog tied to the Activity it was created with, whose show() does nothing once that Activity is
 * finishing.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

public class SSDialog extends Dialog {

    protected Activity mContext;

    public SSDialog(Activity context) {
        super(context);
        mContext = context;
    }

    protected SSDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public SSDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Public so callers can test the same condition before other window work; it reads the
     * Activity passed to the constructor.
     */
    public boolean isViewValid() {
        return !mContext.isFinishing();
    }

    @Override
    public void show() {
        if (isViewValid()) {
            super.show();
        }
    }

}
