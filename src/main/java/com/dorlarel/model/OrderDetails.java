package com.dorlarel.model;

/** One line of a placed order, as the cart sent it. */
public class OrderDetails {
    private String productName;
    private String packingSize;
    private int quantity;
    private float totalAmount;

    public String getProductName() {
        return productName;
    }

    public String getPackingSize() {
        return packingSize;
    }

    public int getQuantity() {
        return quantity;
    }

    public float getTotalAmount() {
        return totalAmount;
    }
}
