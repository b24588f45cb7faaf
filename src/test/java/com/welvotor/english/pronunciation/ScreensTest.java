/*
 * Robolectric tests that walk the screens the way a user taps through them: MainActivity's rows,
 * then ListLessonsActivity, LessonDetailActivity, ListVocsActivity and VocPracticeActivity. Each
 * step clicks a row or view, takes the started Intent, checks its extras, then opens that Intent
 * to check what the next screen shows. The expected titles, ids and counts come from the bundled
 * database and the server replacements. SyncTest reuses the static helpers lesson, text and tap.
 */
package com.welvotor.english.pronunciation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.entities.Vocabulary;
import com.welvotor.english.pronunciation.entities.VocabularyDao;
import com.welvotor.english.pronunciation.fragments.VocFragment;
import com.welvotor.english.pronunciation.views.LessonItemView;
import com.welvotor.english.pronunciation.views.VocItemView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubservers.StubServers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Brings up the server replacements once before any test builds an activity, so requests
        // the screens make while starting are answered.
        StubServers.start();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist and its lists are filled before the test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** LessonDetailActivity as a lesson row starts it. */
    static LessonDetailActivity lesson(long catId) {
        // The lesson id travels as the long extra "catId".
        return open(LessonDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class).putExtra("catId", catId));
    }

    static Intent next(Activity from, Class<?> expected) {
        // Takes the started Intent off Robolectric's queue, so a second call sees the next start.
        // If nothing was started the Intent is null and the line below throws NullPointerException
        // instead of failing an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks like a finger: the main looper runs after it (ButterKnife's debounce waits for that). */
    static void tap(View view) {
        view.performClick();
        // Tests here tap twice on one screen (the practice link, then a word row), and the second
        // tap would be ignored if the posted debounce reset had not run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickRow(ListView lv, int position) {
        // Builds a fresh row view from the adapter, so the row need not be on screen; position
        // doubles as the item id the click listener receives.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static int resId(View image) {
        // Returns the resource id Robolectric recorded when the drawable was loaded, which lets a
        // test tell which bundled drawable an ImageView holds.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The VocFragment the pager (or the test) shows: the only resumed one. */
    static VocFragment shown(FragmentActivity activity) {
        // Returns the first resumed fragment, or null if none is resumed; a resumed fragment that
        // is not a VocFragment makes the cast throw.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) return (VocFragment) f;
        }
        return null;
    }

    @Test
    public void favouritesNeedASavedWord() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView cats = main.findViewById(R.id.listCats);
        // Row 0 is the favourites entry; with no favourite word in a fresh database it starts
        // nothing and only shows the toast checked below.
        clickRow(cats, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Please learn and add vocabulary to favorite first!",
                text(ShadowToast.getLatestToast().getView(), R.id.text));

        // Marks word 2 as a favourite straight in the database, so the second click on the same
        // row opens the favourites list.
        VocabularyDao vocDao = ((App) RuntimeEnvironment.getApplication()).getDaoSession().getVocabularyDao();
        Vocabulary see = vocDao.load(2L);
        see.setFavorite(true);
        vocDao.update(see);
        clickRow(cats, 0);
        Intent intent = next(main, ListVocsActivity.class);
        // Favourites open ListVocsActivity with catId 0 rather than a lesson id.
        assertEquals(0L, intent.getLongExtra("catId", -1));
        ListView favs = open(ListVocsActivity.class, intent).findViewById(R.id.listVocs);
        assertEquals(1, favs.getAdapter().getCount());
        assertEquals("see", ((Vocabulary) favs.getAdapter().getItem(0)).getEnglish());
    }

    @Test
    public void groupOpensItsLessons() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView cats = main.findViewById(R.id.listCats);
        // Finds the group by its title rather than by position. If no row matches, vowels stays -1
        // and the click fails.
        int vowels = -1;
        for (int i = 0; i < cats.getCount(); i++) {
            if ("Vowels".equals(((Category) cats.getItemAtPosition(i)).getTitle_english())) vowels = i;
        }
        clickRow(cats, vowels);
        ListLessonsActivity lessons = open(ListLessonsActivity.class, next(main, ListLessonsActivity.class));
        ListView list = lessons.findViewById(R.id.listLessons);
        // the group's own row shares its pcat, so it is listed beside its two lessons
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("vowels", ((Category) list.getItemAtPosition(i)).getPcat());
        }
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(row instanceof LessonItemView);
        assertEquals("Long vowel /i:/", text(row, R.id.catTitle));
        assertEquals("The long vowel /i:/ as in sheep, see and...", text(row, R.id.catDesc));
        // Lesson 1 shows a bundled drawable rather than a downloaded image.
        assertEquals(R.drawable.lesson_long_i, resId(row.findViewById(R.id.catImg)));
        // lesson 2 has no bundled drawable: its thumbnail_url is downloaded and shown
        final ImageView thumb = list.getAdapter().getView(1, null, list).findViewById(R.id.catImg);
        // Polls the main looper until the view holds a bitmap 32 pixels wide, the size the test
        // expects of the downloaded thumbnail.
        TestSupport.waitUntil(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 32);

        clickRow(list, 0);
        // The first row is lesson 1, so its id reaches LessonDetailActivity as catId 1.
        assertEquals(1L, next(lessons, LessonDetailActivity.class).getLongExtra("catId", -1));
    }

    @Test
    public void lessonShowsWordsAndImageAndOpensPractice() {
        LessonDetailActivity lesson = lesson(1);
        assertEquals(R.drawable.lesson_long_i, resId(lesson.findViewById(R.id.mainImg)));
        LinearLayout words = lesson.findViewById(R.id.lnWordList);
        List<VocItemView> rows = new ArrayList<>();
        // The word list layout can hold children other than word rows, so only VocItemView
        // children are counted.
        for (int i = 0; i < words.getChildCount(); i++) {
            if (words.getChildAt(i) instanceof VocItemView) rows.add((VocItemView) words.getChildAt(i));
        }
        assertEquals(3, rows.size());
        assertEquals("see /siː/", text(rows.get(1), R.id.tvVocTitle));

        // The practice link opens ListVocsActivity for the same lesson id.
        tap(lesson.findViewById(R.id.tvPractice));
        Intent practice = next(lesson, ListVocsActivity.class);
        assertEquals(1L, practice.getLongExtra("catId", -1));
        ListVocsActivity list = open(ListVocsActivity.class, practice);
        clickRow((ListView) list.findViewById(R.id.listVocs), 2);
        // The clicked row's position is passed on as the int extra "position", so practice starts
        // at that word.
        assertEquals(2, next(list, VocPracticeActivity.class).getIntExtra("position", -1));

        // Tapping the second word row opens practice for lesson 1 with the pager on item 1, which
        // matches the row order.
        tap(rows.get(1));
        Intent word = next(lesson, VocPracticeActivity.class);
        assertEquals(1L, word.getLongExtra("catId", -1));
        VocPracticeActivity voc = open(VocPracticeActivity.class, word);
        assertEquals(1, ((ViewPager) voc.findViewById(R.id.vpVocs)).getCurrentItem());
        // The resumed fragment belongs to the current page, so its title is the tapped word.
        assertEquals("see", text(shown(voc).getView(), R.id.title));
    }
}
