/*
 * Adapts the Category list it was given to a ListView of lessons, reusing LessonItemView rows and
 * binding each row through setCat.
 */
package com.welvotor.english.pronunciation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvotor.english.pronunciation.entities.Category;
import com.welvotor.english.pronunciation.views.LessonItemView;

import java.util.List;

/**
 * Rows of a group's lessons, one LessonItemView per lesson.
 */
public class LessonListViewAdapter extends BaseAdapter {
    Context mContext;
    List<Category> cats;

    public LessonListViewAdapter(Context context, List<Category> cats) {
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
        // The position serves as the id, so it does not follow a lesson when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonItemView view;
        // This check also fails on null, so a new view is made only when nothing reusable arrives;
        // a recycled row is rebound by setCat below.
        if (convertView instanceof LessonItemView) {
            view = (LessonItemView) convertView;
        } else {
            view = new LessonItemView(mContext);
        }
        view.setCat(cats.get(position));
        return view;
    }
}
