package com.aldatro.iiot.invoice;

import com.aldatro.iiot.model.TransactionModel;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Builds the ESC/POS text of the slips for one paper width, given in characters a line (the
 * printer's standard font): 2 inch 32, 3 inch 48, 4 inch 64.
 */
class EscPos {
    static final int TWO_INCH = 32;
    static final int THREE_INCH = 48;
    static final int FOUR_INCH = 64;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final int width;

    EscPos(int width) {
        this.width = width;
    }

    static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    // 2 for 2.0, 1.5 for 1.5
    static String quantity(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static String fill(char c, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    private EscPos raw(int... codes) {
        for (int code : codes) {
            out.write(code);
        }
        return this;
    }

    // ESC @: the printer's defaults
    EscPos init() {
        return raw(0x1B, 0x40);
    }

    // ESC a n: 0 left, 1 centre, 2 right
    EscPos align(int n) {
        return raw(0x1B, 0x61, n);
    }

    // ESC E n
    EscPos bold(boolean on) {
        return raw(0x1B, 0x45, on ? 1 : 0);
    }

    // ESC d n: feeds n lines
    EscPos feed(int lines) {
        return raw(0x1B, 0x64, lines);
    }

    // GS V 1: partial cut
    EscPos cut() {
        return raw(0x1D, 0x56, 1);
    }

    EscPos line(String text) {
        byte[] bytes = (text + "\n").getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    EscPos rule() {
        return line(fill('-', width));
    }

    // left at the left edge, cut to leave a space before right, which ends at the right edge
    EscPos columns(String left, String right) {
        left = left.substring(0, Math.max(0, Math.min(left.length(), width - 1 - right.length())));
        return line(left + fill(' ', Math.max(1, width - left.length() - right.length())) + right);
    }

    // cells in equal columns, each cut to its column, the first one left-aligned, the others
    // right-aligned
    EscPos row(String[] cells) {
        int cell = width / cells.length;
        StringBuilder text = new StringBuilder(String.format("%-" + cell + "." + cell + "s", cells[0]));
        for (int i = 1; i < cells.length; i++) {
            text.append(String.format(" %" + (cell - 1) + "." + (cell - 1) + "s", cells[i]));
        }
        return line(text.toString());
    }

    // the heading of a token or parcel slip and the bill's items with their quantities
    EscPos slip(String title, TransactionModel transaction) {
        align(1).bold(true).line(title).line(transaction.getBillType()).bold(false)
                .line("Bill No: " + transaction.getBillNumber())
                .line(transaction.getBillDate()).align(0).rule().columns("Item", "Qty").rule();
        for (TransactionModel.Item item : transaction.getItems()) {
            columns(item.getProduct().getProductName(), quantity(item.getQuantity()));
        }
        return rule();
    }

    byte[] bytes() {
        return out.toByteArray();
    }

    // the bytes so far, and starts a new chunk
    byte[] chunk() {
        byte[] bytes = out.toByteArray();
        out.reset();
        return bytes;
    }
}
