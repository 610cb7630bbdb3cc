package com.aldatro.iiot.hardware;

import android.app.Activity;

import com.aldatro.iiot.interfaces.ConnectionInterface;

import java.net.Socket;

/**
 * Wi-Fi (network) printers and scales over TCP.
 */
public class WifiHelper extends Link {
    private static WifiHelper instance;

    /**
     * A link of its own, such as the scale's beside the printer's shared one.
     */
    public WifiHelper() {
    }

    public static WifiHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new WifiHelper();
        }
        return instance;
    }

    public String connect(String host, String port, ConnectionInterface connectionInterface) {
        return start(connectionInterface, () -> {
            Socket socket = new Socket(host, Integer.parseInt(port));
            return streams(socket, socket.getInputStream(), socket.getOutputStream());
        });
    }
}
