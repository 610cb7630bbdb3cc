/*
 * Drives a character display as an eagerly created singleton that opens it only when Build.DEVICE
 * matches a fixed name. Text calls build fixed-width parts of lineLength characters, centring or
 * left-padding each one, and hand the bytes to AclasLcd0.writeMsg. lcdOpenStatus is the shared
 * gate: every output method does nothing unless it is 1. writeMust retries the open once through
 * initializeLcd, and closeLcd resets the gate so the next writeMust reopens the display.
 */
package com.aldatro.iiot.hardware;

import GalroTec.USBPort;

import norlavio.AclasLcd0;

import android.os.Build;

public class AclasLcdHelper {
    /**
     * Built when the class is initialised, so the constructor's open attempt has run before
     * getInstance first returns.
     */
    private static final AclasLcdHelper ourInstance = new AclasLcdHelper();
    private final byte[] lcdClear = {0x0c};
    private AclasLcd0 aclasLcd;
    private String lcdName;
    private int lcdType = AclasLcd0.LCDTYPE_CD9;
    int contrast = 4;
    /**
     * Result of the last AclasLcd0.open call; only 1 counts as open, and it is 0 after closeLcd or
     * on other devices.
     */
    private int lcdOpenStatus = 0;
    AclasLcdHelper aclasLcdHelper = null;

    private int lineLength = 18;

    /**
     * On any other device aclasLcd stays null and lcdOpenStatus stays 0, so the guarded methods
     * below never touch it.
     */
    private AclasLcdHelper() {
        if (Build.DEVICE.equalsIgnoreCase("msm8916_32")) {
            aclasLcd = new AclasLcd0();

            // Prefers the name USBPort reports for index 1 and falls back to a fixed port name
            // when that is null or empty; initializeLcd and refreshLcd repeat this choice.
            lcdName = USBPort.getDeviceName(1);
            if (lcdName != null && lcdName.length() > 0) {
                lcdOpenStatus = aclasLcd.open(lcdType, new USBPort("", lcdName, ""));
            } else {
                lcdOpenStatus = aclasLcd.open(lcdType, new USBPort("", "Aclass-PO5X-EXTN0", ""));
            }
        }

    }

    public static AclasLcdHelper getInstance() {
        return ourInstance;
    }

    public boolean isInitialized() {
        return lcdOpenStatus == 1;
    }

    private void initializeLcd() {
        if (Build.DEVICE.equalsIgnoreCase("msm8916_32")) {
            lcdName = USBPort.getDeviceName(1);
            if (lcdName != null && lcdName.length() > 0) {
                lcdOpenStatus = aclasLcd.open(lcdType, new USBPort("", lcdName, ""));
            } else {
                lcdOpenStatus = aclasLcd.open(lcdType, new USBPort("", "Aclass-PO5X-EXTN0", ""));
            }

        }


    }

    /**
     * Reopens even when already open, then turns the backlight on if the reopen returned 1.
     */
    public void refreshLcd() {
        if (Build.DEVICE.equalsIgnoreCase("msm8916_32")) {

            lcdName = USBPort.getDeviceName(1);
            if (lcdName != null && lcdName.length() > 0) {
                lcdOpenStatus = aclasLcd.open(lcdType, new USBPort("", lcdName, ""));
            } else {
                lcdOpenStatus = aclasLcd.open(lcdType, new USBPort("", "Aclass-PO5X-EXTN0", ""));
            }

            setBackLightOn();

        }


    }

    public void clearLcd() {
        if (lcdOpenStatus == 1) {

            aclasLcd.writeMsg(lcdClear);
        }


    }

    public void setBackLightOff() {
        if (lcdOpenStatus == 1) {

            aclasLcd.SetBacklight(0);
        }


    }

    public void setBackLightOn() {
        if (lcdOpenStatus == 1) {

            aclasLcd.SetBacklight(1);
        }


    }

    public void setContrast(int val) {
        if (lcdOpenStatus == 1) {

            aclasLcd.SetContrast(val);
        }


    }

    public void write(String strInput) {
        write(strInput.getBytes());

    }

    /**
     * Clears first, so this replaces the screen content; unlike writeMust it neither reopens nor
     * lights the backlight.
     */
    public void write(byte[] btsInput) {

        clearLcd();

        if (lcdOpenStatus == 1) {

            aclasLcd.writeMsg(btsInput);
        }

    }

    public enum Line {
        ONE, TWO, NONE
    }

