/*
 * Robolectric tests of sound playback on the lesson, word-row and practice screens.
 * ShadowMediaPlayer reports every source as one second long, so the time the looper is advanced
 * decides whether a sound has ended. The static helpers are shared with PracticeTest. They tap a
 * play icon and check that it switches to the active drawable and back, that a second tap keeps
 * the newer player running, and that an unreadable file resets the icon.
 */
package com.welvotor.english.pronunciation;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import stubservers.StubServers;

import static com.welvotor.english.pronunciation.ScreensTest.lesson;
import static com.welvotor.english.pronunciation.ScreensTest.open;
import static com.welvotor.english.pronunciation.ScreensTest.resId;
import static com.welvotor.english.pronunciation.ScreensTest.shown;
import static com.welvotor.english.pronunciation.ScreensTest.tap;
import static com.welvotor.english.pronunciation.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once per class; lesson 2's words and their mp3 download come from these servers.
        StubServers.start();
    }

    @Before
    public void oneSecondOfSound() {
        // the host's part: whatever the app plays lasts a second
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Taps a play icon: it turns active, and back when the sound has played. */
    static void playsThrough(View icon) {
        tap(icon);
        assertEquals(R.drawable.ic_sound_active, resId(icon));
        // Advancing 2 s passes the 1 s end, so the completion listener restores the idle icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_sound, resId(icon));
    }

    /** Taps again while the first sound plays: the first player's end leaves the second one playing. */
    static void playsAgainBeforeTheEnd(View icon, Object owner) {
        tap(icon);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(icon);
        // Reads the owner's "player" field by reflection, which now holds the player made by the
        // second tap.
        MediaPlayer second = ReflectionHelpers.getField(owner, "player");
        // Clock at 500 + 700 = 1200 ms, past the first sound's 1000 ms end. The second, started at
        // 500 ms, must still be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
        // Clock at 2200 ms, past the second sound's 1500 ms end, so the icon is back to idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.ic_sound, resId(icon));
    }

    /** A file the player can't read: the icon turns back and nothing is started. */
    static void unplayable(View icon, String path) {
        // addException makes setDataSource with this path throw IOException. The icon must already
        // be idle right after the tap.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        tap(icon);
        assertEquals(R.drawable.ic_sound, resId(icon));
    }

    @Test
    public void lessonPlaysItsAudioAndOpensItsVideo() {
        LessonDetailActivity activity = lesson(1);
        playsThrough(activity.findViewById(R.id.playAudioImg));

        // The view argument is passed as null here.
        activity.playVideo(null);
        // The video opens through a vnd.youtube: intent.
        assertEquals("vnd.youtube:lesson-long-i", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void wordRowsPlayTheStoredOrTheDownloadedSound() throws Exception {
        LessonDetailActivity activity = lesson(1);
        LinearLayout words = activity.findViewById(R.id.lnWordList);
        playsThrough(words.getChildAt(0).findViewById(R.id.imgPlay));
        // Playing leaves the word's sound as a 3336-byte file in the app's file directory.
        File stored = new File(TrungstormsixHelper.getFileDir(activity) + "/sheep1.mp3");
        assertEquals(3336, stored.length());

        // lesson 2's words come from the content server with an mp3 link
        final LinearLayout synced = lesson(2).findViewById(R.id.lnWordList);
        // Lesson 2's rows arrive from the server in the background, so the test waits for all
        // four.
        waitUntil(() -> synced.getChildCount() == 4);
        View ship = synced.getChildAt(0).findViewById(R.id.imgPlay);
        // a tap offline downloads nothing and keeps no later tap from downloading
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored after the offline tap.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(ship);
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(ship);
        // The online tap must start the download and show the active icon, even though the offline
        // tap came first.
        assertEquals(R.drawable.ic_sound_active, resId(ship));
        final File downloaded = new File(TrungstormsixHelper.getFileDir(activity) + "/ship10.mp3");
        // The download runs in the background, so the test polls until the file has bytes.
        waitUntil(() -> downloaded.length() > 0);
        // Two seconds carries playback past its one-second end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_sound, resId(ship));
    }

    @Test
    public void practicePlaysTheWord() {
        VocPracticeActivity activity = open(VocPracticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VocPracticeActivity.class).putExtra("catId", 1L));
        // shown() is the word page currently displayed, taken from ScreensTest.
        playsThrough(shown(activity).getView().findViewById(R.id.playAudio));
        // Practice playback also writes the sound file into the app's file directory.
        assertTrue(new File(TrungstormsixHelper.getFileDir(activity) + "/sheep1.mp3").exists());
    }

    @Test
    public void tappingAgainOrAnUnreadableFileLeavesNoWrongPlayer() {
        LessonDetailActivity lesson = lesson(1);
        View row = ((LinearLayout) lesson.findViewById(R.id.lnWordList)).getChildAt(0);
        // The row view is the object that owns the "player" field read by the helper.
        playsAgainBeforeTheEnd(row.findViewById(R.id.imgPlay), row);

        VocPracticeActivity practice = open(VocPracticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VocPracticeActivity.class).putExtra("catId", 1L));
        // The practice screen reads the same file the lesson wrote; it is made unreadable through
        // the lesson's file directory.
        unplayable(shown(practice).getView().findViewById(R.id.playAudio), TrungstormsixHelper.getFileDir(lesson) + "/sheep1.mp3");
    }
}
