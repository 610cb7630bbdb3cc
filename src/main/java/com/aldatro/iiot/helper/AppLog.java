/*
 * Appends a timestamped stack trace to error_log.txt under AppConfig.appDirectory, creating the
 * folder first; if writing fails, that failure goes to Logcat instead.
 */
package com.aldatro.iiot.helper;

import com.aldatro.iiot.constants.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends errors to error_log.txt in the app's folder on external storage.
 */
public class AppLog {
    public static void logError(Throwable throwable) {
        File folder = new File(AppConfig.appDirectory);
        folder.mkdirs();
        // The true flag opens the file for appending, so earlier entries stay.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, "error_log.txt"), true))) {
            writer.println(new Date());
            throwable.printStackTrace(writer);
            writer.println();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
