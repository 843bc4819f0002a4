package com.ss.android.newmedia.app;

import android.content.DialogInterface;

/**
 * Listens to a dialog's show, dismiss and cancel.
 */
public interface IDialogListener extends DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
}
