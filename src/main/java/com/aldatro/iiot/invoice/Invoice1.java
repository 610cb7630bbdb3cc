/*
 * Renders a bill as ESC/POS bytes in chunks. chunk() returns only what was written since the
 * previous call, so the list joined in order is the whole slip.
 */
package com.aldatro.iiot.invoice;

import com.aldatro.iiot.model.TransactionModel;

import java.util.ArrayList;

/**
 * The bill's invoice at one paper width, in chunks: the heading, one per item, the total.
 */
public class Invoice1 {
    private final int width;

    public Invoice1(int width) {
        this.width = width;
    }

    public ArrayList<byte[]> getBytes(TransactionModel transaction, boolean isRePrint) {
        ArrayList<byte[]> chunks = new ArrayList<>();
        EscPos escPos = new EscPos(width);
        // init resets the printer first, so styles from an earlier job do not carry over.
        escPos.init().align(1).bold(true).line("INVOICE");
        if (isRePrint) {
            escPos.line("** REPRINT **");
        }
        escPos.bold(false).align(0)
                .columns("Bill No: " + transaction.getBillNumber(), transaction.getBillType())
                .line("Date: " + transaction.getBillDate())
                .rule().columns("Item / Qty x Rate", "Amount").rule();
        // An empty item list still gives two chunks: the heading and the total.
        chunks.add(escPos.chunk());
        for (TransactionModel.Item item : transaction.getItems()) {
            // For example, quantity 2.0 at rate 12.5 prints "  2 x 12.50", with the amount at the
            // right edge.
            escPos.line(item.getProduct().getProductName())
                    .columns("  " + EscPos.quantity(item.getQuantity()) + " x " + EscPos.amount(item.getRate()),
                            EscPos.amount(item.getAmount()));
            chunks.add(escPos.chunk());
        }
        // The total is followed by four fed lines, then the partial cut.
        escPos.rule().bold(true).columns("TOTAL", EscPos.amount(transaction.getTotal())).bold(false)
                .feed(4).cut();
        chunks.add(escPos.chunk());
        return chunks;
    }
}
