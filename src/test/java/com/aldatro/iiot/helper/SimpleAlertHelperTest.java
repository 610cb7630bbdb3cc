/*
 * Checks SimpleAlertHelper's two and three button alerts on a Robolectric activity. A recorder
 * logs each callback in click order, so one list shows which button led to which call, and that
 * the neutral call carries its label. A second test shows an 80 line crash report and checks that
 * both buttons stay fully on screen, so long text cannot push them out.
 */
package com.aldatro.iiot.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.aldatro.iiot.interfaces.SimpleAlertInterface;
import com.aldatro.iiot.pos_aoax_offline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleAlertHelperTest {
    /**
     * Shared by both alerts of a test, so the final list shows their calls in order.
     */
    private final List<String> calls = new ArrayList<>();
    private final SimpleAlertInterface recorder = new SimpleAlertInterface() {
        @Override
        public void onConfirm() {
            calls.add("confirm");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onNeutral(String neutral) {
            calls.add("neutral " + neutral);
        }
    };

    @Test
    public void twoAndThreeButtonAlertsCallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleAlertHelper helper = new SimpleAlertHelper();

        helper.showAlert(activity, "Delete?", "Yes", "No", recorder, true);
        Dialog two = ShadowDialog.getLatestDialog();
        // The two button form hides the neutral button.
        assertEquals(View.GONE, two.findViewById(R.id.neutralButton).getVisibility());
        two.findViewById(R.id.cancelButton).performClick();
        // With true as the last argument, a cancel click also closes the dialog.
        assertFalse(two.isShowing());

        helper.showAlert(activity, "Print?", "Bill", "None", "Token", recorder, false);
        Dialog three = ShadowDialog.getLatestDialog();
        // The neutral click passes its label, here "Token", and with false the dialog stays
        // showing after both clicks.
        three.findViewById(R.id.neutralButton).performClick();
        three.findViewById(R.id.confirmButton).performClick();
        assertTrue(three.isShowing());

        assertEquals(List.of("cancel", "neutral Token", "confirm"), calls);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longMessageScrollsAboveButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String report = "java.lang.IllegalStateException\n" + "\tat com.aldatro.iiot.Some.method\n".repeat(80);

        new SimpleAlertHelper().showAlert(activity, report, "OK", "Close", recorder, true);
        // Idling the main looper lets the dialog lay out before its buttons are measured.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog alert = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.confirmButton, R.id.cancelButton}) {
            View button = alert.findViewById(id);
            Rect shown = new Rect();
            assertTrue(button.getGlobalVisibleRect(shown));
            // The visible part must equal the full height, so a button that is only partly on
            // screen fails.
            assertEquals(button.getHeight(), shown.height());
        }
    }
}
