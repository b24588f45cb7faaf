/*
 * Adapts the Category list it was given to a ListView, recycling CatItemView rows and binding each
 * row to its category through setCat.
 */
package com.welvotor.english.pronunciation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.views.CatItemView;

import java.util.List;

/**
 * Rows of the groups list, one CatItemView per category.
 */
public class CatListViewAdapter extends BaseAdapter {
    Context mContext;
    List<Category> cats;

    public CatListViewAdapter(Context context, List<Category> cats) {
        mContext = context;
        this.cats = cats;
    }

    @Override
    public int getCount() {
        return cats.size();
    }

    @Override
    public Object getItem(int position) {
        return cats.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the category's database id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatItemView view;
        // instanceof is false for a null convertView, so the first rows are created here and later
        // rows are reused; a reused view still shows its last category until setCat runs.
        if (convertView instanceof CatItemView) {
            view = (CatItemView) convertView;
        } else {
            view = new CatItemView(mContext);
        }
        view.setCat(cats.get(position));
        return view;
    }
}
