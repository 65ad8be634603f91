/*
 * Each instance takes the app's shared database from App and makes sure ROUTE_HISTORY exists, so
 * fixes can be recorded from the first one on. addLocationToRouteHistory appends a fix,
 * getLocationRouteHistory reads all of them back as a JSON array, and truncateDatabase empties the
 * table. broadcastLocation touches no storage.
 */
package com.dorlarel.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dorlarel.Class_Global;

import org.greenrobot.greendao.database.Database;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location broadcasts to this app, and the route history: the fixes recorded since the last
 * dealer submit, kept in the app's local database.
 */
public class Utilities {
    private final Database db;

    public Utilities(Context context) {
        db = ((App) context.getApplicationContext()).getDaoSession().getDatabase();
        // ROUTE_HISTORY is not a greenDAO entity. IF NOT EXISTS lets every new instance run this
        // without error and without losing rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS ROUTE_HISTORY (LATITUDE REAL, LONGITUDE REAL, TIME INTEGER)");
    }

    /** Sends Class_Global.BROADCAST_NAME with the point to this app's receivers only. */
    public void broadcastLocation(Context context, double latitude, double longitude) {
        Intent intent = new Intent(Class_Global.BROADCAST_NAME);
        intent.setPackage(context.getPackageName());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.sendBroadcast(intent);
    }

    public void addLocationToRouteHistory(double latitude, double longitude) {
        // Values are bound as arguments. TIME is the clock when the row is inserted, not the fix's
        // own time.
        db.execSQL("INSERT INTO ROUTE_HISTORY (LATITUDE, LONGITUDE, TIME) VALUES (?, ?, ?)",
                new Object[]{latitude, longitude, System.currentTimeMillis()});
    }

    /** The recorded fixes, oldest first, as [{"latitude":..,"longitude":..,"time":ms}, ...]. */
    public String getLocationRouteHistory() {
        JSONArray history = new JSONArray();
        // ROWID order is insert order here, because this class only appends rows and empties the
        // whole table.
        Cursor cursor = db.rawQuery("SELECT LATITUDE, LONGITUDE, TIME FROM ROUTE_HISTORY ORDER BY ROWID", null);
        try {
            while (cursor.moveToNext()) {
                JSONObject point = new JSONObject();
                point.put("latitude", cursor.getDouble(0));
                point.put("longitude", cursor.getDouble(1));
                point.put("time", cursor.getLong(2));
                history.put(point);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when the reading stops early.
            cursor.close();
        }
        return history.toString();
    }

    public void truncateDatabase() {
        // Empties the table but keeps it, so later inserts need no re-creation.
        db.execSQL("DELETE FROM ROUTE_HISTORY");
    }
}
