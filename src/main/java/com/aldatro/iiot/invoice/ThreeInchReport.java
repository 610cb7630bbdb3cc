package com.aldatro.iiot.invoice;

import android.app.Activity;
import android.database.Cursor;

/**
 * A report on 3 inch paper: its name and dates, the cursor's columns and rows as it gives them,
 * and the grand total.
 */
public class ThreeInchReport {

    public ThreeInchReport(Activity activity) {
    }

    public byte[] getBytes(Cursor cursor, String reportName, String fromDate, String toDate, String grandTotal) {
        EscPos escPos = new EscPos(EscPos.THREE_INCH);
        escPos.init().align(1).bold(true).line(reportName).bold(false)
                .line("From " + fromDate + " To " + toDate).align(0).rule()
                .row(cursor.getColumnNames()).rule();
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            String[] cells = new String[cursor.getColumnCount()];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = cursor.getString(i);
            }
            escPos.row(cells);
        }
        return escPos.rule().bold(true).columns("Grand Total", grandTotal).bold(false)
                .feed(4).cut().bytes();
    }
}
