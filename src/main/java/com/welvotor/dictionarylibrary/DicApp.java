package com.welvotor.dictionarylibrary;

import android.app.Activity;

import com.welvotor.dictionarylibrary.entities.DaoMaster;
import com.welvotor.dictionarylibrary.entities.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the dictionary's own database (saved words), apart from the app's database. Each instance
 * gets its own session, so cached entities are not shared between screens.
 */
public class DicApp {

    private static final String DATABASE_NAME = "dictionary-db";

    private DaoSession daoSession;

    public DicApp(Activity act) {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so saved words do not survive such an upgrade.
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(act, DATABASE_NAME);
        Database db = openHelper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
