/*
 * Shows one page of category shortcuts in a grid of up to five columns, and routes a tap to an
 * activity chosen by the item's page, shopType and type codes. newInstance supplies the item list,
 * onSaveInstanceState saves it and onCreate restores it. onCreateView then points the adapter at
 * that list before setting the adapter on the grid. Each cell shows a remote image by url, a local
 * drawable by resId, or no image.
 */
package com.dd369.doying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd369.doying.activity.JinXunActivity;
import com.dd369.doying.activity.ScspActivity_new;
import com.dd369.doying.activity.ShopCityActivity;
import com.dd369.doying.activity.ShopEdianActivity;
import com.dd369.doying.activity.ShopFlActivity;
import com.dd369.doying.activity.ShopTypeClassifyActivity;
import com.dd369.doying.activity.ZSWebViewActivity;
import com.dd369.doying.activity.ZixunListActivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.BSJListNActivity;
import com.dd369.doying.domain.CateBean;
import com.dd369.doying.ui.MyGridView;
import com.example.doying.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class IndexCateFragment extends Fragment{
    /**
     * Bundle key for the saved list; CateBean must be serializable both for this and for the
     * ShopFlActivity extra.
     */
    private static final String KEY_CONTENT = "IndexCateFragment:Content";
    /**
     * Replaced by newInstance or by the restored list, which is why onCreateView re-points the
     * adapter at it.
     */
    private ArrayList<CateBean> mContent = new ArrayList<CateBean>();
    
    private BitmapUtils bitUtil;
    @ViewInject(R.id.index_assortment_list)
    private MyGridView list;
    
    /**
     * Constructed with the initial empty list; onCreateView swaps in whatever mContent holds by
     * then.
     */
    private BaseAdapter<CateBean> adapter=new BaseAdapter<CateBean>(mContent){
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if(convertView==null){
				holder = new HolderView();
			    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_category, null);
			    holder.img = (ImageView) convertView.findViewById(R.id.assortment_icon);
			    holder.text = (TextView) convertView.findViewById(R.id.assortment_ad);
			    holder.text1 = (TextView) convertView.findViewById(R.id.assortment_text);
			    convertView.setTag(holder);
			}else {
				holder=(HolderView)convertView.getTag();	
			}
			CateBean cateBean=mContent.get(position);
			String name =cateBean.name;
			String url=cateBean.url;
			int resid=cateBean.resId;
			// A url takes priority. Without one, a resId above 0 picks a drawable, and anything
			// else clears the image so a recycled cell shows no stale icon.
			if(url==null){
				if(resid>0){
					holder.img.setImageDrawable(getActivity().getResources().getDrawable(resid));
				}else{
					holder.img.setImageDrawable(null);
				}
			}else{
				bitUtil.display(holder.img,url);
			}
			// The name goes into the assortment_text view.
			holder.text1.setText(name);
			return convertView;
		}};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list saved in onSaveInstanceState, replacing the one given to newInstance.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = (ArrayList<CateBean>) savedInstanceState.getSerializable(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.flagment_assortment, null);
        ViewUtils.inject(this,root);
        bitUtil	=new BitmapUtils(getActivity());
        // the adapter may already hold mContent when the view is recreated
        if(adapter.data!=null&&adapter.data!=mContent){
        	adapter.data.clear();
        }
        // From here on, the adapter and the fragment share the same list object.
        adapter.data=mContent;
        
        // The column count equals the item count, capped at 5: 3 items give 3 columns and 8 items
        // give 5.
        int size=mContent.size();
        if(size>5){
        	list.setNumColumns(5);//如果大于最大网格，则为5列
        }else{
        	list.setNumColumns(size);
        }
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CateBean cateBean=adapter.data.get(position);
				int page=cateBean.page;
				// Page 111: shopType 112 and 113 open fixed shop screens. Any other shopType is
				// routed by type: a null or empty type opens the classify screen with the name,
				// otherwise the listing opens with bsjtype and name.
				if(page==111){
					int shopType=cateBean.shopType;
					if(shopType==112){
					  Intent it=new Intent(getActivity(),ShopCityActivity.class);
					  getActivity().startActivity(it);
					}else if(shopType==113){
					  Intent it=new Intent(getActivity(),ShopEdianActivity.class);
					  getActivity().startActivity(it);
					}else{//直接按照分类
					  String type=cateBean.type;
					  String name=cateBean.name;
					  if(type==null||"".equals(type)){
					  Intent it=new Intent(getActivity(),ShopTypeClassifyActivity.class);
					  it.putExtra("shopName", name);
					  getActivity().startActivity(it);
					  }else{
						Intent it=new Intent(getActivity(),BSJListNActivity.class);
						it.putExtra("bsjtype", type);
						it.putExtra("name", name);
						getActivity().startActivity(it);
					  }
					}
				}else if(page==112){
					// no action for this page
				}else if(page==113){
					String type=cateBean.type;
					String name=cateBean.name;
					// Page 113: the type strings 1 to 4 each open one feature screen, and any
					// other value does nothing.
					if("1".equals(type)){//扫描
						Intent scsp=new Intent(getActivity(),ScspActivity_new.class);
						scsp.putExtra("flag","ecode"); 
						startActivity(scsp);
					}else if("2".equals(type)){
						Intent i1 = new Intent(getActivity(), ZSWebViewActivity.class);
						startActivity(i1);
					}else if("3".equals(type)){//近寻
						Intent i0 = new Intent(getActivity(), JinXunActivity.class);
						startActivity(i0);
					}else if("4".equals(type)){//资讯
						Intent i3 = new Intent(getActivity(), ZixunListActivity.class);
						startActivity(i3);
					}
				}else if(page==114){
					String type=cateBean.type;
					int shopType=cateBean.shopType;
					// Page 114 with shopType 111 passes the whole list plus the tapped position to
					// the next screen; other shopType values do nothing. The cast holds because
					// adapter.data is mContent, an ArrayList.
					if(111==shopType){
						Intent shopFlIntent=new Intent(getActivity(),ShopFlActivity.class);
						@SuppressWarnings("unchecked")
						ArrayList<CateBean> list=(ArrayList<CateBean>) adapter.data;
						shopFlIntent.putExtra("data",list);
						shopFlIntent.putExtra("curpos", position);
						startActivity(shopFlIntent);
					}
				}
			}
		});
        return root;
    }

    /**
     * Sets mContent before the fragment is attached; onSaveInstanceState then keeps the list
     * across recreation.
     */
    public static IndexCateFragment newInstance(ArrayList<CateBean> content) {
        IndexCateFragment fragment = new IndexCateFragment();
        fragment.mContent = content;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_CONTENT, mContent);
    }
    /**
     * View holder stored in each cell's tag by getView.
     */
    public class HolderView{
	public ImageView img;
	public TextView text;
	public TextView text1;
  }
}
