/*
 * Alert dialog whose theme is chosen when create runs: a static NightMode hook decides between the
 * dark and light device-default alert themes. Its Builder only records the title, message,
 * buttons, single-choice items and cancelability; create then builds a fresh dialog and applies
 * whatever was set, and show is create followed by show. Because the theme is read at create time,
 * a change of night mode affects dialogs built afterwards, not ones already showing.
 */
package com.ss.android.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog, whose look follows the app's night mode: dark while the hook set with
 * {@link #setNightMode} says night mode is on, light otherwise.
 */
public class AlertDialog extends android.app.AlertDialog {
    /**
     * Shared by every dialog; while it is null every dialog gets the light theme.
     */
    private static NightMode sNightMode;

    public interface NightMode {
        boolean isToggled();
    }

    public static void setNightMode(NightMode nightMode) {
        sNightMode = nightMode;
    }

    static int currentTheme() {
        // Asked on every create, so the hook's current answer decides each new dialog.
        boolean night = sNightMode != null && sNightMode.isToggled();
        return night ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence[] mItems;
        /**
         * -1 means that no item starts checked.
         */
        private int mCheckedItem = -1;
        private DialogInterface.OnClickListener mItemListener;
        /**
         * Dialogs can be cancelled unless the caller turns this off.
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            // Resource ids are resolved at once with the builder's context, so a missing id fails
            // here rather than in create.
            return setTitle(mContext.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        /**
         * A button closes the dialog after its listener, which may be null, has run.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeText = mContext.getText(textId);
            mNegativeListener = listener;
            return this;
        }

        /**
         * A list of items of which one is checked ({@code checkedItem}, -1 for none); a tap checks
         * the item and tells the listener its position, and the dialog stays open.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            // dialog.getContext carries the chosen theme, so the list below is built with it
            // rather than with the builder's context.
            final AlertDialog dialog = new AlertDialog(mContext, currentTheme());
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // Each button is added only when its text was set; a null listener still gives a
            // working button.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            if (mItems != null) {
                ListView list = new ListView(dialog.getContext());
                list.setAdapter(new ArrayAdapter<>(dialog.getContext(),
                        android.R.layout.simple_list_item_single_choice, mItems));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // A negative index leaves nothing checked.
                if (mCheckedItem >= 0) {
                    list.setItemChecked(mCheckedItem, true);
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The listener gets the dialog and the tapped position. Without a
                        // listener, a tap only moves the check mark, which single choice mode does
                        // by itself.
                        if (mItemListener != null) {
                            mItemListener.onClick(dialog, position);
                        }
                    }
                });
                // The list becomes the dialog's custom view, and setView must come before the
                // dialog is shown.
                dialog.setView(list);
            }
            // Applied last, on every create, so the builder's value always overrides the dialog's
            // default.
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        public AlertDialog show() {
            // Each call to show builds a new dialog; calling it twice shows two.
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
