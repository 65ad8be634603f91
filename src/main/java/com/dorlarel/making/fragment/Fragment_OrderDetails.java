/*
 * Lists the lines of one placed order. The caller hands the lines over with setOrderDetails.
 * onCreateView then inflates one row per line into llOrderDetails, showing the product name with
 * its packing size, the quantity and the total amount. The rows are built only in onCreateView, so
 * the list must be set before the view is created.
 */
package com.dorlarel.making.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorlarel.R;
import com.dorlarel.model.OrderDetails;

import java.util.ArrayList;

/**
 * The lines of one placed order, opened on top of the order history.
 */
public class Fragment_OrderDetails extends Fragment {
    View rootview;
    /**
     * Starts as an empty list so that a fragment opened without setOrderDetails shows no rows
     * instead of failing in the row loop.
     */
    ArrayList<OrderDetails> orderDetails = new ArrayList<>();

    /** Takes the order's lines; called before the fragment is added. */
    public void setOrderDetails(ArrayList<OrderDetails> orderDetails) {
        // The list is kept as given, not copied; a null here would make the loop in onCreateView
        // throw.
        this.orderDetails = orderDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_order_details, container, false);
        LinearLayout llOrderDetails = rootview.findViewById(R.id.llOrderDetails);
        for (OrderDetails line : orderDetails) {
            // attachToRoot is false, so the row takes its layout params from llOrderDetails and is
            // added by hand below. A line with name "Urea", packing "50 kg" and quantity 2 reads
            // "Urea (50 kg)" and "2".
            View row = inflater.inflate(R.layout.list_item_order_details, llOrderDetails, false);
            ((TextView) row.findViewById(R.id.tvProductName)).setText(String.format("%s (%s)", line.getProductName(), line.getPackingSize()));
            ((TextView) row.findViewById(R.id.tvQty)).setText(String.valueOf(line.getQuantity()));
            ((TextView) row.findViewById(R.id.tvAmount)).setText("\u20B9 " + line.getTotalAmount() + "/-");
            llOrderDetails.addView(row);
        }
        return rootview;
    }
}
