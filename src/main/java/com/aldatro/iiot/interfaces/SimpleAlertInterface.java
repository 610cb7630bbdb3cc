package com.aldatro.iiot.interfaces;

/**
 * Button callbacks of SimpleAlertHelper's dialog; onNeutral gets the neutral button's label.
 */
public interface SimpleAlertInterface {
    void onConfirm();

    void onCancel();

    void onNeutral(String neutral);
}
