package com.dd369.doying.activity.shopdir;

import com.dd369.doying.domain.ProductInfo;
import com.dd369.doying.ui.LazyFragmentPagerAdapter;
import com.dd369.doying.utils.WebViewUtils;

/**
 * 详情 tab of ProductDetailsActivity: the same HTML description, read from the product that
 * GoodsInfoFragment loaded (the pager stays locked until it has).
 */
public class GoodsDetailWebFragment extends GoodsInfoWebFragment implements LazyFragmentPagerAdapter.Laziable {

    @Override
    protected String getHtml() {
        ProductInfo info = ((ProductDetailsActivity) getActivity()).productInfo;
        String prod = "";
        if (info != null && info.proIntro != null) {
            prod = info.proIntro.replace("'/images", "'http://www.shop.example/images");
        }
        return WebViewUtils.getHtml(prod);
    }
}
