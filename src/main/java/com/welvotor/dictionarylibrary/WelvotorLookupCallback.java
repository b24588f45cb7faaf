/*
 * Handles a JSON lookup answer for a DictionaryDialogGlobe by working directly on that dialog's
 * package-visible fields, DAO and render methods. A null answer starts getFromWelvotor instead. An
 * "ok" answer is rendered, copied into the stored row when there is one, and then posted back to
 * the lookup service as a "json" body parameter, whose reply supplies the pronunciations.
 */
package com.welvotor.dictionarylibrary;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welvotor.dictionarylibrary.entities.Vocabulary;

class WelvotorLookupCallback implements FutureCallback<JsonObject> {

    /**
     * The dialog to update, the stored row or null, and the word and language reused for the
     * follow-up request.
     */
    final DictionaryDialogGlobe globe;
    final Vocabulary finalVoc;
    final String word;
    final String lang;

    WelvotorLookupCallback(DictionaryDialogGlobe globe, Vocabulary finalVoc, String word, String lang){
        this.globe = globe;
        this.finalVoc = finalVoc;
        this.word = word;
        this.lang = lang;
    }

    public void onCompleted(Exception e, JsonObject result) {
        try {
            globe._hideSoftKeyboard();
            if (result == null) {
                // A null answer retries through getFromWelvotor, which hides the loading indicator
                // itself, so this path returns before the common tail.
                globe.getFromWelvotor(finalVoc,word,lang);
                return;
            } else if (result != null && result.get("result").getAsString().equals("ok")) {
                JsonArray tuc = result.getAsJsonArray("tuc");
                JsonArray examples = result.getAsJsonArray("examples");
                // The star appears only when there is content, but rendering still runs;
                // setMeaningAndExamples reads tuc.size(), so tuc must be present.
                if((tuc != null && tuc.size() > 0) ||
                        (examples != null && examples.size() > 0)) {
                    globe.imgSave.setVisibility(View.VISIBLE);
                }
                globe.setMeaningAndExamples(tuc,examples);
                if(finalVoc != null) {
                    finalVoc.setMean(globe.mean);
                    finalVoc.setExamples(globe.str_examples);
                    globe.vocabularyDao.update(finalVoc);
                }
                //post to welvotor

                //get pron
                Ion.with(globe.activity)
                        .load("http://api.lookup-service.example/api/looked-up?word=" + Uri.encode(word.trim()) + "&lang=" + lang)
                        .setBodyParameter("json",result.toString())
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                // A null reply leaves the pronunciation rows as getTranslate left
                                // them. Otherwise each present, non-empty *_pro value is wrapped
                                // in slashes, stored in the dialog and the row, and shown.
                                if (result != null) {
                                    globe._hideSoftKeyboard();
                                    if (result.get("en_us_pro") != null && !result.get("en_us_pro").isJsonNull() && result.get("en_us_pro").getAsString().length() > 0) {
                                        globe.en_us_pron = "/" + result.get("en_us_pro").getAsString() + "/";
                                        globe.en_us_mp3 = result.get("en_us_audio").getAsString();
                                        if (finalVoc != null) {
                                            finalVoc.setEn_us_pron(globe.en_us_pron);
                                            finalVoc.setEn_us_mp3(globe.en_us_mp3);
                                            globe.vocabularyDao.update(finalVoc);
                                        }
                                        globe.setEnUs();
                                    }
                                    if (result.get("en_uk_pro") != null && !result.get("en_uk_pro").isJsonNull() && result.get("en_uk_pro").getAsString().length() > 0) {
                                        globe.en_uk_pron = "/" + result.get("en_uk_pro").getAsString() + "/";
                                        globe.en_uk_mp3 = result.get("en_uk_audio").getAsString();
                                        if (finalVoc != null) {
                                            finalVoc.setEn_uk_pron(globe.en_uk_pron);
                                            finalVoc.setEn_uk_mp3(globe.en_uk_mp3);
                                            globe.vocabularyDao.update(finalVoc);
                                        }
                                        globe.setEnUK();
                                    }
                                }
                            }
                        });
            }
        }catch (Exception e1){
            Log.v("error",e1.getMessage());
        }
        // Loading ends as soon as the first answer is handled, or after an exception, without
        // waiting for the pronunciation reply.
        globe.Dialog.findViewById(R.id.loadingDic).setVisibility(View.GONE);
    }
}
