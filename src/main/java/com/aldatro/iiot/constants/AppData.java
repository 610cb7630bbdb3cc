/*
 * Static process-wide settings for the printer and scale links. They cover the printer's
 * connection and paper width, the feed counts, whether invoices and tokens print, and the name,
 * address or port for each transport.
 */
package com.aldatro.iiot.constants;

/**
 * Settings of the running session. LoginActivity loads them from preferences saved under these
 * field names; PrinterSettingsActivity writes both.
 */
public class AppData {
    public static String defaultPrinterConnection = Constants.connectionInternalPrinter;
    public static String defaultPrinterWidth = Constants.width3Inch;
    /**
     * Feed counts are held as text, starting at "0".
     */
    public static String beforeFeed = "0";
    public static String afterFeed = "0";
    public static boolean printInvoice = true;
    public static boolean printToken = AppConfig.isKOTRequired;

    public static String bluetoothPrinter = "";
    public static String wifiPrinter = "";
    public static String wifiPrinterPort = "";
    public static String internalPrinter = "";
    public static String usbPrinter = "";

    public static String defaultScaleConnection = "";
    public static String bluetoothScale = "";
    public static String vcpScale = "";
    public static String wifiScale = "";
    public static String wifiScalePort = "";
    /**
     * A device path, and the only transport field here that does not start empty.
     */
    public static String internalPort = "/dev/ttyHSL0";
}
