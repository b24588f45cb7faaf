/*
 * Lists the vocabulary of one category, or all favourite words when catId is 0, and opens
 * VocPracticeActivity with the same catId and the tapped position. getVocs picks the source and
 * the title, and onResume refreshes the rows when the screen returns. MainActivity sends 0 for its
 * favourites entry.
 */
package com.welvotor.english.pronunciation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.english.pronunciation.adapters.VocListViewAdapter;
import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.entities.CategoryDao;
import com.welvotor.english.pronunciation.entities.DaoSession;
import com.welvotor.english.pronunciation.entities.Vocabulary;
import com.welvotor.english.pronunciation.entities.VocabularyDao;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import java.util.List;

public class ListVocsActivity extends AppCompatActivity {
    ListView lv;
    DaoSession daoSession;
    CategoryDao categoryDao;
    VocabularyDao vocabularyDao;
    List<Vocabulary> vocs;
    VocListViewAdapter adapter;
    Long catId;
    Category cat;

    App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        setContentView(R.layout.activity_list_vocs);
        Intent i = getIntent();
        // Without a catId extra the value defaults to 1, so the category branch of getVocs runs.
        catId = i.getLongExtra("catId", 1);

        daoSession = app.getDaoSession();
        categoryDao = daoSession.getCategoryDao();
        vocabularyDao = daoSession.getVocabularyDao();

        getVocs();
        // An empty list closes the screen; finish only schedules the close, so the rest of
        // onCreate still runs and the adapter is set.
        if(vocs.size() == 0){
            finish();
        }

        adapter = new VocListViewAdapter(this, vocs);

        lv = (ListView) findViewById(R.id.listVocs);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent  i = new Intent(ListVocsActivity.this, VocPracticeActivity.class);
                i.putExtra("catId", catId);
                i.putExtra("position", position);
                startActivity(i);
            }
        });

        if(AppConfig.isShowAd){
            app._loadBanner(this, new TrungstormsixHelper(this));
        }
    }
    public void getVocs() {
        // Any nonzero catId is treated as a category row id and read through its vocs relation; 0
        // selects every vocabulary row whose Favorite flag is true.
        if (catId != 0) {
            cat = categoryDao.loadByRowId(catId);
            vocs = cat.getVocs();
            setTitle(cat.getTitle_english() + " - Practice");
        } else {
            vocs = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list();
            setTitle("Favorite Words");
        }
    }

    @Override
    protected void onResume() {
        // Redraws the rows each time the activity comes back to the foreground, such as after a
        // practice screen closes.
        adapter.notifyDataSetChanged();
        super.onResume();
    }
}
