/*
 * Form screen for registering a new dealer or editing an existing one, then sending it with a
 * fresh location fix. onCreateView wires the views and reads saved login data and any arguments.
 * It loads states from the server, and the state, district and taluka spinners then fill one
 * another in a cascade. The submit button checks the inputs, registers localBroadcastReceiver and
 * asks the shared location helper for an update, with a timeout that falls back to the last known
 * position. Whichever coordinates reach the receiver go to the insert or the update request. State
 * is shared through Act_Home's static location objects, the static KYC fields and the "DORLAREL"
 * preferences.
 */
package com.dorlarel.making.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorlarel.Class_Global;
import com.dorlarel.R;
import com.dorlarel.making.activity.Act_Home;
import com.dorlarel.model.Model_Spinner_District;
import com.dorlarel.model.Model_Spinner_State;
import com.dorlarel.model.Model_Spinner_Taluka;
import com.dorlarel.utils.Class_ConnectionDetector;
import com.dorlarel.utils.GPSTracker;
import com.dorlarel.utils.GetLocationUsingGoogleApi;
import com.dorlarel.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in two modes picked by the "is_update" argument: "yes" prefills the form and later posts
 * an update, and anything else starts empty and posts an insert.
 */
public class Fragment_Dealer_Registration extends Fragment {
    View rootview;
    private Handler pdCanceller;
    private Runnable progressRunnable;
    /**
     * Set only after the submit button has asked for a location. The receiver sends a request only
     * while this is true and clears it afterwards, so a location broadcast that was not asked for
     * sends nothing.
     */
    private boolean callSubmitFunction = false;

    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    EditText et_outlet_name, et_contact_person, et_mobile_no, et_mobile_no2, et_email, et_address,
            et_remark, et_pesticides_licence;
    Spinner spinner_dist_name, spinner_taluka_name, spinner_state_name;

    EditText etAccountantName, etAccountantEmail, etTopCompanies, etLastTurnOver, etFirmType,
            etFollowUpDate;
    TextView tvDateOfBirth, tvDateOfAnniversary, tvEstablishedYear;
    Calendar calendar = Calendar.getInstance();

    private ArrayAdapter<Model_Spinner_District> arrayadapter_district;
    private ArrayAdapter<Model_Spinner_Taluka> arrayadapter_taluka;
    private ArrayAdapter<Model_Spinner_State> arrayadapter_state;
    private ArrayList<Model_Spinner_District> districtList = new ArrayList<>();
    private ArrayList<Model_Spinner_Taluka> talukaList = new ArrayList<>();
    private ArrayList<Model_Spinner_State> stateList = new ArrayList<>();
    private ArrayAdapter<String> arrayAdapterFollowUp;
    /**
     * These hold the trimmed input captured on submit. The state, district and taluka ids are also
     * overwritten by the spinner listeners. user_id stays "0" unless the saved login says "yes".
     */
    String str_outlet_name, str_contact_person, str_mobile_no, str_mobile_no2, str_email = "",
            str_address, str_district = "", str_taluka = "", str_remark,
            str_state = "", user_id = "0", is_update = "", user_name;
    Button btn_submit;
    Class_ConnectionDetector cd;
    LinearLayout ll_menu, ll_back, ll_logo;
    FrameLayout xml_outlet_details;
    ProgressDialog dialog;
    RequestQueue requestQueue;
    TelephonyManager telephonyManager;
    /**
     * These are copies of the arguments for an existing outlet. They are only read in update mode,
     * to prefill fields and to find which spinner rows to select.
     */
    String fld_outlet_id, fld_outlet_name, fld_outlet_person, fld_outletper_mobile, fld_outlet_mobile,
            fld_outletper_email, fld_gst_no, fld_outlet_address, fld_outlet_state, fld_outlet_district,
            fld_outlet_taluka, fld_outlet_city, fld_remark, fld_latitude, fld_longitude, fld_dist_name;
    String fld_name, fld_dob, fld_anniversary_date, fld_company_details, fld_turn_over,
            fld_established_year, fld_firm_type, fld_accountant_name, fld_accountant_email;

    /**
     * Last fix read by getLocation. It keeps its previous value when no new fix is available, and
     * 0 means none has been read yet.
     */
    double latitude = 0, longitude = 0;
    /**
     * locationTryTimeout is in seconds and is read from preferences, with 30 as the default.
     * showDialog multiplies it by 1000 for the fallback delay.
     */
    int flag = 0, locationTryTimeout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title text and the menu and logo views belong to the host activity, not to this
        // layout. They must exist there, or the setVisibility calls below throw.
        rootview = inflater.inflate(R.layout.xml_outlet_details_kyc, container, false);

        ll_logo = getActivity().findViewById(R.id.ll_logo);
        ll_menu = getActivity().findViewById(R.id.ll_menu);

        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("DEALER REGISTRATION");
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        cd = new Class_ConnectionDetector(getActivity());
        Bundle args = getArguments();

