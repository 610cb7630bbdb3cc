/*
 * The parcel slip always printed at the three inch width, EscPos.THREE_INCH.
 */
package com.aldatro.iiot.invoice;

import android.app.Activity;

public class ThreeInchParcel extends Parcel {

    public ThreeInchParcel(Activity activity) {
        super(EscPos.THREE_INCH);
    }
}
