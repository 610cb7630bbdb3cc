/*
 * Talks to a serial device file as a lazily created singleton. connect or initiateSerial opens the
 * port through initUart at 9600 baud, then starts a background reader that splits incoming bytes
 * into lines and posts them to ConnectionInterface.onData on the Handler's thread. send writes to
 * the same port's output stream, and closeConnection stops the reader, waits for it and closes the
 * port. The reader, send and closeConnection all call connectionInterface, which only connect
 * sets.
 */
package com.aldatro.iiot.hardware;

import norlavio.SerialPort;

import android.os.Handler;

import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.interfaces.ConnectionInterface;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AclasSerialHelper {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static AclasSerialHelper instance;
    /**
     * Flags value handed to the SerialPort constructor.
     */
    private final static int O_NONBLOCK = 2048;
    private String tag = this.getClass().getSimpleName();
    /**
     * Default device path; connect(String, ...) replaces it and getDevices reports it.
     */
    private String devName = "/dev/ttyHSL0";
    private SerialPort serialPort;
    private boolean connected = false;
    private OutputStream outputStream;
    private InputStream inputStream;
    private Thread workerThread;
    /**
     * Holds the bytes of the line the reader is assembling; readBufferPosition is its fill count
     * and never goes above 32.
     */
    private byte[] readBuffer;
    private int readBufferPosition;
    /**
     * Volatile because closeConnection sets it on another thread while the reader loop checks it.
     */
    private volatile boolean stopWorker;

    private ConnectionInterface connectionInterface;

    private AclasSerialHelper() {
    }

    public static AclasSerialHelper getInstance() {
        if (instance == null) {
            instance = new AclasSerialHelper();
        }
        return instance;
    }

    /**
     * Opens and starts reading without calling onStart or onConnected; returns whether the port
     * opened.
     */
    public boolean initiateSerial() {
        boolean opened = initUart(devName);
        if (opened) {
            beginListenForData();
        }
        return opened;
    }

    /**
     * connect calls run() directly, so this body runs on the caller's thread and can repeat, which
     * start() would not allow for a Thread already started.
     */
    private Thread connectThread = new Thread(new Runnable() {
        @Override
        public void run() {
            connectionInterface.onStart();
            if (initUart(devName)){
                beginListenForData();
                connectionInterface.onConnected();
            }else {
                connectionInterface.onError("Unable to open serial port");
            }
        }
    });

    public String connect(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
        // The callbacks have fired by the time "OK" is returned, because run() is synchronous.
        connectThread.run();
        return "OK";
    }

    public String connect(String devName, ConnectionInterface connectionInterface) {
        this.devName = devName;
        this.connectionInterface = connectionInterface;
        connectThread.run();
        return "OK";
    }

    public ArrayList<String> getDevices() {
        ArrayList<String> portList = new ArrayList<>();
        portList.add(this.devName);
        return portList;
    }

    public boolean isConnected() {
        return connected;
    }

    private boolean initUart(String devPath) {
        try {
            File device = new File(devPath);
            // connected starts true and is cleared by any failed check, so its final value is the
            // result.
            this.connected = true;
            if (!device.canRead() || !device.canWrite()) {
                connected = false;
                LogUtils.d(tag, devPath + " can read:" + device.canRead() + " can write:" + device.canWrite() + " Permission denied!");
            }
            if (connected) {
                try {
                    // Opens at 9600 baud; an exception here leaves the streams as they were and
                    // reports failure.
                    serialPort = new SerialPort(device, 9600, O_NONBLOCK);
                    LogUtils.d(tag, devPath + "open uart sucess!");
                    outputStream = serialPort.getOutputStream();
                    inputStream = serialPort.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                    connected = false;
                }
            } else {
                LogUtils.d(tag, devPath + "open uart false!");
                // Nulled streams make send a no-op until a later open succeeds.
                outputStream = null;
                inputStream = null;
                connected = false;
            }
            return connected;
        } catch (Exception e) {
            return false;
        }
    }

    public void beginListenForData() {
        // Binds to the calling thread's Looper, so the caller needs one, such as the main thread;
        // onData runs there.
        final Handler handler = new Handler();
        stopWorker = false;
        readBufferPosition = 0;
        readBuffer = new byte[1024];
        workerThread = new Thread(new Runnable() {
            public void run() {
                // Polls available() until the thread is interrupted, closeConnection sets
                // stopWorker, or an exception occurs.
                while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                    try {
                        int bytesAvailable = inputStream.available();
                        if (bytesAvailable > 0) {
                            byte[] packetBytes = new byte[bytesAvailable];
                            inputStream.read(packetBytes);
                            for (int i = 0; i < bytesAvailable; i++) {
                                byte b = packetBytes[i];
                                // a line ends on newline or after 32 buffered bytes; the byte
                                // that arrives then starts the next piece
                                if (b == '\n' || readBufferPosition == 32) {
                                    byte[] encodedBytes = new byte[readBufferPosition];
                                    System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                    final String data = new String(encodedBytes, StandardCharsets.US_ASCII);
                                    readBufferPosition = 0;
                                    // Example: bytes "AB\n" emit "AB" and store nothing for the
                                    // newline; 33 bytes without a newline emit the first 32 when
                                    // the 33rd arrives, which then sits at position 0. Empty
                                    // pieces such as from "\n\n" are skipped, but a spaces-only
                                    // piece is posted as "" after trim().
                                    if (data.length() > 0) {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                connectionInterface.onData(data.trim());
                                            }
                                        });
                                    }
                                }
                                if (b != '\n') {
                                    readBuffer[readBufferPosition++] = b;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // The loop ends and onDisconnect is called directly on the reader thread,
                        // not through the handler.
                        stopWorker = true;
                        connectionInterface.onDisconnect(ex.getMessage());
                    }
                }
            }
        });

        workerThread.start();
    }

    public void closeConnection() {
        // Once the reader has stopped at its next loop check (unless this is the reader, closing
        // from its own callback), the port and its streams are closed.
        stopWorker = true;
        this.connected = false;
        try {
            if (serialPort != null) {
                if (Thread.currentThread() != workerThread) {
                    // Waits for the loop to see stopWorker; skipping the join on the reader thread
                    // avoids it waiting for itself.
                    workerThread.join();
                }
                serialPort.close();
                serialPort = null;
            }
            // Reported even when no port was open.
            connectionInterface.onDisconnect("Connection closed");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void send(byte[] data) {
        // Writes are silently dropped if the port never opened. A failed write ends the connection.
        if (outputStream != null) {
            try {
                outputStream.write(data);
            } catch (Exception e) {
                e.printStackTrace();
                this.connected = false;
                connectionInterface.onDisconnect(e.getMessage());
            }
        }
    }

    /**
     * Null is ignored; other text is encoded with the default charset.
     */
    public void send(String content) {
        if (content != null) {
            send(content.getBytes());
        }
    }


}
