/*
 * Robolectric tests of data syncing against the server replacements, and of the dialogs
 * MainActivity shows on back press. Category sync is steered through the app's SharedPreferences:
 * "nextSynListeningcCats" holds when a group sync is next due, "nextSynVocabularies" plus a lesson
 * id holds the same for one lesson's words, and "back_count" counts back presses. Each test
 * changes these values or database rows first, opens a screen, then calls waitUntil until the main
 * looper has delivered the server answer.
 */
package com.welvotor.english.pronunciation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.entities.CategoryDao;
import com.welvotor.english.pronunciation.entities.DaoSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;

import stubservers.StubServers;

import static com.welvotor.english.pronunciation.ScreensTest.lesson;
import static com.welvotor.english.pronunciation.ScreensTest.text;
import static com.welvotor.english.pronunciation.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The file named after the package, in mode 0 (private), is the one these tests treat as
        // holding the app's sync times and back count.
        return app().getSharedPreferences(app().getPackageName(), 0);
    }

    @Test
    public void forcedGroupSyncAddsAndUpdatesThenAsksOnlyForNewer() throws Exception {
        // not due: only the menu item syncs
        prefs().edit().putLong("nextSynListeningcCats", System.currentTimeMillis() + 3600000).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView lv = activity.findViewById(R.id.listCats);
        // Before syncing, the list shows the two group rows from the bundled database.
        assertEquals(2, lv.getAdapter().getCount());

        // The sync menu item shows a ProgressDialog while the request runs; the dialog is closed
        // once the third row appears.
        shadowOf(activity).clickMenuItem(R.id.sync);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        assertFalse(progress.isShowing());
        assertEquals("Consonant sounds", text(lv.getAdapter().getView(2, null, lv), R.id.catTitle));
        CategoryDao dao = app().getDaoSession().getCategoryDao();
        // One sync both updates an existing lesson (2) and inserts a new one (201).
        assertEquals("Short vowel /I/ (updated)", dao.load(2L).getTitle_english());
        assertEquals("The sound /th/", dao.load(201L).getTitle_english());

        // lesson 2 made older than lesson 201 (the newest now) and group 200 renamed here: the next
        // sync asks after 2021-05-02 and brings lesson 2 alone
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Category two = dao.load(2L);
        two.setTitle_english("old");
        two.setUpdated_at(f.parse("2021-05-01 00:00:00"));
        dao.update(two);
        // The local rename of group 200 must survive, because the next request only asks for rows
        // newer than lesson 201.
        Category group = dao.load(200L);
        group.setMain_Title("My consonants");
        dao.update(group);
        shadowOf(activity).clickMenuItem(R.id.sync);
        waitUntil(() -> "Short vowel /I/ (updated)".equals(dao.load(2L).getTitle_english()));
        // Five rows after the second sync shows that lesson 2 was updated in place rather than
        // inserted again.
        assertEquals(5, dao.count());
        assertEquals("My consonants", text(lv.getAdapter().getView(2, null, lv), R.id.catTitle));
    }

    @Test
    public void lessonWithoutWordsSyncsAndShowsThem() throws Exception {
        // Lesson 2 has no local words, so opening it starts a word sync for that lesson.
        LessonDetailActivity activity = lesson(2);
        final LinearLayout words = activity.findViewById(R.id.lnWordList);
        waitUntil(() -> words.getChildCount() == 4);
        assertEquals("ship /ʃɪp/", text(words.getChildAt(0), R.id.tvVocTitle));
        assertEquals("sit /sɪt/", text(words.getChildAt(2), R.id.tvVocTitle));
        // The mp3 link from the server answer is stored on the word row.
        assertEquals("http://api.education-app.example/mp3/sit.mp3",
                app().getDaoSession().getVocabularyDao().load(11L).getMp3_link());
        // After the words arrive, lesson 2's next-due time is set in the future.
        assertTrue(prefs().getLong("nextSynVocabularies2", 0) > System.currentTimeMillis());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lessonTheServerHasNoWordsForSyncsOnce() throws Exception {
        // Lesson 100 gets an empty word answer. A single shown dialog over the whole run means no
        // second sync was started after it.
        lesson(100);
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void wordSyncAnsweredNon200LeavesDataAsItWas() throws Exception {
        // the content server answers 404 for /api/pronu/vocs/-1
        DaoSession session = app().getDaoSession();
        // Category -1 is inserted so LessonDetailActivity has a lesson to open for that id.
        Category cat = new Category();
        cat.setId(-1L);
        cat.setTitle_english("No words");
        cat.setEn("");
        session.getCategoryDao().insert(cat);
        long count = session.getVocabularyDao().count();

        LessonDetailActivity activity = lesson(-1);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitUntil(() -> !progress.isShowing());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.lnWordList)).getChildCount());
        assertEquals(count, session.getVocabularyDao().count());
        // Zero is the default for a missing key, so no next-due time was written after the 404.
        assertEquals(0, prefs().getLong("nextSynVocabularies-1", 0));
    }

    @Test
    public void backPressShowsPromoteFromServerAndCancelFinishes() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start-up promote answer builds the dialog
        waitUntil(() -> ReflectionHelpers.getField(activity.prm, "dialog") != null);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("IELTS Vocabulary", ((TextView) dialog.findViewById(R.id.appTitle)).getText().toString());
        // The first press is counted in the preferences.
        assertEquals(1, prefs().getInt("back_count", 0));

        dialog.findViewById(R.id.cancel).performClick();
        // Waits because finishing can happen in a task posted after the click.
        waitUntil(() -> activity.isFinishing());
    }

    @Test
    public void laterBackPressesMayAskForARatingWhoseCancelFinishes() {
        // no start-up sync, whose progress dialog is an AlertDialog too
        prefs().edit().putInt("back_count", 5)
                .putLong("nextSynListeningcCats", System.currentTimeMillis() + 3600000).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog rate = null;
        // getLatestAlertDialog stays null while presses only promote, so the loop keeps pressing
        // until a rating dialog appears; nothing else ends it.
        while (rate == null) {
            // about 65 of 100 such presses ask for a rating, the others promote
            activity.onBackPressed();
            rate = ShadowAlertDialog.getLatestAlertDialog();
        }
        Button cancel = rate.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No, thanks", cancel.getText().toString());
        // tap runs the main looper, so the cancel handler has finished by the next line.
        ScreensTest.tap(cancel);
        assertTrue(activity.isFinishing());
    }
}
