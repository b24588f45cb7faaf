/*
 * Drives a dialog that looks up an English word and shows its meanings, examples and US/UK
 * pronunciations, with a star button that keeps the word in a local vocabulary table. getTranslate
 * is the hub: it resets the per-word fields, renders a stored Vocabulary row when one exists, and
 * otherwise, or when forced, calls getFromWelvotor. getFromWelvotor falls back to postToWelvotor
 * when the lookup service knows nothing about the word. Both network paths render through
 * setMeaningAndExamples, setEnUs and setEnUK and write their results back into the stored row. The
 * fields mean, str_examples and the four pronunciation strings hold the current word's data, and
 * the save button reads them from there.
 */
package com.welvotor.dictionarylibrary;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welvotor.dictionarylibrary.entities.DaoSession;
import com.welvotor.dictionarylibrary.entities.Vocabulary;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;
import com.welvotor.dictionarylibrary.listener.DismissListener;
import com.welvotor.dictionarylibrary.listener.SaveWordListenner;
import com.welvotor.dictionarylibrary.view.RowMeaning;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Shows the translate dialog and implements word translation.
 */
public class DictionaryDialogGlobe implements TranslateWordListenner{
    /**
     * Word entry box. The save button reads it, hideKeyboard takes its window token, and the
     * dismiss listener clears it.
     */
    EditText word_input;
    Activity activity;
    /**
     * The one dialog instance, built once in _initCustomeDialog. The field shares its name with
     * the Dialog class, so every Dialog.xxx call in this class goes to this instance.
     */
    Dialog Dialog;
    /**
     * JSON text of the last tuc array that had at least one entry. Cleared by getTranslate and
     * copied into Vocabulary.mean on save and on lookup.
     */
    String mean = "";
    /**
     * JSON text of the examples array. Set only when a result has both examples and meanings, so a
     * result with examples but no meanings leaves it empty.
     */
    String str_examples = "";

    /**
     * Pronunciations are stored wrapped in slashes, so a server value "ab" is held as "/ab/". The
     * matching *_mp3 field holds the audio URL exactly as the server sent it.
     */
    String en_us_pron = "";
    String en_us_mp3 = "";
    String en_uk_pron = "";
    String en_uk_mp3 = "";
    TrungstormsixHelper helper;
    DaoSession daoSession;
    VocabularyDao vocabularyDao;
    /**
     * Number of stored rows whose word equals currentWord, as counted in getTranslate. The save
     * button treats any value above zero as already saved, then flips it to 1 after an insert and
     * to 0 after an unstar.
     */
    long count = 0;
    boolean is_show_popup = true;
    /**
     * Star button. getTranslate hides it, and it comes back only once a stored row or a non-empty
     * lookup result is shown.
     */
    ImageView imgSave;
    /**
     * The helper must exist before _initCustomeDialog runs, because building the dialog reads the
     * stored "langPos" preference through it.
     */
    public DictionaryDialogGlobe(Activity act) {
        activity = act;
        helper = new TrungstormsixHelper(act);
        DicApp app = new DicApp(act);
        daoSession = app.getDaoSession();
        vocabularyDao = daoSession.getVocabularyDao();
        _initCustomeDialog();
    }

    /**
     * Any exception from hideKeyboard is dropped, so the network callbacks that call this still go
     * on to update the dialog.
     */
    final void _hideSoftKeyboard(){
        try {
            hideKeyboard(activity);
        }catch (Exception e){

        }
    }

