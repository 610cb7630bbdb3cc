/*
 * Parcel at the 64-character four-inch width; the Activity is unused.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;

public class FourInchParcel extends Parcel {

    public FourInchParcel(Activity activity) {
        super(EscPos.FOUR_INCH);
    }
}
