/*
 * Two Snackbar helpers: a plain one that stays for the long duration, and a success one that stays
 * for the short duration on its own background colour.
 */
package com.aldatro.iiot.utils;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class AlertUtils {
    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showSuccessSnackBar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.rgb(46, 125, 50));
        snackbar.show();
    }
}
