package com.dorlarel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.DatePicker;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Settings and helpers shared by the screens.
 */
public class Class_Global {
    /**
     * The backend's address. It points at this machine, where the backend stand-in of stubs/
     * listens (README.md); set it before the first request to use another port.
     */
    public static String Base_Url = "http://127.0.0.1:8080/";
    /** Where product images are served from: IMAGE_URL + "products/" + file name. */
    public static String IMAGE_URL = "http://127.0.0.1:8080/";
    /** Action of the location broadcasts that Utilities.broadcastLocation sends to this app. */
    public static final String BROADCAST_NAME = "com.dorlarel.LOCATION_BROADCAST";

    /**
     * Opens a date picker at the field's date, or today, and writes the chosen date into the
     * field as dd-MM-yyyy.
     */
    public static void selectDate(Activity activity, final EditText editText) {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(editText.getText().toString()));
        } catch (Exception e) {
            // not a date yet: the picker opens at today
        }
        DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                editText.setText(sdf.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    /** The geocoder's address for the point, its lines joined by ", "; "" when there is none. */
    public static String getGeoAddress(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) {
                    text.append(", ");
                }
                text.append(address.getAddressLine(i));
            }
            return text.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Rounds half up to the given number of decimals, e.g. round(199.456, 2) gives 199.46. */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
