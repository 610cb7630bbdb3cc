/*
 * Routes print jobs to one of four printer transports, chosen by a connection-type string:
 * Bluetooth, Wi-Fi, internal printer or USB. A print call stores the job in fields, then sends at
 * once if the transport reports a connection. Otherwise it starts a connection, and the
 * connectionInterface callback resumes the job by calling sendToPrinter when the link is up.
 * sendToPrinter builds receipt bytes for the configured paper width and sends them: a test page,
 * or for a sale an invoice, a token and a parcel slip. It then reports completion and closes
 * Bluetooth or Wi-Fi links. Because the callback reads the stored fields when it fires, the data
 * printed is whatever the latest print call left there.
 */
package com.aldatro.iiot.interfaces;

import android.app.Activity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.hardware.AclasPrinterHelper;
import com.aldatro.iiot.hardware.BTHelper;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.hardware.WifiHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.invoice.FourInchInvoice1;
import com.aldatro.iiot.invoice.FourInchParcel;
import com.aldatro.iiot.invoice.FourInchToken;
import com.aldatro.iiot.invoice.TestPrints;
import com.aldatro.iiot.invoice.ThreeInchInvoice1;
import com.aldatro.iiot.invoice.ThreeInchParcel;
import com.aldatro.iiot.invoice.ThreeInchToken;
import com.aldatro.iiot.invoice.TwoInchInvoice1;
import com.aldatro.iiot.invoice.TwoInchParcel;
import com.aldatro.iiot.invoice.TwoInchToken;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.utils.MathUtils;

import java.util.ArrayList;

public class PrinterJunction {

    /**
     * Receiver of progress for the current job. Every print call replaces it, and the connection
     * callbacks report to whichever receiver was stored last.
     */
    private PrinterInterface printerInterface;
    private Activity activity;
    private BTHelper btHelper;
    private WifiHelper wifiHelper;
    private USBHelper usbHelper;
    private TransactionModel transactionModel;
    private AclasPrinterHelper aclasPrinterHelper;
    /**
     * An empty type matches no switch case. Until a print call sets it, isConnectionAvailable
     * returns false and connectToPrinter returns an empty string.
     */
    private String connectionType = "";
    private String tag = this.getClass().getSimpleName();
    /**
     * Chooses between the test-page branch and the sale branch in sendToPrinter. Each print
     * overload sets it.
     */
    private boolean isTestPrint = false;
    /**
     * Set only by the sale overload. The test branch never reads it, so a leftover value does not
     * affect test pages.
     */
    private boolean isRePrint = false;
    /**
     * Read only in the test branch. It selects the test page layout, while sale receipts use
     * AppData.defaultPrinterWidth.
     */
    private String testPrintWidth = "3 Inch";

    public PrinterJunction(Activity activity) {
        this.activity = activity;
        btHelper = BTHelper.getInstance(activity);
        wifiHelper = WifiHelper.getInstance(activity);
        usbHelper = USBHelper.getInstance(activity);
        // The three transport helpers come from getInstance, while the internal-printer helper is
        // created fresh for each junction.
        aclasPrinterHelper = new AclasPrinterHelper();
    }

    /**
     * Prints a sale using the connection type from AppData. If the transport is already connected,
     * onStart fires and the bytes are sent in this call. Otherwise only the connection is started,
     * and printing happens later in connectionInterface.onConnected.
     */
    public void print(PrinterInterface printerInterface, TransactionModel transactionModel, boolean isRePrint) {
        isTestPrint = false;
        this.isRePrint = isRePrint;
        this.transactionModel = transactionModel;
        connectionType = AppData.defaultPrinterConnection;
        this.printerInterface = printerInterface;
        if (isConnectionAvailable()) {
            this.printerInterface.onStart();
            sendToPrinter();
        } else {
            String conResult = connectToPrinter();
            // Any result other than "OK", ignoring case, is reported straight away. For example, a
            // stored type of "Serial" matches no case, so connectToPrinter returns "" and
            // onError("") is called.
            if (!conResult.equalsIgnoreCase("OK")) {
                this.printerInterface.onError(conResult);
            }
        }
    }

    /**
     * Test print against an explicitly named printer rather than the one saved in AppData.
     * transactionModel is left untouched because the test branch never reads it.
     */
    public void print(String connectionType, String printerName, String printerPort,
                      PrinterInterface printerInterface, String width) {
        isTestPrint = true;
        this.connectionType = connectionType;
        this.printerInterface = printerInterface;
        this.testPrintWidth = width;
        if (isConnectionAvailable()) {
            this.printerInterface.onStart();
            sendToPrinter();
        } else {
            String conResult = connectToPrinter(printerName, printerPort);
            if (!conResult.equalsIgnoreCase("OK")) {
                this.printerInterface.onError(conResult);
            }
        }

    }


