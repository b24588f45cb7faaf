/*
 * Renders one category row. setCat picks the display title, writing a shortened title back into
 * the Category when it trims one, and chooses between a favourites icon and a generic icon by id.
 */
package com.welvotor.english.pronunciation.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvotor.english.pronunciation.R;
import com.welvotor.english.pronunciation.entities.Category;

public class CatItemView extends RelativeLayout {
    Context mContext;

    public CatItemView(Context context) {
        super(context);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_list_cat, this, true);
    }

    public CatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_list_cat, this, true);
    }

    public void setCat(Category cat){
        TextView title_view  = (TextView) findViewById(R.id.catTitle);


        String title_s = cat.getTitle_english();

        // The main title wins only if it is non-null, is not the text "null", and is longer than
        // four characters; otherwise the English title is used and must be non-null.
        if (cat.getMain_Title() != null && !cat.getMain_Title().equals("null") && cat.getMain_Title().length() > 4 ) {
            title_s = cat.getMain_Title();
        }else{
            int pos = title_s.indexOf("/");
            // A slash at index 0, or no slash at all, leaves the title whole. "Nouns/Plurals"
            // becomes "Nouns" and is stored back on cat, so later readers see the short form.
            if (pos>0){
                title_s = title_s.substring(0,pos);
                cat.setTitle_english(title_s);
            }
        }

        title_view.setText(Html.fromHtml(title_s));

        ImageView img_view = (ImageView) findViewById(R.id.catImg);

        if (cat.getId() == 0){
            img_view.setImageResource(R.drawable.ic_action_favorite);
        }else {
            img_view.setImageResource(R.drawable.ic_grammar_cat);
        }
    }
}
