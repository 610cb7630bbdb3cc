package com.aldatro.iiot.interfaces;

/**
 * Callbacks of a transport (Bluetooth, Wi-Fi, USB, VCP, serial port or the internal printer).
 */
public interface ConnectionInterface {
    void onStart();

    void onConnected();

    void onError(String message);

    void onData(String data);

    void onDisconnect(String message);
}
