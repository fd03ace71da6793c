/*
 * Wraps an AlertDialog.Builder in a chainable API. Set the message and the buttons, then call
 * show, which builds and displays the dialog and keeps it for dismiss. Callers pass View
 * listeners, so each builder callback is adapted to hand over the dialog's matching button view.
 */
package com.nl.launcher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A message dialog with two buttons. A button with no listener just dismisses the dialog.
 */
public class MaterialDialog {
    private final AlertDialog.Builder mBuilder;
    /**
     * Null until show is called, so calling dismiss before show does nothing.
     */
    private AlertDialog mDialog;

    public MaterialDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public MaterialDialog setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    public MaterialDialog setPositiveButton(int textId, View.OnClickListener listener) {
        mBuilder.setPositiveButton(textId, wrap(listener, DialogInterface.BUTTON_POSITIVE));
        return this;
    }

    public MaterialDialog setNegativeButton(int textId, View.OnClickListener listener) {
        mBuilder.setNegativeButton(textId, wrap(listener, DialogInterface.BUTTON_NEGATIVE));
        return this;
    }

    private DialogInterface.OnClickListener wrap(final View.OnClickListener listener, final int which) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                if (listener != null) {
                    // show has set mDialog before any button can be tapped, so getButton returns
                    // the tapped button's view here.
                    listener.onClick(mDialog.getButton(which));
                } else {
                    dialog.dismiss();
                }
            }
        };
    }

    public void show() {
        mDialog = mBuilder.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
