/*
 * Invoice1 at the three inch paper width, EscPos.THREE_INCH, for every print.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;

public class ThreeInchInvoice1 extends Invoice1 {

    public ThreeInchInvoice1(Activity activity) {
        super(EscPos.THREE_INCH);
    }
}
