/*
 * Builds progress dialogs and two-button confirmation dialogs for one context, using library
 * string resources for any null label. getInstance creates a new wrapper on every call, so dialogs
 * share no state. The alert dialog sends button clicks to a listener after it is shown, while
 * showIsWifi builds and shows a simple confirmation at once.
 */
package com.cytero.librarys.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cj.yun.dangyang.R;

public class DialogUtils {
    private final Context context;

    public interface OnAlertDialogListener {
        void onPositiveClick(Dialog dialog, View view);

        void onNegativeClick(Dialog dialog, View view);
    }

    private DialogUtils(Context context) {
        this.context = context;
    }

    public static DialogUtils getInstance(Context context) {
        return new DialogUtils(context);
    }

    /**
     * A null message shows the library's loading text. The dialog is returned without being shown,
     * so the caller decides when to show and dismiss it.
     */
    public Dialog createProgressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message == null ? context.getString(R.string.lib_loading) : message);
        return dialog;
    }

    public Dialog createAlertDialog(String title, String message, String positive, String negative,
                                   final OnAlertDialogListener listener) {
        // The null button listeners are placeholders. onShow later replaces each button's click
        // handler, so the dialog no longer dismisses itself and the listener must dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive == null ? context.getString(R.string.lib_sureTitle) : positive, null)
                .setNegativeButton(negative == null ? context.getString(R.string.lib_cancel) : negative, null)
                .create();
        // getButton returns the buttons only after the dialog has been shown, which is why the
        // handlers are attached in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener must not be null. It receives the dialog so it can decide
                        // whether to dismiss it.
                        listener.onPositiveClick(dialog, v);
                    }
                });
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNegativeClick(dialog, v);
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Unlike createAlertDialog, these listeners go through the standard AlertDialog path, so
     * either button closes the dialog after its listener runs.
     */
    public static void showIsWifi(Context context, String title, String message,
                                  DialogInterface.OnClickListener positive,
                                  DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.lib_sureTitle, positive)
                .setNegativeButton(R.string.lib_cancel, negative)
                .show();
    }
}
