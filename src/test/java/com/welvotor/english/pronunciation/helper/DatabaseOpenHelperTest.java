/*
 * Tests for DatabaseOpenHelper. The first test checks that the bundled database is copied into
 * place only when no file exists: a favourite saved through App's session survives a second helper
 * opened over the same name. The second test hand-builds a version-3 file and checks that opening
 * it upgrades to DaoMaster.SCHEMA_VERSION. The upgrade must keep old rows, give new columns their
 * defaults, and add the SpeakingTest table linked to vocabulary rows.
 */
package com.welvotor.english.pronunciation.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvotor.english.pronunciation.App;
import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.entities.DaoMaster;
import com.welvotor.english.pronunciation.entities.DaoSession;
import com.welvotor.english.pronunciation.entities.SpeakingTest;
import com.welvotor.english.pronunciation.entities.Vocabulary;
import com.welvotor.english.pronunciation.entities.VocabularyDao;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {

    @Test
    public void bundledDatabaseIsCopiedOnlyWhenNoneIsThere() {
        // App opened the database when it was created, so the bundled rows are already readable
        // through its session.
        App app = (App) RuntimeEnvironment.getApplication();
        DaoSession session = app.getDaoSession();
        assertEquals("Vowels", session.getCategoryDao().load(100L).getTitle_english());
        assertEquals(3, session.getCategoryDao().load(1L).getVocs().size());
        VocabularyDao vocDao = session.getVocabularyDao();
        Vocabulary sheep = vocDao.load(1L);
        assertFalse(sheep.getFavorite());
        sheep.setFavorite(true);
        vocDao.update(sheep);

        // a second start over the same name, as App.onCreate builds it
        Database db = new DatabaseOpenHelper(app, "english_pronounce_v1.sqlite").getWritableDb();
        VocabularyDao again = new DaoMaster(db).newSession().getVocabularyDao();
        // The favourite set above is still there, so the second helper did not copy the bundled
        // file over the existing one; the count stays at the bundled three.
        assertTrue(again.load(1L).getFavorite());
        assertEquals(3, again.count());
    }

    @Test
    public void upgradeFromVersion3AddsColumnsAndSpeakingTest() {
        Context context = RuntimeEnvironment.getApplication();
        // A separate file name means the helper finds an existing database to upgrade rather than
        // copying the bundled one.
        File file = context.getDatabasePath("old_v3.sqlite");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE CATEGORY (_id INTEGER PRIMARY KEY, TITLE_ENGLISH TEXT, TITLE_VI TEXT,"
                + " EN TEXT, VIDEO TEXT, PCAT TEXT, SB TEXT, IC INTEGER NOT NULL, THUMBNAIL TEXT)");
        old.execSQL("CREATE TABLE VOCABULARY (_id INTEGER PRIMARY KEY, CATEGORY_ID INTEGER, ENGLISH TEXT,"
                + " PINYIN TEXT, FAVORITE INTEGER NOT NULL, MP3 BLOB)");
        old.execSQL("INSERT INTO CATEGORY (_id, TITLE_ENGLISH, PCAT, IC) VALUES (?, ?, ?, ?)",
                new Object[]{7, "Old lesson", "old", 0});
        old.execSQL("INSERT INTO VOCABULARY (_id, CATEGORY_ID, ENGLISH, FAVORITE) VALUES (?, ?, ?, ?)",
                new Object[]{5, 7, "cat", 1});
        // Setting the user version to 3 makes the helper's open run the upgrade from 3 to the
        // current schema.
        old.setVersion(3);
        old.close();

        Database db = new DatabaseOpenHelper(context, "old_v3.sqlite").getWritableDb();
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) db.getRawDatabase()).getVersion());
        DaoSession session = new DaoMaster(db).newSession();
        Category cat = session.getCategoryDao().load(7L);
        assertEquals("Old lesson", cat.getTitle_english());
        // Rows carried over from version 3 get 1 for in_drawable, 0 for numb_like and null for
        // mp3_link.
        assertEquals(1, cat.getIn_drawable());
        assertEquals(0, cat.getNumb_like());
        Vocabulary voc = cat.getVocs().get(0);
        assertTrue(voc.getFavorite());
        assertNull(voc.getMp3_link());

        // The new SpeakingTest table links to a word through vocabulary_id 5. A row inserted there
        // shows up in the word's voices, which are loaded here for the first time.
        SpeakingTest test = new SpeakingTest();
        test.setVocabulary_id(5L);
        test.setFile_name("5_rec.mp3");
        test.setCreated(new Date());
        session.getSpeakingTestDao().insert(test);
        assertEquals(1, voc.getVoices().size());
    }
}
