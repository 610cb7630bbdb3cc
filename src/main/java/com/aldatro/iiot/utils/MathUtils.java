package com.aldatro.iiot.utils;

public class MathUtils {
    /**
     * The whole number in the text, or 0 when it is empty or not a number.
     */
    public static int getInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
