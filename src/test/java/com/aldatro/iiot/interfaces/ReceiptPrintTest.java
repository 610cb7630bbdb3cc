package com.aldatro.iiot.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.MatrixCursor;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.model.TransactionModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {
    private final File printer = new File(System.getenv("ACLAS_DEVICE_DIR"), "printer");
    private final String[] widths = {"2 Inch", "3 Inch", "4 Inch"};
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setDevice("msm8916_32");
        printer.getParentFile().mkdirs();
        Files.write(new File(printer.getParentFile(), "usb-serials").toPath(), "Aclas-DEV_POS\n".getBytes());
        AppData.defaultPrinterConnection = "Internal Printer";
        AppData.internalPrinter = "Aclas-DEV_POS";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppData.defaultPrinterWidth = "3 Inch";
        AppData.printToken = false;
        AppData.beforeFeed = AppData.afterFeed = "0";
        AppData.defaultPrinterConnection = "Internal Printer";
    }

    // what the internal printer printed for the job
    private String printed(Consumer<PrinterInterface> job) throws Exception {
        printer.delete();
        CountDownLatch done = new CountDownLatch(1);
        String[] error = {null};
        job.accept(new PrinterInterface() {
            public void onStart() {}
            public void onConnectingPrinter() {}
            public void onCompleted() { done.countDown(); }
            public void onError(String message) { error[0] = message; done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(error[0]);
        return new String(Files.readAllBytes(printer.toPath()), StandardCharsets.US_ASCII);
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in " + out, out.contains(part));
        }
    }

    private static String line(int width, char c) {
        return "\n" + new String(new char[width]).replace('\0', c) + "\n";
    }

    @Test
    public void billPrintGivesInvoiceTokenAndParcel() throws Exception {
        ProductModel tea = new ProductModel();
        tea.setProductName("Masala Tea");
        tea.setPrice("Takeaway", 12.5);
        tea.setPrice("DineIn (Non-AC)", 15);
        ProductModel biryani = new ProductModel();
        biryani.setProductName("Hyderabadi Chicken Dum Biryani");
        biryani.setPrice("Takeaway", 40);
        AppData.printToken = true;
        TransactionModel bill = null;
        for (int i = 0; i < 3; i++) {
            AppData.defaultPrinterWidth = widths[i];
            bill = new TransactionModel("B-" + i, "2024-05-01 10:30", "Takeaway");
            bill.addItem(tea, 2);
            bill.addItem(biryani, 1.5);
            TransactionModel takeaway = bill;
            String out = printed(p -> new PrinterJunction(activity).print(p, takeaway, false));
            assertHas(out, "INVOICE", "KITCHEN TOKEN", "PARCEL", "Bill No: B-" + i, "Masala Tea", "2 x 12.50",
                    "25.00", "Hyderabadi Chicken Dum Biryani", "1.5 x 40.00", "60.00", "85.00", line(32 + 16 * i, '-'));
            // on the 2 inch slips the name is cut to leave room for the quantity
            assertTrue(i > 0 || out.contains("\nHyderabadi Chicken Dum Birya 1.5\n"));
        }
        TransactionModel dineIn = new TransactionModel("B-4", "2024-05-01 11:00", "DineIn (Non-AC)");
        dineIn.addItem(tea, 3);
        String out = printed(p -> new PrinterJunction(activity).print(p, dineIn, false));
        assertHas(out, "INVOICE", "KITCHEN TOKEN", "3 x 15.00", "45.00");
        assertFalse(out.contains("PARCEL"));
        TransactionModel reprint = bill;
        out = printed(p -> new PrinterJunction(activity).print(p, reprint, true));
        assertHas(out, "REPRINT", "Bill No: B-2", "1.5 x 40.00", "85.00");
        assertFalse(out.contains("TOKEN") || out.contains("PARCEL"));
    }

    @Test
    public void testPrintPageHasWidthAndFeeds() throws Exception {
        AppData.beforeFeed = "2";
        AppData.afterFeed = "6";
        for (int i = 0; i < 3; i++) {
            String width = widths[i];
            String out = printed(p -> new PrinterJunction(activity).print("Internal Printer", "Aclas-DEV_POS", "", p, width));
            StringBuilder ruler = new StringBuilder();
            for (int d = 1; d <= 32 + 16 * i; d++) {
                ruler.append(d % 10);
            }
            assertTrue(out.startsWith("\u001b@\u001bd\u0002"));
            assertHas(out, "TEST PRINT", width, "\n" + ruler + "\n");
            assertTrue(out.endsWith("\u001bd\u0006\u001dV\u0001"));
        }
    }

    @Test
    public void reportAndSummaryPrint() throws Exception {
        MatrixCursor cursor = new MatrixCursor(new String[]{"Product", "Qty", "Amount"});
        cursor.addRow(new Object[]{"Paneer Butter Masala", 14, "637.00"});
        cursor.addRow(new Object[]{"Plum Cake", 2, "80.00"});
        String out = printed(p -> new ReportsPrinterJunction(activity).print(p, cursor, "Product Wise",
                "2024-05-01", "2024-05-31", "130.00"));
        cursor.close();
        assertHas(out, "Product Wise", "From 2024-05-01 To 2024-05-31",
                String.format("\n%-16s%16s%16s\n", "Product", "Qty", "Amount"),
                String.format("\n%-16s%16s%16s\n", "Paneer Butter Ma", "14", "637.00"),
                String.format("\n%-16s%16s%16s\n", "Plum Cake", "2", "80.00"), "Grand Total", "130.00");
        // the summary goes to the configured Wi-Fi printer
        String summary = "DAY SUMMARY\nSales 130.00\n";
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppData.defaultPrinterConnection = "Wi-Fi";
            AppData.wifiPrinter = "127.0.0.1";
            AppData.wifiPrinterPort = String.valueOf(server.getLocalPort());
            new SummaryPrinterJunction(activity).print(new PrinterInterface() {
                public void onStart() {}
                public void onConnectingPrinter() {}
                public void onCompleted() {}
                public void onError(String message) {}
            }, summary.getBytes());
            try (Socket wifiPrinter = server.accept()) {
                assertEquals(summary, new String(wifiPrinter.getInputStream().readAllBytes()));
            }
        }
    }

    @Test
    public void reportGoesToItsPrinterBesideWifiScale() throws Exception {
        BlockingQueue<String> readings = new LinkedBlockingQueue<>();
        try (ServerSocket scale = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            ScaleJunction.getInstance(activity).connect("Wi-Fi", "127.0.0.1", String.valueOf(scale.getLocalPort()), new ScaleInterface() {
                public void onStart() {}
                public void onConnectionAvailable() { readings.add("available"); }
                public void onData(String data) { readings.add(data); }
                public void onError(String message) { readings.add(message); }
                public void onDisconnect(String message) { readings.add(message); }
            });
            try (Socket scaleEnd = scale.accept()) {
                assertEquals("available", readings.poll(5, TimeUnit.SECONDS));
                AppData.defaultPrinterConnection = "Wi-Fi";
                AppData.wifiPrinter = "127.0.0.1";
                AppData.wifiPrinterPort = String.valueOf(server.getLocalPort());
                MatrixCursor cursor = new MatrixCursor(new String[]{"Product", "Qty", "Amount"});
                new ReportsPrinterJunction(activity).print(new PrinterInterface() {
                    public void onStart() {}
                    public void onConnectingPrinter() {}
                    public void onCompleted() {}
                    public void onError(String message) {}
                }, cursor, "Day Report", "2024-05-01", "2024-05-01", "0.00");
                try (Socket wifiPrinter = server.accept()) {
                    assertTrue(new String(wifiPrinter.getInputStream().readAllBytes()).contains("Day Report"));
                }
                // the scale's own link is still open
                scaleEnd.getOutputStream().write("1.250 kg\n".getBytes());
                assertEquals("1.250 kg", readings.poll(5, TimeUnit.SECONDS));
                ScaleJunction.getInstance(activity).closeScale();
            }
        }
    }
}
