package com.aldatro.iiot.interfaces;

/**
 * Scale link events and readings, as ScaleJunction reports them.
 */
public interface ScaleInterface {
    void onStart();

    void onConnectionAvailable();

    void onData(String data);

    void onError(String message);

    void onDisconnect(String message);
}
