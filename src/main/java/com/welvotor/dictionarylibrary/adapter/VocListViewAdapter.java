/*
 * Feeds a ListView straight from the Vocabulary list it was given, without copying it, so getCount
 * and getView always see the caller's current list, and the caller must call notifyDataSetChanged
 * after changing that list.
 */
package com.welvotor.dictionarylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvotor.dictionarylibrary.R;
import com.welvotor.dictionarylibrary.entities.Vocabulary;

import java.util.List;

/**
 * Rows of the saved words list: the word and its pronunciation (US, else UK).
 */
public class VocListViewAdapter extends BaseAdapter {
    Context mContext;
    List<Vocabulary> vocs;

    public VocListViewAdapter(Context context, List<Vocabulary> vocs) {
        mContext = context;
        this.vocs = vocs;
    }

    @Override
    public int getCount() {
        return vocs.size();
    }

    @Override
    public Object getItem(int position) {
        return vocs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when the list changes and does not
        // identify a word.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both text views are set again below, so no text
        // from its last word stays.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.item_list_voc_dic, parent, false);
        }
        Vocabulary voc = vocs.get(position);
        String pron = voc.getEn_us_pron();
        // An empty US value counts as missing too; the UK value is then used as it stands, even if
        // it is also empty or null.
        if (pron == null || pron.length() == 0) {
            pron = voc.getEn_uk_pron();
        }
        ((TextView) convertView.findViewById(R.id.tvWord)).setText(voc.getWord());
        ((TextView) convertView.findViewById(R.id.tvPron)).setText(pron);
        return convertView;
    }
}
