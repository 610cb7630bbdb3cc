package com.aldatro.iiot.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

public class GeneralUtils {
    /**
     * Makes the folder under external storage when it is not there yet; true when it exists.
     */
    public static boolean createFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * External storage is mounted and the app may write to it.
     */
    public static boolean isStorageWritable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
