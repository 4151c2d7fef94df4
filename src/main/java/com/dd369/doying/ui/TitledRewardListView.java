package com.dd369.doying.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.example.doying.R;

/**
 * TitledListView of the reward table, whose rows and title come from its own row layout.
 */
public class TitledRewardListView extends TitledListView {

    public TitledRewardListView(Context context) {
        this(context, null);
    }

    public TitledRewardListView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.layout_title_thrid_reward_fx_item);
    }
}
