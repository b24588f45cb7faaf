/*
 * Connects a VocItemView to its layout. The constructor finds each required view by id, stores it
 * in the view's fields and routes taps on the play icon to playAudio, while the favourite icon is
 * bound as a field only. unbind clears those fields and the play listener, and throws if called a
 * second time.
 */
package com.welvotor.english.pronunciation.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvotor.english.pronunciation.R;

public class VocItemView_ViewBinding implements Unbinder {
  private VocItemView target;

  private View imgPlayView;

  /**
   * Used when the view is its own layout root, so target and search source are the same.
   */
  public VocItemView_ViewBinding(VocItemView target) {
    this(target, target);
  }

  public VocItemView_ViewBinding(final VocItemView target, View source) {
    this.target = target;

    View view;
    target.tvVocTitle = Utils.findRequiredViewAsType(source, R.id.tvVocTitle, "field 'tvVocTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgPlay, "field 'imgPlay' and method 'playAudio'");
    target.imgPlay = Utils.castView(view, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
    // Kept only so unbind can detach the listener.
    imgPlayView = view;
    // The debouncing listener drops a repeat tap that arrives before the previous one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playAudio(clicked);
      }
    });
    // A missing id or wrong view type fails here, with the quoted field named in the message.
    target.imgFav = Utils.findRequiredViewAsType(source, R.id.imgFav, "field 'imgFav'", ImageView.class);
    target.imgStart1 = Utils.findRequiredViewAsType(source, R.id.imgStart1, "field 'imgStart1'", ImageView.class);
    target.imgStart2 = Utils.findRequiredViewAsType(source, R.id.imgStart2, "field 'imgStart2'", ImageView.class);
    target.imgStart3 = Utils.findRequiredViewAsType(source, R.id.imgStart3, "field 'imgStart3'", ImageView.class);
    target.imgStart4 = Utils.findRequiredViewAsType(source, R.id.imgStart4, "field 'imgStart4'", ImageView.class);
    target.imgStart5 = Utils.findRequiredViewAsType(source, R.id.imgStart5, "field 'imgStart5'", ImageView.class);
  }

  @Override
  public void unbind() {
    VocItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVocTitle = null;
    target.imgPlay = null;
    target.imgFav = null;
    target.imgStart1 = null;
    target.imgStart2 = null;
    target.imgStart3 = null;
    target.imgStart4 = null;
    target.imgStart5 = null;

    imgPlayView.setOnClickListener(null);
    imgPlayView = null;
  }
}
