/*
 * Hosts the app's menu. Each of its two buttons builds a new screen and passes it to openFragment,
 * which puts it into content_frame and records the step on the back stack. On creation it also
 * asks for fine and coarse location together, but only while fine location is not yet granted. The
 * two static location helpers belong to the process rather than to one activity instance, so they
 * outlive a re-created activity.
 */
package com.dorlarel.making.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorlarel.R;
import com.dorlarel.making.fragment.Fragment_Dealer_Registration;
import com.dorlarel.making.fragment.Fragment_OrderHistory;
import com.dorlarel.utils.GPSTracker;
import com.dorlarel.utils.GetLocationUsingGoogleApi;

/**
 * The launcher: a header, a menu, and content_frame, into which the screens are opened.
 */
public class Act_Home extends FragmentActivity {
    /** Shared location helpers; Fragment_Dealer_Registration reads and replaces them. */
    public static GPSTracker gpsTracker;
    /**
     * Without the location grant asked for below, GPSTracker catches the SecurityException and
     * leaves its positions at 0.
     */
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        findViewById(R.id.btnDealerRegistration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new Fragment_Dealer_Registration());
            }
        });
        findViewById(R.id.btnOrderHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new Fragment_OrderHistory());
            }
        });

        // Both permissions go out in one request whenever fine location is missing, even if coarse
        // was already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /**
     * replace removes whatever screen is in content_frame, and addToBackStack(null) lets Back undo
     * the replacement, restoring the previous screen or the empty frame.
     */
    private void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }
}
