/*
 * A bill's header fields are fixed at construction and only its item list grows; each item stores
 * its rate when it is added, and the total is summed from the items on each call.
 */
package com.aldatro.iiot.model;

import java.util.ArrayList;

/**
 * One bill as the receipts print it: its number, date, bill type (one of Constants.priceGroup)
 * and its items. An item's rate is its product's price for the bill type.
 */
public class TransactionModel {
    private final String billNumber;
    private final String billDate;
    private final String billType;
    private final ArrayList<Item> items = new ArrayList<>();

    public TransactionModel(String billNumber, String billDate, String billType) {
        this.billNumber = billNumber;
        this.billDate = billDate;
        this.billType = billType;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getBillType() {
        return billType;
    }

    /**
     * The rate is read once here, so a later price change does not reach this item; a product with
     * no price for this bill type gets rate 0.
     */
    public void addItem(ProductModel product, double quantity) {
        items.add(new Item(product, quantity, product.getPrice(billType)));
    }

    /**
     * Returns the live list itself, so whatever a caller changes in it shows in getTotal.
     */
    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * For example 2 x 12.50 plus 1.5 x 40.00 gives 25.00 + 60.00 = 85.00; with no items the total
     * is 0.
     */
    public double getTotal() {
        double total = 0;
        for (Item item : items) {
            total += item.getAmount();
        }
        return total;
    }

    public static class Item {
        private final ProductModel product;
        private final double quantity;
        private final double rate;

        Item(ProductModel product, double quantity, double rate) {
            this.product = product;
            this.quantity = quantity;
            this.rate = rate;
        }

        public ProductModel getProduct() {
            return product;
        }

        public double getQuantity() {
            return quantity;
        }

        public double getRate() {
            return rate;
        }

        public double getAmount() {
            return quantity * rate;
        }
    }
}
