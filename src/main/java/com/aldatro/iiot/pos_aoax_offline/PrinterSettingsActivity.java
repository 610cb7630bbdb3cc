/*
 * Lets the user pick a printer connection (internal, Bluetooth, Wi-Fi or USB) and paper width,
 * browse candidate devices, save the choice and send a test print. The field selectedPrinter holds
 * the text of the checked connection button and steers displayDevices, saveTask, testPrintTask and
 * the broadcast receiver, so those labels must match the strings their checks compare. Listeners
 * are attached before setupViews, so restoring the saved connection runs displayDevices, which
 * fills the list from BTHelper, USBHelper or AclasPrinterHelper. Saving writes AppData and
 * MySharedPrefs; a test print goes through PrinterJunction and reports back on printerInterface.
 */
package com.aldatro.iiot.pos_aoax_offline;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.hardware.AclasPrinterHelper;
import com.aldatro.iiot.hardware.BTHelper;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.hardware.WifiHelper;
import com.aldatro.iiot.helper.AppLog;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.interfaces.PrinterInterface;
import com.aldatro.iiot.interfaces.PrinterJunction;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.GeneralUtils;
import com.aldatro.iiot.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Objects;

public class PrinterSettingsActivity extends AppCompatActivity {

    RadioGroup connectionGroup, widthGroup;
    RadioButton connectionBluetooth, connectionWifi, connectionUsb, connectionInternal;
    TextView deviceListHeader, connectionStatus;
    Button saveButton, testPrintButton;
    EditText deviceName, portNumber;
    ListView devicesListView;
    /**
     * Names in the device list, replaced by whichever loader ran last.
     */
    ArrayList<String> deviceNames;
    /**
     * Adapter of the last loaded list; item clicks read names from it, and the Wi-Fi case hides
     * the list without dropping it.
     */
    ArrayAdapter<String> devicesAdapter;
    RadioButton selectedConnection;
    RadioButton twoInch, threeInch, fourInch, selectedInch;
    ProgressBar loadingProgressBar;


    /**
     * The switches compare this label case-sensitively while the receiver ignores case; setupViews
     * overwrites this starting value with the saved one.
     */
    String selectedPrinter = "Bluetooth";

    /**
     * Last name and port read by saveTask from the input fields.
     */
    String device, port;

    MySharedPrefs sharedPrefs;
    BTHelper btHelper;
    WifiHelper wifiHelper;
    USBHelper usbHelper;
    SoundUtils soundUtils;
    AclasPrinterHelper aclasPrinterHelper;

