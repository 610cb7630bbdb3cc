package com.aldatro.iiot.hardware;

import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.interfaces.ConnectionInterface;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * What the Bluetooth, Wi-Fi and USB helpers share. A connection is made on its own thread, which
 * reports onStart, then onConnected or onError with the reason; a reader thread then splits what
 * arrives into lines for onData, and reports onDisconnect when the connection ends. The callbacks
 * come on these threads, not on the main thread.
 */
abstract class Link {

    /**
     * One open connection.
     */
    interface Channel {
        /**
         * Waits for data and reads it into buffer: the count, or -1 once the connection has ended.
         */
        int read(byte[] buffer) throws Exception;

        void write(byte[] data) throws Exception;

        /**
         * Ends the connection, from any thread; a read that waits returns.
         */
        void close() throws Exception;
    }

    ConnectionInterface connectionInterface;
    private volatile Channel channel;
    private Thread reader;

    /**
     * A socket's streams as a channel (Bluetooth and Wi-Fi).
     */
    static Channel streams(Closeable socket, InputStream inputStream, OutputStream outputStream) {
        return new Channel() {
            @Override
            public int read(byte[] buffer) throws Exception {
                return inputStream.read(buffer);
            }

            @Override
            public void write(byte[] data) throws Exception {
                outputStream.write(data);
            }

            @Override
            public void close() throws Exception {
                socket.close();
            }
        };
    }

    /**
     * Opens a channel with opener on a new thread; returns "OK", as the outcome comes through the
     * callbacks.
     */
    String start(ConnectionInterface connectionInterface, Callable<Channel> opener) {
        this.connectionInterface = connectionInterface;
        new Thread(() -> {
            this.connectionInterface.onStart();
            Channel opened;
            try {
                opened = opener.call();
            } catch (Exception e) {
                this.connectionInterface.onError(e.getMessage());
                return;
            }
            reader = new Thread(() -> readLines(opened));
            channel = opened;
            reader.start();
            this.connectionInterface.onConnected();
        }).start();
        return "OK";
    }

    private void readLines(Channel opened) {
        byte[] buffer = new byte[1024];
        StringBuilder line = new StringBuilder();
        String reason = "Connection closed";
        try {
            for (int count = opened.read(buffer); count >= 0; count = opened.read(buffer)) {
                for (int i = 0; i < count; i++) {
                    if (buffer[i] == '\n') {
                        connectionInterface.onData(line.toString().trim());
                        line.setLength(0);
                    } else {
                        line.append((char) (buffer[i] & 0xFF));
                    }
                }
            }
        } catch (Exception e) {
            // After close() the read fails as it was meant to; otherwise the failure is the reason.
            if (channel == opened) {
                reason = e.getMessage();
            }
        }
        // A channel that close() has let go of, or that a new connection has replaced, stays so.
        if (channel == opened) {
            channel = null;
        }
        try {
            opened.close();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        connectionInterface.onDisconnect(reason);
    }

    public boolean isConnected() {
        return channel != null;
    }

    public void send(byte[] data) {
        try {
            channel.write(data);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public void close() {
        Channel opened = channel;
        if (opened != null) {
            channel = null;
            // A read on a piped stream (as in Robolectric's Bluetooth and USB shadows) ends only
            // on an interrupt.
            reader.interrupt();
            try {
                opened.close();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }
}
