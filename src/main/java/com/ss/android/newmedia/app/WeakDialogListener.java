/*
 * Forwards dialog show, dismiss and cancel callbacks to an IDialogListener that is held only
 * through a WeakReference, so the dialog does not keep that listener reachable. Once the listener
 * has been collected, each callback quietly does nothing.
 */
package com.ss.android.newmedia.app;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakDialogListener implements IDialogListener {

    final private WeakReference<IDialogListener> mRef;
    
    public WeakDialogListener(IDialogListener ref) {
        mRef = new WeakReference<IDialogListener>(ref);
    }
    
    @Override
    public void onShow(DialogInterface dialog) {
        IDialogListener ref = mRef.get();
        if(ref != null)
            ref.onShow(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        IDialogListener ref = mRef.get();
        if(ref != null)
            ref.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        IDialogListener ref = mRef.get();
        if(ref != null)
            ref.onCancel(dialog);
    }

}
