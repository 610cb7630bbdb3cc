package com.aldatro.iiot.model;

import java.util.HashMap;

/**
 * One product row: its code, name, category, status and its price for each price group
 * (Constants.priceGroup).
 */
public class ProductModel {
    private String productCode = "";
    private String productName = "";
    private String category = "";
    private String status = "";
    private final HashMap<String, Double> prices = new HashMap<>();

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The price for a price group, 0 when none is set.
     */
    public double getPrice(String priceGroup) {
        Double price = prices.get(priceGroup);
        return price == null ? 0 : price;
    }

    public void setPrice(String priceGroup, double price) {
        prices.put(priceGroup, price);
    }
}
