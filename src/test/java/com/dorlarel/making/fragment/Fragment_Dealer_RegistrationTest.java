/*
 * Drives Fragment_Dealer_Registration through the real home activity against BackendStub. The
 * tests fill and submit the form, open deposit details and come back, and open the update with
 * arguments. Submitting shows a progress dialog until a fix arrives. Tests either feed a fix with
 * reportFix and read the outcome from the latest toast, or let 31 s of looper time pass to get the
 * no-location alert. Outcomes are checked in backend.dealers, the records the backend kept, and in
 * the fragment's static fields.
 */
package com.dorlarel.making.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorlarel.AppTestSupport;
import com.dorlarel.R;
import com.dorlarel.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Jobs 2, 3 and 4: dealer registration, dealer update and deposit details. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_Dealer_RegistrationTest extends AppTestSupport {

    /**
     * Signs in as user 21, whose id the tests later find in the stored dealer. It then opens the
     * registration from the menu and waits for the state list (three entries) before handing back
     * the fragment.
     */
    private Fragment_Dealer_Registration openRegistration() throws Exception {
        signIn("21");
        home.findViewById(R.id.btnDealerRegistration).performClick();
        idle();
        Spinner states = home.findViewById(R.id.spinner_state_name);
        waitFor(() -> states.getCount() == 3);
        return (Fragment_Dealer_Registration) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    /**
     * A selection listener runs only when the looper is idled, so each selection is followed by
     * idle().
     */
    private void select(int spinnerId, int position) {
        ((Spinner) home.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Fills every required field, with Maharashtra, Pune, Haveli as the place. */
    private void fillForm(String mobile) throws Exception {
        type(R.id.et_outlet_name, "Krishna Agro");
        type(R.id.et_contact_person, "Ramesh Patil");
        type(R.id.et_mobile_no, mobile);
        type(R.id.et_email, "krishna@example.com");
        type(R.id.et_address, "Market Yard, Pune");
        select(R.id.spinner_state_name, 1);
        Spinner districts = home.findViewById(R.id.spinner_dist_name);
        // Choosing a state loads its districts from the backend. Only after the district spinner
        // holds three entries can position 1 be picked, and that pick in turn fills the talukas.
        waitFor(() -> districts.getCount() == 3);
        select(R.id.spinner_dist_name, 1);
        select(R.id.spinner_taluka_name, 1);
        type(R.id.et_remark, "New dealer");
    }

    /**
     * Resets toasts so that an earlier toast cannot end the wait. It then submits, checks the
     * waiting dialog and its text, feeds one GPS fix, and returns the first toast that follows.
     */
    private String submitWithFix(double latitude, double longitude) throws Exception {
        ShadowToast.reset();
        home.findViewById(R.id.btn_submit).performClick();
        idle();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals("Getting your current location..!", shadowOf(waiting).getMessage());
        reportFix(latitude, longitude);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens deposit details from the registration and waits until the first bank spinner holds the
     * three entries of the bank list.
     */
    private Fragment_DepositDetails openDeposit() throws Exception {
        home.findViewById(R.id.trDepositDetails).performClick();
        idle();
        Spinner banks = home.findViewById(R.id.spinnerChequeDepositBankDetails1);
        waitFor(() -> banks.getCount() == 3);
        return (Fragment_DepositDetails) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Finds the backend's record by mobile number, or null when none was stored.
     */
    private Map<String, String> storedDealer(String mobile) {
        for (Map<String, String> dealer : backend.dealers) {
            if (dealer.get("mobile_no").equals(mobile)) return dealer;
        }
        return null;
    }

    @Test
    public void registersDealerWithDepositDetailsAndTheDevicesFix() throws Exception {
        openRegistration();
        // The follow-up date starts at today in the dd-MM-yyyy pattern that
        // Class_Global.selectDate also writes.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        assertEquals(today, ((EditText) home.findViewById(R.id.etFollowUpDate)).getText().toString());
        assertEquals("Visit", ((Spinner) home.findViewById(R.id.spFollowType)).getSelectedItem());

        // Deposit details are filled and submitted before the form, so their values must survive
        // the return to the registration and go out with the dealer's submit.
        openDeposit();
        type(R.id.etDepositeAmt, "5000");
        // Position 1 of the payment mode is Cash, as the stored paymentMode below shows.
        select(R.id.spPaymentMode, 1);
        home.findViewById(R.id.btnSubmit).performClick();
        idle();

        fillForm("9800000001");
        // the position a previous submit left
        home.getSharedPreferences("DORLAREL", Context.MODE_PRIVATE).edit()
                .putFloat("lastLatitude", 18.5304f).putFloat("lastLongitude", 73.8567f).commit();
        // Only after the fix arrives is the record sent, and the toast reports the backend's
        // answer.
        assertEquals("Record Inserted Successfully.!", submitWithFix(18.5204, 73.8567));

        Map<String, String> dealer = storedDealer("9800000001");
        assertNotNull(dealer);
        assertEquals("Krishna Agro", dealer.get("outlet_name"));
        assertEquals("21", dealer.get("user_id"));
        // State, district and taluka go out as the ids of the selected entries, not as the names
        // the spinners show.
        assertEquals("1", dealer.get("state"));
        assertEquals("11", dealer.get("district"));
        assertEquals("111", dealer.get("taluka"));
        assertEquals("18.5204", dealer.get("latitude"));
        assertEquals("5000", dealer.get("depositAmt"));
        assertEquals("Cash", dealer.get("paymentMode"));
        // Nothing was picked in the first bank spinner, so the name of its default entry is what
        // gets sent.
        assertEquals("State Bank of India", dealer.get("bankNameSecurity1"));
        assertEquals(today, dealer.get("followUpDate"));
        assertTrue(dealer.get("locationHistoryString").contains("73.8567"));
        // The saved last position is 0.01° of latitude from the fix, at the same longitude, which
        // is about 1107 m; the 5 m tolerance absorbs the float rounding of the saved values.
        assertEquals(1107, Double.parseDouble(dealer.get("differenceByAndroid")), 5);
        // saved values cleared, back home, last position saved, route history cleared
        assertEquals("", Fragment_Dealer_Registration.strDepositAmt);
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals(18.5204f, home.getSharedPreferences("DORLAREL", Context.MODE_PRIVATE).getFloat("lastLatitude", 0), 0f);
        // "[]" is what getLocationRouteHistory returns for an empty table.
        assertEquals("[]", new Utilities(home).getLocationRouteHistory());
    }

    /** Opens the update as its caller does, with the outlet's values, once its taluka is selected. */
    private void openUpdate(String outletId) throws Exception {
        signIn("21");
        Bundle args = new Bundle();
        args.putString("is_update", "yes");
        args.putString("fld_outlet_id", outletId);
        args.putString("fld_outlet_name", "Old Name");
        args.putString("fld_outlet_person", "Suresh");
        args.putString("fld_outletper_mobile", "9800000009");
        args.putString("fld_outlet_address", "Nashik Road");
        args.putString("fld_outlet_state", "1");
        args.putString("fld_outlet_district", "12");
        args.putString("fld_outlet_taluka", "122");
        // Only the anniversary date carries a real value; it is checked below as sent unchanged.
        args.putString("fld_dob", "0000-00-00");
        args.putString("fld_anniversary_date", "05-06-2010");
        args.putString("fld_established_year", "0000-00-00");
        Fragment_Dealer_Registration update = new Fragment_Dealer_Registration();
        update.setArguments(args);
        open(update);
        Spinner talukas = home.findViewById(R.id.spinner_taluka_name);
        // The saved place comes back through state, then district, then taluka, each list loaded
        // in turn. Sinnar being selected shows that district 12 and taluka 122 both took effect.
        waitFor(() -> talukas.getSelectedItem() != null && talukas.getSelectedItem().toString().equals("Sinnar"));
    }

    @Test
    public void updatesDealerAfterSelectingItsSavedPlace() throws Exception {
        // An update reaches only an outlet the backend already holds, so u-1 is seeded first. The
        // same map is then checked for the values the update wrote.
        Map<String, String> saved = new HashMap<>();
        saved.put("outlet_id", "u-1");
        saved.put("mobile_no", "9800000009");
        saved.put("outlet_name", "Old Name");
        backend.dealers.add(saved);
        openUpdate("u-1");
        assertEquals("Maharashtra", ((Spinner) home.findViewById(R.id.spinner_state_name)).getSelectedItem().toString());
        assertEquals("Nashik", ((Spinner) home.findViewById(R.id.spinner_dist_name)).getSelectedItem().toString());
        assertEquals("Old Name", ((EditText) home.findViewById(R.id.et_outlet_name)).getText().toString());
        // In update mode the deposit details row and the follow-up date are hidden.
        assertEquals(View.GONE, home.findViewById(R.id.trDepositDetails).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tbFollowUpDate).getVisibility());

        type(R.id.et_outlet_name, "New Name");
        type(R.id.et_remark, "Moved");
        assertEquals("Record Updated Successfully.!", submitWithFix(19.99, 73.78));
        assertEquals("New Name", saved.get("outlet_name"));
        assertEquals("122", saved.get("taluka"));
        // The anniversary date from the arguments goes out unchanged, though it was never edited.
        assertEquals("05-06-2010", saved.get("dateOfAnniversary"));
    }

    @Test
    public void updateOfAnUnknownOutletGivesTheErrorMessage() throws Exception {
        // u-404 is not in backend.dealers, so the backend refuses the update and the screen shows
        // its error text.
        openUpdate("u-404");
        type(R.id.et_remark, "Moved");
        assertEquals("Error while updating record. Please try later", submitWithFix(19.99, 73.78));
    }

    @Test
    public void depositDetailsShowTheChequeBlockOnlyForChequeAndAreKeptOnReopening() throws Exception {
        openRegistration();
        openDeposit();
        Spinner banks2 = home.findViewById(R.id.spinnerChequeDepositBankDetails2);
        assertEquals(3, banks2.getCount());
        assertEquals("HDFC Bank", banks2.getItemAtPosition(2).toString());
        View chequeBlock = home.findViewById(R.id.llCheckdetails);
        // Position 2 shows the cheque block and position 3 hides it again, so visibility follows
        // every change of selection, not only the first.
        select(R.id.spPaymentMode, 2);
        assertEquals(View.VISIBLE, chequeBlock.getVisibility());
        select(R.id.spPaymentMode, 3);
        assertEquals(View.GONE, chequeBlock.getVisibility());
        select(R.id.spPaymentMode, 2);
        type(R.id.etChequeNo, "123456");
        type(R.id.etDepositeAmtDetails2, "2500");
        // Position 2 is HDFC Bank, as checked above.
        select(R.id.spinnerChequeDepositBankDetails2, 2);
        home.findViewById(R.id.btnSubmit).performClick();
        idle();
        // Submitting deposit details pops back to the registration rather than sending anything.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_Dealer_Registration);

        // Reopening must restore the payment mode, the cheque block, the typed values and the
        // chosen bank.
        openDeposit();
        assertEquals("Cheque", ((Spinner) home.findViewById(R.id.spPaymentMode)).getSelectedItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llCheckdetails).getVisibility());
        assertEquals("123456", ((EditText) home.findViewById(R.id.etChequeNo)).getText().toString());
        assertEquals("2500", ((EditText) home.findViewById(R.id.etDepositeAmtDetails2)).getText().toString());
        assertEquals("HDFC Bank", ((Spinner) home.findViewById(R.id.spinnerChequeDepositBankDetails2)).getSelectedItem().toString());
        home.findViewById(R.id.btnSubmit).performClick();
        idle();

        // without a connection no bank list loads, and submit still goes back with nothing chosen
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.trDepositDetails).performClick();
        idle();
        home.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_Dealer_Registration);
        // With no bank list there was nothing to choose, and the second bank name is left as the
        // empty string, not null.
        assertEquals("", Fragment_Dealer_Registration.strBankNameSecurity2);
    }

    @Test
    public void checksRunInOrderWithTheirMessages() throws Exception {
        openRegistration();
        // Each step fixes one field and then expects the next check's message, so this table pins
        // down the order in which the checks run.
        String[][] steps = {
                {"", "Please Enter Dealer Name"},
                {"name", "Please Enter Proprietor Name"},
                {"person", "Please Enter Valid Mobile No."},
                {"mobile", "Please Enter Valid Alternate Mobile No."},
                {"mobile2", "Please Enter Valid Email Id.!"},
                {"email", "Please Enter Address"},
                {"address", "Please Select State"},
                {"state", "Please Select District"},
                {"district", "Please Select Taluka"},
                {"taluka", "Please Enter Remark"},
        };
        // An invalid alternate mobile and email are typed first, so their checks fail until the
        // steps clear them; that they then pass empty shows both fields are optional.
        type(R.id.et_mobile_no2, "12345");
        type(R.id.et_email, "not-an-email");
        for (String[] step : steps) {
            switch (step[0]) {
                case "name": type(R.id.et_outlet_name, "Krishna Agro"); break;
                case "person": type(R.id.et_contact_person, "Ramesh"); break;
                case "mobile": type(R.id.et_mobile_no, "9800000002"); break;
                case "mobile2": type(R.id.et_mobile_no2, ""); break;
                case "email": type(R.id.et_email, ""); break;
                case "address": type(R.id.et_address, "Pune"); break;
                case "state":
                    select(R.id.spinner_state_name, 1);
                    Spinner districts = home.findViewById(R.id.spinner_dist_name);
                    // Districts load only after a state is picked, so this step waits for them
                    // before the next click.
                    waitFor(() -> districts.getCount() == 3);
                    break;
                case "district": select(R.id.spinner_dist_name, 1); break;
                case "taluka": select(R.id.spinner_taluka_name, 1); break;
                default:
            }
            home.findViewById(R.id.btn_submit).performClick();
            idle();
            // The latest toast has to match on each step, so every click shows exactly the message
            // of the first check that fails.
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void secondDealerWithTheSameMobileIsRefused() throws Exception {
        openRegistration();
        fillForm("9800000003");
        assertEquals("Record Inserted Successfully.!", submitWithFix(18.52, 73.85));
        // A fresh registration with the same mobile: the backend keeps the first record and
        // refuses the second.
        openRegistration();
        fillForm("9800000003");
        assertEquals("Dealer already exits.....!", submitWithFix(18.53, 73.86));
    }

    @Test
    public void noFixInTimeGivesTheLocationAlert() throws Exception {
        openRegistration();
        fillForm("9800000004");
        home.findViewById(R.id.btn_submit).performClick();
        idle();
        // Thirty-one seconds of looper time pass with no fix, and the alert is expected within
        // that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals("Unable to get Current Location.!", shadowOf(alert).getTitle().toString());
        // No record for this mobile reached the backend.
        assertFalse(backend.dealers.stream().anyMatch(d -> "9800000004".equals(d.get("mobile_no"))));

        // the update waits for a fix the same way, and sends nothing without one
        home.getSupportFragmentManager().popBackStackImmediate();
        Map<String, String> saved = new HashMap<>();
        saved.put("outlet_id", "u-3");
        saved.put("mobile_no", "9800000009");
        backend.dealers.add(saved);
        openUpdate("u-3");
        type(R.id.et_remark, "Moved");
        home.findViewById(R.id.btn_submit).performClick();
        idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        // A new alert instance shows that the update raised its own alert, rather than the first
        // one still being the latest.
        assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Unable to get Current Location.!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // latitude stays absent from the seeded map, so no update reached the backend.
        assertNull(saved.get("latitude"));
    }
}
