package com.aldatro.iiot.invoice;

import com.aldatro.iiot.model.TransactionModel;

/**
 * The parcel slip of a Takeaway or Delivery bill at one paper width: its items, quantities and
 * total.
 */
public class Parcel {
    private final int width;

    public Parcel(int width) {
        this.width = width;
    }

    public byte[] getBytes(TransactionModel transaction) {
        return new EscPos(width).init().slip("PARCEL", transaction).bold(true)
                .columns("TOTAL", EscPos.amount(transaction.getTotal())).bold(false)
                .feed(4).cut().bytes();
    }
}
