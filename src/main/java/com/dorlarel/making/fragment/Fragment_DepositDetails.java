/*
 * Collects a dealer's licence, tax, deposit and security-cheque details on one screen and passes
 * them to Fragment_Dealer_Registration through its static fields, which serve as the shared store
 * between screens. onCreateView inflates the layout, and init binds every view and listener;
 * getBankNames then requests the bank list, but only when a connection is detected. A successful
 * answer fills both bank spinners, builds the payment-mode choices and writes the values held in
 * those static fields back into the views. Pressing submit copies the views into the same static
 * fields and pops this screen off the back stack.
 */
package com.dorlarel.making.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorlarel.Class_Global;
import com.dorlarel.R;
import com.dorlarel.model.Bank;
import com.dorlarel.model.BaseRetroResponse;
import com.dorlarel.utils.Class_ConnectionDetector;
import com.dorlarel.utils.MyRetofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance works on views from its own inflated layout; values that outlive it are kept in
 * Fragment_Dealer_Registration, not here.
 */
public class Fragment_DepositDetails extends Fragment {
    /**
     * Inflated root, kept so init can look up every child view after onCreateView has built it.
     */
    View rootview;
    EditText etFertilizerLicenseNo,etPanNo,etGstNo,etDepositAmt,etChequeNo,tvChequeDate,etRemark;
    Spinner spPaymentMode;
    LinearLayout llCheckdetails;
    ArrayAdapter<String> arrayAdapterPaymentMode;
    /**
     * strPaymentMode tracks the spinner's current text for the visibility check; the two bank ids
     * start empty and are filled from the Bank selected in each cheque spinner.
     */
    String strPaymentMode="",strChequeDepositBankId1="",strChequeDepositBankId2="";
    EditText etDepositAmtDetails1,etChequeNoDetails1,etBankAccountDetails1,etDepositedBankBranchDetails1,
            etDepositAmtDetails2,etChequeNoDetails2,etBankAccountDetails2,etDepositedBankBranchDetails2;
    Spinner spinnerChequeDepositBankDetails1,spinnerChequeDepositBankDetails2;
    Button btnSubmit;
    /**
     * Checked once in init to decide whether the bank list is requested at all.
     */
    Class_ConnectionDetector cd;
    /**
     * One adapter shared by both cheque bank spinners, so they offer the same list in the same
     * order and a position means the same bank in either.
     */
    ArrayAdapter<Bank> bankArrayAdapter;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview=inflater.inflate(R.layout.xml_deposit_details,container,false);
        cd = new Class_ConnectionDetector(getActivity());
        // init needs rootview, so it runs after inflation and before the view is returned.
        init();
        return rootview;
    }

    private void init() {
        etFertilizerLicenseNo=rootview.findViewById(R.id.etFertilizerLicenseNo);
        etPanNo=rootview.findViewById(R.id.etPanNo);
        etGstNo=rootview.findViewById(R.id.etGstNo);
        etDepositAmt=rootview.findViewById(R.id.etDepositeAmt);
        etChequeNo=rootview.findViewById(R.id.etChequeNo);
        spPaymentMode=rootview.findViewById(R.id.spPaymentMode);
        llCheckdetails=rootview.findViewById(R.id.llCheckdetails);
        tvChequeDate=rootview.findViewById(R.id.tvChequeDate);
        btnSubmit=rootview.findViewById(R.id.btnSubmit);
        etRemark=rootview.findViewById(R.id.etRemark);
        // Defaults the cheque date to today as two-digit day, two-digit month and four-digit year
        // joined by hyphens; Locale.ENGLISH keeps Western digits whatever the device locale.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        // TYPE_NULL keeps the soft keyboard from opening, so the date changes only through the
        // click handler below.
        tvChequeDate.setInputType(InputType.TYPE_NULL);
        tvChequeDate.setText(currentDate);
        tvChequeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Class_Global.selectDate(getActivity(),tvChequeDate);
            }
        });

        etDepositAmtDetails1=rootview.findViewById(R.id.etDepositeAmtDetails1);
        etChequeNoDetails1=rootview.findViewById(R.id.etChequeNoDetails1);
        etBankAccountDetails1=rootview.findViewById(R.id.etBankAccountDetails1);
        etDepositedBankBranchDetails1=rootview.findViewById(R.id.etDepositedBankBranchDetails1);
        spinnerChequeDepositBankDetails1=rootview.findViewById(R.id.spinnerChequeDepositBankDetails1);

        etDepositAmtDetails2=rootview.findViewById(R.id.etDepositeAmtDetails2);
        etChequeNoDetails2=rootview.findViewById(R.id.etChequeNoDetails2);
        etBankAccountDetails2=rootview.findViewById(R.id.etBankAccountDetails2);
        etDepositedBankBranchDetails2=rootview.findViewById(R.id.etDepositedBankBranchDetails2);
        spinnerChequeDepositBankDetails2=rootview.findViewById(R.id.spinnerChequeDepositBankDetails2);
        spPaymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem is null-checked so a null entry stores an empty string instead of
                // failing in equalsIgnoreCase. The listener fires only once getBankNames has given
                // the spinner its adapter, so arrayAdapterPaymentMode exists by then.
                strPaymentMode=arrayAdapterPaymentMode.getItem(i)!=null?arrayAdapterPaymentMode.getItem(i):"";
                // Stores the position, not the text, so getBankNames can restore it with
                // setSelection on the next load.
                Fragment_Dealer_Registration.paymentModePosition=i;
                // Cheque details show only for the Cheque entry, ignoring case: with the list
                // built in getBankNames, position 2 gives Cheque and VISIBLE, while position 0,
                // Select Payment Mode, gives GONE.
                llCheckdetails.setVisibility(strPaymentMode.equalsIgnoreCase("Cheque")?View.VISIBLE:View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerChequeDepositBankDetails1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the spinner rather than using the position argument; the
                // null check skips an empty adapter and leaves the previous position and id in
                // place.
                Bank bankData = (Bank) spinnerChequeDepositBankDetails1.getSelectedItem();
                if(bankData!=null) {
                    Fragment_Dealer_Registration.bankSecurity1Position=position;
                    // The id stays in this fragment; only the position and, on submit, the bank's
                    // text reach the shared fields.
                    strChequeDepositBankId1 = bankData.getFld_bank_id();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerChequeDepositBankDetails2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same handling as the first bank spinner, but writing to the second cheque's own
                // position and id fields.
                Bank bankData =(Bank) spinnerChequeDepositBankDetails2.getSelectedItem();
                if(bankData!=null) {
                    Fragment_Dealer_Registration.bankSecurity2Position=position;
                    strChequeDepositBankId2 = bankData.getFld_bank_id();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit only copies every field into the shared static fields and returns to the
                // previous screen. Nothing is validated or sent from here. A spinner left without
                // items (no bank list loaded) stores "".
                Fragment_Dealer_Registration.strGst=etGstNo.getText().toString();
                Fragment_Dealer_Registration.strFertilizer=etFertilizerLicenseNo.getText().toString();
                Fragment_Dealer_Registration.strPan=etPanNo.getText().toString();
                Fragment_Dealer_Registration.strDepositAmt=etDepositAmt.getText().toString();
                Fragment_Dealer_Registration.strChequeNo=etChequeNo.getText().toString();
                Fragment_Dealer_Registration.strRemark=etRemark.getText().toString();
                Fragment_Dealer_Registration.strPaymentMode=spPaymentMode.getSelectedItem()!=null?spPaymentMode.getSelectedItem().toString():"";
                Fragment_Dealer_Registration.strChequeDate=tvChequeDate.getText().toString();
                Fragment_Dealer_Registration.strChequeAmtSecurity1=etDepositAmtDetails1.getText().toString();
                Fragment_Dealer_Registration.strChequeNoSecurity1=etChequeNoDetails1.getText().toString();
                Fragment_Dealer_Registration.strBankAccountNoSecurity1=etBankAccountDetails1.getText().toString();
                // The stored bank name is whatever Bank.toString returns, which is also the text
                // the ArrayAdapter shows in the spinner.
                Fragment_Dealer_Registration.strBankNameSecurity1=spinnerChequeDepositBankDetails1.getSelectedItem()!=null?spinnerChequeDepositBankDetails1.getSelectedItem().toString():"";
                Fragment_Dealer_Registration.strDepositeBankNameSecurity1=etDepositedBankBranchDetails1.getText().toString();
                Fragment_Dealer_Registration.strChequeAmtSecurity2=etDepositAmtDetails2.getText().toString();
                Fragment_Dealer_Registration.strChequeNoSecurity2=etChequeNoDetails2.getText().toString();
                Fragment_Dealer_Registration.strBankAccountNoSecurity2=etBankAccountDetails2.getText().toString();
                Fragment_Dealer_Registration.strBankNameSecurity2=spinnerChequeDepositBankDetails2.getSelectedItem()!=null?spinnerChequeDepositBankDetails2.getSelectedItem().toString():"";
                Fragment_Dealer_Registration.strDepositeBankNameSecurity2=etDepositedBankBranchDetails2.getText().toString();
                // After popping, the values stay in the static fields, where the next load of this
                // screen reads them back into the views.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Without a connection the request is skipped, so the spinners stay empty, stored values
        // are not written back and the cheque date keeps today's date.
        if(cd.isConnectingToInternet())
             getBankNames();
    }

    private void getBankNames() {
        // The non-cancellable dialog blocks the form until one of three exits dismisses it: a
        // response, a failure or an exception thrown while queuing.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            MyRetofit.getRetrofitAPI()
                    .getBankDetails()
                    .enqueue(new Callback<BaseRetroResponse<ArrayList<Bank>>>() {
                        @Override
                        public void onResponse(Call<BaseRetroResponse<ArrayList<Bank>>> call, Response<BaseRetroResponse<ArrayList<Bank>>> response) {
                            // Dismissed before the activity check so the dialog closes even when
                            // the screen is gone.
                            dialog.dismiss();
                            // The screen was left before the answer came, so there is nothing to fill.
                            if (getActivity() == null) return;
                            // Success needs both a parsed body and a true status; a null body
                            // falls through to the error branch.
                            if (response.body() != null && response.body().getStatus()) {
                                ArrayList<Bank> bankArrayList = response.body().getResult();

                                // Both bank spinners get this one adapter, so a reload replaces
                                // the list in both at once.
                                bankArrayAdapter = new ArrayAdapter<Bank>(getActivity(), R.layout.spinner_dropdown, bankArrayList);
                                bankArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                spinnerChequeDepositBankDetails1.setAdapter(bankArrayAdapter);
                                spinnerChequeDepositBankDetails2.setAdapter(bankArrayAdapter);
                                bankArrayAdapter.notifyDataSetChanged();
                                // Rebuilt on each successful load with a placeholder first, so
                                // stored positions count from it: 0 is the placeholder, 1 Cash, 2
                                // Cheque, 3 NEFT, 4 RTGS and 5 Bank Transfer.
                                arrayAdapterPaymentMode=new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
                                arrayAdapterPaymentMode.setDropDownViewResource(R.layout.spinner_dropdown);
                                arrayAdapterPaymentMode.add("Select Payment Mode");
                                arrayAdapterPaymentMode.add("Cash");
                                arrayAdapterPaymentMode.add("Cheque");
                                arrayAdapterPaymentMode.add("NEFT");
                                arrayAdapterPaymentMode.add("RTGS");
                                arrayAdapterPaymentMode.add("Bank Transfer");
                                spPaymentMode.setAdapter(arrayAdapterPaymentMode);
                                // Values are written back only after the adapters are in place,
                                // because setSelection on a spinner with no items has nothing to
                                // select.
                                etGstNo.setText(Fragment_Dealer_Registration.strGst);
                                etFertilizerLicenseNo.setText(Fragment_Dealer_Registration.strFertilizer);
                                etPanNo.setText(Fragment_Dealer_Registration.strPan);
                                etDepositAmt.setText(Fragment_Dealer_Registration.strDepositAmt);
                                etChequeNo.setText(Fragment_Dealer_Registration.strChequeNo);
                                etRemark.setText(Fragment_Dealer_Registration.strRemark);
                                // The stored position indexes the payment-mode list built just
                                // above.
                                spPaymentMode.setSelection(Fragment_Dealer_Registration.paymentModePosition);
                                // Replaces the default date set in init with the stored date
                                // string.
                                tvChequeDate.setText(Fragment_Dealer_Registration.strChequeDate);
                                etDepositAmtDetails1.setText(Fragment_Dealer_Registration.strChequeAmtSecurity1);
                                etChequeNoDetails1.setText(Fragment_Dealer_Registration.strChequeNoSecurity1);
                                etBankAccountDetails1.setText(Fragment_Dealer_Registration.strBankAccountNoSecurity1);
                                // Bank positions are restored as indexes into the freshly loaded
                                // list, so they pick the same bank only while the server returns
                                // banks in the same order.
                                spinnerChequeDepositBankDetails1.setSelection(Fragment_Dealer_Registration.bankSecurity1Position);
                                etDepositedBankBranchDetails1.setText(Fragment_Dealer_Registration.strDepositeBankNameSecurity1);
                                etDepositAmtDetails2.setText(Fragment_Dealer_Registration.strChequeAmtSecurity2);
                                etChequeNoDetails2.setText(Fragment_Dealer_Registration.strChequeNoSecurity2);
                                etBankAccountDetails2.setText(Fragment_Dealer_Registration.strBankAccountNoSecurity2);
                                spinnerChequeDepositBankDetails2.setSelection(Fragment_Dealer_Registration.bankSecurity2Position);
                                etDepositedBankBranchDetails2.setText(Fragment_Dealer_Registration.strDepositeBankNameSecurity2);
                            } else {
                                // Falls back to this fixed text unless the body carries a
                                // non-empty message, which is shown instead.
                                String msg = "Unable to get bank details";
                                if (response.body() != null && (response.body().getMessage() != null && !response.body().getMessage().isEmpty()))
                                    msg = response.body().getMessage();
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseRetroResponse<ArrayList<Bank>>> call, Throwable t) {
                            // Network or parsing failure; the dialog is dismissed first for the
                            // same reason as in onResponse.
                            dialog.dismiss();
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            // Catches anything thrown while building or queuing the call, before any callback
            // runs, and shows the exception text to the user.
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
