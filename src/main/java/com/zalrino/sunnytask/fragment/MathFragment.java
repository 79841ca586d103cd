/*
 * Inflates the s_fragment_synchronize layout as this fragment's view, or returns no view at all
 * when there is no container to place it in; the inflated view is not attached here.
 */
package com.zalrino.sunnytask.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.king.stsunnytaskstu.R;

public class MathFragment  extends BaseFragment {
	private View layout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        layout  = inflater.inflate(R.layout.s_fragment_synchronize, container, false);
        initView();
        return layout;
    }

    private void initView() {
    }
}
