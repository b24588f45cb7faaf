/*
 * Shows the words flagged as favorite in the local vocabulary table as a list. Tapping a word
 * opens a translation dialog for it, and the options menu either wipes the table or merges the
 * user's words from a remote sync service. The adapter, the item click handler and both callbacks
 * share one `vocs` list object. Each refresh clears and refills that object in place, so the
 * adapter built on it sees the new rows after notifyDataSetChanged. Sync needs a connection and a
 * stored api token longer than three characters; it inserts or updates each returned word before
 * refreshing the list.
 */
package com.welvotor.dictionarylibrary;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.dictionarylibrary.adapter.VocListViewAdapter;
import com.welvotor.dictionarylibrary.entities.DaoSession;
import com.welvotor.dictionarylibrary.entities.Vocabulary;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;
import com.welvotor.dictionarylibrary.listener.DismissListener;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVocDicActivity extends AppCompatActivity {

    /**
     * The session is kept as well as the DAO because the delete action clears the session's entity
     * cache after wiping the table.
     */
    DaoSession daoSession;
    VocabularyDao vocabularyDao;
    TextView noData;
    ListView lv;
    /**
     * The same list instance is handed to the adapter, so refreshes clear and refill it rather
     * than assign a new list.
     */
    List<Vocabulary> vocs;
    VocListViewAdapter adapter = null;
    DictionaryDialogGlobe dictionaryDialogGlobe;
    TrungstormsixHelper helper;
    /**
     * Comma-separated, URL-encoded words built by syncVocs and read again by its callback for
     * logging; for "good" and "ice cream" it becomes "good,ice%20cream," with a trailing comma.
     */
    String vocWords = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_voc_dic);
        DicApp app = new DicApp(this);
        daoSession = app.getDaoSession();
        vocabularyDao = daoSession.getVocabularyDao();
        helper = new TrungstormsixHelper(this);
        setTitle("Word Lists!");
        // Only rows with Favorite set to true are listed; rows kept only as lookups stay hidden.
        vocs = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list();
        lv = (ListView) findViewById(R.id.listVocs);
        noData = (TextView) findViewById(R.id.noData);
        // An empty favorites list shows the explanatory message in place of the list.
        if (vocs.size() > 0) {
            lv.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        } else {
            noData.setText("No word is added in the list, please look up and add word to list first!");
            noData.setVisibility(View.VISIBLE);
        }

        dictionaryDialogGlobe = new DictionaryDialogGlobe(this);
        // Whenever the dialog reports back through this listener, favorites are queried again into
        // the shared list object and the adapter is told to redraw.
        dictionaryDialogGlobe.setListener(new DismissListener() {
            @Override
            public void callback(String result) {
                if (vocs != null) {
                    vocs.clear();
                    vocs.addAll(vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list());
                } else {
                    vocs = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list();
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new VocListViewAdapter(this, vocs);

        lv.setAdapter(adapter);

        // The position indexes `vocs` directly, which lines up with the rows because the adapter
        // wraps that same list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dictionaryDialogGlobe.translate(vocs.get(position).getWord());
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_voc_dic, menu);
        // The sync item is shown only for a token of more than 3 characters, the same test syncVocs
        // applies before sending a request.
        if (helper.getStringPref("api_token", "").length() <= 3) {
            menu.findItem(R.id.sync).setVisible(false);
        } else {
            menu.findItem(R.id.sync).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // deleteAll removes every Vocabulary row, favorite or not. daoSession.clear then empties
        // greenDAO's identity cache so later queries don't hand back entities for deleted rows.
        if (id == R.id.delete) {
            vocabularyDao.deleteAll();
            daoSession.clear();
            if (vocs != null)
                vocs.clear();
            adapter.notifyDataSetChanged();
            noData.setText("No word is added in the list, please look up and add word to list first!");
            noData.setVisibility(View.VISIBLE);
            return true;
        } else if (id == R.id.sync) {
            syncVocs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The null check covers the case where onCreate did not reach the adapter assignment.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Sends the current favorites to the sync service and merges the returned words into the local
     * table.
     */
    public void syncVocs() {
        // When offline, the method returns silently with no dialog and no request.
        if (!helper.isInternetConnected()) {
            return;
        }
        final String host = "https://api.wordsync.example/api/looked-up/syncUserWords";
        String api_token = helper.getStringPref("api_token", "");

        if (api_token.length() > 3) {
            ProgressDialog mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Getting vocabularies, please wait!");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
            // The field survives between calls, so it is reset before the words are appended
            // again.
            vocWords = "";
            for (Vocabulary voc : vocs) {
                vocWords += Uri.encode(voc.getWord()) + ",";
            }
            // Sends the token, the trimmed "lang" preference and the word list as body parameters,
            // and asks for the reply as a string along with its headers.
            Ion.with(ListVocDicActivity.this)
                    .load(host)
                    .setHeader("Accept", "application/json")
                    .setHeader("Connection", "close")
                    .setBodyParameter("api_token", api_token)
                    .setBodyParameter("lang", helper.getprefString("lang", "").trim())
                    .setBodyParameter("vocWords", vocWords)
                    .asString()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {

                            // A failed request has no headers. Only HTTP 200 is processed; the
                            // progress dialog is dismissed whatever the outcome.
                            mProgressDialog.dismiss();
                            if (e == null && result != null)
                                Log.v("anserst", result.getHeaders().code() + " code  " + vocWords);
                            if (e == null && result != null && result.getHeaders().code() == 200) {
                                try {


                                    Log.v("anserst", result.getResult());
                                    // The reply is expected to be a JSON array whose entries hold
                                    // a "word" object (word, UK/US pronunciation and audio) plus
                                    // "mean", "example" and "note".
                                    JSONArray lookedUps = new JSONArray(result.getResult());


                                    int length = lookedUps.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject lookedUp = lookedUps.getJSONObject(i);
                                        JSONObject presentedWord = lookedUp.getJSONObject("word");
                                        final String word = presentedWord.getString("word");
                                        // Skips entries whose word is empty or the text "null",
                                        // which is what getString yields for a JSON null.
                                        if (word != null && !word.equals("") && !word.equals("null")) {
                                            String mean = lookedUp.getString("mean");
                                            String example = lookedUp.getString("example");
                                            String enUkPro = presentedWord.getString("en_uk_pro");
                                            String enUkPro_mp3 = presentedWord.getString("en_uk_audio");
                                            String enUsPro = presentedWord.getString("en_us_pro");
                                            String enUsPro_mp3 = presentedWord.getString("en_us_audio");
                                            // Required field: a missing "note" aborts the sync
                                            lookedUp.getString("note");
                                            // Matches an existing row by exact word; if one exists
                                            // it is updated in place, otherwise a new row is built
                                            // and inserted.
                                            QueryBuilder<Vocabulary> q = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Word.eq(word));
                                            long countVoc = q.count();

                                            Vocabulary voc = null;
                                            if (countVoc > 0) {
                                                voc = q.list().get(0);
                                            } else {
                                                voc = new Vocabulary();
                                            }
                                            voc.setWord(word);
                                            // Meaning and example overwrite local text only when
                                            // longer than five characters. A server meaning of
                                            // "ok" (2 chars) therefore keeps whatever the row
                                            // already had.
                                            if ((mean != null && mean.length() > 5))
                                                voc.setMean(mean);
                                            if ((example != null && example.length() > 5))
                                                voc.setExamples(example);
                                            if (enUkPro != null && !enUkPro.equals("null") && enUkPro.length() > 0) {
                                                // Pronunciations are stored wrapped in slashes, so
                                                // "hello" as sent becomes "/hello/".
                                                voc.setEn_uk_pron("/" + enUkPro + "/");
                                            }
                                            if (enUsPro != null && !enUsPro.equals("null") && enUsPro.length() > 0) {
                                                voc.setEn_us_pron("/" + enUsPro + "/");
                                            }
                                            if (enUkPro_mp3 != null && !enUkPro_mp3.equals("null") && enUkPro_mp3.length() > 0) {
                                                voc.setEn_uk_mp3(enUkPro_mp3);
                                            }
                                            if (enUsPro_mp3 != null && !enUsPro_mp3.equals("null") && enUsPro_mp3.length() > 0) {
                                                voc.setEn_us_mp3(enUsPro_mp3);
                                            }
                                            // Every synced word is flagged favorite, so it appears
                                            // in this list after the refresh below.
                                            voc.setFavorite(true);
                                            if (countVoc <= 0)
                                                vocabularyDao.insert(voc);
                                            else
                                                vocabularyDao.update(voc);

                                        }

                                    }

                                    // Requery favorites into the shared list, then toggle the
                                    // empty message against the list's new size.
                                    if (vocs != null) {
                                        vocs.clear();
                                        vocs.addAll(vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list());
                                    } else {
                                        vocs = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list();
                                    }

                                    if (vocs != null && vocs.size() > 0) {
                                        lv.setVisibility(View.VISIBLE);
                                        noData.setVisibility(View.GONE);
                                    } else {
                                        noData.setText("No word is added in the list, please look up and add word to list first!");
                                        noData.setVisibility(View.VISIBLE);
                                    }


                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                } catch (NullPointerException en) {
                                    Log.v("anserst", en.toString());
                                } catch (Exception e2) {
                                    Log.v("anserst", e2.toString());
                                }
                                adapter.notifyDataSetChanged();
                            }


                        }
                    });
        }
    }


}
