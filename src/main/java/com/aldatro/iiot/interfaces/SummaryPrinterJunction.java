/*
 * Sends bytes the caller has already formatted to the printer chosen by
 * AppData.defaultPrinterConnection, over Bluetooth, Wi-Fi, USB or the internal printer. print
 * stores the bytes. It then sends them at once when that link reports connected, or starts a
 * connection whose onConnected callback sends them later. After sending it reports completion to
 * the caller's PrinterInterface and closes Bluetooth and Wi-Fi links, leaving USB and the internal
 * printer as they are.
 */
package com.aldatro.iiot.interfaces;

import android.app.Activity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.hardware.AclasPrinterHelper;
import com.aldatro.iiot.hardware.BTHelper;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.hardware.WifiHelper;
import com.aldatro.iiot.helper.LogUtils;

public class SummaryPrinterJunction {
    private BTHelper btHelper;
    private WifiHelper wifiHelper;
    private USBHelper usbHelper;
    private AclasPrinterHelper aclasPrinterHelper;
    private PrinterInterface printerInterface;

    private String connectionType = "";
    private String tag = getClass().getSimpleName();
    /**
     * Kept from print until sendToPrinter runs, which may be inside the connection callback; a
     * later print call replaces it.
     */
    private byte[] printData;

    public SummaryPrinterJunction(Activity context) {
        btHelper = BTHelper.getInstance(context);
        wifiHelper = WifiHelper.getInstance(context);
        usbHelper = USBHelper.getInstance(context);
        // The shared helpers come from getInstance, while each junction builds its own
        // AclasPrinterHelper.
        aclasPrinterHelper = new AclasPrinterHelper();
    }


    public void print(PrinterInterface printerInterface, byte[] printData) {
        this.printData = printData;
        // Read on every print; it must not be null, since a switch on a null String throws
        // NullPointerException.
        connectionType = AppData.defaultPrinterConnection;
        this.printerInterface = printerInterface;

        if (isConnectionAvailable()) {
            this.printerInterface.onStart();
            sendToPrinter();
        } else {
            // On "OK" printing waits for onConnected; any other status, including "" for an
            // unlisted type, becomes onError, such as "Mode :Serial, " for type "Serial".
            String status = connectToPrinter();
            if (!status.equalsIgnoreCase("OK")) {
                this.printerInterface.onError("Mode :" + connectionType + ", " + status);
            }
        }
    }


    /**
     * An unlisted type counts as not connected.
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
        // Logs the whole payload, decoded with the platform default charset; printData must not be
        // null here.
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
        // Completion is reported once the send call returns, before the link is closed.
        printerInterface.onCompleted();
        closePrinter();
    }

    /**
     * USB and the internal printer are not closed, so the next print may find them connected and
     * skip connecting.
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
     * Handed to each connect call; onConnected resumes the job with the stored bytes.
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
            // Same order as print's connected branch: onStart, then send.
            printerInterface.onStart();
            sendToPrinter();
        }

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
            // Only logged; the caller is not told of a disconnect.
            LogUtils.i(tag, "connectionInterface-onDisconnect, " + message);
        }
    };

}
