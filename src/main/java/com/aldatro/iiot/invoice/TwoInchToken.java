/*
 * The kitchen token always printed at the two inch width, EscPos.TWO_INCH.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;

public class TwoInchToken extends Token {

    public TwoInchToken(Activity activity) {
        super(EscPos.TWO_INCH);
    }
}
