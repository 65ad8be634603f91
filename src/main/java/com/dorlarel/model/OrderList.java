/*
 * A placed order as Gson fills it from the order list answer; there are no setters. Quantity and
 * grand total stay the strings received, so they are shown as sent, with no parsing.
 */
package com.dorlarel.model;

import java.util.ArrayList;

/** A placed order of the order history, with its lines. */
public class OrderList {
    private String fld_order_date;
    private String fld_order_no;
    private String fld_total_qty;
    private String fld_grand_total;
    private String fld_status;
    /**
     * Its lines, in the type Fragment_OrderDetails.setOrderDetails takes; null when the answer
     * carries no orderDetails field.
     */
    private ArrayList<OrderDetails> orderDetails;

    public String getFld_order_date() {
        return fld_order_date;
    }

    public String getFld_order_no() {
        return fld_order_no;
    }

    public String getFld_total_qty() {
        return fld_total_qty;
    }

    public String getFld_grand_total() {
        return fld_grand_total;
    }

    public String getFld_status() {
        return fld_status;
    }

    public ArrayList<OrderDetails> getOrderDetails() {
        return orderDetails;
    }
}
