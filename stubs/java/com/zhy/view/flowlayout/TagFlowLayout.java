// Stand-in for com.zhy.view.flowlayout.TagFlowLayout of the FlowLayout library (not served): shows
// the adapter's tags in rows, each in a checkable TagView. A tap checks or unchecks the tag within
// the max select count (one: the tap moves the selection; -1: no limit), tells the OnSelectListener
// and then the OnTagClickListener (with the tag view, whose parent is its TagView).
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    private TagAdapter mTagAdapter;
    private int mSelectedMax = -1;
    private final Set<Integer> mSelectedPositions = new HashSet<>();
    private OnSelectListener mOnSelectListener;
    private OnTagClickListener mOnTagClickListener;

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.mOnDataChangedListener = new Runnable() {
            @Override
            public void run() {
                changeAdapter();
            }
        };
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public void setMaxSelectCount(int count) {
        if (mSelectedPositions.size() > count) {
            mSelectedPositions.clear();
        }
        mSelectedMax = count;
    }

    /**
     * The selection lives only in this object, so a recreated view starts again from the adapter's
     * preselected list. The library's TagFlowLayout saves and restores the selected positions with
     * its instance state.
     */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(mSelectedPositions);
    }

    // Rebuilds every tag; the adapter's selected list gives the checked ones.
    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        mSelectedPositions.clear();
        Set<Integer> preChecked = mTagAdapter.getPreCheckedList();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            final TagView container = new TagView(getContext());
            LayoutParams lp = tagView.getLayoutParams();
            // A tag view without margin layout params gets a wrap-content frame with no margins
            // here. The library gives a tag that has no layout params 5dp margins on every side.
            container.setLayoutParams(lp instanceof MarginLayoutParams ? lp : generateDefaultLayoutParams());
            tagView.setDuplicateParentStateEnabled(true);
            container.addView(tagView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(container);
            if (preChecked.contains(i)) {
                container.setChecked(true);
                mSelectedPositions.add(i);
            }
            final int position = i;
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(container, position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    private void doSelect(TagView child, int position) {
        if (!child.isChecked()) {
            if (mSelectedMax == 1 && mSelectedPositions.size() == 1) {
                Integer pre = mSelectedPositions.iterator().next();
                ((TagView) getChildAt(pre)).setChecked(false);
                mSelectedPositions.remove(pre);
            } else if (mSelectedMax > 0 && mSelectedPositions.size() >= mSelectedMax) {
                return;
            }
            child.setChecked(true);
            mSelectedPositions.add(position);
        } else {
            child.setChecked(false);
            mSelectedPositions.remove(position);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedPositions));
        }
    }
}