    /**
     * Reports false for any connection type outside the four known ones.
     */
    private boolean isConnectionAvailable() {
        boolean isConnected = false;
        switch (connectionType) {
            case "Bluetooth":
                isConnected = btHelper.isConnected();
                break;
            case "Wi-Fi":
                isConnected = wifiHelper.isConnected();
                break;
            case "Internal Printer":
                isConnected = aclasPrinterHelper.isConnected();
                break;
            case "USB":
                isConnected = usbHelper.isConnected();
                break;
        }
        return isConnected;
    }

    /**
     * The port is used only for Wi-Fi. The other transports look the device up by name alone.
     */
    private String connectToPrinter(String name, String port) {
        String res = "";
        switch (connectionType) {
            case "Bluetooth":
                res = btHelper.connectToName(name, connectionInterface);
                break;
            case "Wi-Fi":
                res = wifiHelper.connect(name, port, connectionInterface);
                break;
            case "Internal Printer":
                res = aclasPrinterHelper.connect(name, connectionInterface);
                break;
            case "USB":
                res = usbHelper.connectToDisplayName(name, connectionInterface);
                break;
        }
        return res;
    }

    /**
     * Same routing as the overload above, but the device name and Wi-Fi port come from the saved
     * AppData settings.
     */
    private String connectToPrinter() {
        String res = "";
        switch (connectionType) {
            case "Bluetooth":
                res = btHelper.connectToName(AppData.bluetoothPrinter, connectionInterface);
                break;
            case "Wi-Fi":
                res = wifiHelper.connect(AppData.wifiPrinter, AppData.wifiPrinterPort, connectionInterface);
                break;
            case "Internal Printer":
                res = aclasPrinterHelper.connect(AppData.internalPrinter, connectionInterface);
                break;
            case "USB":
                res = usbHelper.connectToDisplayName(AppData.usbPrinter, connectionInterface);
                break;
        }
        return res;
    }


    /**
     * Bridges transport events back to the job. onConnected sends using the fields stored by the
     * last print call, so sendToPrinter must not be reached before a print call has set
     * printerInterface and connectionType.
     */
    private ConnectionInterface connectionInterface = new ConnectionInterface() {

        @Override
        public void onStart() {
            LogUtils.i(tag, "connectionInterface-onStart");
            printerInterface.onConnectingPrinter();
        }

        @Override
        public void onConnected() {
            LogUtils.i(tag, "connectionInterface-onConnected");
            printerInterface.onStart();
            sendToPrinter();
        }

        @Override
        public void onError(String err) {
            LogUtils.i(tag, "connectionInterface-onError, " + err);
            printerInterface.onError(err);
        }

        @Override
        public void onData(String msg) {

        }

        @Override
        public void onDisconnect(String msg) {

        }

    };


