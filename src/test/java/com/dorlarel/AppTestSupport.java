package com.dorlarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dorlarel.making.activity.Act_Home;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/** Starts the backend stand-in once, signs a user in and launches Act_Home, as the app runs. */
public abstract class AppTestSupport {
    protected static BackendStub backend;
    protected Act_Home home;

    @Before
    public void startApp() throws Exception {
        if (backend == null) {
            backend = new BackendStub(0, new File("stubs/backend"));
            Class_Global.Base_Url = "http://127.0.0.1:" + backend.getPort() + "/";
            Class_Global.IMAGE_URL = Class_Global.Base_Url;
        }
        // the location helpers are per process; every test is a fresh start of the app
        Act_Home.gpsTracker = null;
        Act_Home.getLocationUsingGoogleApi = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home = Robolectric.buildActivity(Act_Home.class).setup().get();
    }

    /** What the sign-in outside this code leaves in the preferences. */
    protected void signIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("DORLAREL", Context.MODE_PRIVATE).edit()
                .putString("is_login", "yes").putString("user_id", userId).putString("user_name", "Tester")
                .putString("orderType", "Retailer").commit();
    }

    /** Opens a screen the way its callers do: into content_frame, on the back stack. */
    protected <T extends Fragment> T open(T fragment) {
        home.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment)
                .addToBackStack(null).commit();
        idle();
        return fragment;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the backend's answer has arrived, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The device reports a fix from its GPS. */
    protected void reportFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }
}
