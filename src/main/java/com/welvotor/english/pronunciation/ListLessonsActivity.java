/*
 * Shows the lessons of one parent category. It reads the pCat and title extras, queries the
 * categories whose Pcat equals that key, lists them, and opens LessonDetailActivity with the
 * tapped category's id as catId. Ads load last when AppConfig enables them.
 */
package com.welvotor.english.pronunciation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.english.pronunciation.adapters.LessonListViewAdapter;
import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.entities.CategoryDao;
import com.welvotor.english.pronunciation.entities.DaoSession;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import java.util.List;

public class ListLessonsActivity extends AppCompatActivity {
    ListView lv;
    LessonListViewAdapter adapter;
    DaoSession daoSession;
    CategoryDao categoryDao;
    private List<Category> cats;

    App app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        setContentView(R.layout.activity_list_lessons);
        Intent itt = getIntent();
        String pCat = itt.getStringExtra("pCat");
        // A missing or empty pCat falls back to the key "ced" and keeps the default title; only a
        // supplied pCat sets the title, as "<title> - <app name>".
        if (pCat == null || pCat.length() < 1) {
            pCat = "ced";
        }else{
            String title = itt.getStringExtra("title");
            setTitle(title+" - "+getResources().getString(R.string.app_name));
        }
        daoSession = app.getDaoSession();
        // Clears the session's cached entities before querying, so the list is read from the
        // database.
        daoSession.clear();
        categoryDao = daoSession.getCategoryDao();
        cats = categoryDao.queryBuilder().where(CategoryDao.Properties.Pcat.eq(pCat)).list();

        adapter = new LessonListViewAdapter(this, cats);

        lv = (ListView) findViewById(R.id.listLessons);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent  i = new Intent(ListLessonsActivity.this, LessonDetailActivity.class);
                // The position indexes straight into cats because the adapter is built from that
                // list in the same order.
                i.putExtra("catId", cats.get(position).getId());
                startActivity(i);
            }
        });

        if(AppConfig.isShowAd) {
            app._loadBanner(this, new TrungstormsixHelper(this));
            app.loadAdmobInterstitialAd();
        }
    }
}
