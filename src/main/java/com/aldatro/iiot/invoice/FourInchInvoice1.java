/*
 * Invoice1 at the 64-character four-inch width; the Activity is unused.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;

public class FourInchInvoice1 extends Invoice1 {

    public FourInchInvoice1(Activity activity) {
        super(EscPos.FOUR_INCH);
    }
}