    /**
     * Sends test prints over the connection type named in selectedPrinter.
     */
    PrinterJunction printerJunction;
    /**
     * Default handler found at creation, put back in onDestroy.
     */
    Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Registered only between onResume and onPause. It reloads the device list when Bluetooth
     * turns on or a USB device is attached or detached, but only if that connection type is
     * selected. It also passes the USB permission result to usbHelper.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread. For Bluetooth only a change to STATE_ON reloads; turning off
        // leaves the list as it is.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                if (selectedPrinter.equalsIgnoreCase("Bluetooth")) {
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                        displayDevices();
                    }
                }

            } else if (action != null && (action.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                    || action.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_DETACHED))) {
                if (selectedPrinter.equalsIgnoreCase("USB")) {
                    loadUsbDevices();
                }
            } else if (action != null && action.equalsIgnoreCase(USBHelper.usbPermission)) {
                // A missing "permission" flag reads as false and is handled as a denial.
                if (Objects.requireNonNull(intent.getExtras()).getBoolean("permission")) {
                    usbHelper.onPermissionGranted();
                } else {
                    soundUtils.playAccessDenied();
                    // printerInterface is declared after receiver, but both are set during
                    // construction, so it exists before any broadcast can arrive.
                    printerInterface.onError("Usb permission denied!");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printer_settings);

        initializeClasses();

        initializeViews();

        listeners();

        setupViews();

        // Replaces the handler for every thread in the process until this screen is destroyed. Any
        // uncaught exception then goes through handleException.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                handleException(thread, exception);
            }
        });

    }


    private void initializeClasses() {

        sharedPrefs = new MySharedPrefs(PrinterSettingsActivity.this);
        soundUtils = new SoundUtils(PrinterSettingsActivity.this);

        // The three connection helpers come from getInstance factories, while the printer junction
        // and the Aclas helper are created new for this screen.
        btHelper = BTHelper.getInstance(this);
        wifiHelper = WifiHelper.getInstance(this);
        usbHelper = USBHelper.getInstance(this);

        printerJunction = new PrinterJunction(PrinterSettingsActivity.this);

        aclasPrinterHelper = new AclasPrinterHelper();
    }

    private void initializeViews() {

        //Action bar settings
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Printer Settings");

        connectionGroup = findViewById(R.id.connectionGroup);
        connectionBluetooth = findViewById(R.id.connectionBluetooth);
        connectionWifi = findViewById(R.id.connectionWifi);
        connectionUsb = findViewById(R.id.connectionUsb);
        connectionInternal = findViewById(R.id.connectionInternal);

        widthGroup = findViewById(R.id.widthGroup);
        twoInch = findViewById(R.id.twoInch);
        threeInch = findViewById(R.id.threeInch);
        fourInch = findViewById(R.id.fourInch);

        deviceListHeader = findViewById(R.id.deviceListHeader);
        deviceName = findViewById(R.id.deviceName);
        portNumber = findViewById(R.id.portNumber);
        saveButton = findViewById(R.id.saveButton);
        testPrintButton = findViewById(R.id.testPrintButton);
        devicesListView = findViewById(R.id.devicesListView);

        connectionStatus = findViewById(R.id.connectionStatus);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);

    }

    private void listeners() {

        // Fires on every change of the checked connection button, including the setChecked calls
        // in setupViews.
        connectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                selectedConnection = findViewById(checkedId);
                // The button's visible text becomes selectedPrinter; for example "Wi-Fi" leads
                // displayDevices to case 2 and shows the port field.
                selectedPrinter = selectedConnection.getText().toString();

                displayDevices();

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playClick();

                saveTask();

            }
        });

        testPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playClick();

                testPrintTask();

            }
        });

        // Tapping a device only fills the name field; nothing is stored until Save is pressed.
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (devicesAdapter != null) {
                    // ArrayAdapter ids equal positions, so id picks the tapped name.
                    deviceName.setText(devicesAdapter.getItem((int) id));
                }
            }
        });

    }

    /**
     * Restores saved choices into the radio groups. With no saved connection "Internal Printer" is
     * used; a value outside the four labels checks no button here, so displayDevices is not called
     * from this method.
     */
    private void setupViews() {

        // 0 = internal, 1 = bluetooth, 2 = wi-fi, 3 = usb, -1 = unknown
        int value = -1;

        selectedPrinter = sharedPrefs.getString("defaultPrinterConnection", "Internal Printer");

        // The label becomes an index and the index picks the button, the same two-step mapping
        // saveTask and displayDevices use.
        switch (selectedPrinter) {
            case "Internal Printer":
                value = 0;
                break;
            case "Bluetooth":
                value = 1;
                break;
            case "Wi-Fi":
                value = 2;
                break;
            case "USB":
                value = 3;
                break;
            default:
                break;
        }

        switch (value) {
            case 0:
                connectionInternal.setChecked(true);
                break;
            case 1:
                connectionBluetooth.setChecked(true);
                break;
            case 2:
                connectionWifi.setChecked(true);
                break;
            case 3:
                connectionUsb.setChecked(true);
                break;
            default:
                break;
        }

        // The saved width's button is checked; with none saved, the layout's 3 Inch stays.
        switch (sharedPrefs.getString("defaultPrinterWidth", "3 Inch")) {
            case "2 Inch":
                twoInch.setChecked(true);
                break;
            case "4 Inch":
                fourInch.setChecked(true);
                break;
            default:
                break;
        }

        // Disables the button whose type equals AppData.defaultScaleConnection, ignoring case; any
        // other value leaves all four enabled.
        String defaultScaleConnection = AppData.defaultScaleConnection;

        if (defaultScaleConnection.equalsIgnoreCase("Bluetooth")) {
            connectionBluetooth.setEnabled(false);
        } else if (defaultScaleConnection.equalsIgnoreCase("Wi-Fi")) {
            connectionWifi.setEnabled(false);
        }

    }

    /**
     * Prints with what is on screen, not what was saved, so a setting can be tried before Save.
     */
    public void testPrintTask() {

        String printerName = deviceName.getText().toString().trim();
        String printerPort = portNumber.getText().toString().trim();
        // Relies on the width group having a checked button, which the layout or setupViews
        // provides.
        selectedInch = findViewById(widthGroup.getCheckedRadioButtonId());
        String width = selectedInch.getText().toString();

        // Progress and errors come back through printerInterface, whose callbacks move themselves
        // to the UI thread.
        printerJunction.print(selectedPrinter, printerName, printerPort, printerInterface, width);

    }

    /**
     * Writes both AppData and preferences, so the running session and the next launch agree. Only
     * the slot for the current connection type is written, and the port is saved only for Wi-Fi.
     */
    private void saveTask() {

        // Both fields are trimmed; an empty field is stored as an empty string.
        device = deviceName.getText().toString().trim();
        port = portNumber.getText().toString().trim();

        // Connection type and width are written for every type, before the per-type slot below.
        AppData.defaultPrinterConnection = selectedPrinter;
        sharedPrefs.putString("defaultPrinterConnection", AppData.defaultPrinterConnection);

        // The checked width's label, as testPrintTask passes it to the printer.
        selectedInch = findViewById(widthGroup.getCheckedRadioButtonId());
        AppData.defaultPrinterWidth = selectedInch.getText().toString();
        sharedPrefs.putString("defaultPrinterWidth", AppData.defaultPrinterWidth);

        int value = -1;

        switch (selectedPrinter) {
            case "Internal Printer":
                value = 0;
                break;
            case "Bluetooth":
                value = 1;
                break;
            case "Wi-Fi":
                value = 2;
                break;
            case "USB":
                value = 3;
                break;
            default:
                break;
        }

        // Each type has its own name key, so saving one type keeps the names saved for the others.
        // Example: with "Wi-Fi" checked value is 2 and both wifiPrinter and wifiPrinterPort are
        // written; with "USB" only usbPrinter.
        switch (value) {
            case 0:
                AppData.internalPrinter = device;
                sharedPrefs.putString("internalPrinter", device);
                break;
            case 1:
                AppData.bluetoothPrinter = device;
                sharedPrefs.putString("bluetoothPrinter", device);
                break;
            case 2:
                AppData.wifiPrinter = device;
                AppData.wifiPrinterPort = port;
                sharedPrefs.putString("wifiPrinter", device);
                sharedPrefs.putString("wifiPrinterPort", port);
                break;
            case 3:
                AppData.usbPrinter = device;
                sharedPrefs.putString("usbPrinter", device);
                break;
            default:
                break;
        }

        // The confirmation appears after every save, even when selectedPrinter matched no case and
        // only type and width were written.
        AlertUtils.showSuccessSnackBar(saveButton, "Saved");

    }

    /**
     * Redraws the device area for selectedPrinter: puts that type's saved name into the field and
     * loads its list. Port visibility and list visibility are reset first, so each case only
     * changes what differs from that default.
     */
    public void displayDevices() {

        portNumber.setVisibility(View.GONE);

        deviceListHeader.setVisibility(View.VISIBLE);
        devicesListView.setVisibility(View.VISIBLE);

        int value = -1;

        switch (selectedPrinter) {
            case "Internal Printer":
                value = 0;
                break;
            case "Bluetooth":
                value = 1;
                break;
            case "Wi-Fi":
                value = 2;
                break;
            case "USB":
                value = 3;
                break;
            default:
                break;
        }

        switch (value) {
            case 0:
                deviceName.setText(sharedPrefs.getString("internalPrinter"));
                loadAclasPrintersList();

                break;
            case 1:
                deviceName.setText(sharedPrefs.getString("bluetoothPrinter"));
                // Cleared first so that while Bluetooth is off no names from another type stay
                // listed; onActivityResult reloads after a RESULT_OK for request code 50, and the
                // receiver reloads on STATE_ON.
                devicesListView.setAdapter(null);
                if (btHelper.isEnabled()) {
                    loadBluetoothDevices();
                } else {
                    btHelper.showEnableDialog();
                }
                break;
            case 2:
                // Only Wi-Fi shows the port field, matching saveTask, which stores a port only for
                // Wi-Fi.
                portNumber.setVisibility(View.VISIBLE);

                deviceName.setText(sharedPrefs.getString("wifiPrinter"));
                portNumber.setText(sharedPrefs.getString("wifiPrinterPort"));

                //wifi connection has no saved/paired devices list
                devicesListView.setAdapter(null);
                deviceListHeader.setVisibility(View.GONE);
                devicesListView.setVisibility(View.GONE);

                break;
            case 3:
                deviceName.setText(sharedPrefs.getString("usbPrinter"));

                // The receiver also reloads this list on USB attach and detach while USB is
                // selected.
                loadUsbDevices();
                break;
            default:
                break;
        }

    }

    /**
     * The three loaders share one pattern: fetch names, wrap them in a new simple_list_item_1
     * adapter and replace both deviceNames and devicesAdapter.
     */
    private void loadBluetoothDevices() {

        deviceNames = btHelper.getPairedDeviceNames();

        devicesAdapter = new ArrayAdapter<>(PrinterSettingsActivity.this, android.R.layout.simple_list_item_1, deviceNames);
        devicesListView.setAdapter(devicesAdapter);

    }

    private void loadUsbDevices() {

        deviceNames = usbHelper.getUsbDisplayNames();

        devicesAdapter = new ArrayAdapter<>(PrinterSettingsActivity.this, android.R.layout.simple_list_item_1, deviceNames);
        devicesListView.setAdapter(devicesAdapter);

    }

    private void loadAclasPrintersList() {

        deviceNames = aclasPrinterHelper.getDevices();

        devicesAdapter = new ArrayAdapter<>(PrinterSettingsActivity.this, android.R.layout.simple_list_item_1, deviceNames);
        devicesListView.setAdapter(devicesAdapter);

    }

    @Override
    protected void onResume() {

        // Registered here and removed in onPause, so each register has one matching unregister and
        // broadcasts act only while the screen is in the foreground.
        registerReceiver(receiver, getIntentFilter());

        super.onResume();
    }

    @Override
    protected void onPause() {

        unregisterReceiver(receiver);

        super.onPause();
    }


    /**
     * The handler that was there before this screen's (LoginActivity's) is back.
     */
    @Override
    protected void onDestroy() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        super.onDestroy();
    }

    //To make back button work
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 50 = bluetooth enable request
        if (requestCode == 50) {
            // Any other result only shows a hint, and the list stays empty as displayDevices left
            // it.
            if (resultCode == RESULT_OK) { //same as -1
                loadBluetoothDevices();
            } else {
                AlertUtils.showSnackBar(saveButton, "Turn ON bluetooth to see paired devices list!");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Collects the four actions that onReceive handles; the USB permission action is USBHelper's
     * own string.
     */
    public IntentFilter getIntentFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(USBHelper.usbPermission);

        return intentFilter;
    }

    /**
     * Callbacks from PrinterJunction during a test print. Each posts its view changes with
     * runOnUiThread, so they may be called from any thread.
     */
    PrinterInterface printerInterface = new PrinterInterface() {
        @Override
        public void onStart() {
            // Sequence on screen: "OK" with the spinner, then "Connecting", then "Connected" with
            // the spinner hidden, or the error message instead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectionStatus.setText("OK");
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onConnectingPrinter() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectionStatus.setText("Connecting");
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onCompleted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.GONE);
                    connectionStatus.setText("Connected");
                }
            });
        }

        @Override
        public void onError(String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundUtils.playWarning();
                    loadingProgressBar.setVisibility(View.GONE);
                    // If showing the message throws, a fixed text is shown instead.
                    try {
                        connectionStatus.setText(message);
                    } catch (Exception e) {
                        connectionStatus.setText("Some error occured!");
                    }
                }
            });
        }
    };

    /**
     * Runs on the thread that threw, for any uncaught exception while this screen exists.
     */
    private void handleException(Thread thread, Throwable exception) {

        LogUtils.e(exception);

        // The error is written to the app log only when storage is writable; the logcat entry
        // above is always made.
        if (GeneralUtils.isStorageWritable(PrinterSettingsActivity.this)) {
            AppLog.logError(exception);
        }

        try {
            // Waits 500 ms on the failing thread before leaving; an interrupt only prints its
            // trace and the steps below still run.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // LoginActivity is started and the process then ends with status 1; previousHandler is not
        // called here.
        Intent loginIntent = new Intent(PrinterSettingsActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        System.exit(1);

    }

}
