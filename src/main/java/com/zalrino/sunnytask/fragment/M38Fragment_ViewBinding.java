/*
 * Binds the views of an M38Fragment's layout to its fields by id and wires one click handler, and
 * unbind undoes all of it. The constructor looks up every required view through the Finder against
 * source and stores each one on target. It also keeps the clickable view in view2131624373 so that
 * unbind can later detach its listener. unbind may run only once; a second call throws.
 */
package com.zalrino.sunnytask.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.king.percent.support.PercentLinearLayout;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.widgets.Override_ListView;

public class M38Fragment_ViewBinding<T extends M38Fragment> implements Unbinder {
  /**
   * Holds the fragment whose fields are filled. unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener that was set on the imgVedio view.
   */
  private View view2131624373;

  public M38Fragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.tvContent = finder.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.edPut = finder.findRequiredViewAsType(source, R.id.edPut, "field 'edPut'", EditText.class);
    // Looked up as a plain View first because the same instance is both cast into imgVedio and
    // given the listener. The quoted text names the field and method in the error raised if the id
    // is missing from the layout.
    View view = finder.findRequiredView(source, R.id.imgVedio, "field 'imgVedio' and method 'onViewClicked'");
    target.imgVedio = finder.castView(view, R.id.imgVedio, "field 'imgVedio'", ImageView.class);
    view2131624373 = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession and forwards the
    // rest to onViewClicked, which takes no argument here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.imgPlay = finder.findRequiredViewAsType(source, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
    target.tvToast = finder.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", TextView.class);
    // TvToast and tvToast are separate fields bound to separate ids; only their case differs.
    target.TvToast = finder.findRequiredViewAsType(source, R.id.TvToast, "field 'TvToast'", TextView.class);
    target.RatingLayout = finder.findRequiredViewAsType(source, R.id.RatingLayout, "field 'RatingLayout'", PercentRelativeLayout.class);
    target.tvScore = finder.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.imgScore2 = finder.findRequiredViewAsType(source, R.id.imgScore2, "field 'imgScore2'", ImageView.class);
    target.sorceLayout = finder.findRequiredViewAsType(source, R.id.sorceLayout, "field 'sorceLayout'", PercentRelativeLayout.class);
    target.vedioLayout = finder.findRequiredViewAsType(source, R.id.vedioLayout, "field 'vedioLayout'", PercentLinearLayout.class);
    target.tvScore1 = finder.findRequiredViewAsType(source, R.id.tvScore1, "field 'tvScore1'", TextView.class);
    target.sorceLayout1 = finder.findRequiredViewAsType(source, R.id.sorceLayout1, "field 'sorceLayout1'", PercentRelativeLayout.class);
    target.listView = finder.findRequiredViewAsType(source, R.id.listView, "field 'listView'", Override_ListView.class);
    target.imgPen = finder.findRequiredViewAsType(source, R.id.imgPen, "field 'imgPen'", ImageView.class);
    target.tvRating = finder.findRequiredViewAsType(source, R.id.tvRating, "field 'tvRating'", TextView.class);
    target.imgScore = finder.findRequiredViewAsType(source, R.id.imgScore, "field 'imgScore'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field leaves the fragment holding no views once its layout is gone.
    target.tvContent = null;
    target.edPut = null;
    target.imgVedio = null;
    target.imgPlay = null;
    target.tvToast = null;
    target.TvToast = null;
    target.RatingLayout = null;
    target.tvScore = null;
    target.imgScore2 = null;
    target.sorceLayout = null;
    target.vedioLayout = null;
    target.tvScore1 = null;
    target.sorceLayout1 = null;
    target.listView = null;
    target.imgPen = null;
    target.tvRating = null;
    target.imgScore = null;

    // Removing the listener drops the anonymous listener's reference to target from the view.
    view2131624373.setOnClickListener(null);
    view2131624373 = null;

    this.target = null;
  }
}
