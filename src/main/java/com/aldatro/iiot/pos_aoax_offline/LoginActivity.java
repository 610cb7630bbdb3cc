/*
 * Sets a crash handler on start, copies the saved printer settings into the static AppData fields
 * that the printing code reads, and wires two buttons to the printer settings and price update
 * screens. When the intent carries an "error" extra, the crash text is shown in an alert whose
 * buttons only close it.
 */
package com.aldatro.iiot.pos_aoax_offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.exception.ExceptionHandler;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.helper.SimpleAlertHelper;
import com.aldatro.iiot.interfaces.SimpleAlertInterface;

/**
 * The app's start, and where a crash lands with its report under the extra "error". It loads the
 * saved settings into AppData and opens the settings screens.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Set as the process-wide default, so a crash on any thread after this point goes to
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(LoginActivity.this));

        // Runs before any screen can be opened, so the settings screens and any print see the
        // saved values.
        loadSettings();

        findViewById(R.id.printerSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PrinterSettingsActivity.class));
            }
        });

        findViewById(R.id.priceUpdateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PriceUpdateActivity.class));
            }
        });

        // Only a launch that carries a crash report has this extra; a normal start skips the
        // alert.
        String error = getIntent().getStringExtra("error");
        if (error != null) {
            new SimpleAlertHelper().showAlert(LoginActivity.this, error, "OK", "Close", alertInterface, true);
        }
    }

    /**
     * Reads what PrinterSettingsActivity.saveTask saved, under the AppData field names.
     */
    private void loadSettings() {
        // Each read passes the current AppData value as its default, so a key that was never saved
        // leaves that field as it was.
        MySharedPrefs sharedPrefs = new MySharedPrefs(LoginActivity.this);

        AppData.defaultPrinterConnection = sharedPrefs.getString("defaultPrinterConnection", AppData.defaultPrinterConnection);
        AppData.internalPrinter = sharedPrefs.getString("internalPrinter", AppData.internalPrinter);
        AppData.bluetoothPrinter = sharedPrefs.getString("bluetoothPrinter", AppData.bluetoothPrinter);
        AppData.wifiPrinter = sharedPrefs.getString("wifiPrinter", AppData.wifiPrinter);
        AppData.wifiPrinterPort = sharedPrefs.getString("wifiPrinterPort", AppData.wifiPrinterPort);
        AppData.usbPrinter = sharedPrefs.getString("usbPrinter", AppData.usbPrinter);
        AppData.defaultPrinterWidth = sharedPrefs.getString("defaultPrinterWidth", AppData.defaultPrinterWidth);
    }

    /**
     * Field initialisers run before onCreate, so this is set when the crash alert uses it; every
     * button does nothing beyond closing the alert.
     */
    private final SimpleAlertInterface alertInterface = new SimpleAlertInterface() {
        @Override
        public void onConfirm() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onNeutral(String neutral) {

        }
    };
}
