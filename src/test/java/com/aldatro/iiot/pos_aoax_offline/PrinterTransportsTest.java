package com.aldatro.iiot.pos_aoax_offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatro.iiot.hardware.Peripherals;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.invoice.TestPrints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class PrinterTransportsTest {
    private PrinterSettingsActivity activity;

    @Before
    public void setUp() {
        ShadowBuild.setDevice("msm8916_32");
        activity = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void testPrint(int connection, String name, String port) {
        activity.findViewById(connection).performClick();
        ((EditText) activity.findViewById(R.id.deviceName)).setText(name);
        ((EditText) activity.findViewById(R.id.portNumber)).setText(port);
        activity.findViewById(R.id.testPrintButton).performClick();
    }

    private void awaitStatus(String status) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep and a looper idle, about 5 s, before the final
        // assertion reports the last status seen.
        for (int i = 0; i < 100 && !status.equals(text(R.id.connectionStatus)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(status, text(R.id.connectionStatus));
    }

    private static byte[] read(InputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        // readFully blocks until all length bytes have arrived, and throws EOFException if the
        // stream ends first.
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    @Test
    public void listsPairedAndAttachedDevices() throws Exception {
        Peripherals.pairBluetooth("BT Printer");
        // With the adapter off, choosing Bluetooth asks for it to be enabled through an activity
        // started for a result with request code 50.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.connectionBluetooth).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(50, request.requestCode);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is turned on before the RESULT_OK is delivered, so the activity then lists
        // the paired "BT Printer".
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        ListView devices = activity.findViewById(R.id.devicesListView);
        assertEquals("BT Printer", devices.getAdapter().getItem(0));

        Peripherals.attachUsb("Receipt Printer", true);
        activity.findViewById(R.id.connectionUsb).performClick();
        shadowOf(devices).performItemClick(0);
        // The device attached as "Receipt Printer" is listed, and filled in, under the name "Aclas
        // Receipt Printer".
        assertEquals("Aclas Receipt Printer", text(R.id.deviceName));
    }

    @Test
    public void testPrintsOverWifiBluetoothAndUsb() throws Exception {
        // The expected bytes: the three-inch test page built with both arguments zero.
        byte[] page = TestPrints.threeInchTestPrint(0, 0);
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The timeout limits how long accept waits, so a printer that never connects fails the
            // test instead of blocking it.
            printer.setSoTimeout(5000);
            testPrint(R.id.connectionWifi, "127.0.0.1", String.valueOf(printer.getLocalPort()));
            try (Socket client = printer.accept()) {
                // readAllBytes returns only when the printer side closes the socket, so matching
                // the whole page also shows that the connection was closed after sending.
                assertArrayEquals(page, client.getInputStream().readAllBytes());
            }
            awaitStatus("Connected");
        }

        ShadowBluetoothSocket socket = Peripherals.pairBluetooth("BT Printer");
        testPrint(R.id.connectionBluetooth, "BT Printer", "");
        // The socket's output sink holds what the app wrote to the Bluetooth printer.
        assertArrayEquals(page, read(socket.getOutputStreamSink(), page.length));
        awaitStatus("Connected");

        Peripherals.attachUsb("Receipt Printer", true);
        testPrint(R.id.connectionUsb, "Aclas Receipt Printer", "");
        USBHelper usbHelper = USBHelper.getInstance(activity);
        // The outgoing USB stream is read only after the helper reports a connection, waiting at
        // most about 5 s.
        for (int i = 0; i < 100 && !usbHelper.isConnected(); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(page, read(Peripherals.usbConnection(usbHelper).getOutgoingDataStream(), page.length));
        awaitStatus("Connected");
        // The USB connection is closed at the end of the test.
        usbHelper.close();
    }

    @Test
    public void unreachablePrinterEndsInItsError() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        testPrint(R.id.connectionWifi, "127.0.0.1", String.valueOf(closed.getLocalPort()));
        // The status shows the refused connection's message, "Connection refused".
        awaitStatus("Connection refused");
    }

    @Test
    public void refusedUsbPermissionWarns() throws Exception {
        // The false argument leaves permission ungranted, so printing over USB waits for the
        // permission broadcast sent below.
        Peripherals.attachUsb("Receipt Printer", false);
        testPrint(R.id.connectionUsb, "Aclas Receipt Printer", "");
        // setPackage keeps the broadcast within this app. The extra marks the permission as
        // refused.
        activity.sendBroadcast(new Intent(USBHelper.usbPermission).setPackage(activity.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        awaitStatus("Usb permission denied!");
        // Besides the status text, a refusal plays the NACK tone, which the recorded tones show.
        assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(t -> t.type() == ToneGenerator.TONE_PROP_NACK));
    }
}
