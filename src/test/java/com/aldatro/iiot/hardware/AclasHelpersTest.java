/*
 * Drives the Aclas printer, customer display and cash drawer helpers against plain files in the
 * folder named by ACLAS_DEVICE_DIR. Each device reads or writes its own file there ("printer",
 * "lcd", "drawer" and so on), "usb-serials" lists the devices, and a "paper-out" file means the
 * printer has no paper. setUp writes that list and picks the terminal device, so each test starts
 * from the same files.
 */
package com.aldatro.iiot.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatro.iiot.interfaces.ConnectionInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AclasHelpersTest {
    private final File dir = new File(System.getenv("ACLAS_DEVICE_DIR"));

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setDevice("msm8916_32");
        dir.mkdirs();
        // The names that connect and the helpers can find; a name not in this list fails to open.
        put("usb-serials", "Aclas-5555\nAclas-PRN01\nAclas-EXT01\n");
    }

    private void put(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }

    private String get(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    /**
     * The queue holds the first callback result; poll gives null if neither callback fires within
     * 5 seconds.
     */
    private String connect(AclasPrinterHelper printer, String name) throws Exception {
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        printer.connect(name, new ConnectionInterface() {
            public void onStart() {}
            public void onConnected() { result.add("connected"); }
            public void onError(String message) { result.add(message); }
            public void onData(String data) {}
            public void onDisconnect(String message) {}
        });
        return result.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void internalPrinterPrintsWhileItHasPaper() throws Exception {
        // On another device model the helper refuses before trying any name.
        ShadowBuild.setDevice("generic"); // another device has no terminal printer
        assertEquals("6-- Device error", connect(new AclasPrinterHelper(), "Aclas-PRN01"));
        ShadowBuild.setDevice("msm8916_32");
        AclasPrinterHelper printer = new AclasPrinterHelper();
        // An unknown name fails with "5-- Closed", and the same helper can then connect to a
        // listed name.
        assertEquals("5-- Closed", connect(printer, "Aclas-PRN99"));
        assertEquals("connected", connect(printer, "Aclas-PRN01")); // a retry on the same helper
        put("printer", "");
        printer.send("Bill 42\n");
        // While this file exists the printer reports no paper, and the text sent then never
        // reaches the printer file.
        put("paper-out", "");
        assertFalse(printer.isPaperExist());
        printer.send("lost\n");
        new File(dir, "paper-out").delete();
        assertTrue(printer.isPaperExist());
        assertEquals("Bill 42\n", get("printer"));
        printer.closePrinter();
    }

    @Test
    public void customerDisplayShowsText() throws Exception {
        AclasLcdHelper lcd = AclasLcdHelper.getInstance();
        lcd.writeMiddle("HELLO", "TOTAL 5.00");
        // Each line is centred in 18 characters: "HELLO" (5) gets 6 spaces before and 7 after,
        // "TOTAL 5.00" (10) gets 4 on each side; writing also turns the backlight on.
        assertEquals("      HELLO       " + "    TOTAL 5.00    ", get("lcd"));
        assertEquals("1\n", get("lcd-backlight"));
        // A plain write replaces everything, leaving no padding.
        lcd.write("Thank you");
        assertEquals("Thank you", get("lcd"));
        lcd.clearLcd();
        assertEquals("", get("lcd"));
        lcd.setBackLightOff();
        lcd.setContrast(6);
        assertEquals("0\n", get("lcd-backlight"));
        assertEquals("6\n", get("lcd-contrast"));
    }

    @Test
    public void cashDrawerOpens() throws Exception {
        put("drawer", "");
        // The drawer file must exist first; opening the drawer writes the command text into it.
        assertTrue(new AclasDrawerHelper().openDrawer());
        assertEquals("open board\n", get("drawer"));
    }
}
