/*
 * Puts the views of a CopyM38Fragment layout into the fragment's fields, sets one click handler,
 * and undoes all of it on unbind. The constructor looks up each view by id in source, casts it,
 * and assigns it to target. It stops with an exception at the first id that is missing or has the
 * wrong type. Only imgVedio gets a listener, and it passes debounced clicks to
 * target.onViewClicked() with no argument. unbind may run only once, after the fragment is done
 * with its views. It nulls the same fields, removes the listener and drops the target reference.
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

public class CopyM38Fragment_ViewBinding<T extends CopyM38Fragment> implements Unbinder {
    /**
     * The fragment whose fields are filled. It becomes null after unbind, and that null is how a
     * second unbind call is caught.
     */
    protected T target;

    /**
     * Kept only so unbind can later take the listener off the imgVedio view.
     */
    private View imgVedioView;

    public CopyM38Fragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.tvContent = finder.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        target.edPut = finder.findRequiredViewAsType(source, R.id.edPut, "field 'edPut'", EditText.class);
        // Fetched first as a plain View because the same object is cast into the field and then
        // given the listener.
        View view = finder.findRequiredView(source, R.id.imgVedio, "field 'imgVedio' and method 'onViewClicked'");
        target.imgVedio = finder.castView(view, R.id.imgVedio, "field 'imgVedio'", ImageView.class);
        imgVedioView = view;
        // The anonymous listener holds target, so the view keeps the fragment reachable until
        // unbind removes the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.imgPlay = finder.findRequiredViewAsType(source, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
        target.tvToast = finder.findRequiredViewAsType(source, R.id.tvToast, "field 'tvToast'", TextView.class);
        // TvToast and tvToast are separate fields bound from separate ids, and they differ only in
        // letter case.
        target.TvToast = finder.findRequiredViewAsType(source, R.id.TvToast, "field 'TvToast'", TextView.class);
        target.RatingLayout = finder.findRequiredViewAsType(source, R.id.RatingLayout, "field 'RatingLayout'", PercentRelativeLayout.class);
        target.tvScore = finder.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
        target.sorceLayout = finder.findRequiredViewAsType(source, R.id.sorceLayout, "field 'sorceLayout'", PercentRelativeLayout.class);
        target.vedioLayout = finder.findRequiredViewAsType(source, R.id.vedioLayout, "field 'vedioLayout'", PercentLinearLayout.class);
        target.tvScore1 = finder.findRequiredViewAsType(source, R.id.tvScore1, "field 'tvScore1'", TextView.class);
        target.sorceLayout1 = finder.findRequiredViewAsType(source, R.id.sorceLayout1, "field 'sorceLayout1'", PercentRelativeLayout.class);
        // listView must be an Override_ListView, not just any ListView, or the cast fails.
        target.listView = finder.findRequiredViewAsType(source, R.id.listView, "field 'listView'", Override_ListView.class);
        target.imgPen = finder.findRequiredViewAsType(source, R.id.imgPen, "field 'imgPen'", ImageView.class);
        target.tvRating = finder.findRequiredViewAsType(source, R.id.tvRating, "field 'tvRating'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A repeated unbind finds target already cleared and throws instead of nulling fields a
        // second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvContent = null;
        target.edPut = null;
        target.imgVedio = null;
        target.imgPlay = null;
        target.tvToast = null;
        target.TvToast = null;
        target.RatingLayout = null;
        target.tvScore = null;
        target.sorceLayout = null;
        target.vedioLayout = null;
        target.tvScore1 = null;
        target.sorceLayout1 = null;
        target.listView = null;
        target.imgPen = null;
        target.tvRating = null;

        // Removing the listener after the fields are nulled ends the view's last hold on target.
        imgVedioView.setOnClickListener(null);
        imgVedioView = null;

        // Clearing target last is what makes any later unbind throw.
        this.target = null;
    }
}
