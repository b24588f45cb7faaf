/*
 * Connects VocFragment's annotated fields and click handlers to the views of an inflated layout,
 * and is what ButterKnife.bind uses in the fragment's onCreateView. The constructor finds each
 * view by id and assigns it to the fragment's field. For the clickable views it also keeps a
 * reference and installs a debouncing listener that forwards to the fragment: playAudio and
 * favorite receive the clicked view as an ImageView, and all five star images call ClickView.
 * unbind reverses this once by clearing the target, nulling every bound field and detaching the
 * listeners.
 */
package com.welvotor.english.pronunciation.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvotor.english.pronunciation.R;

public class VocFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are set; becomes null in unbind, which is how a second unbind is
   * detected.
   */
  private VocFragment target;

  /**
   * Clickable views are kept only so unbind can remove their listeners.
   */
  private View playAudioView;

  private View imgFavView;

  private View imgStart1View;

  private View imgStart2View;

  private View imgStart3View;

  private View imgStart4View;

  private View imgStart5View;

  public VocFragment_ViewBinding(final VocFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws an exception naming the described field when the layout lacks the
    // id; tvTitle comes from R.id.title and lvTest from R.id.lvSpeakingTests.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvPronun = Utils.findRequiredViewAsType(source, R.id.tvPronun, "field 'tvPronun'", TextView.class);
    target.btnSpeak = Utils.findRequiredViewAsType(source, R.id.btnSpeak, "field 'btnSpeak'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.playAudio, "field 'playAudio' and method 'playAudio'");
    target.playAudio = Utils.castView(view, R.id.playAudio, "field 'playAudio'", ImageView.class);
    playAudioView = view;
    // DebouncingOnClickListener drops a click that follows right after another; the clicked view
    // is cast to ImageView before playAudio receives it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playAudio(Utils.castParam(clicked, "doClick", 0, "playAudio", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.imgFav, "field 'imgFav' and method 'favorite'");
    target.imgFav = Utils.castView(view, R.id.imgFav, "field 'imgFav'", ImageView.class);
    imgFavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.favorite(Utils.castParam(clicked, "doClick", 0, "favorite", 0, ImageView.class));
      }
    });
    // All five star images route to the same ClickView handler, so a tap on any star starts a
    // speaking attempt.
    view = Utils.findRequiredView(source, R.id.imgStart1, "field 'imgStart1' and method 'ClickView'");
    target.imgStart1 = Utils.castView(view, R.id.imgStart1, "field 'imgStart1'", ImageView.class);
    imgStart1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ClickView();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgStart2, "field 'imgStart2' and method 'ClickView'");
    target.imgStart2 = Utils.castView(view, R.id.imgStart2, "field 'imgStart2'", ImageView.class);
    imgStart2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ClickView();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgStart3, "field 'imgStart3' and method 'ClickView'");
    target.imgStart3 = Utils.castView(view, R.id.imgStart3, "field 'imgStart3'", ImageView.class);
    imgStart3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ClickView();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgStart4, "field 'imgStart4' and method 'ClickView'");
    target.imgStart4 = Utils.castView(view, R.id.imgStart4, "field 'imgStart4'", ImageView.class);
    imgStart4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ClickView();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgStart5, "field 'imgStart5' and method 'ClickView'");
    target.imgStart5 = Utils.castView(view, R.id.imgStart5, "field 'imgStart5'", ImageView.class);
    imgStart5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ClickView();
      }
    });
    target.lbYourTest = Utils.findRequiredViewAsType(source, R.id.lbYourTest, "field 'lbYourTest'", TextView.class);
    target.lvTest = Utils.findRequiredViewAsType(source, R.id.lvSpeakingTests, "field 'lvTest'", ListView.class);
  }

  @Override
  public void unbind() {
    VocFragment target = this.target;
    // target is cleared before anything else, so a repeated call fails here instead of touching
    // nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvPronun = null;
    target.btnSpeak = null;
    target.playAudio = null;
    target.imgFav = null;
    target.imgStart1 = null;
    target.imgStart2 = null;
    target.imgStart3 = null;
    target.imgStart4 = null;
    target.imgStart5 = null;
    target.lbYourTest = null;
    target.lvTest = null;

    // Removing the listeners stops clicks from reaching the fragment after its fields are gone.
    playAudioView.setOnClickListener(null);
    playAudioView = null;
    imgFavView.setOnClickListener(null);
    imgFavView = null;
    imgStart1View.setOnClickListener(null);
    imgStart1View = null;
    imgStart2View.setOnClickListener(null);
    imgStart2View = null;
    imgStart3View.setOnClickListener(null);
    imgStart3View = null;
    imgStart4View.setOnClickListener(null);
    imgStart4View = null;
    imgStart5View.setOnClickListener(null);
    imgStart5View = null;
  }
}
