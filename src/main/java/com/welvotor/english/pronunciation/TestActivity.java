/*
 * Keeps a word test resumable across visits by storing its state in preferences. onCreate either
 * builds and saves a new shuffled id list or restores the saved list and index, and then calls
 * showWord. Each Next press saves the advanced index before showing the next word. When the index
 * reaches the end, showResult totals the stars and clears both stored values, so the next onCreate
 * builds a new order.
 */
package com.welvotor.english.pronunciation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.entities.DaoSession;
import com.welvotor.english.pronunciation.entities.Vocabulary;
import com.welvotor.english.pronunciation.fragments.VocFragment;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Goes through a lesson's words in a shuffled order, one VocFragment at a time, then shows the
 * stars they earned. The order is kept in pref "test1Voc<catId>" and the place reached in
 * "currentIndex<catId>", the keys LessonDetailActivity.playTest reads.
 */
public class TestActivity extends AppCompatActivity implements VocFragment.OnFragmentInteractionListener {
    TextView tvProgress;
    TextView tvResult;
    Button btnNext;
    View testContainer;
    App app;
    TrungstormsixHelper helper;
    DaoSession daoSession;
    Category cat;
    Long catId;
    List<Long> vocIds = new ArrayList<>();
    /**
     * Index into vocIds; a value equal to vocIds.size() means the test is finished.
     */
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        setContentView(R.layout.activity_test);
        Intent intent = getIntent();
        // Without a catId extra the test falls back to category 1.
        catId = intent.getLongExtra("catId", 1);
        boolean reset = intent.getBooleanExtra("reset", false);

        helper = new TrungstormsixHelper(this);
        daoSession = app.getDaoSession();
        // catId must name an existing category, because cat is dereferenced on the next line.
        cat = daoSession.getCategoryDao().loadByRowId(catId);
        setTitle(cat.getTitle_english() + " - Test");

        tvProgress = (TextView) findViewById(R.id.tvProgress);
        tvResult = (TextView) findViewById(R.id.tvResult);
        testContainer = findViewById(R.id.testContainer);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is saved before showWord, so reopening the screen resumes on the word
                // now shown. After the last word the saved index equals the size, until showResult
                // resets it to 0.
                currentIndex++;
                helper.setIntPref("currentIndex" + catId, currentIndex);
                showWord();
            }
        });

        String saved = helper.getStringPref("test1Voc" + catId, "");
        // An empty saved string means no test is underway, because showResult writes "" at the
        // end; reset forces a new order in the same way.
        if (reset || saved.equals("")) {
            for (Vocabulary v : cat.getVocs()) {
                vocIds.add(v.getId());
            }
            Collections.shuffle(vocIds);
            // The ids are stored as text such as "12,5,9" and split back in the else branch, so
            // the order outlives this activity.
            helper.setStringPref("test1Voc" + catId, TextUtils.join(",", vocIds));
            helper.setIntPref("currentIndex" + catId, 0);
        } else {
            // The saved order is used as it is, so words added to the lesson after it was saved
            // are left out until a new order is built.
            for (String id : saved.split(",")) {
                vocIds.add(Long.valueOf(id));
            }
            // The test resumes at the saved index; a value at or past the end goes straight to the
            // result.
            currentIndex = helper.getIntPref("currentIndex" + catId);
        }

        if (AppConfig.isShowAd) app._loadBanner(this, helper);

        showWord();
    }

    private void showWord() {
        // Reached after the last Next press, or at once for a lesson with no words, which then
        // scores "0 / 0".
        if (currentIndex >= vocIds.size()) {
            showResult();
            return;
        }
        tvProgress.setText((currentIndex + 1) + " / " + vocIds.size());
        // replace removes the previous word's fragment, so testContainer holds one word at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.testContainer, VocFragment.newInstance(vocIds.get(currentIndex)))
                .commit();
    }

    /**
     * Adds up the stars each word last earned ("<id>_stars", as VocFragment saves them) and ends
     * the test, so the next one starts with a new order.
     */
    private void showResult() {
        int stars = 0;
        for (Long id : vocIds) {
            // A word with no stored stars adds 0.
            stars += helper.getIntPref(id + "_stars", 0);
        }
        // The maximum counts 5 stars a word, so 4 words give a total out of 20.
        tvResult.setText("Your score: " + stars + " / " + (5 * vocIds.size()) + " stars");
        tvResult.setVisibility(View.VISIBLE);
        testContainer.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);

        // Only the order and the index are cleared; the "<id>_stars" values stay stored.
        helper.setStringPref("test1Voc" + catId, "");
        helper.setIntPref("currentIndex" + catId, 0);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
