package com.aldatro.iiot.hardware;

import android.app.Activity;

/**
 * USB serial ("virtual COM port") scales: a USB device like USBHelper's, with its own connection
 * beside the USB printer's; the scale's readings come as lines from its bulk IN endpoint.
 */
public class VCPHelper extends USBHelper {
    private static VCPHelper instance;

    private VCPHelper(Activity activity) {
        super(activity);
    }

    public static VCPHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new VCPHelper(activity);
        }
        return instance;
    }
}
