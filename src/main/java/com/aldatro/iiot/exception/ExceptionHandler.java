/*
 * Handles an uncaught exception in four steps: it logs the exception when storage is writable,
 * builds a text report of the stack trace and the device build fields, launches LoginActivity with
 * that report in the "error" extra, and then ends the process. It acts only once installed as a
 * thread's handler. The Activity given at construction is used both for the storage check and to
 * start the next screen.
 */
package com.aldatro.iiot.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.aldatro.iiot.helper.AppLog;
import com.aldatro.iiot.pos_aoax_offline.LoginActivity;
import com.aldatro.iiot.utils.GeneralUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // Logging is skipped when storage is not writable, but the report below is still built and
        // passed on.
        if(GeneralUtils.isStorageWritable(myContext)) {
            AppLog.logError(exception);
        }

        // printStackTrace includes the cause chain, so nested causes also appear in the report.
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        String errorReport = stackTrace.toString();

        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;
        String sdk = Build.VERSION.SDK;
        String release = Build.VERSION.RELEASE;
        String incremental = Build.VERSION.INCREMENTAL;

        Intent intent = new Intent(myContext, LoginActivity.class);
        StringBuilder report = new StringBuilder();

        report.append("************ CAUSE OF ERROR ************\n\n");
        report.append(errorReport);
        report.append("\n************ DEVICE INFORMATION ***********\n");
        report.append("Brand: ");
        report.append(brand);
        report.append(LINE_SEPARATOR);
        report.append("Device: ");
        report.append(device);
        report.append(LINE_SEPARATOR);
        report.append("Model: ");
        report.append(model);
        report.append(LINE_SEPARATOR);
        report.append("Id: ");
        report.append(id);
        report.append(LINE_SEPARATOR);
        report.append("Product: ");
        report.append(product);
        report.append(LINE_SEPARATOR);
        report.append("\n************ FIRMWARE ************\n");
        report.append("SDK: ");
        report.append(sdk);
        report.append(LINE_SEPARATOR);
        report.append("Release: ");
        report.append(release);
        report.append(LINE_SEPARATOR);
        report.append("Incremental: ");
        report.append(incremental);
        report.append(LINE_SEPARATOR);

        intent.putExtra("error", report.toString());
        // The activity is requested before the process is killed; swapping the two would end the
        // process before the intent is sent.
        myContext.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
        // This line is reached only if killProcess returns; it exits with status 10.
        System.exit(10);
    }
}
