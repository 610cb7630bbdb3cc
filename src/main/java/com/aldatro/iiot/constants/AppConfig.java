/*
 * Holds the app's identity strings and feature switches as static fields. The strings and booleans
 * are compile-time constants, so code that uses them gets the values copied in when it is
 * compiled. appDirectory is not a compile-time constant. It is computed once, when the class is
 * first loaded, as the external storage root followed by "AllPOS_AOAX_Offline" and a trailing
 * separator.
 */
package com.aldatro.iiot.constants;

import android.os.Environment;

import java.io.File;

public class AppConfig {
    public static final String packageName      = "com.aldatro.iiot.pos_aoax_offline";
    public static final String defaultPackage   = "com.aldatro.iiot";
    public static final String appName          = "AllPOS";
    public static final String productName      = "POS AOAX OFFLINE";
    public static final String productCode      = "ANDPOSAOAXO";
    public static final String moduleType       = "AOAX_Offline";

    // Should include / at last
    public static final String appDirectory     = Environment.getExternalStorageDirectory().getPath() + File.separator + appName + '_' + moduleType + File.separator;
    public static final boolean isSecondDisplayRequired = true;
    public static final boolean billTypeInSpinner = false;
    public static final boolean isKOTRequired    = false;
    public static final boolean isLoginRequired    = true;
    public static final boolean isLicenceRequired    = true;
}
