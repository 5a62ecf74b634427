package com.cytero.librarys.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    private final StringBuilder clicks = new StringBuilder();

    @Test
    public void alertButtonsReachTheListenerWithTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AlertDialog[] shown = new AlertDialog[1];
        shown[0] = (AlertDialog) DialogUtils.getInstance(activity).createAlertDialog(null, "login?", "Login", null,
                new DialogUtils.OnAlertDialogListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog, View view) {
                        assertSame(shown[0], dialog);
                        clicks.append("+");
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog, View view) {
                        assertSame(shown[0], dialog);
                        clicks.append("-");
                    }
                });
        shown[0].show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Login", shown[0].getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("+-", clicks.toString());
    }
}
