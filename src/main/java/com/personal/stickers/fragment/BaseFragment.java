package com.personal.stickers.fragment;

import android.support.v4.app.Fragment;

import butterknife.Unbinder;

/**
 * Subclasses set unbinder from ButterKnife.bind in onCreateView; it is released with the view.
 */
public abstract class BaseFragment extends Fragment {
    protected Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
