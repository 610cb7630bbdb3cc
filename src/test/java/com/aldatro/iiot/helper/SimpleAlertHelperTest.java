package com.aldatro.iiot.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.aldatro.iiot.interfaces.SimpleAlertInterface;
import com.aldatro.iiot.pos_aoax_offline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleAlertHelperTest {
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
        assertEquals(View.GONE, two.findViewById(R.id.neutralButton).getVisibility());
        two.findViewById(R.id.cancelButton).performClick();
        assertFalse(two.isShowing());

        helper.showAlert(activity, "Print?", "Bill", "None", "Token", recorder, false);
        Dialog three = ShadowDialog.getLatestDialog();
        three.findViewById(R.id.neutralButton).performClick();
        three.findViewById(R.id.confirmButton).performClick();
        assertTrue(three.isShowing());

        assertEquals(List.of("cancel", "neutral Token", "confirm"), calls);
    }
}
