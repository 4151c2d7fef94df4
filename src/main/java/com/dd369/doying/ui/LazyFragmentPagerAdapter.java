/*
 * Manages page fragments like FragmentPagerAdapter: instantiateItem attaches a fragment found by
 * its tag or creates one with getItem, destroyItem detaches it, and all changes collect in one
 * transaction that finishUpdate commits. A new fragment implementing Laziable is not added right
 * away but parked in mLazyItems, and setPrimaryItem adds it once its position becomes the current
 * page. Only the primary fragment has its menu and user-visible hint switched on.
 */
package com.dd369.doying.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment pager adapter that adds a page marked Laziable only when it becomes the current
 * page; other pages are added as the pager creates them, like FragmentPagerAdapter.
 */
public abstract class LazyFragmentPagerAdapter extends PagerAdapter {

    /** Marks a page fragment that is built only once the user turns to it. */
    public interface Laziable {
    }

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;
    // Laziable pages handed to the pager but not added yet, by position
    private final SparseArray<Fragment> mLazyItems = new SparseArray<Fragment>();

    public LazyFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Subclasses build the fragment for a position; it is called only when no fragment with that
     * position's tag is in the FragmentManager.
     */
    public abstract Fragment getItem(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction is shared by all calls of a pager update and is begun on first need.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The tag joins the container's id and the position, so the container needs an id, and a
        // detached fragment is found again by the same tag.
        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(container, position);
            if (fragment instanceof Laziable) {
                // Parked without a transaction, so the fragment has no view yet; setPrimaryItem
                // adds it later.
                mLazyItems.put(position, fragment);
            } else {
                mCurTransaction.add(container.getId(), fragment, name);
            }
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A parked page was never added, so dropping it from the map is enough; the next
        // instantiateItem finds no tag and calls getItem again.
        if (mLazyItems.get(position) == object) {
            mLazyItems.remove(position);
            return;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach keeps the fragment and its state in the manager, so instantiateItem can find it
        // by tag later.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
        // A parked page is added when it becomes primary, under the same tag instantiateItem looks
        // up.
        Fragment lazy = mLazyItems.get(position);
        if (lazy != null) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.add(container.getId(), lazy, makeFragmentName(container.getId(), position));
            mLazyItems.remove(position);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitNow runs the transaction at once, so added fragments have views before the
            // pager calls isViewFromObject; the state-loss variant lets it run even after state
            // was saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A parked fragment has no view until setPrimaryItem adds it and the transaction is
        // committed, so until then it matches no view.
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
