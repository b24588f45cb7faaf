/*
 * Inflates a two-part meaning row and fills it from Gson elements, a phrase object and an array of
 * meaning objects, each read by its "text" key. Both texts are then made tappable through
 * CustomSpanWordUtils, so a tap reaches the listener passed to setPhrase. The save listener is
 * only stored on the row, and nothing in this class calls it.
 */
package com.welvotor.dictionarylibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvotor.dictionarylibrary.CustomSpanWordUtils;
import com.welvotor.dictionarylibrary.R;
import com.welvotor.dictionarylibrary.TranslateWordListenner;
import com.welvotor.dictionarylibrary.listener.SaveWordListenner;

/**
 * One meaning row of the translate dialog: a phrase and its meanings, every word tappable.
 */
public class RowMeaning extends LinearLayout {
    Context mContext;
    SaveWordListenner saveWordListenner;

    public RowMeaning(Context context) {
        super(context);

        mContext = context;
        setOrientation(VERTICAL);
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so row_meaning's views become children of this LinearLayout, which
        // is why findViewById on this row finds phrase and meanings later.
        li.inflate(R.layout.row_meaning, this, true);
    }

    /**
     * The phrase row is hidden when phrase is null; the meanings' "text" values go one a line.
     */
    public void setPhrase(JsonObject phrase, JsonElement meanings, TranslateWordListenner listener) {
        TextView tvPhrase = (TextView) findViewById(R.id.phrase);
        TextView tvMeanings = (TextView) findViewById(R.id.meanings);

        if (phrase != null) {
            // The phrase object must hold a "text" string; this value is dereferenced directly.
            tvPhrase.setText(phrase.get("text").getAsString());
            // init must follow setText, because it spans whatever text the view holds at that
            // moment.
            CustomSpanWordUtils.init(tvPhrase, listener);
            tvPhrase.setVisibility(VISIBLE);
        } else {
            tvPhrase.setVisibility(GONE);
        }

        String text = "";
        // A null or non-array meanings element leaves text empty, which hides the meanings view
        // below.
        if (meanings != null && meanings.isJsonArray()) {
            JsonArray arr = meanings.getAsJsonArray();
            for (int i = 0; i < arr.size(); i++) {
                // The newline goes only between entries, so ["a","b"] becomes "a\nb", with no
                // trailing break.
                if (text.length() > 0) text += "\n";
                // Each array element must be an object with a "text" string.
                text += arr.get(i).getAsJsonObject().get("text").getAsString();
            }
        }
        if (text.length() > 0) {
            tvMeanings.setText(text);
            CustomSpanWordUtils.init(tvMeanings, listener);
            tvMeanings.setVisibility(VISIBLE);
        } else {
            tvMeanings.setVisibility(GONE);
        }
    }

    public void setSaveWordListenner(SaveWordListenner saveWordListenner) {
        this.saveWordListenner = saveWordListenner;
    }
}