        SharedPreferences sharedPrefLogIn = getActivity().getSharedPreferences("DORLAREL", Context.MODE_PRIVATE);
        String is_login = sharedPrefLogIn.getString("is_login", "");
        // Setting 45 in preferences makes showDialog wait 45000 ms for a location broadcast before
        // it falls back.
        locationTryTimeout = sharedPrefLogIn.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());
        // One queue serves every request of this fragment; onDestroy stops its threads.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        if (is_login.equals("yes")) {
            user_id = sharedPrefLogIn.getString("user_id", "");
            user_name = sharedPrefLogIn.getString("user_name", "");
        }

        // Called early so the shared tracker and the Google API helper exist, and may already hold
        // a fix, before the user presses submit.
        getLocation();

        xml_outlet_details = rootview.findViewById(R.id.xml_outlet_details);
        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_contact_person = rootview.findViewById(R.id.et_contact_person);
        et_pesticides_licence = rootview.findViewById(R.id.et_pesticides_licence);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_email = rootview.findViewById(R.id.et_email);
        et_address = rootview.findViewById(R.id.et_address);

        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        et_remark = rootview.findViewById(R.id.et_remark);

        // Opens the deposit and KYC screen on top of this one, on the back stack, so returning
        // comes back to this form. The static str* fields further down are what the insert request
        // sends for that section.
        trDepositDetails = rootview.findViewById(R.id.trDepositDetails);
        trDepositDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new Fragment_DepositDetails();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.content_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);

        tbFollowUpDate = rootview.findViewById(R.id.tbFollowUpDate);
        tbFollowUpType = rootview.findViewById(R.id.tbFollowUpType);

        // The follow-up date starts as today in dd-MM-yyyy. Setting the input type to TYPE_NULL
        // keeps the keyboard away, so the date changes only through Class_Global.selectDate on
        // tap.
        SimpleDateFormat sdfStartDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String strNewStartDate = sdfStartDate.format(Calendar.getInstance().getTime());
        etFollowUpDate.setInputType(InputType.TYPE_NULL);
        etFollowUpDate.setText(strNewStartDate);
        etFollowUpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class_Global.selectDate(getActivity(), etFollowUpDate);
            }
        });

        tvDateOfBirth = rootview.findViewById(R.id.tvDateOfBirth);
        tvDateOfAnniversary = rootview.findViewById(R.id.tvDateOfAnniversary);
        etTopCompanies = rootview.findViewById(R.id.etTopCompanies);
        etLastTurnOver = rootview.findViewById(R.id.etLastTurnOver);
        tvEstablishedYear = rootview.findViewById(R.id.tvEstablishedYear);
        etFirmType = rootview.findViewById(R.id.etFirmType);
        etAccountantName = rootview.findViewById(R.id.etAccountantName);
        etAccountantEmail = rootview.findViewById(R.id.etAccountantEmail);

        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // Every adapter wraps the fragment's own lists. Later code refills those lists and calls
        // notifyDataSetChanged or setAdapter instead of building new lists.
        arrayadapter_district = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);

        arrayadapter_state = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);

        // Each list starts with a placeholder whose id is "0". The submit check treats id "0" as
        // nothing chosen, so the user must pick a real state, district and taluka. The district
        // placeholder carries its own one-item taluka list, so choosing it leaves only "Select
        // Taluka *".
        ArrayList<Model_Spinner_Taluka> list = new ArrayList<>();
        list.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
        districtList.clear();
        districtList.add(new Model_Spinner_District("0", "Select District *", list));

        stateList.clear();
        stateList.add(new Model_Spinner_State("0", "Select State *"));

        arrayadapter_taluka = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);

        // From here on these new instances are the ones the listeners and the district parser
        // notify and attach. They wrap the same lists, so they show the same rows as the instances
        // set just above.
        arrayadapter_district = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_state = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown, stateList);

        // The follow-up spinner offers Visit, Phone and Mail in that order. The insert sends the
        // text of the selected item as followUpType.
        arrayAdapterFollowUp = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterFollowUp.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Visit);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Phone);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Mail);
        spFollowType.setAdapter(arrayAdapterFollowUp);

        // When no arguments come, is_update stays empty and the form runs in insert mode with no
        // prefill.
        if (args != null) {
            fld_outlet_id = args.getString("fld_outlet_id");

            fld_outlet_name = args.getString("fld_outlet_name");
            fld_outlet_person = args.getString("fld_outlet_person");
            fld_outletper_mobile = args.getString("fld_outletper_mobile");
            fld_outlet_mobile = args.getString("fld_outlet_mobile");
            fld_outletper_email = args.getString("fld_outletper_email");
            fld_gst_no = args.getString("fld_gst_no");
            fld_outlet_address = args.getString("fld_outlet_address");
            fld_outlet_state = args.getString("fld_outlet_state");
            // The saved state, district and taluka ids are copied into the str_ fields, so an
            // update sends the outlet's old location ids even if the cascade never changes them.
            str_state = fld_outlet_state;
            fld_outlet_district = args.getString("fld_outlet_district");
            str_district = fld_outlet_district;
            fld_outlet_taluka = args.getString("fld_outlet_taluka");
            str_taluka = fld_outlet_taluka;
            fld_outlet_city = args.getString("fld_outlet_city");
            fld_remark = args.getString("fld_remark");
            fld_latitude = args.getString("fld_latitude");
            fld_longitude = args.getString("fld_longitude");
            fld_dist_name = args.getString("fld_dist_name");

            fld_name = args.getString("fld_name");
            is_update = args.getString("is_update");

            fld_dob = args.getString("fld_dob");
            fld_anniversary_date = args.getString("fld_anniversary_date");
            fld_company_details = args.getString("fld_company_details");
            fld_turn_over = args.getString("fld_turn_over");
            fld_established_year = args.getString("fld_established_year");
            fld_firm_type = args.getString("fld_firm_type");
            fld_accountant_name = args.getString("fld_accountant_name");
            fld_accountant_email = args.getString("fld_accountant_email");
        }

        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads every text field once per tap, so the request parameters later see what
                // was on screen at this moment.
                str_outlet_name = et_outlet_name.getText().toString().trim();
                str_contact_person = et_contact_person.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_remark = et_remark.getText().toString().trim();

                // Spinner ids default to "0" when nothing is selected, so an empty spinner fails
                // validation the same way as a placeholder row.
                String state_id = "0", dist_id = "0", taluka_id = "0";
                Model_Spinner_State model_spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                if (model_spinner_state != null) {
                    state_id = model_spinner_state.getState_id();
                }
                Model_Spinner_District model_spinner_dist = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                if (model_spinner_dist != null) {
                    dist_id = model_spinner_dist.getDistrict_id();
                }
                Model_Spinner_Taluka model_spinner_taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                if (model_spinner_taluka != null) {
                    taluka_id = model_spinner_taluka.getTaluka_id();
                }

                // Checks run in a fixed order and only the first failure is reported. Text
                // failures move the focus to the field, and spinner or remark failures only show a
                // toast.
                if (str_outlet_name.length() == 0) {
                    et_outlet_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Dealer Name", Toast.LENGTH_SHORT).show();
                } else if (str_contact_person.length() == 0) {
                    et_contact_person.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Proprietor Name", Toast.LENGTH_SHORT).show();
                } else if (str_mobile_no.length() < 10) {
                    et_mobile_no.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                } else if ((str_mobile_no2.length() > 0) && (str_mobile_no2.length() < 10)) {
                    et_mobile_no2.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
                } else if (str_email.length() > 0 && !str_email.matches(regEx)) {
                    et_email.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
                } else if (str_address.length() == 0) {
                    et_address.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                } else if (state_id != null && state_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                } else if (dist_id != null && dist_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                } else if (taluka_id != null && taluka_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                } else if (et_remark.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
                } else {
                    // Without a connection nothing is registered or requested, and only a toast is
                    // shown.
                    if (cd.isConnectingToInternet()) {
                        try {
                            // The receiver is not exported, so only this app's broadcast of
                            // Class_Global.BROADCAST_NAME reaches it. A failed registration is
                            // only logged, and the flow goes on with the dialog and location
                            // request anyway.
                            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver,
                                    new IntentFilter(Class_Global.BROADCAST_NAME),
                                    ContextCompat.RECEIVER_NOT_EXPORTED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // showDialog shows the waiting dialog and starts the timeout. After that
                        // the shared helper's counters and flag are reset before fresh updates are
                        // requested, so each submit starts its location attempt from zero.
                        showDialog();
                        GetLocationUsingGoogleApi.locationCallCount = 0;
                        GetLocationUsingGoogleApi.locationRequestCount = 0;
                        GetLocationUsingGoogleApi.checkLocationForCount = true;
                        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
                        // Setting the flag after the request does not lose a fast answer.
                        // Receivers registered without a handler run on the main thread, so none
                        // can run before this click handler returns.
                        callSubmitFunction = true;
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }//onclick
        });

        // Update mode hides the deposit and follow-up rows, because the update request sends
        // neither. It also fills the form from the arguments.
        if (is_update.equals("yes")) {
            trDepositDetails.setVisibility(View.GONE);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            String strNew_Date = sdf.format(Calendar.getInstance().getTime());

            // The server marks a missing date as "0000-00-00". Such dates are shown as today in
            // dd-MM-yyyy, and unless the user changes them the update sends today.
            if (fld_anniversary_date.equals("0000-00-00")) {
                fld_anniversary_date = strNew_Date;
            }
            if (fld_dob.equals("0000-00-00")) {
                fld_dob = strNew_Date;
            }
            if (fld_established_year.equals("0000-00-00")) {
                fld_established_year = strNew_Date;
            }

            tbFollowUpDate.setVisibility(View.GONE);
            tbFollowUpType.setVisibility(View.GONE);
            et_outlet_name.setText(fld_outlet_name);
            et_contact_person.setText(fld_outlet_person);
            et_mobile_no.setText(fld_outletper_mobile);
            et_mobile_no2.setText(fld_outlet_mobile);
            et_email.setText(fld_outletper_email);
            et_address.setText(fld_outlet_address);

            tvDateOfBirth.setText(fld_dob);
            tvDateOfAnniversary.setText(fld_anniversary_date);
            etTopCompanies.setText(fld_company_details);
            etLastTurnOver.setText(fld_turn_over);
            tvEstablishedYear.setText(fld_established_year);
            etFirmType.setText(fld_firm_type);
            etAccountantName.setText(fld_accountant_name);
            etAccountantEmail.setText(fld_accountant_email);

            // Loading states starts the prefill cascade. Selecting the saved state fires the state
            // listener, which loads districts. The parser then selects the saved district, whose
            // listener selects the saved taluka. A saved state of "0" or null skips it all.
            if ((fld_outlet_state != null) && (!fld_outlet_state.equals("0"))) {
                getState();
            }
        }

        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each district object carries its taluka list, so changing district needs no
                // server call. Its id becomes the district that is sent.
                Model_Spinner_District model_spinner_district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                str_district = model_spinner_district.getDistrict_id();

                // The shared taluka list is emptied and refilled in place, then the adapter is
                // notified and attached again. Every district list starts with the placeholder, so
                // index 0 is always "Select Taluka *".
                talukaList.clear();
                talukaList.addAll(model_spinner_district.getTalukaList());
                arrayadapter_taluka.notifyDataSetChanged();
                spinner_taluka_name.setAdapter(arrayadapter_taluka);

                // Selects the row whose id matches the saved taluka. If none matches, the spinner
                // keeps its first row, the placeholder, so submit asks the user to choose a
                // taluka.
                if (is_update.equals("yes")) {
                    for (int i = 0; i < talukaList.size(); i++) {
                        String s = talukaList.get(i).getTaluka_id();
                        if (fld_outlet_taluka.equals(s)) {
                            if (spinner_taluka_name.getAdapter().getCount() > i) {
                                spinner_taluka_name.setSelection(i, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected taluka id is stored, and focus jumps to the remark field, the next
                // required input.
                Model_Spinner_Taluka model_spinner_taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                str_taluka = model_spinner_taluka.getTaluka_id();
                et_remark.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each real state choice makes one get_district_taluka call. The placeholder, id
                // "0", keeps str_state as "0" and loads nothing, so the district list from an
                // earlier choice stays.
                Model_Spinner_State model_spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                if (model_spinner_state != null) {
                    str_state = model_spinner_state.getState_id();
                    if ((model_spinner_state.getState_id() != null) && (!model_spinner_state.getState_id().equals("0"))) {
                        get_district_taluka(str_state);
                    }
                } else {
                    // Reached only when the spinner has no item. The district list is reset to the
                    // lone placeholder, and the adapter is attached again.
                    districtList.clear();
                    talukaList.clear();
                    ArrayList<Model_Spinner_Taluka> list = new ArrayList<>();
                    list.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                    districtList.clear();
                    districtList.add(new Model_Spinner_District("0", "Select District *", list));
                    spinner_dist_name.setAdapter(arrayadapter_district);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Insert mode loads states here. Update mode already did so above, so either way getState
        // runs once per view.
        if (!is_update.equals("yes")) {
            if (cd.isConnectingToInternet()) {
                getState();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        // All three date fields share the calendar field. Each picker therefore opens at the date
        // picked last in any of them, or today at first.
        tvDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(tvDateOfBirth);
            }
        });

        tvDateOfAnniversary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(tvDateOfAnniversary);
            }
        });

        tvEstablishedYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(tvEstablishedYear);
            }
        });

        return rootview;
    }

    @Override
    public void onDestroy() {
        // When the fragment goes, the receiver is removed and the request queue is stopped, so no
        // late Volley callback touches this fragment's views.
        super.onDestroy();
        unregisterReceiver();
        if (requestQueue != null) requestQueue.stop();
    }

    public void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered, for example when submit was never
            // pressed, throws. Here that is caught and only logged.
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a date picker. The chosen date is written into the shared calendar and shown on atv in
     * dd-MM-yyyy.
     */
    public void selectDate(final TextView atv) {

        final DatePickerDialog picker = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is zero-based, as Calendar.MONTH is. It is stored as given,
                        // and the MM pattern prints it plus one, so index 0 shows as 01.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        atv.setText(sdf.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        picker.setTitle("Select Date");
        picker.show();
    }

    private void getState() {
        // The dialog cannot be cancelled, so the user waits until the success or error callback
        // dismisses it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Loading please wait..!!");
        pd.setCancelable(false);
        pd.show();

        // Posts user_id to get_state and expects a JSON array of objects with fld_state_id and
        // fld_name.
        StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_state", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                try {
                    // An empty array adds nothing, and a parse error is only logged, so in both
                    // cases the spinner keeps just the placeholder.
                    JSONArray array = new JSONArray(response);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            // States are added after the placeholder, which keeps index 0. The
                            // adapter is rebuilt and attached on each pass, so after the last pass
                            // the spinner shows all of them. For example, 3 states give 4 rows.
                            stateList.add(new Model_Spinner_State(object.getString("fld_state_id"), object.getString("fld_name")));
                            arrayadapter_state = new ArrayAdapter(getActivity(), R.layout.spinner_dropdown, stateList);
                            arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinner_state_name.setAdapter(arrayadapter_state);
                        }

                        // Selecting the saved state fires the state listener, which starts the
                        // district load for the prefill.
                        if (is_update.equals("yes")) {
                            for (int i = 0; i < stateList.size(); i++) {
                                String s1 = stateList.get(i).getState_id();

                                if (fld_outlet_state.equals(s1)) {
                                    if (spinner_state_name.getAdapter().getCount() > i) {
                                        spinner_state_name.setSelection(i);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(getActivity(), "Internal Server Error.!\n" +
                        "Please Try Again..!!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // Each request waits 25 s. With one retry and a backoff of 1, the retry gets 25000 + 25000
        // × 1 = 50000 ms, so a request can take about 75 s in all before the error callback runs,
        // and it can reach the server twice.
        request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1f));
        requestQueue.add(request);
    }

    /**
     * Posts user_id and state_id to get_district_taluka. The parser rebuilds the district list,
     * each entry with its talukas, from the reply.
     */
    private void get_district_taluka(String str_state) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Loading please wait..");
        pd.setCancelable(false);
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_district_taluka", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                ParseJSON_District_taluka(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Unlike the state load, this shows Volley's own error text.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("user_id", user_id);
                param.put("state_id", str_state);
                return param;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1f));
        requestQueue.add(request);
    }

    /**
     * Turns the reply into district rows. Each row carries its own taluka list with the "0"
     * placeholder first. Any exception, from bad JSON or a missing key, is caught and logged,
     * leaving the lists as they were.
     */
    private void ParseJSON_District_taluka(String response) {
        try {
            JSONArray array = new JSONArray(response);
            // Only a non-empty reply replaces the list. An empty array keeps the districts of the
            // previous state, although the notify and setAdapter below still run.
            if (array.length() > 0) {
                districtList.clear();
                // The placeholder district goes first again. A reply with 2 districts therefore
                // yields 3 rows, and a district with 4 talukas gets a 5-row list.
                ArrayList<Model_Spinner_Taluka> list = new ArrayList<>();
                list.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                districtList.add(new Model_Spinner_District("0", "Select District *", list));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    JSONArray jsonArrayTaluka = object.getJSONArray("taluka");
                    ArrayList<Model_Spinner_Taluka> listTaluka = new ArrayList<>();
                    listTaluka.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                    for (int j = 0; j < jsonArrayTaluka.length(); j++) {
                        listTaluka.add(new Model_Spinner_Taluka(jsonArrayTaluka.getJSONObject(j).getString("fld_taluka_id"),
                                jsonArrayTaluka.getJSONObject(j).getString("fld_name")));
                    }
                    districtList.add(new Model_Spinner_District(object.getString("fld_dist_id"), object.getString("fld_dist_name"), listTaluka));
                }
            }
            // Attaching the adapter again resets the district spinner, and its listener then
            // refills the taluka list for the row it shows.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);

            // The saved district is selected without animation. Its listener then fills the
            // talukas and selects the saved one.
            if (is_update.equals("yes")) {
                for (int i = 0; i < districtList.size(); i++) {
                    String s = districtList.get(i).getDistrict_id();

                    if (fld_outlet_district.equals(s)) {
                        if (spinner_dist_name.getAdapter().getCount() > i) {
                            spinner_dist_name.setSelection(i, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the new dealer with the coordinates from the broadcast. A zero latitude or longitude
     * counts as having no fix, and only the alert is shown.
     */
    private void submit_new_outlet_details(final double lat, final double longtd) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        // Cancellation is turned off right after show, so the dialog stays until a Volley callback
        // dismisses it.
        dialog.setCancelable(false);

        // This refreshes the shared tracker read in getParams. The request itself sends lat and
        // longtd from the broadcast, not these fields.
        getLocation();
        if ((lat != 0) && (longtd != 0)) {
            StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "pin_location", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();

                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");

                        // Only "success" changes state. It clears the deposit and KYC values,
                        // empties the local database through utilities, saves this fix as the last
                        // location, and leaves the screen. Other known statuses only show a toast,
                        // and an unknown status does nothing beyond closing the dialog.
                        if (status.equals("success")) {

                            // The static deposit and security fields are reset, so the next
                            // registration, in this instance or a new one, starts empty.
                            strDepositAmt = "";
                            strChequeNo = "";
                            strPaymentMode = "";
                            strChequeDate = "";
                            strRemark = "";

                            strGst = "";
                            strFertilizer = "";
                            strPan = "";
                            paymentModePosition = 0;

                            bankSecurity1Position = 0;
                            bankSecurity2Position = 0;

                            strChequeAmtSecurity1 = "";
                            strChequeNoSecurity1 = "";
                            strBankAccountNoSecurity1 = "";
                            strBankNameSecurity1 = "";
                            strDepositeBankNameSecurity1 = "";

                            strChequeAmtSecurity1 = "";
                            strChequeNoSecurity1 = "";
                            strBankAccountNoSecurity1 = "";
                            strBankNameSecurity1 = "";
                            strDepositeBankNameSecurity1 = "";

                            strChequeAmtSecurity2 = "";
                            strChequeNoSecurity2 = "";
                            strBankAccountNoSecurity2 = "";
                            strBankNameSecurity2 = "";
                            strDepositeBankNameSecurity2 = "";

                            utilities.truncateDatabase();
                            SharedPreferences sharedPref = getActivity().getSharedPreferences("DORLAREL", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // The fix is kept as floats, the reference the next request measures
                            // from. Near 73 degrees a float steps by about 0.0000076 degrees,
                            // under a metre.
                            editor.putFloat("lastLatitude", (float) lat);
                            editor.putFloat("lastLongitude", (float) longtd);
                            editor.commit();
                            Toast.makeText(getActivity(), "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();
                            // The screen is popped first, then the keyboard is hidden.
                            // getCurrentFocus can be null at that point, and the resulting
                            // exception is only logged.
                            getActivity().getSupportFragmentManager().popBackStack();
                            try {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equals("already_exists_delar")) {
                            Toast.makeText(getActivity(), "Dealer already exits.....!", Toast.LENGTH_SHORT).show();
                        } else if (status.equals("already_exists_mobile_imei")) {
                            Toast.makeText(getActivity(), "Please contact admin.....!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the dialog closes and the receiver is removed,
                    // so this submit attempt ends. The next tap on submit registers it again.
                    dialog.dismiss();
                    unregisterReceiver();
                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Built by Volley when the request is sent, so the text fields are read at
                    // sending time.
                    Map<String, String> param = new HashMap<String, String>();

                    // Distance from the point saved after the last successful submit to this fix.
                    Location savedLocation = new Location("");
                    Location newLocation = new Location("");
                    double differenceInMeter = 0.0;
                    newLocation.setLatitude(lat);
                    newLocation.setLongitude(longtd);

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DORLAREL", Context.MODE_PRIVATE);
                    float savedLat = sharedPreferences.getFloat("lastLatitude", 0);
                    float savedLong = sharedPreferences.getFloat("lastLongitude", 0);

                    savedLocation.setLatitude(savedLat);
                    savedLocation.setLongitude(savedLong);
                    // The distance is measured only when a last fix was saved, that is when its
                    // latitude is not 0. For example, a saved 18.5204, 73.8567 and a new 18.5304,
                    // 73.8567 differ by 0.01 degrees of latitude, about 1112 m. With nothing
                    // saved, 0.0 is sent.
                    if (savedLocation.getLatitude() != 0.0) {
                        differenceInMeter = savedLocation.distanceTo(newLocation);
                    }

                    // The route history comes from utilities' local store, which a successful
                    // insert or update empties.
                    param.put("locationHistoryString", utilities.getLocationRouteHistory());

                    param.put("user_id", user_id);
                    param.put("outlet_name", str_outlet_name);
                    param.put("contact_person", str_contact_person);
                    param.put("gst_no", strGst);
                    param.put("mobile_no", str_mobile_no);
                    param.put("mobile_no2", str_mobile_no2);
                    param.put("email_id", str_email);
                    param.put("address", str_address);
                    param.put("state", str_state);
                    param.put("district", str_district);
                    param.put("taluka", str_taluka);
                    param.put("remark", et_remark.getText().toString());
                    param.put("city", "");
                    param.put("latitude", String.valueOf(lat));
                    param.put("longitude", String.valueOf(longtd));

                    // The separate network and GPS readings come from the static tracker in
                    // Act_Home, which getLocation replaced just before this request.
                    param.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    param.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));

                    param.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    param.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));

                    // Class_Global turns the coordinates into an address for the server.
                    param.put("geoAddress", Class_Global.getGeoAddress(getActivity(), lat, longtd));

                    param.put("differenceByAndroid", String.valueOf(differenceInMeter));

                    param.put("mobile_info", "");
                    param.put("mobile_imei", "");

                    param.put("dateOfBirth", tvDateOfBirth.getText().toString());
                    param.put("dateOfAnniversary", tvDateOfAnniversary.getText().toString());
                    param.put("companyDetails", etTopCompanies.getText().toString());
                    param.put("turnOver", etLastTurnOver.getText().toString());
                    param.put("establishedyear", tvEstablishedYear.getText().toString());
                    param.put("firmType", etFirmType.getText().toString());
                    param.put("accountantName", etAccountantName.getText().toString());
                    param.put("accountantEmail", etAccountantEmail.getText().toString());

                    param.put("followUpDate", etFollowUpDate.getText().toString());
                    // The follow-up values come from the hidden-in-update rows and are sent only
                    // here, on insert.
                    param.put("followUpType", spFollowType.getSelectedItem().toString());

                    param.put("fertilizer_licence", strFertilizer);
                    param.put("pan_no", strPan);

                    // These deposit and security values come from the static fields the deposit
                    // screen works with. They are empty strings if that screen was never used.
                    param.put("depositAmt", strDepositAmt);
                    param.put("chequeNo", strChequeNo);
                    param.put("paymentMode", strPaymentMode);
                    param.put("chequeDate", strChequeDate);

                    param.put("chequeAmtSecurity1", strChequeAmtSecurity1);
                    param.put("chequeNoSecurity1", strChequeNoSecurity1);
                    param.put("bankAccountNoSecurity1", strBankAccountNoSecurity1);
                    param.put("bankNameSecurity1", strBankNameSecurity1);
                    param.put("depositeBankNameSecurity1", strDepositeBankNameSecurity1);

                    param.put("chequeAmtSecurity2", strChequeAmtSecurity2);
                    param.put("chequeNoSecurity2", strChequeNoSecurity2);
                    param.put("bankAccountNoSecurity2", strBankAccountNoSecurity2);
                    param.put("bankNameSecurity2", strBankNameSecurity2);
                    param.put("depositeBankNameSecurity2", strDepositeBankNameSecurity2);

                    param.put("kycRemark", strRemark);
                    return param;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1f));
            requestQueue.add(request);
        } else {
            // With no fix the loading dialog closes, nothing is sent and the alert asks the user
            // to check location access. The receiver stays registered and callSubmitFunction is
            // already cleared, so a new tap on submit is needed.
            dialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. " +
                            "\nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Labels for the follow-up spinner. The selected label is sent as is, so the server gets one
     * of these three words.
     */
    public static class FOLLOWUP_TYPE {
        public static String Visit = "Visit";
        public static String Phone = "Phone";
        public static String Mail = "Mail";
    }

    Spinner spFollowType;

    TableRow tbFollowUpDate, tbFollowUpType;
    TableRow trDepositDetails;

    /**
     * Sends the changed dealer, keyed by the fld_outlet_id from the arguments, to
     * update_pin_location. It sends fewer fields than the insert: no follow-up, deposit, route
     * history or address lookup.
     */
    private void update_outlet_details(final double lat, final double longtd) {
        // As for the insert, a zero coordinate counts as no fix: nothing is sent and the alert shows.
        if ((lat == 0) || (longtd == 0)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. " +
                            "\nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", null)
                    .show();
            return;
        }
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        // Unlike the insert, this dialog is left cancellable, so the user can dismiss it before
        // the reply arrives.
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "update_pin_location", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();

                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");

                    // On success the screen is popped, then the local database is emptied and the
                    // fix is saved as the last location, as after an insert.
                    if (status.equals("success")) {
                        Toast.makeText(getActivity(), "Record Updated Successfully.!", Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                        utilities.truncateDatabase();
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("DORLAREL", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putFloat("lastLatitude", (float) lat);
                        editor.putFloat("lastLongitude", (float) longtd);
                        editor.commit();
                    } else if (status.equals("error")) {
                        Toast.makeText(getActivity(), "Error while updating record. Please try later", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                unregisterReceiver();
                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();

                Location savedLocation = new Location("");
                Location newLocation = new Location("");
                double differenceInMeter = 0.0;
                newLocation.setLatitude(lat);
                newLocation.setLongitude(longtd);

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DORLAREL", Context.MODE_PRIVATE);
                float savedLat = sharedPreferences.getFloat("lastLatitude", 0);
                float savedLong = sharedPreferences.getFloat("lastLongitude", 0);

                savedLocation.setLatitude(savedLat);
                savedLocation.setLongitude(savedLong);
                if (savedLocation.getLatitude() != 0.0) {
                    differenceInMeter = savedLocation.distanceTo(newLocation);
                }

                // The same distance from the saved last fix as in the insert, 0.0 when none is
                // saved.
                param.put("differenceByAndroid", String.valueOf(differenceInMeter));

                param.put("outlet_id", fld_outlet_id);
                param.put("user_id", user_id);
                param.put("outlet_name", str_outlet_name);
                param.put("contact_person", str_contact_person);
                param.put("mobile_no", str_mobile_no);
                param.put("mobile_no2", str_mobile_no2);
                param.put("email_id", str_email);
                param.put("address", str_address);
                param.put("state", str_state);
                param.put("district", str_district);
                param.put("taluka", str_taluka);
                param.put("remark", et_remark.getText().toString());
                param.put("city", "");
                param.put("latitude", String.valueOf(lat));
                param.put("longitude", String.valueOf(longtd));

                param.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                param.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));

                param.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                param.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));

                param.put("dateOfBirth", tvDateOfBirth.getText().toString());
                param.put("dateOfAnniversary", tvDateOfAnniversary.getText().toString());
                param.put("companyDetails", etTopCompanies.getText().toString());
                param.put("turnOver", etLastTurnOver.getText().toString());
                param.put("establishedyear", tvEstablishedYear.getText().toString());
                param.put("firmType", etFirmType.getText().toString());
                param.put("accountantName", etAccountantName.getText().toString());
                param.put("accountantEmail", etAccountantEmail.getText().toString());
                return param;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1f));
        requestQueue.add(request);
    }

    /**
     * Shows a non-cancellable dialog while the location request runs. It then arms a one-shot
     * timeout on the main thread that closes the dialog and broadcasts whatever getLocation can
     * read.
     */
    private void showDialog() {
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // Fallback: if no location broadcast arrives in time, broadcast the last known location
        progressRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // If the dialog is no longer showing, the receiver already handled a fix, so
                    // the fallback does nothing. The receiver also removes this callback, which
                    // covers the same case.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        // This may broadcast 0, 0 if no fix was ever obtained. The receiver's
                        // insert or update then shows the location alert.
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pdCanceller = new Handler();
        // The default of 30 seconds gives a delay of 30 × 1000 = 30000 ms.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    Utilities utilities;

    /**
     * Refreshes the latitude and longitude fields from the shared Google API helper in Act_Home.
     * When that helper is missing or has no location, a new one is built and the old values are
     * kept. A new tracker replaces Act_Home.gpsTracker on every call.
     */
    public void getLocation() {
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() &&
                Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        // A second try runs when either coordinate is still 0. It reads from the helper that may
        // have just been built, and builds another one if that too has no location.
        if (latitude == 0 || longitude == 0) {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() &&
                    Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
    }

    /**
     * These static values are shared by all instances and kept between screens. The insert sends
     * them as the deposit, licence and security-cheque data, and clears them only after a
     * successful insert.
     */
    static String strGst = "";
    static String strFertilizer = "";
    static String strPan = "";
    static String strChequeNo = "";
    static String strPaymentMode = "";
    static String strChequeDate = "";
    static String strDepositAmt = "";
    static String strRemark = "";
    static int paymentModePosition = 0;
    static int bankSecurity1Position = 0;
    static int bankSecurity2Position = 0;

    static String strChequeNoSecurity1 = "";
    static String strBankAccountNoSecurity1 = "";
    static String strBankNameSecurity1 = "";
    static String strChequeAmtSecurity1 = "";

    static String strDepositeBankNameSecurity1 = "";

    static String strChequeNoSecurity2 = "";
    static String strBankAccountNoSecurity2 = "";
    static String strBankNameSecurity2 = "";
    static String strChequeAmtSecurity2 = "";

    static String strDepositeBankNameSecurity2 = "";

    /**
     * Handles the location broadcast: it stops the fallback timer and then, once per submit,
     * starts the insert or update.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The timer is cancelled first, even when no submit is pending, so the fallback
                // cannot fire a second broadcast after a real one.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                // When no submit is pending, the broadcast only resets the flag and nothing is
                // sent.
                if (callSubmitFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A broadcast without these extras yields 0, 0. Both paths treat that as
                    // "no fix" and show the location alert instead of sending.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);

                    // The mode is chosen again from is_update here. Update mode calls
                    // update_outlet_details with the broadcast's coordinates, and the other mode
                    // calls submit_new_outlet_details.
                    if (is_update.equals("yes")) {
                        update_outlet_details(latitude, longitude);
                    } else {
                        submit_new_outlet_details(latitude, longitude);
                    }
                    // The flag is cleared after the request is started, so any later broadcast is
                    // ignored until the next submit.
                    callSubmitFunction = false;
                } else {
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
