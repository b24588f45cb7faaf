/*
 * Shows one lesson category: its image, its description, optional audio, and its word list, where
 * each word opens practice at its position. onCreate loads the category named by the intent and
 * sets up ads. onResume rebuilds the word list from the database every time the screen returns.
 * When the lesson has no words and a connection exists, or when the user picks sync, _syncVocs
 * fetches the words as JSON, upserts them through the shared DaoSession and calls _addWords again
 * to redraw. Image downloads and sync results arrive in Ion callbacks. Per-lesson sync times and
 * test progress live in helper preferences.
 */
package com.welvotor.english.pronunciation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.dictionarylibrary.CustomSpanWordUtils;
import com.welvotor.dictionarylibrary.DictionaryDialogGlobe;
import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.dictionarylibrary.TranslateWordListenner;
import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.entities.CategoryDao;
import com.welvotor.english.pronunciation.entities.DaoSession;
import com.welvotor.english.pronunciation.entities.Vocabulary;
import com.welvotor.english.pronunciation.entities.VocabularyDao;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;
import com.welvotor.english.pronunciation.views.VocItemView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonDetailActivity extends AppCompatActivity implements TranslateWordListenner {


    @BindView(R.id.mainImg)
    ImageView mainImg;
    @BindView(R.id.playAudioImg)
    ImageView playAudioImg;
    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.tvPractice)
    TextView tvPractice;
    @BindView(R.id.lnWordList)
    LinearLayout lnWordList;
    App app;
    DictionaryDialogGlobe dicDialog;
    TrungstormsixHelper helper;
    DaoSession daoSession;
    VocabularyDao vocDao;
    CategoryDao categoryDao;
    /**
     * Reloaded in _addWords after the session cache is cleared, so later methods read the current
     * row.
     */
    Category cat;
    /**
     * The list on screen: on first load it is the category's own list, and later it is cleared and
     * refilled in place.
     */
    List<Vocabulary> vocs;
    Long catId;
    /**
     * Running index while rows are built; each row hands its value to practice.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Falls back to category 1 when the intent carries no id.
        catId = intent.getLongExtra("catId", 1);
        helper = new TrungstormsixHelper(this);
        app = (App) getApplication();
        daoSession = app.getDaoSession();
        categoryDao = daoSession.getCategoryDao();
        vocDao = daoSession.getVocabularyDao();

        cat = categoryDao.loadByRowId(catId);
        setTitle(cat.getTitle_english());

        _setImage();

        // The audio button shows only when in_drawable is 1, because playAudio reads a bundled
        // asset named after the thumbnail.
        if (cat.getIn_drawable() != 1) {
            playAudioImg.setVisibility(View.GONE);
        } else {
            playAudioImg.setVisibility(View.VISIBLE);
        }
        CustomSpanWordUtils.init(tvDesc , this);

        if (AppConfig.isShowAd)  app._loadBanner(this, new TrungstormsixHelper(this));
        // When helper allows a popup, about 40% of opens (0–39 out of 0–99) ask App to show the
        // interstitial; App shows it only if one is already loaded.
        if(helper.isShowPopup()) {
            if (new Random().nextInt(100) < 40) {
                app.showAdmobInterstitialAd(this, helper);
            }
        }
        // Asks App to preload an interstitial for a later screen; App ignores this while one is
        // held or loading.
        app.loadAdmobInterstitialAd();
    }

    private void _setImage() {

        // A thumbnail name means a bundled drawable and a plain-text description. Otherwise a URL
        // means a cached or downloaded image and the description is read as HTML. With neither,
        // the image and text keep their layout defaults.
        if(cat.getThumbnail() != null) {
            // getIdentifier returns 0 when no drawable has that name.
            int picResId = getResources().getIdentifier(cat.getThumbnail(), "drawable", getPackageName());
            mainImg.setImageResource(picResId);
            tvDesc.setText(cat.getEn());
        }else if(cat.getThumbnail_url() != null){
            loadImageToView(mainImg, cat.getThumbnail_url(), true);
            tvDesc.setText(Html.fromHtml(cat.getEn()));
        }

    }

    /**
     * Caches images under the app's file dir in images/, each named by helper.getFileName(url). A
     * cached file is decoded first, and the network is used only when no usable file is there.
     */
    public void loadImageToView(ImageView imgView, String url, boolean isAdded) {
        String imgFileDir = TrungstormsixHelper.getFileDir(this) + "/images/";
        File folder = new File(imgFileDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        final String imgFilePath = imgFileDir + helper.getFileName(url);
        File imFile = new File(imgFilePath);
        Bitmap bmp = null;
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_loading));
        if (imFile.exists()) {
            FileInputStream filein = null;
            try {
                BitmapFactory.Options additionalOption = new BitmapFactory.Options();
                additionalOption.inPurgeable = true;
                filein = new FileInputStream(imFile);
                bmp = BitmapFactory.decodeStream(filein, null, additionalOption);
                filein.close();
                // A file that fails to decode is deleted, and an OutOfMemoryError does the same;
                // the check below then finds the file missing and downloads it again in this same
                // call. An IOException leaves the file in place, so no download starts and the
                // loading placeholder stays.
                if (bmp == null) {
                    imFile.delete();
                } else {
                    imgView.setImageBitmap(bmp);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oe) {
                imFile.delete();
            }

        }

        // Ion writes the response to the cache path. The callback ignores the exception and checks
        // the file instead: if it exists it is decoded into the view, otherwise the no-connection
        // icon shows. When isAdded is false the view is left alone.
        if (bmp == null && !imFile.exists()) {
            // Download the image into the local cache file
            Ion.with(this).load(url).write(new File(imgFilePath)).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, File file) {

                    File imFile = new File(imgFilePath);
                    if (isAdded) {
                        if (imFile.exists()) {
                            Bitmap bmp = BitmapFactory.decodeFile(imgFilePath);
                            imgView.setImageBitmap(bmp);
                        }else{
                            imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_wifi));
                        }
                    }
                }


            });
        }
    }

    // END CODE FOR IMAGES


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so words fetched or changed while another screen was open appear
        // when the user returns.
        _addWords();


    }

    private void _addWords() {
        // Reset because each row takes its index from this counter.
        position = 0;
        // Clearing the session drops greenDAO's cached entities, so the reload below reads current
        // rows instead of objects cached earlier.
        daoSession.clear();
        // On later calls the old rows are removed and the category is reloaded; the same list
        // object is then cleared and refilled.
        if (vocs != null) {
            lnWordList.removeAllViews();
            cat = categoryDao.loadByRowId(catId);
            vocs.clear();
            vocs.addAll(cat.getVocs());
        } else {
            vocs = cat.getVocs();
        }
        // An empty lesson with a connection triggers a sync, which calls this method again when it
        // finishes; the four-day throttle keeps a lesson the server has no words for from looping.
        if (vocs.size() == 0 && helper.isInternetConnected()) {
            _syncVocs(false);
            return;
        }
        for (Vocabulary v : vocs) {
            VocItemView vView = new VocItemView(this);
            vView.setVoc(v);
            // Copied into a final local so each listener keeps its own index; for example, the
            // third word opens practice with position 2.
            final int pos = position;
            vView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LessonDetailActivity.this, VocPracticeActivity.class);
                    intent.putExtra("catId", catId);
                    intent.putExtra("position", pos);
                    startActivity(intent);
                }
            });
            lnWordList.addView(vView);

            // A 1-pixel-high view in the dark colour separates the rows.
            View space = new View(this);
            space.setMinimumHeight(1);
            space.setBackgroundResource(R.color.colorPrimaryDark);
            lnWordList.addView(space);
            position++;
        }
    }

    MediaPlayer player;

    public void playAudio(View v) {
        final ImageView imgPlay = (ImageView) v;
        imgPlay.setImageResource(R.drawable.ic_sound_active);
        // The player is created once from the asset mp3/<thumbnail>.mp3 and then reused, so later
        // taps call start on the same player. Its completion listener switches the icon back from
        // the active state set above.
        if (player == null) {
            try {

                AssetFileDescriptor afd = getAssets().openFd("mp3/" + cat.getThumbnail() + ".mp3");
                player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        imgPlay.setImageResource(R.drawable.ic_sound);
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (player != null) {
            player.start();
        }
    }

    public void playVideo(View v) {
        watchYoutubeVideo(cat.getVideo());

    }

    @OnClick(R.id.playTest)
    public void playTest(View v) {
        final Intent intent = new Intent(this, TestActivity.class);

        intent.putExtra("catId", cat.getId());


        // A test counts as ongoing when a saved word list for this category is non-empty and its
        // current index is above 0. The dialog then offers to continue, or to reset by adding the
        // reset extra; with no saved test the test starts directly.
        if (!helper.getStringPref("test1Voc" + catId, "").equals("") && helper.getIntPref("currentIndex" + catId) > 0) {
            new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).
                    setTitle(R.string.ongoing_test).
                    setMessage(R.string.ongoing_test_text).
                    setPositiveButton(R.string.ongoing_test_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.ongoing_test_reset, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intent.putExtra("reset", true);
                    startActivity(intent);
                }
            }).show();
        } else {
            startActivity(intent);
        }
    }


    public void watchYoutubeVideo(String code) {

        // Tries the YouTube app scheme first; if no app handles it, the ActivityNotFoundException
        // falls back to the web watch URL.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + code));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + code));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    public void Practice(View v) {
        Intent intent = new Intent(this, ListVocsActivity.class);
        intent.putExtra("catId", cat.getId());
        startActivity(intent);
    }

    @Override
    public void translateWord(String word) {
        // Created on the first request and reused for later words.
        if (dicDialog == null) {
            dicDialog = new DictionaryDialogGlobe(this);
        }
        dicDialog.translate(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.wordList:
                startActivity(new Intent(LessonDetailActivity.this, ListVocDicActivity.class));
                return true;
            case R.id.sync:
                _syncVocs(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When force is true, the four-day throttle is ignored; without a connection nothing happens
     * and no dialog appears.
     */
    private void _syncVocs(boolean force) {
        if (!helper.isInternetConnected()) {
            return;
        }

        // The time is stored after each 200 reply, so automatic syncs of a category happen at most
        // once per four days.
        if (System.currentTimeMillis() <= helper.getLongPref("nextSynVocabularies" + cat.getId()) && !force) {
            return;
        }

        final ProgressDialog progress = new ProgressDialog(this);
        // The message tells a first download, with no words yet, apart from an update.
        if (vocs.size() == 0) {
            progress.setMessage(this.getResources().getString(R.string.downloading_cat));
        } else {
            progress.setMessage(this.getResources().getString(R.string.updating_cat));
        }
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // Sends a GET to SERVER_LINK/vocs/<category id> with a 15-second timeout; the callback
        // does all the parsing and saving.
        Ion.with(this).load(AppConfig.SERVER_LINK+"/vocs/" + cat.getId())
                .setHeader("Accept", "application/json").setHeader("Connection", "close")
                .setTimeout(15000)
                .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // A failed request (no headers), a non-200 reply or a null result only dismisses
                // the dialog, with no retry and no user message.
                if (e == null && result != null)
                    if (result.getHeaders().code() == 200) {
                        // Next automatic sync in four days
                        helper.setLongPref("nextSynVocabularies" + cat.getId(), System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 4);
                        // The throttle above is 1000*60*60*24*4 = 345,600,000 ms, which fits in an
                        // int. It is stored before the body is read, so a null or malformed body
                        // still delays the next automatic sync.
                        String jsonRes = result.getResult();
                        if (jsonRes == null) {
                            progress.dismiss();
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(jsonRes);
                            int i = 0;

                            while (i < jsonArray.length()) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                // Each element is matched to a local row by id: an existing row is
                                // updated in place and a new one is inserted. Server data never
                                // removes local rows.
                                Long id = jsonObj.getLong("id");
                                Vocabulary localVoc = vocDao.loadByRowId(id);
                                if (localVoc == null) {
                                    localVoc = new Vocabulary();

                                }

                                localVoc.setId(jsonObj.getLong("id"));
                                localVoc.setCategory_id(jsonObj.getLong("cat_id"));
                                localVoc.setEnglish(jsonObj.getString("english"));
                                localVoc.setPinyin(jsonObj.getString("pinyin"));

                                cat.setNumb_like(jsonObj.getInt("numb_like"));

                                String timeString = jsonObj.getString("updated_at");
                                // Parsed with the device's default time zone; on a parse error
                                // updated_at keeps its previous value, or stays unset for a new
                                // word.
                                SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    localVoc.setUpdated_at(serverDateFormat.parse(timeString));
                                } catch (ParseException er) {
                                    er.printStackTrace();

                                }

                                // mp3_link is copied only for words whose in_drawable is not 1;
                                // for other words the stored link stays as it was.
                                if (jsonObj.getInt("in_drawable") != 1)
                                    localVoc.setMp3_link(jsonObj.getString("mp3_link"));


                                if (vocDao.loadByRowId(localVoc.getId()) == null)
                                    vocDao.insert(localVoc);
                                else
                                    vocDao.update(localVoc);


                                i++;
                            }

                        } catch (JSONException er) {
                            // A JSON error stops parsing at that element. Words saved before it
                            // remain, and the list is still redrawn below.
                            er.printStackTrace();
                        }

                        // Drops cached entities so _addWords reloads the category and its words,
                        // including the rows just written.
                        daoSession.clear();

                        _addWords();

                    }
                // Reached on every path except the null-body return, which dismisses the dialog
                // itself.
                progress.dismiss();

            }
        });


    }
}
