/*
 * Robolectric tests of the practice and test screens. Speech results go through the recognizer
 * intent and come back as a star score in the "<id>_stars" preference. A result that carries a
 * recording URI is also saved as a SpeakingTest row with a file. The tests also cover the
 * permission dialog in front of speaking, the favourite toggle on a vocabulary row, and
 * TestActivity's word-by-word progress, resume after restart, reset and final score.
 */
package com.welvotor.english.pronunciation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;

import com.welvotor.english.pronunciation.entities.SpeakingTest;
import com.welvotor.english.pronunciation.entities.SpeakingTestDao;
import com.welvotor.english.pronunciation.entities.VocabularyDao;
import com.welvotor.english.pronunciation.fragments.VocFragment;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubservers.StubServers;

import static com.welvotor.english.pronunciation.ScreensTest.next;
import static com.welvotor.english.pronunciation.ScreensTest.open;
import static com.welvotor.english.pronunciation.ScreensTest.resId;
import static com.welvotor.english.pronunciation.ScreensTest.shown;
import static com.welvotor.english.pronunciation.ScreensTest.tap;
import static com.welvotor.english.pronunciation.ScreensTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * These fields are set up again for each test, because JUnit creates a new instance per test
     * method.
     */
    App app = (App) RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @BeforeClass
    public static void servers() throws Exception {
        // Started once per class.
        StubServers.start();
    }

    /** VocPracticeActivity as ListVocsActivity starts it for lesson 1 (sheep, see, eat). */
    VocPracticeActivity practice(int position) {
        // Granting both permissions first makes speak go straight to the recognizer.
        // speakAsksForThePermissionsFirst skips this helper to see the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, VocPracticeActivity.class).putExtra("catId", 1L);
        // The "position" extra picks which word page is shown first.
        return open(VocPracticeActivity.class, intent.putExtra("position", position));
    }

    /** Taps speak and hands back what the recognizer heard, with the recording's URI. */
    static void speak(Activity activity, VocFragment fragment, Uri recording, String... heard) {
        tap(fragment.getView().findViewById(R.id.btnSpeak));
        // Pops the recognizer intent the tap started, so each call reads its own request.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals("en-UK", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // A null recording leaves the result's data unset, the case in which no SpeakingTest row
        // is saved.
        Intent result = new Intent().setData(recording).putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard)));
        // Delivers the result as if the recognizer returned RESULT_OK.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
    }

    static int starsOn(View root) {
        int on = 0;
        // Counts which of the five star views show the "on" drawable, giving 0 to 5.
        for (int id : new int[]{R.id.imgStart1, R.id.imgStart2, R.id.imgStart3, R.id.imgStart4, R.id.imgStart5}) {
            if (resId(root.findViewById(id)) == R.drawable.ic_favorate_on) on++;
        }
        return on;
    }

    @Test
    public void speechResultScoresStars() {
        VocPracticeActivity activity = practice(0);
        VocFragment sheep = shown(activity);
        // heard, stars saved, stars shown (a saved 0 shows one star)
        Object[][] cases = {{new String[]{"xyz", "SHEEP "}, 5, 5}, {new String[]{"ship"}, 2, 2},
                {new String[]{""}, 0, 1}};
        // Trace: "SHEEP " matches the word once case and the trailing space are ignored, saving 5.
        // "ship" saves 2. An empty result saves 0 but still lights one star.
        for (Object[] c : cases) {
            speak(activity, sheep, null, (String[]) c[0]);
            assertEquals(c[1], prefs.getInt("1_stars", -1));
            assertEquals(c[2], starsOn(sheep.getView()));
        }
        // None of these results carried a recording URI, so no SpeakingTest row was written.
        assertEquals(0, app.getDaoSession().getSpeakingTestDao().count());
    }

    @Test
    public void speakAsksForThePermissionsFirst() {
        VocPracticeActivity activity = open(VocPracticeActivity.class,
                new Intent(app, VocPracticeActivity.class).putExtra("catId", 1L));
        // Permissions are not granted in this test, so the tap shows the request dialog instead of
        // starting the recognizer.
        View speak = shown(activity).getView().findViewById(R.id.btnSpeak);
        tap(speak);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions request!", shadowOf(ask).getTitle().toString());
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button requests recording and storage, in that order.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // "Later" still listens, without asking for the recording
        tap(speak);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The negative button still starts the recognizer, but without the extra that asks for the
        // audio.
        assertFalse(asked.hasExtra("android.speech.extra.GET_AUDIO"));
    }

    @Test
    public void recordingIsSavedListedAndDeleted() {
        VocPracticeActivity activity = practice(0);
        VocFragment sheep = shown(activity);
        Uri recording = Uri.parse("content://recordings/1");
        // Registering a stream for the content URI lets the app copy these 3 bytes as the
        // recording.
        shadowOf(activity.getContentResolver()).registerInputStream(recording, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        speak(activity, sheep, recording, "sheep");

        SpeakingTestDao dao = app.getDaoSession().getSpeakingTestDao();
        // unique() also proves exactly one row was saved.
        SpeakingTest saved = dao.queryBuilder().unique();
        assertEquals(5, saved.getStars());
        assertEquals("sheep", saved.getRead());
        File file = new File(TrungstormsixHelper.getFileDir(activity) + "/" + saved.getFile_name());
        // The copied file's 3 bytes match the registered stream.
        assertEquals(3, file.length());
        ListView tests = sheep.getView().findViewById(R.id.lvSpeakingTests);
        View label = sheep.getView().findViewById(R.id.lbYourTest);
        assertEquals(1, tests.getAdapter().getCount());
        assertEquals(View.VISIBLE, label.getVisibility());

        // played back, tapped again before the end
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View row = tests.getAdapter().getView(0, null, tests);
        MediaTest.playsAgainBeforeTheEnd(row.findViewById(R.id.imgPlay), row);

        // A fresh row view is taken, and its delete icon removes the file, the row, the list item
        // and the label.
        tap(tests.getAdapter().getView(0, null, tests).findViewById(R.id.imgDelete));
        assertFalse(file.exists());
        assertEquals(0, dao.count());
        assertEquals(0, tests.getAdapter().getCount());
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void favouriteToggleIsSaved() {
        // Position 2 is the third word, whose vocabulary id is 3.
        View fav = shown(practice(2)).getView().findViewById(R.id.imgFav);
        VocabularyDao vocDao = app.getDaoSession().getVocabularyDao();
        tap(fav);
        assertEquals(R.drawable.ic_action_favorite, resId(fav));
        assertEquals(1, vocDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true),
                VocabularyDao.Properties.Id.eq(3L)).count());
        tap(fav);
        assertEquals(R.drawable.ic_action_favorite_outline, resId(fav));
        // The second tap clears the flag, so no row is a favourite.
        assertEquals(0, vocDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).count());
    }

    static String word(TestActivity test) {
        // The word is the title on the fragment inside the test container.
        return text(test.getSupportFragmentManager().findFragmentById(R.id.testContainer).getView(), R.id.title);
    }

    @Test
    public void testGoesWordByWordContinuesAndResets() {
        LessonDetailActivity lesson = ScreensTest.lesson(1);
        tap(lesson.findViewById(R.id.playTest));
        // next() pops the started intent and checks that it targets TestActivity.
        Intent start = next(lesson, TestActivity.class);
        ActivityController<TestActivity> first = Robolectric.buildActivity(TestActivity.class, start).setup();
        TestActivity test = first.get();
        // Lesson 1 has three words, so the counter starts at "1 / 3".
        assertEquals("1 / 3", text(test, R.id.tvProgress));
        String firstWord = word(test);
        tap(test.findViewById(R.id.btnNext));
        String secondWord = word(test);
        assertEquals("2 / 3", text(test, R.id.tvProgress));
        assertNotEquals(firstWord, secondWord);
        // Destroyed so the next open starts a new instance that must restore its position from
        // storage.
        first.pause().stop().destroy();

        TestActivity again = open(TestActivity.class, start);
        // The same intent resumes at word 2, with the same word shown.
        assertEquals("2 / 3", text(again, R.id.tvProgress));
        assertEquals(secondWord, word(again));

        tap(lesson.findViewById(R.id.playTest));
        // With a test in progress, the button starts nothing and asks first.
        assertNull(shadowOf(lesson).getNextStartedActivity());
        AlertDialog ongoing = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button starts again with the "reset" extra set.
        tap(ongoing.getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent reset = next(lesson, TestActivity.class);
        assertTrue(reset.getBooleanExtra("reset", false));
        TestActivity fresh = open(TestActivity.class, reset);
        assertEquals("1 / 3", text(fresh, R.id.tvProgress));
        // The saved position for category 1 goes back to 0.
        assertEquals(0, prefs.getInt("currentIndex1", -1));

        prefs.edit().putInt("2_stars", 4).commit();
        for (int i = 0; i < 3; i++) tap(fresh.findViewById(R.id.btnNext));
        // Three Next taps from "1 / 3" reach the result. Only word 2 has stars (4), out of 3 words
        // × 5 = 15.
        assertEquals("Your score: 4 / 15 stars", text(fresh, R.id.tvResult));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.tvResult).getVisibility());
        assertEquals("", prefs.getString("test1Voc1", null));
    }
}
