/*
 * Robolectric tests of the cart screen, which confirms and places an order for a retailer. Cart
 * rows are written straight into the greenDAO cart table, and the screen is opened with a
 * retailerId argument. The plus, minus and delete buttons are pressed in turn, and after each step
 * the test checks the stored rows and the grand total label. Placing the order goes through a
 * confirmation dialog, after which the order the backend received is compared with what the screen
 * showed. A second test covers an empty cart and a cart emptied by the minus button.
 */
package com.dorlarel.making.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlarel.AppTestSupport;
import com.dorlarel.R;
import com.dorlarel.greendaodb.TblCartProducts;
import com.dorlarel.greendaodb.TblCartProductsDao;
import com.dorlarel.making.activity.Act_Home;
import com.dorlarel.utils.App;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the cart and place order. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_PlaceOrderConfirmOrderTest extends AppTestSupport {

    /**
     * The cart table's DAO, reached through the application's greenDAO session. The tests read and
     * write rows through it directly.
     */
    private TblCartProductsDao cart() {
        return ((App) home.getApplication()).getDaoSession().getTblCartProductsDao();
    }

    /**
     * The retailerId "R-7" is the value that later reaches the backend as the order's
     * fld_order_type_id.
     */
    private void openCart() {
        Fragment_PlaceOrderConfirmOrder confirm = new Fragment_PlaceOrderConfirmOrder();
        Bundle args = new Bundle();
        args.putString("retailerId", "R-7");
        confirm.setArguments(args);
        open(confirm);
    }

    private View row(int position) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Rows must already be laid out, or findViewHolderForAdapterPosition returns null and this
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String grandTotal() {
        return ((TextView) home.findViewById(R.id.tvGrandTotal)).getText().toString();
    }

    private void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /**
     * Presses the positive button of the newest alert dialog. It is used both to remove a row and
     * to place the order.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void changesQuantitiesRemovesRowsAndPlacesTheOrder() throws Exception {
        signIn("71");
        // Two rows of quantity two each: 2 × 33.33 = 66.66 and 2 × 49.5 = 99, so the grand total
        // starts at 165.66.
        cart().insert(new TblCartProducts(1L, "Urea", "50 kg", 2, 33.33f, 66.66f));
        cart().insert(new TblCartProducts(2L, "DAP", "1 kg", 2, 49.5f, 99f));
        openCart();
        assertEquals("Urea (50 kg)", text(row(0), R.id.tvProductName));
        assertEquals("2", text(row(0), R.id.tvQty));
        assertEquals("165.66", grandTotal());

        // Plus raises Urea to 3, and the row total is stored as the float 3 × 33.33, so the exact
        // comparison holds. The grand total becomes 99.99 + 99 = 198.99.
        tap(row(0), R.id.imgAdd);
        assertEquals("3", text(row(0), R.id.tvQty));
        assertEquals(3 * 33.33f, cart().load(1L).getTotalAmount(), 0f);
        assertEquals("198.99", grandTotal());
        // Minus lowers DAP to 1, and the grand total becomes 99.99 + 49.5 = 149.49.
        tap(row(1), R.id.imgMinus);
        assertEquals(1, cart().load(2L).getQuantity());
        assertEquals("149.49", grandTotal());

        // Delete asks for confirmation first, and the row is gone only after the positive button
        // is pressed.
        tap(row(1), R.id.imgDelete);
        confirm();
        assertNull(cart().load(2L));
        // the float sum is 99.99000549316406; the label and the order both carry 99.99
        assertEquals("99.99", grandTotal());

        home.findViewById(R.id.btnPlaceOrder).performClick();
        idle();
        confirm();
        // The cart empties asynchronously once the order is placed, so the test polls before
        // reading the last stored order.
        waitFor(() -> cart().count() == 0);
        JsonObject order = backend.orders.get(backend.orders.size() - 1);
        assertEquals("71", order.get("empId").getAsString());
        // Only Urea remains, at quantity 3, so the total quantity is "3" and orderDetails holds
        // one line.
        assertEquals("3", order.get("fld_total_qty").getAsString());
        assertEquals(grandTotal(), order.get("fld_grand_total").getAsString());
        assertEquals("R-7", order.get("fld_order_type_id").getAsString());
        assertEquals("Urea", order.getAsJsonArray("orderDetails").get(0).getAsJsonObject().get("productName").getAsString());
        assertEquals(1, order.getAsJsonArray("orderDetails").size());
        // After success the home activity is started again, and the backend's message with the new
        // order number is toasted.
        assertEquals(Act_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Order " + order.get("fld_order_no").getAsString() + " placed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCartRefusesTheOrderAndAnEmptiedCartCloses() {
        signIn("72");
        Fragment_PlaceOrderConfirmOrder confirm = new Fragment_PlaceOrderConfirmOrder();
        // opened without a back stack entry, an empty cart has nothing to pop and stays
        home.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, confirm).commitNow();
        idle();
        // With no rows, placing the order is refused on the spot with a toast, so no idle is
        // needed before checking.
        home.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals("Order should contain at least one product.!", ShadowToast.getTextOfLatestToast());
        // The fragment is removed by hand because it was never put on the back stack.
        home.getSupportFragmentManager().beginTransaction().remove(confirm).commitNow();

        cart().insert(new TblCartProducts(3L, "Potash", "25 kg", 1, 30f, 30f));
        openCart();
        // Minus at quantity 1 deletes the row without a dialog. The now-empty cart then closes
        // itself, leaving content_frame empty.
        tap(row(0), R.id.imgMinus);
        assertEquals(0, cart().count());
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }
}
