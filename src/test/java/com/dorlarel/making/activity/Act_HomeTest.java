/*
 * Checks the home screen after sign-in. The header views and content_frame exist. The registration
 * button puts Fragment_Dealer_Registration into content_frame, and its state spinner fills from
 * the backend. The order history button then replaces that screen with Fragment_OrderHistory.
 */
package com.dorlarel.making.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.dorlarel.AppTestSupport;
import com.dorlarel.R;
import com.dorlarel.making.fragment.Fragment_Dealer_Registration;
import com.dorlarel.making.fragment.Fragment_OrderHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_HomeTest extends AppTestSupport {

    @Test
    public void startsWithHeaderAndMenuThatOpensTheScreens() throws Exception {
        // A user id is stored first because the opened screens read the sign-in preferences.
        signIn("1");
        assertNotNull(home.findViewById(R.id.tv_logo));
        assertNotNull(home.findViewById(R.id.ll_logo));
        assertNotNull(home.findViewById(R.id.content_frame));

        home.findViewById(R.id.btnDealerRegistration).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_Dealer_Registration);
        Spinner states = home.findViewById(R.id.spinner_state_name);
        // The state list arrives asynchronously, so the looper runs until the spinner holds three
        // entries, with Maharashtra as the second.
        waitFor(() -> states.getCount() == 3);
        assertEquals("Maharashtra", states.getItemAtPosition(1).toString());

        home.findViewById(R.id.btnOrderHistory).performClick();
        idle();
        // findFragmentById returns the newest fragment in the frame, so this shows that the
        // replace put the order history on top.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_OrderHistory);
    }
}
