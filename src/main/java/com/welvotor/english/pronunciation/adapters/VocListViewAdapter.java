/*
 * Adapts the Vocabulary list it was given to a ListView, reusing VocItemView rows and binding each
 * row to its word through setVoc.
 */
package com.welvotor.english.pronunciation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvotor.english.pronunciation.entities.Vocabulary;
import com.welvotor.english.pronunciation.views.VocItemView;

import java.util.List;

/**
 * Rows of a word list, one VocItemView per word. The context must be an Activity, as
 * VocItemView.setVoc casts it to one.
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
        // The id is only the position, not the word's database id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VocItemView view;
        // A null or foreign convertView gets a new row; a reused row keeps its last word until
        // setVoc rebinds it.
        if (convertView instanceof VocItemView) {
            view = (VocItemView) convertView;
        } else {
            view = new VocItemView(mContext);
        }
        view.setVoc(vocs.get(position));
        return view;
    }
}
