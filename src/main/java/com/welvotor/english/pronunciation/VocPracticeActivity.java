/*
 * Builds a swipeable practice pager over one category's words, or over the favourites. onCreate
 * reads catId and the start position, getVocs fills vocs and the title, and only then is the
 * adapter attached, because its getItem and getCount read vocs. Each page is a VocFragment built
 * from a word id.
 */
package com.welvotor.english.pronunciation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.entities.CategoryDao;
import com.welvotor.english.pronunciation.entities.DaoSession;
import com.welvotor.english.pronunciation.entities.Vocabulary;
import com.welvotor.english.pronunciation.entities.VocabularyDao;
import com.welvotor.english.pronunciation.fragments.VocFragment;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import java.util.List;

/**
 * Pages through the words ListVocsActivity lists for catId, one VocFragment each, starting at the
 * tapped position.
 */
public class VocPracticeActivity extends AppCompatActivity implements VocFragment.OnFragmentInteractionListener {
    ViewPager vpVocs;
    DaoSession daoSession;
    CategoryDao categoryDao;
    VocabularyDao vocabularyDao;
    /**
     * This list is filled once by getVocs. The pager adapter reads it directly, so it must be set
     * before setAdapter.
     */
    List<Vocabulary> vocs;
    Long catId;
    Category cat;

    App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        setContentView(R.layout.activity_voc_practice);
        Intent i = getIntent();
        // A missing catId defaults to 1; a catId of 0 selects the favourites in getVocs.
        catId = i.getLongExtra("catId", 1);
        int position = i.getIntExtra("position", 0);

        daoSession = app.getDaoSession();
        categoryDao = daoSession.getCategoryDao();
        vocabularyDao = daoSession.getVocabularyDao();

        getVocs();

        vpVocs = (ViewPager) findViewById(R.id.vpVocs);
        vpVocs.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Only the word's id is handed to the fragment.
                return VocFragment.newInstance(vocs.get(position).getId());
            }

            @Override
            public int getCount() {
                return vocs.size();
            }
        });
        // This call comes after setAdapter, because the pager cannot move to a position until it
        // has items.
        vpVocs.setCurrentItem(position);

        if(AppConfig.isShowAd){
            app._loadBanner(this, new TrungstormsixHelper(this));
        }
    }

    // catId 0 is the favourites, as in ListVocsActivity.
    public void getVocs() {
        // catId is unboxed for this comparison; getLongExtra returns a primitive, so catId is
        // never null here.
        if (catId != 0) {
            cat = categoryDao.loadByRowId(catId);
            vocs = cat.getVocs();
            setTitle(cat.getTitle_english() + " - Practice");
        } else {
            // The favourites come from a query over all words rather than from a category, so the
            // title is fixed text.
            vocs = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list();
            setTitle("Favorite Words");
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
