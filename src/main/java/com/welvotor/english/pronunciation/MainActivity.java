/*
 * Home screen that lists top-level categories (IC equal to 1, sorted by Vietnamese title) under a
 * fixed favourites entry with id 0. Taps go either to the favourites list or to the lessons of the
 * tapped category's Pcat. On creation it also loads a promotion payload and calls _syncCats.
 * _syncCats waits three days after a successful sync unless the menu forces it, then pulls changed
 * categories from a remote API, upserts them and rebuilds the shared cats list in place. Back
 * presses are counted in a preference that decides between a rating prompt, the promotion and the
 * normal back action.
 */
package com.welvotor.english.pronunciation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.dictionarylibrary.PromoteApp;
import com.welvotor.english.pronunciation.adapters.CatListViewAdapter;
import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.entities.CategoryDao;
import com.welvotor.english.pronunciation.entities.DaoSession;
import com.welvotor.english.pronunciation.entities.VocabularyDao;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    ListView lv;

    private List<Category> cats;

    DaoSession daoSession;

    CategoryDao categoryDao;

    CatListViewAdapter adapter;

    /**
     * Placeholder category with id 0 that stands for the favourites list; the code never inserts
     * it, and it is put back at index 0 after every reload.
     */
    Category favotite;

    TrungstormsixHelper helper;

    PromoteApp prm;
    App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        daoSession = app.getDaoSession();
        categoryDao = daoSession.getCategoryDao();

        cats = categoryDao.queryBuilder().where(CategoryDao.Properties.IC.eq(1)).
                orderAsc(CategoryDao.Properties.Title_vi).list();

        adapter = new CatListViewAdapter(MainActivity.this, cats);

        favotite = new Category();
        favotite.setTitle_english("Favorite Words");
        favotite.setId((long)0);
        // Index 0 holds the placeholder, so list positions match cats indexes in the click
        // handler, and a cats.size() of 1 means no real categories are stored.
        cats.add(0, favotite);

        setContentView(R.layout.activity_main);

        helper = new TrungstormsixHelper(this);

        lv = (ListView) findViewById(R.id.listCats);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Id 0 is the favourites placeholder; the favourites screen opens only when at
                // least one word is marked favourite, since ListVocsActivity closes on an empty
                // list.
                if(cats.get(position).getId() == 0){
                    Long count = daoSession.getVocabularyDao().queryBuilder().
                            where(VocabularyDao.Properties.Favorite.eq(true)).count();
                    if(count > 0) {
                        Intent i = new Intent(MainActivity.this, ListVocsActivity.class);
                        i.putExtra("catId", (long) 0);
                        startActivity(i);
                    }else {
                        helper.toast("Please learn and add vocabulary to favorite first!");
                    }
                }else {
                    Intent i = new Intent(MainActivity.this, ListLessonsActivity.class);
                    // Real categories pass their Pcat key and English title, which
                    // ListLessonsActivity uses to filter its lessons and build its title.
                    i.putExtra("pCat", cats.get(position).getPcat());
                    i.putExtra("title", cats.get(position).getTitle_english());
                    startActivity(i);
                }
            }
        });

        if(AppConfig.isShowAd) {
            app._loadBanner(this, helper);
        }

        prm = new PromoteApp(this);

        // Pro builds and offline devices skip the request and initialise the promotion with an
        // empty payload.
        if (helper.isInternetConnected() && ! AppConfig.isPro) {
            _getPromoteApp();
        } else {
            prm.init("");
        }

        _syncCats(false);
    }

    private void _getPromoteApp() {
        Ion.with(this).load("http://education-app.example/promote/v1?package=" + getPackageName())
                .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Only an error-free 200 response feeds the promotion; otherwise init is never
                // called on prm from this path.
                if (e == null && result != null && result.getHeaders().code() == 200) {
                    prm.init(result.getResult());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // back_count counts back presses across launches. Example: at 2 the else branch runs and
        // stores 3; from 3 up to 34, unless dontShowRate is 1, each press has a 65 in 100 chance
        // of the rating prompt.
        int rateTimeNumberJumpBack = helper.getIntPref("back_count", 0);

        if (rateTimeNumberJumpBack > 2 && rateTimeNumberJumpBack < 35 && helper.getIntPref("dontShowRate", 0) != 1) {

            int random = new Random().nextInt(100);
            // nextInt(100) yields 0 to 99, so values 0 to 64 (65 of 100) show the rating prompt;
            // only this path increments the counter inside that window, so the promotion path
            // leaves it unchanged.
            if (random < 65) {
                helper.setIntPref("back_count", helper.getIntPref("back_count", 0) + 1);
                helper.rateUsFinish(getPackageName());
            } else {
                if (helper.isInternetConnected() && prm != null) {
                    prm.show();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            helper.setIntPref("back_count", helper.getIntPref("back_count", 0) + 1);
            if (helper.isInternetConnected() && prm != null) {
                // A NullPointerException from show falls back to the normal back action.
                try {
                    prm.show();
                } catch (NullPointerException e) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * A forceSync of true bypasses the three-day wait; without a connection nothing happens, not
     * even the spinner.
     */
    private void _syncCats(final boolean forceSync) {
        if (!helper.isInternetConnected()) {
            return;
        }

        Long now = System.currentTimeMillis();

        // nextSynListeningcCats holds the earliest time in milliseconds for the next automatic
        // sync; it is written only after a 200 response, so a failed attempt is retried on the
        // next call.
        if (now > helper.getLongPref("nextSynListeningcCats") || forceSync) {

            // The newest Updated_at among stored categories becomes max_date, so the server is
            // asked only for changes; with no rows, or if formatting fails, max_date stays empty.
            Category lastUpdated = categoryDao.queryBuilder().orderDesc(CategoryDao.Properties.Updated_at).limit(1).unique();

            String max_date = "";
            if (lastUpdated != null) {
                try {
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    max_date = dateFormat2.format(lastUpdated.getUpdated_at());
                } catch (Exception e) {
                }
            }

            final ProgressDialog progress = new ProgressDialog(this);
            // A size of 1 or less means only the favourites placeholder is present, so the
            // first-download message is shown instead of the update one.
            if (cats.size() <= 1) {
                progress.setMessage(getResources().getString(R.string.downloading_cat));
            } else {
                progress.setMessage(getResources().getString(R.string.updating_cat));
            }
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();

            Uri builduri = Uri.parse("http://api.education-app.example/api/pronu/cats").buildUpon()
                    .appendQueryParameter("max_date", max_date)
                    .build();

            String uri = builduri.toString();

            Ion.with(this).load(uri)
                    .setHeader("Accept", "application/json")
                    .setHeader("Connection", "close")
                    .setTimeout(15000)
                    .asString().withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            if (e == null && result != null && result.getHeaders().code() == 200) {
                                // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, three days, and fits
                                // in an int before being added to the current time.
                                helper.setLongPref("nextSynListeningcCats", System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000);
                                String resultStr = result.getResult();
                                if (resultStr == null) {
                                    progress.dismiss();
                                    return;
                                }
                                JSONArray data = null;
                                try {
                                    data = new JSONArray(resultStr);
                                    int l = data.length();
                                    for (int i = 0; i < l; i++) {
                                        JSONObject obj = data.getJSONObject(i);
                                        Long id = obj.getLong("id");
                                        // Each array element is upserted by id: an existing row is
                                        // loaded and overwritten, otherwise a new Category is
                                        // built.
                                        Category cat = categoryDao.loadByRowId(id);
                                        if (cat == null)
                                            cat = new Category();

                                        cat.setId(obj.getLong("id"));
                                        cat.setTitle_english(obj.getString("title"));
                                        cat.setTitle_vi(obj.getString("title_vi"));
                                        cat.setMain_Title(obj.getString("main_title"));
                                        try {
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            cat.setUpdated_at(dateFormat.parse(obj.getString("updated_at")));
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }
                                        cat.setEn(obj.getString("en"));
                                        cat.setVideo(obj.getString("video"));
                                        cat.setPcat(obj.getString("pcat"));
                                        cat.setSb(obj.getString("sb"));
                                        cat.setIC(obj.getInt("IC"));
                                        // When in_drawable is 1, the in_drawable and thumbnail
                                        // fields are left as they were; any other value sets
                                        // in_drawable to 0 and stores the remote thumbnail URL.
                                        if (obj.getInt("in_drawable") != 1) {
                                            cat.setIn_drawable(0);
                                            cat.setThumbnail_url(obj.getString("thumbnail"));
                                        }
                                        // Inserts when no row has this id yet; otherwise it
                                        // updates the row in place.
                                        if (categoryDao.loadByRowId(cat.getId()) == null) {
                                            categoryDao.insert(cat);
                                        } else {
                                            categoryDao.update(cat);
                                        }
                                    }
                                } catch (JSONException e1) {
                                    // A malformed element ends the loop, but categories saved
                                    // before it are kept and the list is still reloaded below.
                                    e1.printStackTrace();
                                }

                                // The list is refilled in place rather than replaced, because the
                                // click handler reads this field and the adapter was given this
                                // list; the session cache is cleared so the query returns the
                                // updated rows.
                                daoSession.clear();
                                cats.clear();
                                cats.addAll(categoryDao.queryBuilder().where(CategoryDao.Properties.IC.eq(1)).
                                        orderAsc(CategoryDao.Properties.Title_vi).list());
                                cats.add(0, favotite);
                                adapter.notifyDataSetChanged();
                            }
                            // Runs for every outcome, including errors and non-200 codes; an
                            // IllegalArgumentException from dismiss is ignored.
                            try {
                                if (progress != null) {
                                    if (progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                }
                            }catch (IllegalArgumentException e2){
                            }
                        }
                    });
        }
    }

    @Override
    public void finish() {
        helper.setIntPref("back_count", helper.getIntPref("back_count", 0));
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.sync:
                // The sync menu item forces _syncCats past the three-day wait.
                _syncCats(true);
                return true;

            case R.id.wordList:
                startActivity(new Intent(this, ListVocDicActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
