/*
 * The parcel slip always printed at the two inch width, EscPos.TWO_INCH.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;

public class TwoInchParcel extends Parcel {

    public TwoInchParcel(Activity activity) {
        super(EscPos.TWO_INCH);
    }
}
