/*
 * Invoice1 at the two inch paper width, EscPos.TWO_INCH, for every print.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;

public class TwoInchInvoice1 extends Invoice1 {

    public TwoInchInvoice1(Activity activity) {
        super(EscPos.TWO_INCH);
    }
}
