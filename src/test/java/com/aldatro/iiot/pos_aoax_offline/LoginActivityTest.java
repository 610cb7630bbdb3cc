/*
 * Tests that starting LoginActivity loads the saved printer settings into AppData and installs
 * ExceptionHandler as the default uncaught-exception handler. They also check that it shows a
 * crash report passed in the "error" extra and that its buttons open the printer and price
 * screens. The static crash helper calls that installed handler with System.exit blocked, and
 * returns the activity the handler started. PrinterSettingsActivityTest uses crash as well.
 */
package com.aldatro.iiot.pos_aoax_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.aldatro.iiot.constants.AppConfig;
import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.exception.ExceptionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        // The activity installs its handler for the whole process, so it is cleared here so that
        // it can't act after this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void startLoadsSettingsShowsReportAndOpensScreens() {
        // The preferences file is named by AppConfig.packageName. commit writes synchronously, so
        // the values exist before the activity reads them in setup.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.packageName, Context.MODE_PRIVATE)
                .edit().putString("defaultPrinterConnection", "Wi-Fi").putString("wifiPrinter", "127.0.0.1")
                .putString("wifiPrinterPort", "9100").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("error", "crash report");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertEquals("Wi-Fi", AppData.defaultPrinterConnection);
        assertEquals("127.0.0.1", AppData.wifiPrinter);
        assertEquals("9100", AppData.wifiPrinterPort);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        // The report from the "error" extra is shown in the most recently created dialog, in its
        // alertMessage view.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("crash report", ((TextView) alert.findViewById(R.id.alertMessage)).getText().toString());

        // getNextStartedActivity removes the intent it returns. Checking right after each click
        // pairs each button with the screen it opened.
        activity.findViewById(R.id.printerSettingsButton).performClick();
        assertEquals(PrinterSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.priceUpdateButton).performClick();
        assertEquals(PriceUpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crashReturnsToLoginWithReport() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Intent restart = crash(activity);

        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent's report includes the exception's class and message, shown here as
        // "IllegalStateException: broken".
        assertTrue(restart.getStringExtra("error").contains("IllegalStateException: broken"));
    }

    /**
     * Runs the installed default handler with System.exit stopped, and returns the activity it
     * started.
     */
    static Intent crash(android.app.Activity activity) {
        // This is the handler that activity setup installed, so crash must run after an activity
        // has been set up.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The empty checkPermission allows every other check. Only checkExit throws, which turns
        // the handler's System.exit into a SecurityException instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("broken"));
            // The handler is expected to end in System.exit, so returning normally fails the test.
            fail("the handler did not exit");
        } catch (SecurityException expected) {
            // The message is "exit " followed by the status passed to System.exit, so the check
            // passes for any status.
            assertTrue(expected.getMessage().startsWith("exit"));
        } finally {
            // The manager is removed in finally, so exits behave normally again even if an
            // assertion failed.
            System.setSecurityManager(null);
        }
        // This is the intent the handler started before calling exit; callers check that it
        // targets LoginActivity.
        return shadowOf(activity).getNextStartedActivity();
    }
}
