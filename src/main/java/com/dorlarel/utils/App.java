/*
 * Creates the greenDAO session on the first getDaoSession call and reuses it after that; Utilities
 * takes its database from here. onTerminate closes the helper if one was opened.
 */
package com.dorlarel.utils;

import android.app.Application;

import com.dorlarel.greendaodb.DaoMaster;
import com.dorlarel.greendaodb.DaoSession;

/**
 * The application: holds the session of the app's local greenDAO database.
 */
public class App extends Application {
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            // greenDAO's DevOpenHelper opens or creates the "dorlarel-db" file; on a schema
            // upgrade it drops and recreates the DAO tables.
            helper = new DaoMaster.DevOpenHelper(this, "dorlarel-db");
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    @Override
    public void onTerminate() {
        // helper is still null if no session was ever requested, hence the check.
        if (helper != null) {
            helper.close();
        }
        super.onTerminate();
    }
}
