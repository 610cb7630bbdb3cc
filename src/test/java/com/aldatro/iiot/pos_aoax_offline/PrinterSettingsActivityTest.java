/*
 * Tests PrinterSettingsActivity. It shows the saved Wi-Fi printer settings, greys out Bluetooth
 * while the scale uses it, saves a changed port and paper width, and lists internal printers read
 * from a usb-serials file. A test print to the first internal printer must end with TEST in the
 * printer file. Two more tests check that every radio choice in the layout fits a phone screen on
 * one line, and that a crash sends the app back to LoginActivity. setUp writes the device list
 * into the directory named by ACLAS_DEVICE_DIR, and tearDown resets the static AppData fields that
 * the tests change.
 */
package com.aldatro.iiot.pos_aoax_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.aldatro.iiot.constants.AppConfig;
import com.aldatro.iiot.constants.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsActivityTest {
    /**
     * The ACLAS_DEVICE_DIR environment variable must be set: with no value, getenv returns null
     * and this File constructor throws NullPointerException.
     */
    private final File deviceDir = new File(System.getenv("ACLAS_DEVICE_DIR"));

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setDevice("msm8916_32");
        deviceDir.mkdirs();
        // One device name per line. The internal-printer list shows them in this order, so
        // "Aclas-DEV_POS" is item 0.
        Files.writeString(new File(deviceDir, "usb-serials").toPath(), "Aclas-DEV_POS\nAclas-PO5X-EXTN0\n");
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        AppData.defaultScaleConnection = "";
        AppData.defaultPrinterWidth = "3 Inch";
    }

    @Test
    public void opensSavedConnectionAndSavesChoice() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(AppConfig.packageName, Context.MODE_PRIVATE).edit()
                .putString("defaultPrinterConnection", "Wi-Fi").putString("wifiPrinter", "localhost")
                .putString("wifiPrinterPort", "9100").commit();
        // A scale on Bluetooth is why the Bluetooth printer choice is checked as disabled below.
        AppData.defaultScaleConnection = "Bluetooth";

        PrinterSettingsActivity activity = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();

        assertTrue(((RadioButton) activity.findViewById(R.id.connectionWifi)).isChecked());
        assertEquals("localhost", text(activity, R.id.deviceName));
        assertEquals("9100", text(activity, R.id.portNumber));
        assertEquals(View.GONE, activity.findViewById(R.id.devicesListView).getVisibility());
        assertFalse(activity.findViewById(R.id.connectionBluetooth).isEnabled());

        ((EditText) activity.findViewById(R.id.portNumber)).setText("9200");
        ((RadioButton) activity.findViewById(R.id.fourInch)).setChecked(true);
        activity.findViewById(R.id.saveButton).performClick();
        // Idling runs the work that saving posts to the main looper, so the stored values and the
        // "Saved" snackbar can be checked afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("9200", AppData.wifiPrinterPort);
        assertEquals("9200", context.getSharedPreferences(AppConfig.packageName, Context.MODE_PRIVATE)
                .getString("wifiPrinterPort", ""));
        assertEquals("Saved", text(activity, com.google.android.material.R.id.snackbar_text));

        // the width is kept: in this session, after a new start, and on the reopened screen
        assertEquals("4 Inch", AppData.defaultPrinterWidth);
        // AppData is reset here, so the next check can only pass if LoginActivity reads the 4 Inch
        // width back from the saved settings.
        AppData.defaultPrinterWidth = "3 Inch";
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("4 Inch", AppData.defaultPrinterWidth);
        PrinterSettingsActivity reopened = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.fourInch)).isChecked());
    }

    @Test
    public void listsInternalPrintersAndTestPrints() throws Exception {
        File printer = new File(deviceDir, "printer");
        // The printer file is deleted first, so the TEST check below can pass only on what this
        // test print wrote.
        printer.delete();
        PrinterSettingsActivity activity = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();

        // No printer settings are saved in this test, and the screen opens with the internal
        // connection checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.connectionInternal)).isChecked());
        ListView devices = activity.findViewById(R.id.devicesListView);
        assertEquals("Aclas-DEV_POS", devices.getAdapter().getItem(0));
        shadowOf(devices).performItemClick(0);
        assertEquals("Aclas-DEV_POS", text(activity, R.id.deviceName));

        activity.findViewById(R.id.testPrintButton).performClick();
        // The test print finishes off the main thread. Each round sleeps 50 ms and then idles the
        // looper to apply the status, for up to about 5 s.
        for (int i = 0; i < 100 && !"Connected".equals(text(activity, R.id.connectionStatus)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Connected", text(activity, R.id.connectionStatus));
        assertTrue(Files.readString(printer.toPath()).contains("TEST"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyChoiceFitsPhoneScreen() {
        // the layout alone: the terminal's library is loaded in the other sandbox
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        activity.setContentView(R.layout.activity_printer_settings);
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : new int[]{R.id.connectionInternal, R.id.connectionBluetooth, R.id.connectionWifi,
                R.id.connectionUsb, R.id.twoInch, R.id.threeInch, R.id.fourInch}) {
            RadioButton choice = activity.findViewById(id);
            Rect shown = new Rect();
            assertTrue(choice.getGlobalVisibleRect(shown));
            // A label that wraps would have more than one line.
            assertEquals(choice.getText() + " whole on one line", 1, choice.getLineCount());
            // getGlobalVisibleRect returns the part of the view that is on screen, so equal widths
            // mean the choice isn't cut off at the side.
            assertEquals(choice.getWidth(), shown.width());
        }
    }

    @Test
    public void crashReturnsToLogin() {
        PrinterSettingsActivity activity = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();

        // The default handler installed by this screen restarts LoginActivity, the same as the
        // handler installed by the login screen.
        assertEquals(LoginActivity.class.getName(), LoginActivityTest.crash(activity).getComponent().getClassName());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
