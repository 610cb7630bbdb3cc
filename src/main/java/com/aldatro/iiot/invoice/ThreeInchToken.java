/*
 * The kitchen token always printed at the three inch width, EscPos.THREE_INCH.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;

public class ThreeInchToken extends Token {

    public ThreeInchToken(Activity activity) {
        super(EscPos.THREE_INCH);
    }
}
