/*
 * Pages through category lists. Each page is an IndexCateFragment built from one inner list of
 * CateBean, and the page count equals the number of inner lists. setContent swaps the whole outer
 * list, and because it takes a raw ArrayList the caller must pass lists of CateBean.
 */
package com.dd369.doying.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dd369.doying.domain.CateBean;
import com.dd369.doying.fragment.IndexCateFragment;

import java.util.ArrayList;

/**
 * 商家分类页想下滑动以及切换界面适配器
 */
public class AssortmentAdapter  extends FragmentPagerAdapter {


    private ArrayList <ArrayList<CateBean>> content =new ArrayList<ArrayList<CateBean>>();

    public AssortmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getItem(int position) {
        // content.get(position) throws if setContent later shrank the list below a position the
        // pager still asks for.
        return IndexCateFragment.newInstance(content.get(position));
    }

    public ArrayList getContent() {
        return content;
    }

    public void setContent(ArrayList content) {
        this.content = content;
    }

    @Override
    public int getCount() {
        return content.size();
    }
}
