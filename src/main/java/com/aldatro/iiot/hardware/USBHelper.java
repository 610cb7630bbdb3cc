package com.aldatro.iiot.hardware;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.aldatro.iiot.interfaces.ConnectionInterface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * USB printers: an attached device, by its display name, written through its bulk OUT endpoint;
 * what its bulk IN endpoint sends is read as lines.
 */
public class USBHelper extends Link {
    /**
     * The action of the permission answer; its extra "permission"
     * (UsbManager.EXTRA_PERMISSION_GRANTED) tells whether the user allowed the device.
     */
    public static final String usbPermission = "com.aldatro.iiot.pos_aoax_offline.USB_PERMISSION";
    private static USBHelper instance;

    private final Context context;
    private UsbDevice device;

    USBHelper(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static USBHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new USBHelper(activity);
        }
        return instance;
    }

    private UsbManager usbManager() {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    private static String displayName(UsbDevice device) {
        return device.getManufacturerName() + " " + device.getProductName();
    }

    public ArrayList<String> getUsbDisplayNames() {
        ArrayList<String> names = new ArrayList<>();
        for (UsbDevice device : usbManager().getDeviceList().values()) {
            names.add(displayName(device));
        }
        return names;
    }

    /**
     * Without the permission for the device this asks the user, and the connection waits for
     * onPermissionGranted.
     */
    public String connectToDisplayName(String name, ConnectionInterface connectionInterface) {
        for (UsbDevice device : usbManager().getDeviceList().values()) {
            if (displayName(device).equals(name)) {
                this.device = device;
                this.connectionInterface = connectionInterface;
                if (usbManager().hasPermission(device)) {
                    onPermissionGranted();
                } else {
                    // Explicit to this app, and mutable so that UsbManager can add its extra.
                    Intent answer = new Intent(usbPermission).setPackage(context.getPackageName());
                    usbManager().requestPermission(device,
                            PendingIntent.getBroadcast(context, 0, answer, PendingIntent.FLAG_MUTABLE));
                }
                return "OK";
            }
        }
        return "USB device not attached: " + name;
    }

    /**
     * Goes on with the connection that waited for the permission.
     */
    public void onPermissionGranted() {
        start(connectionInterface, this::open);
    }

    private Channel open() throws IOException {
        UsbDeviceConnection connection = usbManager().openDevice(device);
        if (connection == null) {
            throw new IOException("Unable to open " + displayName(device));
        }
        // The first interface with a bulk OUT endpoint: a printer's, or a serial adapter's data
        // interface.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null, out = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (out != null) {
                connection.claimInterface(usbInterface, true);
                return new UsbChannel(connection, in, out);
            }
        }
        connection.close();
        throw new IOException("No bulk OUT endpoint on " + displayName(device));
    }

    private static class UsbChannel implements Channel {
        private final UsbDeviceConnection connection;
        private final UsbEndpoint in, out;
        private final UsbRequest request = new UsbRequest();
        private final CountDownLatch closed = new CountDownLatch(1);

        UsbChannel(UsbDeviceConnection connection, UsbEndpoint in, UsbEndpoint out) {
            this.connection = connection;
            this.in = in;
            this.out = out;
            if (in != null) {
                request.initialize(connection, in);
            }
        }

        @Override
        public int read(byte[] buffer) throws Exception {
            if (in == null) {
                // A printer without an IN endpoint sends nothing back.
                closed.await();
                return -1;
            }
            ByteBuffer received = ByteBuffer.wrap(buffer, 0, in.getMaxPacketSize());
            // After close() the cancelled request comes back from requestWait.
            if (request.queue(received) && connection.requestWait() == request && closed.getCount() > 0) {
                return received.position();
            }
            request.close();
            connection.close();
            return -1;
        }

        @Override
        public void write(byte[] data) {
            connection.bulkTransfer(out, data, data.length, 0);
        }

        /**
         * With a read waiting on the request, the reader lets go of the request and the device.
         */
        @Override
        public void close() {
            closed.countDown();
            if (in == null) {
                connection.close();
            } else {
                request.cancel();
            }
        }
    }
}
