package com.dd369.doying.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that loads its data only once it is shown to the user: lazyLoad runs whenever the
 * fragment becomes visible, and subclasses also call it when their views are ready.
 */
public abstract class LazyFragment extends Fragment {
    // Like getUserVisibleHint, true until a pager or a hide says otherwise.
    protected boolean isVisible = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden;
        if (!hidden) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
