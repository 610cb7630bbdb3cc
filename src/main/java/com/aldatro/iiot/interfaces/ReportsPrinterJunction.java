/*
 * Sends a rendered report to the printer chosen by AppData.defaultPrinterConnection, over
 * Bluetooth, Wi-Fi, USB or the internal printer. print stores the cursor and header values in
 * fields. It then prints at once when that link already reports connected, or starts a connection
 * whose onConnected callback prints later. Printing renders the stored fields through
 * ThreeInchReport, sends the bytes on the matching helper, reports completion and closes Bluetooth
 * and Wi-Fi links. Each print call overwrites the stored job, so the callback prints whatever the
 * latest call stored.
 */
package com.aldatro.iiot.interfaces;

import android.app.Activity;
import android.database.Cursor;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.hardware.AclasPrinterHelper;
import com.aldatro.iiot.hardware.BTHelper;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.hardware.WifiHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.invoice.ThreeInchReport;

public class ReportsPrinterJunction {
    private BTHelper btHelper;
    private WifiHelper wifiHelper;
    private USBHelper usbHelper;
    private AclasPrinterHelper aclasPrinterHelper;

    /**
     * Listener for the current job; the connection callbacks report to it, so it must be set
     * before any connection starts, as print does.
     */
    private PrinterInterface printerInterface;

    private ThreeInchReport threeInchReport;

    private String connectionType = "";
    private String tag = getClass().getSimpleName();
    private String reportName;
    private String fromDate;
    private String toDate;
    private String grandTotal;
    /**
     * Held from print until sendToPrinter renders it, which may happen inside the connection
     * callback rather than in print itself.
     */
    private Cursor reportCursor;

    /**
     * Bluetooth, Wi-Fi and USB helpers come from getInstance, while each junction builds its own
     * AclasPrinterHelper.
     */
    public ReportsPrinterJunction(Activity context) {
        threeInchReport = new ThreeInchReport(context);
        btHelper = BTHelper.getInstance(context);
        wifiHelper = WifiHelper.getInstance(context);
        usbHelper = USBHelper.getInstance(context);
        aclasPrinterHelper = new AclasPrinterHelper();
    }


    public void print(PrinterInterface printerInterface, Cursor cursor, String reportName, String fromDate, String toDate, String grandTotal) {
        reportCursor = cursor;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.grandTotal = grandTotal;

        this.reportName = reportName;
        // Read on each call, so a changed setting takes effect on the next print; it must not be
        // null, since a switch on a null String throws NullPointerException.
        connectionType = AppData.defaultPrinterConnection;
        this.printerInterface = printerInterface;

        if (isConnectionAvailable()) {
            this.printerInterface.onStart();
            sendToPrinter();
        } else {
            // On "OK" nothing more happens here and printing waits for
            // connectionInterface.onConnected; any other status is reported at once.
            String status = connectToPrinter();
            // An unlisted type makes connectToPrinter return "", which is not "OK", so for type
            // "Serial" the caller gets onError("Mode :Serial, ").
            if (!status.equalsIgnoreCase("OK")) {
                this.printerInterface.onError("Mode :" + connectionType + ", " + status);
            }
        }
    }


    /**
     * An unlisted connection type counts as not connected.
     */
    private boolean isConnectionAvailable(){
        boolean isConnectionAvailable = false;
        switch (connectionType) {
            case "Bluetooth":
                isConnectionAvailable = btHelper.isConnected();
                break;
            case "Wi-Fi":
                isConnectionAvailable = wifiHelper.isConnected();
                break;
            case "USB":
                isConnectionAvailable = usbHelper.isConnected();
                break;
            case "Internal Printer":
                isConnectionAvailable = aclasPrinterHelper.isConnected();
                break;
        }
        return isConnectionAvailable;
    }

    private String connectToPrinter() {
        String status = "";
        switch (connectionType) {
            case "Bluetooth":
                status = btHelper.connectToName(AppData.bluetoothPrinter, connectionInterface);
                break;
            case "Wi-Fi":
                status = wifiHelper.connect(AppData.wifiPrinter, AppData.wifiPrinterPort, connectionInterface);
                break;
            case "USB":
                status = usbHelper.connectToDisplayName(AppData.usbPrinter, connectionInterface);
                break;
            case "Internal Printer":
                status = aclasPrinterHelper.connect(AppData.internalPrinter, connectionInterface);
                break;
        }
        return status;
    }

    private void sendToPrinter() {
        // Uses the fields stored by the latest print call, which is why print sets them before any
        // connect or send.
        byte[] printData = threeInchReport.getBytes(reportCursor, reportName, fromDate, toDate, grandTotal);

        // Logs the whole payload, decoded with the platform default charset.
        LogUtils.i(tag, "printing content : " + new String(printData));
        switch (connectionType) {
            case "Bluetooth":
                btHelper.send(printData);
                break;
            case "Wi-Fi":
                wifiHelper.send(printData);
                break;
            case "USB":
                usbHelper.send(printData);
                break;
            case "Internal Printer":
                aclasPrinterHelper.send(printData);
                break;
        }
        // Completion is reported once the send call returns, and the link is closed after that.
        printerInterface.onCompleted();
        closePrinter();
    }

    /**
     * Only Bluetooth and Wi-Fi are closed; USB and the internal printer are left as they are, so a
     * later print may find them connected and skip connecting.
     */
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


    /**
     * Passed to every connect call above; the helper drives these callbacks, and printing resumes
     * from onConnected.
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
            // Same steps as print's already-connected branch, so onStart comes before the bytes
            // are sent either way.
            printerInterface.onStart();
            sendToPrinter();
        }

        // Data coming back from the printer is not used.
        @Override
        public void onData(String data) {

        }

        @Override
        public void onError(String message) {
            LogUtils.i(tag, "connectionInterface-onError, " + message);
            printerInterface.onError("Mode :" + connectionType + ", " + message);
        }

        @Override
        public void onDisconnect(String message) {
            // A disconnect is only logged; the caller's listener is not told.
            LogUtils.i(tag, "connectionInterface-onDisconnect, " + message);
        }
    };

}
