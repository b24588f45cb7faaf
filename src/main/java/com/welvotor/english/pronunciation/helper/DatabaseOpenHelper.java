/*
 * Prepares the SQLite database that ships in the app's assets so that greenDAO can use it. The
 * constructor records the database name and folder in static fields and then calls createDataBase.
 * If no readable database exists there, createDataBase has the helper create the file, overwrites
 * it with the asset copy, and ensures the speaking-test table exists. Upgrades from schema version
 * 3 or 4 add that table and the extra category and vocabulary columns in place, so existing rows
 * are kept.
 */
package com.welvotor.english.pronunciation.helper;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welvotor.english.pronunciation.entities.CategoryDao;
import com.welvotor.english.pronunciation.entities.DaoMaster;
import com.welvotor.english.pronunciation.entities.SpeakingTestDao;
import com.welvotor.english.pronunciation.entities.VocabularyDao;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.greendao.database.Database;

public class DatabaseOpenHelper extends DaoMaster.DevOpenHelper {
    /**
     * Both fields are static, so every instance shares them and the most recently constructed
     * instance decides the path.
     */
    private static String DB_PATH;
    private static String DB_NAME;
    private Context context;

    public DatabaseOpenHelper(Context context, String name) {
        super(context, name);
        this.context = context;
        // Set before createDataBase runs, because databaseExists and copyDataBase build the file
        // path only from these two fields.
        this.DB_NAME = name;
        // The database file is expected in the folder the open helper itself uses for this name
        // (context.getDatabasePath), so the copy lands where the helper opens it.
        this.DB_PATH = context.getDatabasePath(name).getParent() + "/";
        // Any failure while checking or copying becomes an Error, so a helper is never returned
        // without a database file in place.
        try {
            createDataBase();
        }
        catch (Exception e) {
            throw new Error("Unable to create database");
        }
    }
    /**
     * Called with the raw SQLiteDatabase; wrap adapts it to greenDAO's Database and hands it to
     * the overload below, which holds the real steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v("database_upgrade","Upgrade from: "+oldVersion + " to "+newVersion);
        onUpgrade(wrap(db),oldVersion,newVersion);

    }

    /**
     * Creates no tables: a newly created file is overwritten by the asset copy in createDataBase,
     * which supplies the schema.
     */
    @Override
    public void onCreate(Database db) {

    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Cases 3 and 4 share the same steps, so an upgrade from either adds one table and nine
        // columns (six on CATEGORY, three on VOCABULARY). Any other oldVersion runs no SQL and
        // only logs.
        switch (oldVersion) {
            case 3:
            case 4:
                // The true flag makes greenDAO create the table only if it is absent, so this step
                // succeeds on a database that already has it.
                SpeakingTestDao.createTable(db,true);
                // SQLite fills the new column with its DEFAULT for rows that already exist: 0 for
                // the like counts and flags, and 1 for In_drawable.
                db.execSQL("ALTER TABLE CATEGORY ADD COLUMN '"
                        + CategoryDao.Properties.Numb_like.columnName + "' INTEGER DEFAULT  0;");
                db.execSQL("ALTER TABLE CATEGORY ADD COLUMN '"
                        + CategoryDao.Properties.Liked.columnName + "' INTEGER DEFAULT  0;");
                db.execSQL("ALTER TABLE CATEGORY ADD COLUMN '"
                        + CategoryDao.Properties.In_drawable.columnName + "' INTEGER DEFAULT  1;");
                db.execSQL("ALTER TABLE CATEGORY ADD COLUMN '"
                        + CategoryDao.Properties.Thumbnail_url.columnName + "' STRING;");
                db.execSQL("ALTER TABLE CATEGORY ADD COLUMN '"
                        + CategoryDao.Properties.Main_Title.columnName + "' STRING;");
                db.execSQL("ALTER TABLE CATEGORY ADD COLUMN '"
                        + CategoryDao.Properties.Updated_at.columnName + "' DATE;");

                db.execSQL("ALTER TABLE VOCABULARY ADD COLUMN '"
                        + VocabularyDao.Properties.Numb_like.columnName + "' INTEGER DEFAULT  0;");
                db.execSQL("ALTER TABLE VOCABULARY ADD COLUMN '"
                        + VocabularyDao.Properties.Mp3_link.columnName + "' STRING;");
                db.execSQL("ALTER TABLE VOCABULARY ADD COLUMN '"
                        + VocabularyDao.Properties.Updated_at.columnName + "' DATE;");
        }
        Log.i("greenDAO_upgrade", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by creating new tables");
    }

    public void createDataBase() {
        boolean mDataBaseExist = databaseExists();
        if (!mDataBaseExist) {
            // Opening the writable database makes the helper create the folder and an empty file.
            // Closing it before the copy leaves the file free to be overwritten.
            this.getWritableDb().close();
            copyDataBase();
            // The asset copy may lack the speaking-test table, so it is created here with the same
            // if-absent flag as in the upgrade.
            SpeakingTestDao.createTable(this.getWritableDb(),true);
        }
    }

    /**
     * Existence is tested by opening the file read-only. Any SQLiteException, including a file
     * that exists but is not a database, counts as absent and leads to an overwrite.
     */
    private boolean databaseExists() {
        SQLiteDatabase db = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (db != null) {
            db.close();
        }
        return db == null ? false : true;
    }
    /**
     * Overwrites the file at DB_PATH + DB_NAME with assets/databases/DB_NAME. I/O errors are
     * printed and rethrown, so the constructor fails rather than running on an empty database.
     */
    public void copyDataBase() {

        //Open your local db as the input stream
        int buffsize = 1024;
        byte[] buffer = new byte[buffsize];
        int length;
        String dbfileName = DB_PATH + DB_NAME;

        try {
            InputStream myInput = context.getAssets().open("databases/"+DB_NAME);

            // Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(dbfileName);

            // transfer bytes from the inputfile to the outputfile
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
                myOutput.flush();
            }
            // Close the streams
            myInput.close();
            myOutput.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }
}
