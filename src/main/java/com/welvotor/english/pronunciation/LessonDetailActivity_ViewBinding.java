/*
 * Connects the lesson screen's layout to the activity. It finds five views by id, stores them in
 * the activity's fields, and sends clicks on the playTest view to LessonDetailActivity.playTest
 * through a debouncing listener. It is built once with the activity as its target. unbind may run
 * only once; it clears the fields and the listener.
 */
package com.welvotor.english.pronunciation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LessonDetailActivity_ViewBinding implements Unbinder {
  private LessonDetailActivity target;

  private View playTestView;

  @UiThread
  public LessonDetailActivity_ViewBinding(LessonDetailActivity target) {
    // The one-argument form searches the window's decor view, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LessonDetailActivity_ViewBinding(final LessonDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mainImg = Utils.findRequiredViewAsType(source, R.id.mainImg, "field 'mainImg'", ImageView.class);
    target.playAudioImg = Utils.findRequiredViewAsType(source, R.id.playAudioImg, "field 'playAudioImg'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
    target.tvPractice = Utils.findRequiredViewAsType(source, R.id.tvPractice, "field 'tvPractice'", TextView.class);
    target.lnWordList = Utils.findRequiredViewAsType(source, R.id.lnWordList, "field 'lnWordList'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.playTest, "method 'playTest'");
    playTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playTest(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LessonDetailActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainImg = null;
    target.playAudioImg = null;
    target.tvDesc = null;
    target.tvPractice = null;
    target.lnWordList = null;

    playTestView.setOnClickListener(null);
    playTestView = null;
  }
}
