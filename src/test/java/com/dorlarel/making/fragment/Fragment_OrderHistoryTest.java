/*
 * Robolectric tests of the order history screen and the order details screen it leads to, driven
 * through the home activity. Orders go straight into the backend's order list before sign-in. The
 * history button is then pressed, and each test waits for the asynchronous answer before checking
 * anything. One test walks from the list into one order's details and back again. The other checks
 * the toast shown to a user with no orders, including when the screen is left before the answer
 * arrives.
 */
package com.dorlarel.making.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlarel.AppTestSupport;
import com.dorlarel.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: order history and order details. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_OrderHistoryTest extends AppTestSupport {

    /**
     * Adds one order for the given employee, with a single Urea line. JsonParser parses leniently,
     * so it accepts the unquoted keys and single quotes. The arguments are spliced in unescaped,
     * so they must not contain a quote.
     */
    private void placed(String empId, String orderNo, String status) {
        backend.orders.add(JsonParser.parseString("{empId:'" + empId + "', fld_order_no:'" + orderNo + "',"
                + " fld_order_date:'17-12-2026', fld_total_qty:'3', fld_grand_total:'76.5', fld_status:'" + status + "',"
                + " orderDetails:[{productName:'Urea', packingSize:'50 kg', quantity:3, totalAmount:76.5}]}").getAsJsonObject());
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersOrdersWithTheirStatusAndOpensTheirDetails() throws Exception {
        // Statuses 3, 2, 1 and 0 are added in that order, and the list shows the newest first. So
        // row 0 is ORD-D with status 0, and row 3 is ORD-A with status 3.
        placed("81", "ORD-A", "3");
        placed("81", "ORD-B", "2");
        placed("81", "ORD-C", "1");
        placed("81", "ORD-D", "0");
        // This order belongs to another employee and must not be listed, which is why the expected
        // count is four.
        placed("82", "ORD-OTHER", "0");
        signIn("81");
        home.findViewById(R.id.btnOrderHistory).performClick();
        idle();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The adapter is set only after the order list answer comes in, so the test polls for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        // tall enough for every row to be bound
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        // The expected words by status: 0 gives PENDING, 1 APPROVED, 2 PARTIAL DISPATCH and 3
        // CANCELLED.
        String[] words = {"PENDING", "APPROVED", "PARTIAL DISPATCH", "CANCELLED"};
        for (int i = 0; i < 4; i++) {
            assertEquals(words[i], text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tvStatus));
        }
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ORD-D", text(newest, R.id.tvOrderNo));
        // The quantity and amount come from fld_total_qty '3' and fld_grand_total '76.5'. The
        // amount gets a currency prefix and a /- suffix.
        assertEquals("3", text(newest, R.id.tvProductQty));
        assertEquals("\u20B9 76.5/-", text(newest, R.id.tvTotalAmount));

        // Details must replace the history in content_frame and put it on the back stack, because
        // the back press below relies on that.
        newest.findViewById(R.id.btnOrderDetails).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_OrderDetails);
        View line = ((android.view.ViewGroup) home.findViewById(R.id.llOrderDetails)).getChildAt(0);
        // The detail line joins productName and packingSize as "name (size)".
        assertEquals("Urea (50 kg)", text(line, R.id.tvProductName));
        assertEquals("3", text(line, R.id.tvQty));

        home.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_OrderHistory);
    }

    @Test
    public void userWithoutOrdersIsToldSo() throws Exception {
        // Employee 89 has no orders, so the screen shows a toast instead of a list.
        signIn("89");
        home.findViewById(R.id.btnOrderHistory).performClick();
        waitFor(() -> "No Orders found.!".equals(ShadowToast.getTextOfLatestToast()));

        // leaving before the answer comes: the answer is still told, and nothing breaks
        home.getSupportFragmentManager().popBackStackImmediate();
        // Clearing the toast keeps the earlier one from satisfying the next wait.
        ShadowToast.reset();
        home.findViewById(R.id.btnOrderHistory).performClick();
        // Runs the click's transaction now, so the pop below removes the just-opened history
        // screen before its answer can arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        home.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> "No Orders found.!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