    /**
     * The widgets and their listeners are built only on the first call, while the show listener is
     * set again on every call.
     */
    private void _initCustomeDialog() {
        if (Dialog == null) {
            Dialog = new Dialog(activity);
            Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Resetting currentWord matters because translate() only reshows the dialog
                    // when asked for the word that is already current. Without this reset, the
                    // same word could not be looked up again after a dismiss.
                    word_input.setText("");
                    currentWord = ""; //to translate again
                    if(listener!=null) {
                        listener.callback("ok");
                    }
                }
            });

            // Lets the volume keys control the music stream while the dialog is open.
            Dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            Dialog.applyStyle(R.style.CustomeDialog)
                    .title("Translate English into...")

                    .contentView(R.layout.dialog_translate)
                    .cancelable(true);

            ImageView imgWordList = (ImageView) Dialog.findViewById(R.id.imgWordList);
            imgWordList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ListVocDicActivity.class);
                    activity.startActivity(intent);

                }
            });

            select_language = (Spinner) Dialog.findViewById(R.id.chooseLanguage);

            // A value of -1 means no language has been chosen yet; in that case the spinner keeps
            // its default until the show listener picks one.
            int langPos = helper.getIntPref("langPos", -1);
            if(langPos != -1) select_language.setSelection(langPos);
            select_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                    // Runs only while no language position is stored, which is the first
                    // selection. It animates the row background through four fixed colours and
                    // ends on the view's drawing-cache background colour.
                    if(helper.getIntPref("langPos", -1) == -1) {
                        ValueAnimator colorAnimator = ValueAnimator.ofInt(
                                Color.parseColor("#00ff00"), Color.parseColor("#00fff0"), Color.parseColor("#f0ff0f"), Color.parseColor("#f0af0f"),
                                view.getDrawingCacheBackgroundColor());
                        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                view.setBackgroundColor((Integer) animator.getAnimatedValue());
                            }

                        });
                        colorAnimator.setDuration(800);
                        colorAnimator.start();
                    }
                    // size_values is indexed by spinner position, so it must list language codes
                    // in the same order and number as the spinner entries. Both the code and the
                    // index are saved, and any word already typed is looked up again in the new
                    // language.
                    String[] langs = activity.getResources().getStringArray(R.array.size_values);
                    helper.setPrefString("lang", langs[position]);
                    helper.setIntPref("langPos",position);
                    if (!word_input.getText().toString().equals(""))
                        getTranslate(word_input.getText().toString(), false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Each tab toggles the pressed state of both tabs and shows or hides meaningWrapper.
            // Returning false lets the touch continue to the view's normal handling.
            Dialog.findViewById(R.id.tab1).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Dialog.findViewById(R.id.tab1).setPressed(true);
                    Dialog.findViewById(R.id.tab2).setPressed(false);
                    Dialog.findViewById(R.id.meaningWrapper).setVisibility(View.VISIBLE);
                    return false;
                }
            });
            Dialog.findViewById(R.id.tab2).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Dialog.findViewById(R.id.tab1).setPressed(false);
                    Dialog.findViewById(R.id.tab2).setPressed(true);
                    Dialog.findViewById(R.id.meaningWrapper).setVisibility(View.GONE);
                    return false;
                }
            });
            // Must be assigned before any listener fires or any lookup runs, because several of
            // them read it.
            word_input = (EditText) Dialog.findViewById(R.id.word);

            ImageView translate_icon = (ImageView) Dialog.findViewById(R.id.translate);
            // The icon forces a search, so it queries the network even when a complete stored row
            // exists.
            translate_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getTranslate(word_input.getText().toString(),true);
                }
            });

            word_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The keyboard search action runs an unforced lookup, so a complete stored row
                    // is shown without a network request.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        getTranslate(word_input.getText().toString(), false);
                        handled = true;
                    }
                    return handled;
                }
            });

            ImageView imgPlayAudio = (ImageView) Dialog.findViewById(R.id.playAudio);
            imgPlayAudio.setImageResource(R.drawable.ic_sound);

            //LISTENER SAVE WORD
            imgSave = (ImageView) Dialog.findViewById(R.id.save);
            // Toggles the star. When nothing is stored, it inserts a favourite row built from the
            // input text and the current lookup fields. Otherwise it loads the first row for
            // currentWord and marks it unfavourited, and _saveFavorite then deletes it.
            // daoSession.clear drops cached entities so later queries read the table afresh.
            imgSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(count <=0) {
                        final Vocabulary voc = new Vocabulary();
                        voc.setWord(word_input.getText().toString());
                        voc.setMean(mean);
                        voc.setExamples(str_examples);
                        voc.setEn_uk_pron(en_uk_pron);
                        voc.setEn_uk_mp3(en_uk_mp3);
                        voc.setEn_us_mp3(en_us_mp3);
                        voc.setEn_us_pron(en_us_pron);
                        voc.setFavorite(true);
                        vocabularyDao.insert(voc);
                        count = 1;
                        imgSave.setImageResource(R.drawable.ic_action_favorite);
                        _saveFavorite(voc);
                    }else{
                        Vocabulary voc = vocabularyDao.queryBuilder()
                                .where(VocabularyDao.Properties.Word.eq(currentWord)).list().get(0);
                        voc.setFavorite(false);
                        _saveFavorite(voc);
                        imgSave.setImageResource(R.drawable.ic_action_favorite_outline);
                        count = 0;
                        daoSession.clear();
                    }
                }
            });
        }
        // Runs only while no language position is stored. It takes the device language's first two
        // letters and finds them in size_values. If the code is absent, indexOf gives -1, which
        // becomes the default of getIntPref, and Math.max clamps it to 0. For example, a code at
        // index 3 selects 3 and an unknown code selects 0. performClick then opens the spinner for
        // the user.
        Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if(helper.getIntPref("langPos", -1) == -1) {
                    String lang3 = Locale.getDefault().getLanguage();
                    if(!lang3.equals(""))
                        lang3 = lang3.substring(0,2);
                    String[] langArr = activity.getResources().getStringArray(R.array.size_values);
                    int langPos = Math.max(helper.getIntPref("langPos", Arrays.asList(langArr).indexOf(lang3)),0);
                    select_language.setSelection(langPos);
                    select_language.performClick();
                }

            }
        });
    }

    /**
     * GLOBAL VARIABLES
     */
    private String currentWord = "";
    Spinner select_language;
    DismissListener listener;
    SaveWordListenner saveWordListenner;


    /**
     * With an api_token longer than three characters, the word, language, favourite flag and note
     * are posted to the server. An unfavourited row is deleted locally only after that request
     * completes, whether it succeeded or failed. Without a token, an unfavourited row is deleted
     * at once. A favourited row is never deleted here.
     */
    private void _saveFavorite(final Vocabulary voc){
            if (helper.getStringPref("api_token", "").length() > 3) {
                Ion.with(activity)
                        .load("https://api.lookup-service.example/api/looked-up/saveUserWord")

                        .setHeader("Accept", "application/json")
                        .setHeader("Connection","close")
                        .setBodyParameter("api_token", helper.getStringPref("api_token", ""))
                        .setBodyParameter("word", voc.getWord().trim())
                        .setBodyParameter("lang", helper.getprefString("lang").trim())
                        .setBodyParameter("favorite", Boolean.toString(voc.getFavorite()))
                        .setBodyParameter("note",voc.getNote())
                        .asString()
                        .withResponse()
                        .setCallback(new FutureCallback<Response<String>>() {
                            @Override
                            public void onCompleted(Exception e, Response<String> result) {
                                if (e == null) {
                                    Log.v("anserst", result.getHeaders().code() + " code");
                                    Log.v("anserst", result.getResult());
                                }
                                if (!voc.getFavorite()) {
                                    vocabularyDao.delete(voc);
                                    daoSession.clear();
                                }
                            }
                        });
            }else if (!voc.getFavorite()) {
                vocabularyDao.delete(voc);
                daoSession.clear();
            }
    }

    /**
     * Fetches the word from the lookup service. finalVoc is the stored row, or null when the word
     * is not stored; each part of the answer is written into it, with an update after each part.
     * An "ok" answer with both tuc and examples empty hands over to postToWelvotor and returns
     * early, which leaves the loading indicator for that method to hide. Every other outcome,
     * including null results and exceptions, ends by hiding it here.
     */
    final void getFromWelvotor(final Vocabulary finalVoc, final String word, final String lang){
        Ion.with(activity)
                .load("http://api.lookup-service.example/api/looked-up?word=" + Uri.encode(word.trim()) + "&lang=" + lang)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            _hideSoftKeyboard();
                            if (result != null && result.get("result").getAsString().equals("ok")) {
                                JsonArray tuc = result.getAsJsonArray("tuc");
                                JsonArray examples = result.getAsJsonArray("examples");
                                // nothing known yet: let the server parse the source page
                                if ((tuc == null || tuc.isJsonNull() || tuc.size() <= 0) && (examples == null || examples.isJsonNull() || examples.size() <= 0)) {
                                    postToWelvotor(finalVoc,word,lang);
                                    return;
                                }
                                // The star appears only once there is content the save button can
                                // store.
                                imgSave.setVisibility(View.VISIBLE);
                                setMeaningAndExamples(tuc,examples);
                                if(finalVoc != null) {
                                    finalVoc.setMean(mean);
                                    finalVoc.setExamples(str_examples);
                                    vocabularyDao.update(finalVoc);
                                }
                                // The US row is filled only when en_us_pro is present, non-null
                                // and non-empty. en_us_audio is then expected alongside it; if
                                // that value is absent, the exception is caught below and the UK
                                // block is skipped.
                                if (result.get("en_us_pro") != null && !result.get("en_us_pro").isJsonNull() && result.get("en_us_pro").getAsString().length() > 0) {
                                    en_us_pron = "/" + result.get("en_us_pro").getAsString() + "/";
                                    en_us_mp3 = result.get("en_us_audio").getAsString();
                                    if(finalVoc != null) {
                                        finalVoc.setEn_us_pron(en_us_pron);
                                        finalVoc.setEn_us_mp3(en_us_mp3);
                                        vocabularyDao.update(finalVoc);
                                    }
                                    setEnUs();
                                }
                                if (result.get("en_uk_pro") != null && !result.get("en_uk_pro").isJsonNull() && result.get("en_uk_pro").getAsString().length() > 0) {
                                    en_uk_pron = "/" + result.get("en_uk_pro").getAsString() + "/";
                                    en_uk_mp3 = result.get("en_uk_audio").getAsString();
                                    if(finalVoc != null) {
                                        finalVoc.setEn_uk_pron(en_uk_pron);
                                        finalVoc.setEn_uk_mp3(en_uk_mp3);
                                        vocabularyDao.update(finalVoc);
                                    }
                                    setEnUK();
                                }
                            }
                        }catch(Exception e1){
                            Log.v("error",e1.getMessage());
                        }
                        Dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fallback lookup. It downloads the dictionary page for lang and word from an external site
     * and, on HTTP 200, sends the Base64 of its UTF-8 text to the lookup service as the "html"
     * body parameter. Ion sends such a request as a form POST. The reply is handled like
     * getFromWelvotor's, except that an empty reply shows the not-found view instead of falling
     * back again. Any failure, or a status other than 200, only hides the loading indicator.
     */
    private void postToWelvotor(final Vocabulary finalVoc,final String word, final String lang){
        Ion.with(activity)
                .load("https://glosbe.com/en/" + lang + "/" + Uri.encode(word.trim()))
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        if(e == null && result != null && result.getHeaders().code() == 200) {
                            // Starts as an empty array, so if encoding failed an empty string
                            // would be sent. UTF-8 is a charset every Java platform must support,
                            // so the catch is not reached in practice.
                            byte[] data = new byte[0];
                            try {
                                data = result.getResult().getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                            // Base64.DEFAULT inserts line breaks into the output, and the
                            // receiving side has to tolerate them.
                            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                            Ion.with(activity).load("http://api.lookup-service.example/api/looked-up?word=" + Uri.encode(word.trim()) + "&lang=" + lang)
                                    .setBodyParameter("html", base64)
                                    .asJsonObject()
                                    .setCallback(new FutureCallback<JsonObject>() {
                                        @Override
                                        public void onCompleted(Exception e, JsonObject result) {
                                            try {
                                                _hideSoftKeyboard();
                                                if (result != null && result.get("result").getAsString().equals("ok")) {
                                                    JsonArray tuc = result.getAsJsonArray("tuc");
                                                    JsonArray examples = result.getAsJsonArray("examples");
                                                    if ((tuc == null || tuc.isJsonNull() || tuc.size() <= 0) && (examples == null || examples.isJsonNull() || examples.size() <= 0)) {
                                                        // Both tuc and examples are empty, so the not-found
                                                        // view and the end of loading are set here before
                                                        // the early return skips the common tail.
                                                        Dialog.findViewById(R.id.cannotfound).setVisibility(View.VISIBLE);
                                                        Dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
                                                        return;
                                                    }
                                                    imgSave.setVisibility(View.VISIBLE);
                                                    setMeaningAndExamples(tuc, examples);
                                                    if (finalVoc != null) {
                                                        finalVoc.setMean(mean);
                                                        finalVoc.setExamples(str_examples);
                                                        vocabularyDao.update(finalVoc);
                                                    }
                                                    if (result.get("en_us_pro") != null && !result.get("en_us_pro").isJsonNull() && result.get("en_us_pro").getAsString().length() > 0) {
                                                        en_us_pron = "/" + result.get("en_us_pro").getAsString() + "/";
                                                        en_us_mp3 = result.get("en_us_audio").getAsString();
                                                        if (finalVoc != null) {
                                                            finalVoc.setEn_us_pron(en_us_pron);
                                                            finalVoc.setEn_us_mp3(en_us_mp3);
                                                            vocabularyDao.update(finalVoc);
                                                        }
                                                        setEnUs();
                                                    }
                                                    if (result.get("en_uk_pro") != null && !result.get("en_uk_pro").isJsonNull() && result.get("en_uk_pro").getAsString().length() > 0) {
                                                        en_uk_pron = "/" + result.get("en_uk_pro").getAsString() + "/";
                                                        en_uk_mp3 = result.get("en_uk_audio").getAsString();
                                                        if (finalVoc != null) {
                                                            finalVoc.setEn_uk_pron(en_uk_pron);
                                                            finalVoc.setEn_uk_mp3(en_uk_mp3);
                                                            vocabularyDao.update(finalVoc);
                                                        }
                                                        setEnUK();
                                                    }
                                                }
                                            }catch (Exception e1){
                                                Log.v("error",e1.getMessage());
                                            }
                                            Dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
                                        }
                                    });
                        }else{
                            Dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
                        }
                    }
                });

    }


    /**
     * Shows the UK pronunciation row when en_uk_pron is non-empty and hides it otherwise. Each
     * click builds a new MediaPlayer for the en_uk_mp3 value read at click time, so a later lookup
     * changes what plays. The icon shows the active state until playback completes, and then the
     * player is released.
     */
    final void setEnUK(){
        if (en_uk_pron != null && en_uk_pron.length() > 0) {
            Dialog.findViewById(R.id.pronUkWrapper).setVisibility(View.VISIBLE);
            ((TextView) Dialog.findViewById(R.id.pronUk)).setText(en_uk_pron);
            Dialog.findViewById(R.id.pronUkAudio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection the click only shows a toast, so no player is created.
                    if (!helper.isInternetConnected()) {
                        helper.toast("Please connect to internet for the audio!");
                        return;
                    }
                    final ImageView play = (ImageView) v;
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    play.setImageResource(R.drawable.ic_sound_active);
                    try {
                        mediaPlayer.setDataSource(en_uk_mp3);

                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                mediaPlayer.start();
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                play.setImageResource(R.drawable.ic_sound);
                                mediaPlayer.release();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else{
            Dialog.findViewById(R.id.pronUkWrapper).setVisibility(View.GONE);
        }
    }

    /**
     * Same as setEnUK, but for the US fields and views.
     */
    final void setEnUs(){
        if (en_us_pron != null && en_us_pron.length() > 0) {
            Dialog.findViewById(R.id.pronUsWrapper).setVisibility(View.VISIBLE);
            ((TextView) Dialog.findViewById(R.id.pronUs)).setText(en_us_pron);
            Dialog.findViewById(R.id.pronUsAudio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!helper.isInternetConnected()) {
                        helper.toast("Please connect to internet for the audio!");
                        return;
                    }
                    final ImageView play = (ImageView) v;
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    play.setImageResource(R.drawable.ic_sound_active);
                    try {
                        mediaPlayer.setDataSource(en_us_mp3);

                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                mediaPlayer.start();
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                play.setImageResource(R.drawable.ic_sound);
                                mediaPlayer.release();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else{
            Dialog.findViewById(R.id.pronUsWrapper).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the meaning list from tuc, which must be non-null, and then the example list. An
     * entry with a phrase always gets a row and resets count_mean. Meaning-only entries are capped
     * per run. For example, [phrase, m, m, m, m, m, phrase, m] shows the phrase and four m rows,
     * skips the fifth m because count_mean is 4, then shows the second phrase and its m. Entries
     * with neither field are skipped.
     */
    final void setMeaningAndExamples(JsonArray tuc, final JsonArray examples){
        _hideSoftKeyboard();
        final int countPhrase = tuc.size();
        LinearLayout meaning = (LinearLayout) Dialog.findViewById(R.id.meaning);
        meaning.removeAllViews();
        if (countPhrase > 0) {
            int count_mean =0;
            for (int i = 0; i < countPhrase; i++) {
                RowMeaning row_meaning = new RowMeaning(activity);
                if (tuc.get(i).getAsJsonObject().get("phrase") != null
                        || tuc.get(i).getAsJsonObject().get("meanings") != null) {
                    if (tuc.get(i).getAsJsonObject().get("phrase") != null) {
                        row_meaning.setPhrase(tuc.get(i).getAsJsonObject().get("phrase").getAsJsonObject(),
                                tuc.get(i).getAsJsonObject().get("meanings"),
                                DictionaryDialogGlobe.this
                        );
                        count_mean = 0;
                    } else {
                        // at most four meaning-only rows after each phrase
                        if(count_mean>3) continue;
                        row_meaning.setPhrase(null,
                                tuc.get(i).getAsJsonObject().get("meanings"),
                                DictionaryDialogGlobe.this
                        );
                        count_mean = count_mean + 1;
                    }
                    meaning.addView(row_meaning);

                    // Each row gets the listener that is current at render time, so
                    // setSaveWordListenner must be called before a lookup for its rows to receive
                    // it.
                    row_meaning.setSaveWordListenner(saveWordListenner);
                }
            }
            // The whole-word audio button is wired only when there are meanings. It speaks
            // currentWord at touch time, and returning false keeps the normal touch handling.
            ImageView imgPlayAudio = (ImageView) Dialog.findViewById(R.id.playAudio);
            imgPlayAudio.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!helper.isInternetConnected()) {
                        helper.toast("Please check your internet!");
                        return false;
                    }
                    speechWord(currentWord);
                    v.setPressed(true);
                    return false;
                }
            });
            // Keeps the full tuc array, including entries skipped above, so a stored row
            // re-renders with the same cap applied again.
            mean = tuc.toString();
            Log.v("word", currentWord + " " + mean);

        }else{
            // An empty result for a word with capitals is retried once in lower case; for example,
            // "Apple" becomes "apple". translate then starts a fresh lookup, so this call returns
            // before examples are drawn or the counter is incremented.
            if(!currentWord.toLowerCase().equals(currentWord)){
                translate(currentWord.toLowerCase());
                return;
            }else{
                Dialog.findViewById(R.id.cannotfound).setVisibility(View.VISIBLE);
            }
        }

        LinearLayout examples_ui = (LinearLayout) Dialog.findViewById(R.id.examples);
        examples_ui.removeAllViews();
        // Each example has a "first" and a "second" string, both parsed as HTML. The first is
        // passed to CustomSpanWordUtils.init with this dialog as its TranslateWordListenner, and
        // the second is shown prefixed with an arrow and in italics.
        if (examples != null) {
            for (int i = 0; i < examples.size(); i++) {

                TextView first = new TextView(activity);
                TextView second = new TextView(activity);
                first.setText(Html.fromHtml(examples.get(i).getAsJsonObject().get("first").getAsString()));
                CustomSpanWordUtils.init(first,DictionaryDialogGlobe.this);
                examples_ui.addView(first);
                second.setBackgroundResource(R.drawable.border_bottom);
                second.setText(Html.fromHtml("-> <i>" + examples.get(i).getAsJsonObject().get("second").getAsString() + "</i>"));
                examples_ui.addView(second);
            }
        }

        // Shows the tabs only when both examples and meanings exist, and records str_examples only
        // in that case.
        if (examples == null || examples.size() == 0) {
            TextView nullData = new TextView(activity);
           nullData.setText("No example found!");
            examples_ui.addView(nullData);

        }else if(countPhrase>0){
            Dialog.findViewById(R.id.tabWrapper).setVisibility(View.VISIBLE);
            str_examples = examples.toString();
        }
        // meaningWrapper visibility carries over from the last tab touch, so the tabs' pressed
        // state is synced to it after every render.
        if(Dialog.findViewById(R.id.meaningWrapper).getVisibility() == View.VISIBLE){
            Dialog.findViewById(R.id.tab1).setPressed(true);
            Dialog.findViewById(R.id.tab2).setPressed(false);
        }else{
            Dialog.findViewById(R.id.tab1).setPressed(false);
            Dialog.findViewById(R.id.tab2).setPressed(true);
        }
        // Counts each rendered lookup, including lookups shown from a stored row, in the
        // "count_looked_up" preference.
        helper.setIntPref("count_looked_up", helper.getIntPref("count_looked_up",0)+1);
    }

    public void dismiss() {
        if (Dialog != null && Dialog.isShowing())
            Dialog.dismiss();
    }

    public String getLang() {
        return helper.getprefString("lang");
    }


    /**
     * Entry point for a lookup. Offline with no stored row, it only shows a toast. Otherwise it
     * clears every per-word field and view, renders a stored row if one exists, and returns when
     * that row had both meanings and examples, unless isForceSearch is set. Otherwise it shows the
     * loading state and queries the network, passing the stored row, or null, so the answer is
     * written back into it.
     */
    public void getTranslate(String word, boolean isForceSearch) {
        currentWord = word;
        // Drops cached entities, so the count and any later list() reflect the table as it is now,
        // including deletes made by _saveFavorite.
        daoSession.clear();
        count = vocabularyDao.queryBuilder()
                .where(VocabularyDao.Properties.Word.eq(currentWord)).count();

        if (!helper.isInternetConnected() && count<=0 ) {
            helper.toast("Please check your internet!");
            return;
        }

        Dialog.findViewById(R.id.cannotfound).setVisibility(View.GONE);

        // The word-list button is hidden inside ListVocDicActivity itself and while the table is
        // empty.
        if(activity instanceof ListVocDicActivity || vocabularyDao.loadAll().size() <= 0) {
            Dialog.findViewById(R.id.imgWordList).setVisibility(View.GONE);
        }else{
            Dialog.findViewById(R.id.imgWordList).setVisibility(View.VISIBLE);
        }
        imgSave.setVisibility(View.GONE);

        en_uk_mp3 = "";
        en_uk_pron = "";
        en_us_mp3 = "";
        en_us_pron = "";
        str_examples = "";
        mean = "";
        ((LinearLayout) Dialog.findViewById(R.id.meaning)).removeAllViews();
        ((LinearLayout) Dialog.findViewById(R.id.examples)).removeAllViews();
        Vocabulary voc = null;
        if(count == 0){
            imgSave.setImageResource(R.drawable.ic_action_favorite_outline);
        } else {
            Dialog.show();
            voc = vocabularyDao.queryBuilder()
                    .where(VocabularyDao.Properties.Word.eq(currentWord)).list().get(0);
            // A stored row that is not a favourite is still shown this time, but _saveFavorite
            // deletes it, so the next lookup of the word starts from the network.
            if (voc.getFavorite()) {
                imgSave.setImageResource(R.drawable.ic_action_favorite);
            } else {
                imgSave.setImageResource(R.drawable.ic_action_favorite_outline);
                _saveFavorite(voc);
            }
            imgSave.setVisibility(View.VISIBLE);

            //set pronoun
            en_uk_mp3 = voc.getEn_uk_mp3();
            en_us_mp3 = voc.getEn_us_mp3();
            en_uk_pron = voc.getEn_uk_pron();
            en_us_pron = voc.getEn_us_pron();

            setEnUK();
            setEnUs();
            //set mean and example
            Gson gson = new Gson();
            // Defaults to an empty array so setMeaningAndExamples gets a non-null examples array
            // when no examples are stored. A missing examples value or a null mean parse sets
            // nofind, which forces the online lookup below.
            JsonArray exampleArr = new JsonArray();
            boolean nofind = false;
            if(voc.getExamples() != null) {
                exampleArr = gson.fromJson(voc.getExamples(), JsonArray.class);
            }else{
                nofind = true;
            }
            JsonArray meanArr = gson.fromJson(voc.getMean(), JsonArray.class);
            if(meanArr!=null) {
                setMeaningAndExamples(meanArr, exampleArr);
            }else{
                nofind = true;
            }
            // stored entry is complete: skip the online lookup unless forced
            if(!nofind && !isForceSearch)return;
        }
        // Reached when nothing is stored, the stored row is incomplete, or the search is forced.
        // Old tabs, audio and pronunciation rows are hidden until the answer arrives.
        Dialog.show();
        String lang = helper.getprefString("lang");
        Dialog.findViewById(R.id.cannotfound).setVisibility(View.GONE);
        Dialog.findViewById(R.id.tabWrapper).setVisibility(View.GONE);
        Dialog.findViewById(R.id.loadingDic).setVisibility(View.VISIBLE);
        Dialog.findViewById(R.id.playAudio).setVisibility(View.GONE);
        Dialog.findViewById(R.id.pronUsWrapper).setVisibility(View.GONE);
        Dialog.findViewById(R.id.pronUkWrapper).setVisibility(View.GONE);
        getFromWelvotor(voc,currentWord,lang);
    }

    /**
     * Acts only when the input method manager reports it is active. It uses word_input's window
     * token, so the dialog must already be built.
     */
    public void hideKeyboard(Activity act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(word_input.getWindowToken(), 0);
        }
    }

    /**
     * The listener receives "ok" each time the dialog is dismissed.
     */
    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setSaveWordListenner(SaveWordListenner saveWordListenner) {
        this.saveWordListenner = saveWordListenner;
    }


    /**
     * Streams spoken audio for the word from the lookup service. Spaces become '+' and newlines
     * '.', and '+' is left unencoded by Uri.encode, so "ice cream" is sent as "ice+cream". The
     * icon stays active until playback completes, and then the player is released.
     */
    public void speechWord(final String word) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final ImageView imgPlayAudio = (ImageView) Dialog.findViewById(R.id.playAudio);
        imgPlayAudio.setImageResource(R.drawable.ic_sound_active);
        try {

            mediaPlayer.setDataSource("http://lookup-service.example/audios/get_audios.php?q=" + Uri.encode(word.replace(' ', '+').replace('\n', '.'), "+"));

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    imgPlayAudio.setImageResource(R.drawable.ic_sound);
                    mediaPlayer.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * When given the non-empty current word, it only reshows the dialog. Otherwise it records the
     * raw word as current, then on the UI thread puts the trimmed word into the input, moves the
     * cursor to its end, and runs an unforced getTranslate. That call replaces currentWord with
     * the trimmed text, so " run " ends up as "run". A word that is blank after trimming only
     * shows the dialog.
     */
    public void translate(final String word) {
        if (word.length()>0 && word.equals(currentWord)){
            Dialog.show();
            return;
        }
        currentWord = word;
        final String tword = word.trim();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tword.isEmpty()) {
                    Dialog.show();
                    return;
                }
                word_input.setText(tword);
                word_input.setSelection(tword.length());
                getTranslate(word_input.getText().toString(), false);
            }
        });
    }

    /**
     * Callback used by clickable words, such as those in example sentences. It logs the word and
     * looks it up like any other request.
     */
    @Override
    public void translateWord(String word) {
        Log.v("word",word);
        translate(word);
    }
}
