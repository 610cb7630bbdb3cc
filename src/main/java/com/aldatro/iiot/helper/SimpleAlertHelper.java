/*
 * Shows a full-width custom alert dialog built from the simple_alert layout, with a message and
 * either two or three buttons whose taps are forwarded to a SimpleAlertInterface. Both overloads
 * follow the same sequence: create the dialog, set the window up, fill in the views, attach click
 * listeners, then show it. The two-button form hides the neutral button; the three-button form
 * shows it and passes its label to onNeutral. When isDismissOnClick is false, a tap only runs the
 * callback and the dialog stays open.
 */
package com.aldatro.iiot.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.aldatro.iiot.interfaces.SimpleAlertInterface;
import com.aldatro.iiot.pos_aoax_offline.R;

import java.util.Objects;

public class SimpleAlertHelper {
    /**
     * The latest interface passed. Each dialog's buttons call the interface that its own showAlert
     * call was given, so an earlier dialog that is still open keeps its callbacks.
     */
    private SimpleAlertInterface alertInterface;

    public void showAlert(Activity activity, String message, String ok, String cancel,
                          SimpleAlertInterface alertInterface, boolean isDismissOnClick) {
        this.alertInterface = alertInterface;
        final Dialog dialog = new Dialog(activity);
        // Closing the dialog with back or an outside tap calls no interface method, because no
        // cancel or dismiss listener is registered.
        dialog.setCancelable(true);
        // Android requires window features to be requested before setContentView, and throws if
        // the order is reversed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.simple_alert);
        // Throws NullPointerException if the dialog has no window. Setting the width on the live
        // attributes before show() makes the dialog span the available screen width instead of
        // wrapping its content.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        TextView alertMessage = dialog.findViewById(R.id.alertMessage);
        Button confirmBtn = dialog.findViewById(R.id.confirmButton);
        Button cancelBtn = dialog.findViewById(R.id.cancelButton);
        Button neutralBtn = dialog.findViewById(R.id.neutralButton);
        alertMessage.setText(message);
        confirmBtn.setText(ok);
        cancelBtn.setText(cancel);
        // GONE removes the neutral button from layout entirely, so the two-button form leaves no
        // empty slot where it would be.
        neutralBtn.setVisibility(View.GONE);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss. With isDismissOnClick false the dialog stays
                // up, and each further tap calls onConfirm again.
                alertInterface.onConfirm();
                if (isDismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertInterface.onCancel();
                if (isDismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    public void showAlert(Activity activity, String message, String ok, String cancel, String neutral,
                          SimpleAlertInterface alertInterface, boolean isDismissOnClick) {
        this.alertInterface = alertInterface;
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.simple_alert);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        TextView alertMessage = dialog.findViewById(R.id.alertMessage);
        Button confirmBtn = dialog.findViewById(R.id.confirmButton);
        Button cancelBtn = dialog.findViewById(R.id.cancelButton);
        Button neutralBtn = dialog.findViewById(R.id.neutralButton);
        alertMessage.setText(message);
        confirmBtn.setText(ok);
        cancelBtn.setText(cancel);
        // Unlike the two-button form, the neutral button keeps whatever visibility the layout
        // gives it and only has its label set.
        neutralBtn.setText(neutral);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertInterface.onConfirm();
                if (isDismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertInterface.onCancel();
                if (isDismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        neutralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The neutral label itself is handed back, so a handler can tell from the text
                // which neutral action was offered.
                alertInterface.onNeutral(neutral);
                if (isDismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
