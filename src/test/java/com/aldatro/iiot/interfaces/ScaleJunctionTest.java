/*
 * Tests that ScaleJunction reads weight lines from a scale over Wi-Fi, Bluetooth, VCP and the
 * internal serial port, and reports what happens on a failed connect, a switch to another scale
 * and a close. Each test connects with the recording ScaleInterface below, feeds bytes in from the
 * scale's side, and calls expect to check the callbacks in order. The callbacks arrive on other
 * threads or through the main looper, so expect both idles the looper and waits on the queue. A
 * test that changes AppData gets those static fields put back in tearDown.
 */
package com.aldatro.iiot.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.hardware.Peripherals;
import com.aldatro.iiot.hardware.VCPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScaleJunctionTest {
    /**
     * Two CRLF-terminated readings; the tests expect "12.5 kg" and "12.6 kg" as separate onData
     * calls, without the line endings.
     */
    private static final byte[] readings = "12.5 kg\r\n12.6 kg\r\n".getBytes();
    /**
     * A blocking queue lets the test thread wait, with a timeout, for callbacks that are made on
     * other threads.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Each callback becomes one string. Errors and disconnects carry a prefix, so their messages
     * can't be mistaken for readings.
     */
    private final ScaleInterface scale = new ScaleInterface() {
        public void onStart() { events.add("start"); }
        public void onConnectionAvailable() { events.add("available"); }
        public void onData(String data) { events.add(data); }
        public void onError(String message) { events.add("error " + message); }
        public void onDisconnect(String message) { events.add("end " + message); }
    };
    private Activity activity;
    private ScaleJunction junction;

    @Before
    public void setUp() {
        // The device name is set before the activity is built, so any check on Build.DEVICE made
        // during setup already sees it.
        ShadowBuild.setDevice("msm8916_32");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        junction = ScaleJunction.getInstance(activity);
    }

    @After
    public void tearDown() {
        // AppData fields are static. Tests that set them are undone here, so a later test starts
        // from the same scale settings.
        AppData.defaultScaleConnection = "";
        AppData.internalPort = "/dev/ttyHSL0";
    }

    // the callbacks in order; the internal port's readings come through the main looper
    private void expect(String... wanted) throws InterruptedException {
        // Each wanted event gets up to 100 rounds of one looper idle plus a 50 ms poll, which is
        // about 5 s. If nothing arrives, got stays null and the assertion fails on it.
        for (String event : wanted) {
            String got = null;
            for (int i = 0; i < 100 && got == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                got = events.poll(50, TimeUnit.MILLISECONDS);
            }
            assertEquals(event, got);
        }
    }

    @Test
    public void readsWifiScaleFromAppData() throws Exception {
        // Port 0 picks a free port, and binding to loopback keeps the scale local. The backlog of
        // 1 suffices for the single connection the junction makes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AppData.defaultScaleConnection = "Wi-Fi";
            AppData.wifiScale = "127.0.0.1";
            AppData.wifiScalePort = String.valueOf(server.getLocalPort());
            // The one-argument connect takes the connection type, host and port from the AppData
            // fields set just above.
            junction.connect(scale);
            // accept blocks until the junction has opened its socket, so "start" and "available"
            // are checked only once the link exists.
            try (Socket client = server.accept()) {
                expect("start", "available");
                client.getOutputStream().write(readings);
                expect("12.5 kg", "12.6 kg");
                junction.closeScale();
                expect("end Connection closed");
            }
        }
    }

    @Test
    public void unreachableScaleEndsInError() throws Exception {
        // Binding and then closing a socket yields a port with no listener, so the junction's
        // connect is refused. The result is "start" followed by the refusal message rather than
        // "available".
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        junction.connect("Wi-Fi", "127.0.0.1", String.valueOf(closed.getLocalPort()), scale);
        expect("start", "error Connection refused");
    }

    @Test
    public void readsBluetoothScale() throws Exception {
        // Bytes written to this pipe appear on the paired device's socket input stream, which the
        // junction reads as the scale's output.
        PipedOutputStream scaleEnd = Peripherals.pairBluetooth("BT Scale").getInputStreamFeeder();
        junction.connect("Bluetooth", "BT Scale", "", scale);
        expect("start", "available");
        scaleEnd.write(readings);
        expect("12.5 kg", "12.6 kg");
        junction.closeScale();
        expect("end Connection closed");
    }

    @Test
    public void switchingScaleClosesTheOldOne() throws Exception {
        // A Bluetooth scale is connected first, so that the Wi-Fi connect below has an open link
        // to replace.
        PipedOutputStream oldScale = Peripherals.pairBluetooth("Kern-BT-Scale").getInputStreamFeeder();
        junction.connect("Bluetooth", "Kern-BT-Scale", "", scale);
        expect("start", "available");
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            junction.connect("Wi-Fi", "127.0.0.1", String.valueOf(server.getLocalPort()), scale);
            try (Socket client = server.accept()) {
                // the old link's end and the new one's start come on their own threads
                Set<String> switched = new HashSet<>();
                // Three events are gathered into a set, because the order is not fixed across
                // threads. A null from a 5 s timeout would end up in the set and fail the
                // comparison.
                for (int i = 0; i < 3; i++) {
                    switched.add(events.poll(5, TimeUnit.SECONDS));
                }
                assertEquals(new HashSet<>(Arrays.asList("end Connection closed", "start", "available")), switched);
                // Whether or not this write throws, the expect below fails if the 9.999 kg reading
                // reaches onData, since it would come before "12.5 kg".
                try {
                    oldScale.write("ST,GS,+  9.999kg\r\n".getBytes());
                } catch (IOException readerEnded) {
                    // the old link's reader is gone, so the reading has nowhere to go
                }
                client.getOutputStream().write(readings);
                expect("12.5 kg", "12.6 kg");
                junction.closeScale();
                expect("end Connection closed");
            }
        }
    }

    @Test
    public void readsVcpScale() throws Exception {
        // The "Aclas " prefix comes from how an attached USB device's name is shown. So the device
        // attached as "Scale" is found below as "Aclas Scale".
        Peripherals.attachUsb("Scale", true);
        junction.connect("VCP", "Aclas Scale", "", scale);
        expect("start", "available");
        // writeIncomingData delivers the bytes as if the USB device had sent them.
        Peripherals.usbConnection(VCPHelper.getInstance(activity)).writeIncomingData(readings);
        expect("12.5 kg", "12.6 kg");
        junction.closeScale();
        expect("end Connection closed");
    }

    @Test
    public void readsInternalPortScale() throws Exception {
        // a pty: the child prints the port's path, and writes the readings when told to
        Process pty = new ProcessBuilder("python3", "-c", "import os,pty,sys\nm,s=pty.openpty()\n"
                + "print(os.ttyname(s),flush=True)\nsys.stdin.readline()\n"
                + "os.write(m,b'12.5 kg\\r\\nST,GS,NET+  1.234kg,TARE+  0.050kg\\r\\n')\n"
                + "sys.stdin.readline()").start();
        try {
            AppData.defaultScaleConnection = "Internal Port";
            // The child's first output line is the slave tty path, which becomes the port the
            // junction opens.
            AppData.internalPort = new BufferedReader(new InputStreamReader(pty.getInputStream())).readLine();
            junction.connect(scale);
            expect("start", "available");
            // This newline releases the child's first readline, so the two readings are written
            // only after "available".
            pty.getOutputStream().write('\n');
            pty.getOutputStream().flush();
            // a reading over 32 bytes comes in two pieces, with no byte lost
            expect("12.5 kg", "ST,GS,NET+  1.234kg,TARE+  0.050", "kg");
            junction.closeScale();
            expect("end Connection closed");
            // the port itself is closed with the link
            for (File fd : new File("/proc/self/fd").listFiles()) {
                assertNotEquals(AppData.internalPort, fd.getCanonicalPath());
            }
        } finally {
            // The child is blocked on its second readline, so it has to be killed. Doing so in
            // finally covers failed assertions too.
            pty.destroy();
        }
    }
}