    /**
     * Both parts are centred to exactly lineLength characters, so the second text starts at
     * character 19 of the 36-byte message.
     */
    public void writeMiddle(String firstLine, String secondLine) {

        StringBuilder writeStringBuilder = new StringBuilder();
        writeStringBuilder.append(alignMiddle(firstLine));
        writeStringBuilder.append(alignMiddle(secondLine));
        writeMust(writeStringBuilder.toString());
    }

    /**
     * lineSel picks which part is centred; the other is left-aligned and padded, and NONE pads
     * both. Each part is forced to lineLength characters so the two never run together.
     */
    public void writeMiddle(String writeString, String prefixSuffixString, Line lineSel) {

        StringBuilder writeStringBuilder = new StringBuilder();

        if (lineSel == Line.ONE) {
            writeStringBuilder.append(alignMiddle(writeString));
            writeStringBuilder.append(addLineSpace(prefixSuffixString));
        } else if (lineSel == Line.TWO) {
            writeStringBuilder.append(addLineSpace(writeString));
            writeStringBuilder.append(alignMiddle(prefixSuffixString));
        } else {
            writeStringBuilder.append(addLineSpace(writeString));
            writeStringBuilder.append(addLineSpace(prefixSuffixString));
        }
        writeMust(writeStringBuilder.toString());

    }

    private String alignMiddle(String writeString) {
        StringBuilder writeStringBuilder = new StringBuilder();
        int wLen = writeString.length();

        // Longer input is cut to its first lineLength characters, e.g. a 20-character string keeps
        // 18.
        if (wLen >= lineLength) {
            writeStringBuilder.append(writeString.substring(0, lineLength));
        } else {
            // Example with lineLength 18 and "HELLO": padding is 13, leading 13 / 2 = 6, trailing
            // 7, giving 6 + 5 + 7 = 18 characters.
            int space = (lineLength - writeString.length()) / 2;

            // trailing padding gets one extra space when the padding is odd
            int trailingSpace;
            if ((lineLength - wLen) % 2 == 0) {
                trailingSpace = space;
            } else {
                trailingSpace = space + 1;
            }

            for (int i = 0; i < space; i++) {
                writeStringBuilder.append(" ");
            }
            writeStringBuilder.append(writeString);

            for (int i = 0; i < trailingSpace; i++) {
                writeStringBuilder.append(" ");
            }


        }

        return writeStringBuilder.toString();

    }

    /**
     * Left-aligns: the text followed by spaces up to lineLength, or its first lineLength
     * characters; writeString must be non-null.
     */
    private String addLineSpace(String writeString) {
        StringBuilder writeStringBuilder = new StringBuilder();
        int wLen = writeString.length();

        if (wLen >= lineLength) {
            writeStringBuilder.append(writeString.substring(0, lineLength));
        } else {
            writeStringBuilder.append(writeString);
            int spaces = lineLength - writeString.length();
            for (int i = 0; i < spaces; i++) {
                writeStringBuilder.append(" ");
            }


        }

        return writeStringBuilder.toString();

    }


    /**
     * Encodes with the platform default charset, so characters that encode to more than one byte
     * shift the 18-per-part layout.
     */
    public void writeMust(String strInput) {
        writeMust(strInput.getBytes());

    }

    private void writeMust(byte[] btsInput) {


        // When open: clear, backlight on, write. Otherwise one reopen attempt; on success it
        // writes without clearing, and on failure the text is dropped.
        if (lcdOpenStatus == 1) {
            clearLcd();
            setBackLightOn();

            aclasLcd.writeMsg(btsInput);
        } else {
            initializeLcd();
            if (lcdOpenStatus == 1) {
                setBackLightOn();
                aclasLcd.writeMsg(btsInput);
            }
        }
    }

    /**
     * Writes after whatever is already shown, with no clear.
     */
    public void append(byte[] btsInput) {

        if (lcdOpenStatus == 1) {

            aclasLcd.writeMsg(btsInput);
        }

    }

    public void append(String strInput) {
        append(strInput.getBytes());

    }

    /**
     * Returns 1 without writing when not open; otherwise AclasLcd0's own result.
     */
    public int writeDotMatrix(byte[] btsInput) {
        if (lcdOpenStatus == 1) {

            return aclasLcd.WriteDotMatrix(btsInput);
        }
        return 1;
    }

    public void closeLcd() {

        if (lcdOpenStatus == 1) {

            aclasLcd.close();
            // Reset so the guarded methods stop and the next writeMust reopens the display.
            lcdOpenStatus = 0;
        }

    }

}
