package com.aldatro.iiot.invoice;

import com.aldatro.iiot.model.TransactionModel;

/**
 * The kitchen token at one paper width: the bill's items and quantities.
 */
public class Token {
    private final int width;

    public Token(int width) {
        this.width = width;
    }

    public byte[] getBytes(TransactionModel transaction) {
        return new EscPos(width).init().slip("KITCHEN TOKEN", transaction).feed(4).cut().bytes();
    }
}
