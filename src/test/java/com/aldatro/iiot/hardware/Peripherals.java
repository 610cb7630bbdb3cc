/*
 * Builds fake Bluetooth and USB peripherals on Robolectric's shadows for the transport tests.
 * pairBluetooth makes a named device the adapter's only bonded one and returns its socket shadow;
 * attachUsb registers a printer-class USB device with the USB manager, permitted or not;
 * usbConnection reaches into a USBHelper to get the connection it opened, so a test can see what
 * it sent.
 */
package com.aldatro.iiot.hardware;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.UUID;

/**
 * Bluetooth and USB devices for the transport tests, on Robolectric's shadows.
 */
public class Peripherals {
    /**
     * Pairs a device of this name; its socket's shadow feeds the app's reads and takes its writes.
     */
    public static ShadowBluetoothSocket pairBluetooth(String name) throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // A single bonded device, so a lookup by name finds this one or nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // The UUID is random, so this returns the shadow of a fresh socket, not one bound to the
        // app's own service record.
        return shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
    }

    /**
     * Attaches "Aclas " + product, with a bulk OUT endpoint and a bulk IN one of one-byte packets.
     */
    public static void attachUsb(String product, boolean permitted) {
        // Interface class 7, subclass 1, protocol 2 is the USB printer class, bidirectional.
        UsbInterface usbInterface = new UsbInterface(0, 0, null, 7, 1, 2);
        // Bit 7 of the address marks direction, so 0x81 is endpoint 1 IN and 0x01 is endpoint 1
        // OUT; type 2 is bulk in both.
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 1, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        // Vendor id 1, product id 2 and serial "1"; the path ends in the product name, so each
        // attached product gets its own path.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + product, 1, 2, 0, 0, 0, "Aclas", product, "1",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // permitted sets whether the shadow manager reports USB permission for this device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted);
    }

    /**
     * The device connection that the helper opened.
     */
    public static ShadowUsbDeviceConnection usbConnection(USBHelper helper) {
        // Reads the private "channel" field and then its "connection" field by name, so renaming
        // either field breaks this lookup.
        Object channel = ReflectionHelpers.getField(helper, "channel");
        return shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(channel, "connection"));
    }
}
