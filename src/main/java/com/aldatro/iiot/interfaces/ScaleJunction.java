/*
 * Keeps one process-wide link to a weighing scale over Bluetooth, VCP, Wi-Fi or an internal port
 * and forwards its events to the current ScaleInterface. connect without device details reads the
 * type and device from AppData. The four-argument connect takes them from the caller and first
 * closes whatever type is open. The connectionType field picks the helper in every switch, so it
 * must name the open link for closeScale to reach it. Links stay open after use until closeScale
 * is called, and callbacks from any helper go to the most recently passed listener.
 */
package com.aldatro.iiot.interfaces;

import android.app.Activity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.hardware.AclasSerialHelper;
import com.aldatro.iiot.hardware.BTHelper;
import com.aldatro.iiot.hardware.VCPHelper;
import com.aldatro.iiot.hardware.WifiHelper;

public class ScaleJunction {
    /**
     * Set by the first getInstance call and kept for the life of the process.
     */
    private static ScaleJunction instance;

    private BTHelper btHelper;
    private WifiHelper wifiHelper;
    private VCPHelper vcpHelper;
    private AclasSerialHelper aclasSerialHelper;

    /**
     * Replaced on every connect call; callbacks from an earlier connection then reach the newer
     * listener.
     */
    private ScaleInterface scaleInterface;

    String tag = getClass().getSimpleName();
    private String connectionType = "";

    private ScaleJunction(Activity context) {
        // The scale's Bluetooth and Wi-Fi links are its own, so a printer on the same connection
        // type neither takes nor closes them.
        btHelper = new BTHelper(context);
        wifiHelper = new WifiHelper();
        // VCP and internal-port helpers come from their own getInstance, unlike the Bluetooth and
        // Wi-Fi ones built here.
        vcpHelper = VCPHelper.getInstance(context);
        aclasSerialHelper = AclasSerialHelper.getInstance();
    }

    /**
     * Only the first call's Activity is used to build the helpers; later calls return the same
     * junction and ignore their argument.
     */
    public static ScaleJunction getInstance(Activity context) {
        if (instance == null) {
            instance = new ScaleJunction(context);
        }
        return instance;
    }

    public void connect(ScaleInterface scaleInterface) {
        this.scaleInterface = scaleInterface;
        // The type must not be null, as a switch on a null String throws NullPointerException.
        connectionType = AppData.defaultScaleConnection;

        // When the link is already up the listener is told at once and no new connection is made.
        if (isConnectionAvailable()) {
            this.scaleInterface.onConnectionAvailable();
        } else {
            String status = connectToScale();
            // An unlisted type yields "" from connectToScale, which is reported as onError("").
            if (!status.equalsIgnoreCase("OK")) {
                this.scaleInterface.onError(status);
            }
        }
    }

    /**
     * selectedItem is the name, display name, address or port each helper takes; devicePort is
     * used only for Wi-Fi.
     */
    public void connect(String connectionType, String selectedItem, String devicePort, ScaleInterface scaleInterface) {
        this.scaleInterface = scaleInterface;

        // The check and the close act on the type that is open, before the new type is set.
        if (isConnectionAvailable()) {
            closeScale();
        }
        // Set before connecting and kept even if the connect fails, so a later closeScale targets
        // this type.
        this.connectionType = connectionType;
        String status = connectToScale(connectionType, selectedItem, devicePort);
        if (!status.equalsIgnoreCase("OK")) {
            this.scaleInterface.onError(status);
        }
    }

    private boolean isConnectionAvailable() {
        boolean isConnectionAvailable = false;
        switch (connectionType) {
            case "Bluetooth":
                isConnectionAvailable = btHelper.isConnected();
                break;
            case "VCP":
                isConnectionAvailable = vcpHelper.isConnected();
                break;
            case "Wi-Fi":
                isConnectionAvailable = wifiHelper.isConnected();
                break;
            case "Internal Port":
                isConnectionAvailable = aclasSerialHelper.isConnected();
                break;
        }
        return isConnectionAvailable;
    }

    private String connectToScale() {
        String status = "";
        switch (connectionType) {
            case "Bluetooth":
                status = btHelper.connectToName(AppData.bluetoothScale, connectionInterface);
                break;
            case "VCP":
                status = vcpHelper.connectToDisplayName(AppData.vcpScale, connectionInterface);
                break;
            case "Wi-Fi":
                status = wifiHelper.connect(AppData.wifiScale, AppData.wifiScalePort, connectionInterface);
                break;
            case "Internal Port":
                status = aclasSerialHelper.connect(AppData.internalPort, connectionInterface);
                break;
        }
        return status;
    }

    /**
     * The parameter shadows the field; both hold the same value here, since the field is set just
     * before the call.
     */
    private String connectToScale(String connectionType, String selectedItem, String devicePort) {
        String status = "";
        switch (connectionType) {
            case "Bluetooth":
                status = btHelper.connectToName(selectedItem, connectionInterface);
                break;
            case "VCP":
                status = vcpHelper.connectToDisplayName(selectedItem, connectionInterface);
                break;
            case "Wi-Fi":
                status = wifiHelper.connect(selectedItem, devicePort, connectionInterface);
                break;
            case "Internal Port":
                status = aclasSerialHelper.connect(selectedItem, connectionInterface);
                break;
        }
        return status;
    }

    /**
     * Closes only the link for the current type; an unlisted type closes nothing. The type is not
     * cleared, so isConnectionAvailable later asks the same helper.
     */
    public void closeScale() {
        switch (connectionType) {
            case "Bluetooth":
                btHelper.close();
                break;
            case "VCP":
                vcpHelper.close();
                break;
            case "Wi-Fi":
                wifiHelper.close();
                break;
            case "Internal Port":
                aclasSerialHelper.closeConnection();
                break;
        }
    }

    private ConnectionInterface connectionInterface = new ConnectionInterface() {
        @Override
        public void onStart() {
            scaleInterface.onStart();
        }

        @Override
        public void onConnected() {
            scaleInterface.onConnectionAvailable();
        }

        @Override
        public void onData(String data) {
            // Empty readings are dropped; data must not be null, as length() would then throw.
            if (data.length() > 0) {
                scaleInterface.onData(data);
            }
        }

        @Override
        public void onError(String message) {
            scaleInterface.onError(message);
        }

        @Override
        public void onDisconnect(String message) {
            scaleInterface.onDisconnect(message);
        }
    };
}
