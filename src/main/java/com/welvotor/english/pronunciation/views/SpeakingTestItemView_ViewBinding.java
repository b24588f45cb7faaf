/*
 * Connects a SpeakingTestItemView to its layout. The constructor looks up each required view by
 * id, stores it in the view's fields, and routes taps on the play and delete icons to playAudio
 * and Delete. ButterKnife.bind finds this class by the view's class name, and unbind reverses
 * everything once.
 */
package com.welvotor.english.pronunciation.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvotor.english.pronunciation.R;

public class SpeakingTestItemView_ViewBinding implements Unbinder {
  private SpeakingTestItemView target;

  private View imgPlayView;
  private View imgDeleteView;

  /**
   * For a view that is its own root, the target also serves as the search source.
   */
  public SpeakingTestItemView_ViewBinding(SpeakingTestItemView target) {
    this(target, target);
  }

  public SpeakingTestItemView_ViewBinding(final SpeakingTestItemView target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception quoting the description string if the layout lacks the
    // id or the view has the wrong type.
    target.tvVocTitle = Utils.findRequiredViewAsType(source, R.id.tvVocTitle, "field 'tvVocTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgPlay, "field 'imgPlay' and method 'playAudio'");
    target.imgPlay = Utils.castView(view, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
    imgPlayView = view;
    // The debouncing listener drops a repeat tap that comes before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playAudio(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgDelete, "field 'imgDelete' and method 'Delete'");
    target.imgDelete = Utils.castView(view, R.id.imgDelete, "field 'imgDelete'", ImageView.class);
    imgDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Delete(clicked);
      }
    });
    target.imgStart1 = Utils.findRequiredViewAsType(source, R.id.imgStart1, "field 'imgStart1'", ImageView.class);
    target.imgStart2 = Utils.findRequiredViewAsType(source, R.id.imgStart2, "field 'imgStart2'", ImageView.class);
    target.imgStart3 = Utils.findRequiredViewAsType(source, R.id.imgStart3, "field 'imgStart3'", ImageView.class);
    target.imgStart4 = Utils.findRequiredViewAsType(source, R.id.imgStart4, "field 'imgStart4'", ImageView.class);
    target.imgStart5 = Utils.findRequiredViewAsType(source, R.id.imgStart5, "field 'imgStart5'", ImageView.class);
  }

  @Override
  public void unbind() {
    SpeakingTestItemView target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVocTitle = null;
    target.imgPlay = null;
    target.imgDelete = null;
    target.imgStart1 = null;
    target.imgStart2 = null;
    target.imgStart3 = null;
    target.imgStart4 = null;
    target.imgStart5 = null;

    // The two clickable views were kept only so their listeners can be removed here.
    imgPlayView.setOnClickListener(null);
    imgPlayView = null;
    imgDeleteView.setOnClickListener(null);
    imgDeleteView = null;
  }
}
