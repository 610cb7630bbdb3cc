package com.aldatro.iiot.interfaces;

/**
 * Progress of a print job, as the junctions report it.
 */
public interface PrinterInterface {
    void onStart();

    void onConnectingPrinter();

    void onCompleted();

    void onError(String message);
}
