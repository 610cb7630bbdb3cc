package com.aldatro.iiot.hardware;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.aldatro.iiot.interfaces.ConnectionInterface;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Bluetooth printers and scales: a paired device, by name, over the serial port profile.
 */
public class BTHelper extends Link {
    private static final UUID serialPortProfile = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BTHelper instance;

    private Activity activity;

    /**
     * A link of its own, such as the scale's beside the printer's shared one.
     */
    public BTHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The latest Activity passed is kept: the enable dialog's result goes to it.
     */
    public static BTHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new BTHelper(activity);
        }
        instance.activity = activity;
        return instance;
    }

    private BluetoothAdapter adapter() {
        return activity.getSystemService(BluetoothManager.class).getAdapter();
    }

    public boolean isEnabled() {
        return adapter().isEnabled();
    }

    /**
     * Asks Android to turn Bluetooth on; the answer comes to the Activity's onActivityResult with
     * request code 50.
     */
    public void showEnableDialog() {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 50);
    }

    public ArrayList<String> getPairedDeviceNames() {
        ArrayList<String> names = new ArrayList<>();
        for (BluetoothDevice device : adapter().getBondedDevices()) {
            names.add(device.getName());
        }
        return names;
    }

    public String connectToName(String name, ConnectionInterface connectionInterface) {
        for (BluetoothDevice device : adapter().getBondedDevices()) {
            if (name.equals(device.getName())) {
                return start(connectionInterface, () -> {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(serialPortProfile);
                    socket.connect();
                    return streams(socket, socket.getInputStream(), socket.getOutputStream());
                });
            }
        }
        return "Bluetooth device not paired: " + name;
    }
}
