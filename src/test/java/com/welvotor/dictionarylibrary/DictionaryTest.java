/*
 * Robolectric tests that drive the word look-up dialog from start to finish. A lesson screen for
 * category 1 is built, a word in its description is tapped through its ClickableSpan, and the test
 * waits for the dialog's loading view to go away before it reads meanings, examples and
 * pronunciations. The static helpers always read from the latest shown material dialog, so each
 * assertion sees whichever dialog is current at that moment. Saved words are checked directly
 * through the dictionary's VocabularyDao. The word list screen, its sync menu item, failed
 * requests and the WebView word tap are covered as well.
 */
package com.welvotor.dictionarylibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rey.material.widget.EditText;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;
import com.welvotor.english.pronunciation.LessonDetailActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


import stubservers.StubServers;

import static com.welvotor.english.pronunciation.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * Runs once for the whole class, not once per test. The failing-request test stops the servers
     * and starts them again in its finally block, so tests that run after it still find them.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /**
     * Runs before every test, so each test starts from Vietnamese even after the spinner test has
     * switched to French. commit() writes synchronously, so the activity built next already sees
     * the value.
     */
    @Before
    public void chosenLanguage() {
        // as after picking Vietnamese in the dialog's spinner
        prefs().edit().putString("lang", "vi").putInt("langPos", 0).commit();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The file is named after the package, the same file PracticeTest
        // reads star counts from.
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), 0);
    }

    static LessonDetailActivity lesson() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class).putExtra("catId", 1L);
        // setup() takes the activity through create, start, resume and visible, so the description
        // is laid out and its spans can be tapped when this returns.
        return Robolectric.buildActivity(LessonDetailActivity.class, i).setup().get();
    }

    /** Taps a word of the lesson description, as LinkMovementMethod would. */
    static void tap(Activity lesson, String word) {
        TextView desc = lesson.findViewById(R.id.tvDesc);
        Spanned text = (Spanned) desc.getText();
        // Only the first occurrence of the word is used.
        int at = text.toString().indexOf(word);
        // The word must have a ClickableSpan over its first character; otherwise the array is
        // empty and [0] throws ArrayIndexOutOfBoundsException.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(desc);
    }

    /** The look-up dialog last shown. */
    static Dialog dic() {
        Dialog found = null;
        // Scans every dialog shown so far and keeps the last material dialog. Earlier, dismissed
        // openings and ProgressDialogs, which are not of that type, are passed over. Returns null
        // while none has been shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof com.rey.material.app.Dialog) found = d;
        }
        return found;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String dicText(int id) {
        return ((TextView) dic().findViewById(id)).getText().toString();
    }

    static EditText word() {
        return dic().findViewById(R.id.word);
    }

    static ViewGroup group(int id) {
        return dic().findViewById(id);
    }

    /** Waits for the look-up, then lets any second answer for the same word land. */
    static void lookedUp() throws Exception {
        // dic() is checked for null first, because the look-up dialog may not exist yet right
        // after the tap.
        waitUntil(() -> dic() != null && dic().findViewById(R.id.loadingDic).getVisibility() == View.GONE);
        // After loading ends, the main looper keeps being drained for 300 ms in 20 ms steps (about
        // 15 rounds). A late second answer for the same word, posted from a background thread,
        // therefore lands before the assertions read the views; a single idle() would miss it.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Types into the dialog that is already open, so an earlier tap must have shown it.
     */
    static void lookUp(String word) throws Exception {
        word().setText(word);
        dic().findViewById(R.id.translate).performClick();
        lookedUp();
    }

    static VocabularyDao words(Activity a) {
        // Each call wraps the activity in a new DicApp and takes its VocabularyDao, so the counts
        // and queries below read the database itself.
        return new DicApp(a).getDaoSession().getVocabularyDao();
    }

    @Test
    public void tappedWordShowsMeaningsChangesLanguageSavesAndUnsaves() throws Exception {
        LessonDetailActivity lesson = lesson();
        tap(lesson, "sheep");
        lookedUp();
        assertEquals("sheep", word().getText().toString());
        ViewGroup meaning = group(R.id.meaning);
        // Two meaning rows. The second has only a phrase, with its meanings line GONE.
        assertEquals(2, meaning.getChildCount());
        assertEquals("con cừu", text(meaning.getChildAt(0), R.id.phrase));
        assertEquals("a farm animal kept for its wool and meat", text(meaning.getChildAt(0), R.id.meanings));
        assertEquals(View.GONE, meaning.getChildAt(1).findViewById(R.id.meanings).getVisibility());
        assertEquals("The sheep are eating grass.", ((TextView) group(R.id.examples).getChildAt(0)).getText().toString());
        assertEquals("/ʃip/", dicText(R.id.pronUs));
        assertEquals("/ʃiːp/", dicText(R.id.pronUk));

        ((Spinner) dic().findViewById(R.id.chooseLanguage)).setSelection(1);
        // Waits for the look-up to run again in the new language, then lets any later answer
        // settle.
        waitUntil(() -> group(R.id.meaning).getChildCount() > 0
                && text(group(R.id.meaning).getChildAt(0), R.id.phrase).equals("mouton"));
        lookedUp();
        assertEquals("fr", new TrungstormsixHelper(lesson).getprefString("lang", ""));

        dic().findViewById(R.id.save).performClick();
        VocabularyDao dao = words(lesson);
        // greenDAO's unique() throws if more than one row matches, so this also proves only one
        // "sheep" row was stored.
        assertTrue(dao.queryBuilder().where(VocabularyDao.Properties.Word.eq("sheep")).unique().getFavorite());
        // unique() with no condition proves the table holds exactly one row, and that the saved
        // meaning is the French one.
        assertTrue(dao.queryBuilder().unique().getMean().contains("mouton"));

        // opened again: the saved entry, whose save button now unsaves
        dic().dismiss();
        // Idling runs the dismissal before the second tap, so a new opening is shown.
        shadowOf(Looper.getMainLooper()).idle();
        tap(lesson, "sheep");
        // No lookedUp() here: the saved entry's French meanings are present as soon as the tap
        // returns.
        assertTrue(dic().isShowing());
        assertEquals("mouton", text(group(R.id.meaning).getChildAt(0), R.id.phrase));
        dic().findViewById(R.id.save).performClick();
        // On an entry that is already saved, one tap deletes it.
        assertEquals(0, words(lesson).count());
        // in the same opening, a second tap unsaves what the first saved
        dic().findViewById(R.id.save).performClick();
        // In the same opening, the first tap saved again and this one deletes, leaving zero rows.
        dic().findViewById(R.id.save).performClick();
        assertEquals(0, words(lesson).count());
    }

    @Test
    public void unknownWordsAndMissingParts() throws Exception {
        LessonDetailActivity lesson = lesson();
        tap(lesson, "eat");
        lookedUp();
        assertEquals("ăn", text(group(R.id.meaning).getChildAt(0), R.id.phrase));
        // With no examples, the examples group holds a single placeholder row.
        assertEquals("No example found!", ((TextView) group(R.id.examples).getChildAt(0)).getText().toString());

        lookUp("sit");
        // "sit" sets the cannot-found marker yet still shows its example.
        assertEquals(View.VISIBLE, dic().findViewById(R.id.cannotfound).getVisibility());
        assertEquals("Please sit down.", ((TextView) group(R.id.examples).getChildAt(0)).getText().toString());

        // not in the look-up data: the meanings come from the source page
        lookUp("lamb");
        assertEquals(View.GONE, dic().findViewById(R.id.cannotfound).getVisibility());
        assertEquals("cừu non", text(group(R.id.meaning).getChildAt(0), R.id.phrase));
        assertEquals("thịt cừu non", text(group(R.id.meaning).getChildAt(1), R.id.phrase));
        // A word whose meanings come from the source page has no US pronunciation, so that wrapper
        // is hidden.
        assertEquals(View.GONE, dic().findViewById(R.id.pronUsWrapper).getVisibility());

        // a source page with nothing on it: the dialog says so
        lookUp("baa");
        assertEquals(View.VISIBLE, dic().findViewById(R.id.cannotfound).getVisibility());

        // no source page either (404): nothing shown
        lookUp("xyzzy");
        assertEquals(0, group(R.id.meaning).getChildCount());
        assertEquals(0, group(R.id.examples).getChildCount());
    }

    @Test
    public void wordListReopensDeletesAndSyncs() throws Exception {
        ListVocDicActivity empty = Robolectric.buildActivity(ListVocDicActivity.class).setup().get();
        Menu menu = new RoboMenu(empty);
        empty.onCreateOptionsMenu(menu);
        // No api_token is stored yet, so the sync item is hidden.
        assertFalse(menu.findItem(R.id.sync).isVisible());

        // a signed-in user: saving also keeps the word on the server
        prefs().edit().putString("api_token", "token-list").commit();
        LessonDetailActivity lesson = lesson();
        tap(lesson, "sheep");
        lookedUp();
        dic().findViewById(R.id.save).performClick();
        // ShadowLog collects log lines. The first line under tag "anserst" is taken as the sign
        // the upload came back, so the server already holds the word when it is deleted locally
        // and the later sync can bring it back.
        waitUntil(() -> !ShadowLog.getLogsForTag("anserst").isEmpty());
        shadowOf(lesson).clickMenuItem(R.id.wordList);
        // getNextStartedActivity pops the intent the menu item started, and the list is built from
        // it so its extras carry over.
        Intent next = shadowOf(lesson).getNextStartedActivity();
        ListVocDicActivity list = Robolectric.buildActivity(ListVocDicActivity.class, next).setup().get();
        final ListView lv = list.findViewById(R.id.listVocs);
        assertEquals(1, lv.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a new row.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("sheep", text(row, R.id.tvWord));
        assertEquals("/ʃip/", text(row, R.id.tvPron));

        // Fires the list's item-click listener for position 0, which reopens the dictionary on
        // that word.
        lv.performItemClick(row, 0, 0);
        assertTrue(dic().isShowing());
        assertEquals("sheep", word().getText().toString());
        dic().dismiss();

        shadowOf(list).clickMenuItem(R.id.delete);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noData).getVisibility());
        assertEquals(0, words(list).count());

        menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        // With api_token now set, the sync item shows.
        assertTrue(menu.findItem(R.id.sync).isVisible());
        shadowOf(list).clickMenuItem(R.id.sync);
        // Sync finishes in the background, so the test polls until the adapter has one row.
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.noData).getVisibility());
        assertTrue(words(list).queryBuilder().unique().getMean().contains("con cừu"));
        // The synced row carries the UK pronunciation and the Vietnamese meaning, not only the
        // word.
        assertEquals("/ʃiːp/", words(list).queryBuilder().unique().getEn_uk_pron());
    }

    @Test
    public void failedRequestsStillUnsaveAndEndTheSpinner() throws Exception {
        prefs().edit().putString("api_token", "token-down").commit();
        LessonDetailActivity lesson = lesson();
        tap(lesson, "sheep");
        lookedUp();
        // Servers go down after the look-up has succeeded, so only the save, unsave and sync
        // requests fail.
        StubServers.stop();
        try {
            dic().findViewById(R.id.save).performClick();
            dic().findViewById(R.id.save).performClick();
            // Save and then unsave, with both requests failing. The local row must still be gone.
            waitUntil(() -> words(lesson).count() == 0);

            ListVocDicActivity list = Robolectric.buildActivity(ListVocDicActivity.class).setup().get();
            shadowOf(list).clickMenuItem(R.id.sync);
            // The sync's progress dialog is the latest dialog, and it must close even though the
            // request fails.
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner instanceof ProgressDialog);
            waitUntil(() -> !spinner.isShowing());
        } finally {
            // Restarted in finally because the servers are started only once per class.
            StubServers.start();
        }
    }

    @Test
    public void lookUpCallbackFetchesThePronunciations() throws Exception {
        DictionaryDialogGlobe globe = new DictionaryDialogGlobe(lesson());
        JsonObject answer = JsonParser.parseString("{\"result\": \"ok\", \"tuc\": [], \"examples\": []}").getAsJsonObject();
        // Calls the callback directly with a null error and an "ok" answer that has empty tuc and
        // examples arrays. The second constructor argument is null.
        new WelvotorLookupCallback(globe, null, "sheep", "vi").onCompleted(null, answer);
        // Even with nothing in the answer, the callback goes on to fetch the pronunciations and
        // fills the US field.
        waitUntil(() -> ((TextView) globe.Dialog.findViewById(R.id.pronUs)).getText().toString().equals("/ʃip/"));
    }

    @Test
    public void webViewBaseScriptAndTapSelection() throws Exception {
        ListVocDicActivity host = Robolectric.buildActivity(ListVocDicActivity.class).setup().get();
        WebViewBase web = new WebViewBase(host);
        web.loadDataWithBaseURL(null, "<html><head><title>t</title></head><body>sheep</body></html>", "text/html", "utf-8", null);
        String data = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // A page that has a head gets a script inserted right after "<html><head>". The rest of
        // the page is kept after it.
        assertTrue(data.startsWith("<html><head><script>var android={};"));
        assertTrue(data.endsWith("</script><title>t</title></head><body>sheep</body></html>"));
        web.loadDataWithBaseURL(null, "<p>sheep</p>", "text/html", "utf-8", null);
        // A fragment with no head is loaded unchanged.
        assertEquals("<p>sheep</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        // a tap asks the page for the word there; the page's answer opens the dictionary
        web.putTextSelectionListener(new TextSelectionListener(new DictionaryDialogGlobe(host)));
        long t = SystemClock.uptimeMillis();
        // A down and an up at (30, 60), 50 ms apart, count as a tap.
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 60, 0));
        web.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 30, 60, 0));
        // The tap is turned into a javascript: URL that asks the page for the word at those
        // coordinates.
        assertEquals("javascript:android.selection.selectWordAt(30.0,60.0)", shadowOf(web).getLastLoadedUrl());
        ((TextSelectionListener) shadowOf(web).getJavascriptInterface("TextSelection")).jsSelectWord(" sheep ");
        lookedUp();
        // The padded " sheep " from the page arrives trimmed in the dialog's word field.
        assertEquals("sheep", word().getText().toString());
        assertEquals("con cừu", text(group(R.id.meaning).getChildAt(0), R.id.phrase));
    }
}