    /**
     * Builds and sends the job on the stored connection type, then reports completion and closes
     * the link. For a new Delivery sale with printInvoice and printToken both on, the invoice
     * chunks go first, then the token, then the parcel slip. A reprint of the same sale sends only
     * the invoice.
     */
    private void sendToPrinter() {
        String width = AppData.defaultPrinterWidth;
        int feedBef = MathUtils.getInt(AppData.beforeFeed);
        int feedAft = MathUtils.getInt(AppData.afterFeed);
        // Starts as an empty array, so a width that matches no case sends zero bytes rather than
        // failing.
        byte[] bytes = "".getBytes();
        ArrayList<byte[]> invoiceContent = new ArrayList<>();
        // The feed values are passed only to the test pages. Invoice, token and parcel builders
        // receive them only in the log lines.
        if (isTestPrint) {
            switch (testPrintWidth) {
                case "2 Inch":
                    bytes = TestPrints.twoInchTestPrint(feedBef, feedAft);
                    break;
                case "3 Inch":
                    bytes = TestPrints.threeInchTestPrint(feedBef, feedAft);
                    break;
                case "4 Inch":
                    bytes = TestPrints.fourInchTestPrint(feedBef, feedAft);
                    break;
            }
            LogUtils.i(tag, "Test Print, width:" + testPrintWidth + ", feed:" + feedBef + "," + feedAft + ", content:" + new String(bytes));
            switch (connectionType) {
                case "Bluetooth":
                    btHelper.send(bytes);
                    break;
                case "Wi-Fi":
                    wifiHelper.send(bytes);
                    break;
                case "Internal Printer":
                    aclasPrinterHelper.send(bytes);
                    break;
                case "USB":
                    usbHelper.send(bytes);
                    break;
            }

        } else {
            // A reprint forces the invoice even when invoice printing is switched off in AppData.
            if (AppData.printInvoice || isRePrint) {
                switch (width) {
                    case "2 Inch":
                        TwoInchInvoice1 twoInchInvoice1 = new TwoInchInvoice1(activity);
                        invoiceContent = twoInchInvoice1.getBytes(transactionModel, isRePrint);
                        break;
                    case "3 Inch":
                        ThreeInchInvoice1 threeInchInvoice1 = new ThreeInchInvoice1(activity);
                        invoiceContent = threeInchInvoice1.getBytes(transactionModel, isRePrint);
                        break;
                    case "4 Inch":
                        FourInchInvoice1 fourInchInvoice1 = new FourInchInvoice1(activity);
                        invoiceContent = fourInchInvoice1.getBytes(transactionModel, isRePrint);
                        break;
                }
                LogUtils.i(tag, "Invoice Print, width:" + width + ", feed:" + feedBef + "," + feedAft + ", length :" + invoiceContent.size());
                switch (connectionType) {
                    case "Bluetooth":
                        // The invoice arrives as a list of byte chunks, sent one after another in
                        // list order.
                        for (byte[] res : invoiceContent) {
                            btHelper.send(res);
                        }
                        break;
                    case "Wi-Fi":
                        for (byte[] res : invoiceContent) {
                            wifiHelper.send(res);
                        }
                        break;
                    case "Internal Printer":
                        for (byte[] res : invoiceContent) {
                            aclasPrinterHelper.send(res);
                        }
                        break;
                    case "USB":
                        for (byte[] res : invoiceContent) {
                            usbHelper.send(res);
                        }
                        break;
                }
            }

            // Tokens are skipped on a reprint, so reprinting does not produce a second token.
            if (AppData.printToken && !isRePrint) {
                switch (width) {
                    case "2 Inch":
                        TwoInchToken twoInchToken = new TwoInchToken(activity);
                        bytes = twoInchToken.getBytes(transactionModel);
                        break;
                    case "3 Inch":
                        ThreeInchToken threeInchToken = new ThreeInchToken(activity);
                        bytes = threeInchToken.getBytes(transactionModel);
                        break;
                    case "4 Inch":
                        FourInchToken fourInchToken = new FourInchToken(activity);
                        bytes = fourInchToken.getBytes(transactionModel);
                        break;
                }
                LogUtils.i(tag, "Token Print, width:" + width + ", feed:" + feedBef + "," + feedAft + ", length :" + bytes.length + ", content:" + new String(bytes));
                switch (connectionType) {
                    case "Bluetooth":
                        btHelper.send(bytes);
                        break;
                    case "Wi-Fi":
                        wifiHelper.send(bytes);
                        break;
                    case "Internal Printer":
                        aclasPrinterHelper.send(bytes);
                        break;
                    case "USB":
                        usbHelper.send(bytes);
                        break;
                }
            }
            // The parcel slip needs invoice printing on, a bill type of Takeaway or Delivery, and
            // a non-reprint. A dine-in bill or any reprint produces no parcel slip.
            if (AppData.printInvoice &&
                    (transactionModel.getBillType().equals("Takeaway") || transactionModel.getBillType().equalsIgnoreCase("Delivery")) && !isRePrint) {
                byte[] parcelBytes = "".getBytes();
                switch (width) {
                    case "2 Inch":
                        TwoInchParcel twoInchParcel = new TwoInchParcel(activity);
                        parcelBytes = twoInchParcel.getBytes(transactionModel);
                        break;
                    case "3 Inch":
                        ThreeInchParcel threeInchParcel = new ThreeInchParcel(activity);
                        parcelBytes = threeInchParcel.getBytes(transactionModel);
                        break;
                    case "4 Inch":
                        FourInchParcel fourInchParcel = new FourInchParcel(activity);
                        parcelBytes = fourInchParcel.getBytes(transactionModel);
                        break;
                }
                LogUtils.i(tag, "Parcel Print, width:" + width + ", feed:" + feedBef + "," + feedAft + ", length :" + parcelBytes.length + ", content:" + new String(parcelBytes));
                switch (connectionType) {
                    case "Bluetooth":
                        btHelper.send(parcelBytes);
                        break;
                    case "Wi-Fi":
                        wifiHelper.send(parcelBytes);
                        break;
                    case "Internal Printer":
                        aclasPrinterHelper.send(parcelBytes);
                        break;
                    case "USB":
                        usbHelper.send(parcelBytes);
                        break;
                }
            }
        }
        // Completion is reported once the send calls have returned, before closePrinter runs. It
        // fires for test and sale jobs alike.
        printerInterface.onCompleted();
        closePrinter();
    }

    // Only Bluetooth and Wi-Fi connections are closed after a print job
    private void closePrinter() {
        switch (connectionType) {
            case "Bluetooth":
                btHelper.close();
                break;
            case "Wi-Fi":
                wifiHelper.close();
                break;
        }
    }


}
