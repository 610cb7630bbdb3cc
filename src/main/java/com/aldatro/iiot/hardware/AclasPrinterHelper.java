/*
 * Wraps a Printer reached over a USB port: connect stores a ConnectionInterface and a port name,
 * then opens the printer on a new background thread, reporting through onStart, onConnected or
 * onError with a text from getPrinterStatus. The Printer exists only when Build.DEVICE matches a
 * fixed name; elsewhere connect reports a device error. Once connected, send writes raw bytes, and
 * isConnected, isPaperExist and closePrinter query or end the same Printer instance.
 */
package com.aldatro.iiot.hardware;

import GalroTec.USBPort;

import norlavio.Printer;

import android.os.Build;

import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.interfaces.ConnectionInterface;

import java.util.ArrayList;

public class AclasPrinterHelper {


    private final int printerType = 1;
    private final int printerMode = 0;
    private final int stdEpsonMode = 0;
    public String defaultDeviceName = "Aclas-DEV_POS";
    private Printer aclasPrinter;
    private String aclasPrinterName;
    private int vendorID, productID;
    private ConnectionInterface connectionInterface;

    /**
     * Each connect() runs this on a new Thread, as a Thread can be started only once.
     */
    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Starts negative so a missing printer falls through to onError; onStart is then
            // skipped.
            int err = -1;
            if (aclasPrinter != null) {

                connectionInterface.onStart();

                // Modes are set before Open, which uses a port built from the stored
                // aclasPrinterName.
                aclasPrinter.SetPrintMode(printerMode);
                aclasPrinter.SetStdEpsonMode(stdEpsonMode);


                USBPort commDev = new USBPort("", aclasPrinterName, "");
                err = aclasPrinter.Open(printerType, commDev);

            }
            // Only a positive Open result counts as connected; zero and negatives report the
            // current status text.
            if (err > 0) {
                connectionInterface.onConnected();

            } else {
                connectionInterface.onError(getPrinterStatus());
            }
        }
    };

    /**
     * Same flow as connectTask, but the port is addressed by vendorID and productID and the
     * outcome is logged.
     */
    private final Runnable connectByIdTask = new Runnable() {
        @Override
        public void run() {

            connectionInterface.onStart();
            USBPort commDev;
            aclasPrinter.SetPrintMode(printerMode);
            aclasPrinter.SetStdEpsonMode(stdEpsonMode);
            commDev = new USBPort(vendorID, productID);
            LogUtils.i("Aclas connect", "comm dev " + commDev.toString());


            int err = aclasPrinter.Open(printerType, commDev);

            if (err > 0) {
                LogUtils.i("Aclas connect", "connected");
                connectionInterface.onConnected();

            } else {
                connectionInterface.onError(getPrinterStatus());
            }
        }
    };

    /**
     * aclasPrinter stays null on other devices; connectTask handles that, and isConnected and send
     * catch the resulting exception.
     */
    public AclasPrinterHelper() {
        if (Build.DEVICE.equalsIgnoreCase("msm8916_32")) {
            aclasPrinter = new Printer();
        }

    }


    /**
     * Uses the USBPort name at index 0. Returns "OK" at once; the real outcome arrives later
     * through the callbacks on the new thread.
     */
    public String connect(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;

        this.aclasPrinterName = USBPort.getDeviceName(0);
        new Thread(connectTask).start();
        return "OK";
    }

    public String connect(String printerName, ConnectionInterface connectionInterface) {
        this.aclasPrinterName = printerName;
        this.connectionInterface = connectionInterface;

        new Thread(connectTask).start();

        return "OK";
    }

    /**
     * Empty list on other devices; otherwise the list from Printer.getPrinterList.
     */
    public ArrayList<String> getDevices() {
        ArrayList<String> deviceList = new ArrayList<>();

        if (Build.DEVICE.equalsIgnoreCase("msm8916_32")) {

            deviceList = Printer.getPrinterList();
        }

        return deviceList;
    }

    /**
     * True only for Printer.Status_OK; any exception, including one from a null printer, gives
     * false.
     */
    public boolean isConnected() {
        boolean status = false;
        try {
            if (aclasPrinter.GetStatus() == Printer.Status_OK) {
                status = true;
            }
        } catch (Exception e) {
        }
        return status;
    }



      /**
       * Codes outside 0 to 8 give an empty string. Without a printer (another device than the
       * terminal) the status is a device error.
       */
      private String getPrinterStatus(){
        String status = "";

        int printerStatus   =       aclasPrinter == null ? Printer.Status_DeviceError : aclasPrinter.GetStatus();
        switch (printerStatus) {
            case Printer.Status_OK:
                status += printerStatus + "-- All status is OK";
                break;
            case Printer.Status_Busy:
                status += printerStatus + "-- Busy";
                break;
            case Printer.Status_PaperOut:
                status += printerStatus + "-- Paper out";
                break;
            case Printer.Status_OverHot:
                status += printerStatus + "-- Over hot";
                break;
            case Printer.Status_CoverOpened:
                status += printerStatus + "-- Cover opened ";
                break;
            case Printer.Status_Closed:
                status += printerStatus + "-- Closed";
                break;
            case Printer.Status_DeviceError:
                status += printerStatus + "-- Device error";
                break;
            case Printer.Status_VerifyFailed:
                status += printerStatus + "-- Device verify failed";
                break;
            case Printer.Status_OtherError:
                status += printerStatus + "-- Other error";
                break;
        }



        return  status;

    }

    /**
     * Stops, then closes; without a printer it does nothing.
     */
    public void closePrinter() {

        if (aclasPrinter != null) {
            aclasPrinter.Stop();
            aclasPrinter.Close();
        }

    }



    /**
     * Logs the bytes as text, then writes; any failure is printed and swallowed, so callers see no
     * error.
     */
    public void send(byte[] data) {
        try {
            LogUtils.i("Aclas writer", new String(data));
            aclasPrinter.Write(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Null content is ignored; the rest is encoded with the default charset.
     */
    public void send(String content) {
        if (content != null) {
            send(content.getBytes());
        }
    }

    public boolean isPaperExist() {

        return aclasPrinter.IsPaperExist();
    }

    private void setContrast(int contrastVal) {


        // Logs the SetContrast return value rather than passing it back.
        LogUtils.i("aclas set contrast", String.valueOf(aclasPrinter.SetContrast(contrastVal)));

    }

}
