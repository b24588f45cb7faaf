/*
 * Shows a word's recorded attempts in SpeakingTestItemView rows and handles deleting them.
 * setSpeakingTestDao must be called before any row is deleted, because the delete callback uses
 * the DAO directly; the dataset listener is optional. A delete removes the database row first,
 * then the list entry, then redraws, and then reports the word id.
 */
package com.welvotor.english.pronunciation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvotor.english.pronunciation.entities.SpeakingTest;
import com.welvotor.english.pronunciation.entities.SpeakingTestDao;
import com.welvotor.english.pronunciation.views.DatasetChangedListener;
import com.welvotor.english.pronunciation.views.SpeakingTestDeleteListener;
import com.welvotor.english.pronunciation.views.SpeakingTestItemView;

import java.util.List;

/**
 * Rows of a word's recorded attempts. A row's delete removes the attempt from the database and
 * from the list, then tells the DatasetChangedListener.
 */
public class SpeakingTestListViewAdapter extends BaseAdapter {
    Context mContext;
    List<SpeakingTest> tests;
    /**
     * Set only through setSpeakingTestDao, not by the constructor.
     */
    SpeakingTestDao speakingTestDao;
    /**
     * May stay null; the delete callback checks for it.
     */
    DatasetChangedListener listener;

    public SpeakingTestListViewAdapter(Context context, List<SpeakingTest> tests) {
        mContext = context;
        this.tests = tests;
    }

    public void setSpeakingTestDao(SpeakingTestDao speakingTestDao) {
        this.speakingTestDao = speakingTestDao;
    }

    public void setOnDatasetChangedListener(DatasetChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return tests.size();
    }

    @Override
    public Object getItem(int position) {
        return tests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpeakingTestItemView view;
        if (convertView instanceof SpeakingTestItemView) {
            view = (SpeakingTestItemView) convertView;
        } else {
            view = new SpeakingTestItemView(mContext);
        }
        // final so the callback keeps this exact attempt. It is removed from the list as an object
        // rather than by position, so the removal stays correct after earlier rows are deleted and
        // positions shift.
        final SpeakingTest test = tests.get(position);
        view.setVoc(test);
        // The row has already deleted the recording file when this is called.
        view.setListener(new SpeakingTestDeleteListener() {
            @Override
            public void callback(String result) {
                speakingTestDao.delete(test);
                tests.remove(test);
                notifyDataSetChanged();
                if (listener != null) {
                    // The listener receives the attempt's word id as text, such as "42", not the
                    // attempt id.
                    listener.callback(String.valueOf(test.getVocabulary_id()));
                }
            }
        });
        return view;
    }
}
