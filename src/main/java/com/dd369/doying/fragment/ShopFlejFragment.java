/*
 * Shows one product category as a grid that loads 20 products per page over HTTP, and also offers
 * a small grid of subcategories. Pull-to-refresh, reaching the end of the grid and choosing a sort
 * order all end in getData. Those paths share the paging counters curPage, curNum and totalNum and
 * the connState busy flag. A page-1 response replaces the grid contents and later pages append to
 * them. Views are bound by annotation injection in onCreateView, and the footer must be inflated
 * before initList registers it. Every request is tagged with the fragment, so refresh, re-sorting
 * and onDestroy can cancel requests that are still running.
 */
package com.dd369.doying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dd369.doying.activity.ShopFlEjActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.AssortmentAdapter;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.FLInfo;
import com.dd369.doying.domain.FLListInfo;
import com.dd369.doying.domain.OrderByInfo;
import com.dd369.doying.domain.ProductAllInfo;
import com.dd369.doying.domain.ProductAllListInfo;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.GridViewWithHeaderAndFooter;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.ShopOrderView;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements the scroll listener itself so that a single object handles both end-of-list paging
 * and the visibility of the back-to-top button.
 */
public class ShopFlejFragment extends Fragment implements AbsListView.OnScrollListener {

	public static final String BUNDLE_FLAG = "title";
	private FLInfo mFLInfo;// 区别页面标题的标识变量

	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load; // 绑定电子码loading布局
	@ViewInject(R.id.ecode_index_ptr)
	private PtrClassicFrameLayout mPtrFrame; // 用于下拉刷新的
	@ViewInject(R.id.ecode_index_loading)
	private ProgressBar ecode_index_loading; // loading转圈
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page; // 网络异常
	@ViewInject(R.id.ecode_index_grid)
	private GridViewWithHeaderAndFooter ecode_index_grid;// 主要内容区域
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	@ViewInject(R.id.person_search)
	private ImageView person_search;
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.sov_hide)
	private ShopOrderView sov_hide;// 排序
	@ViewInject(R.id.fab_up_slide)
	private FloatingActionButton fab_up_slide;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;// 菊花
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	private ArrayList<ProductAllInfo> data = new ArrayList<>();// 列表数据
	/**
	 * curPage is the next page to request, curNum is curPage times 20 after a success, and
	 * totalNum is the server's TOTALNUM; more pages are fetched only while curNum < totalNum.
	 */
	private int curNum = 0, totalNum = 0, curPage = 1; // 当前已加载数量，总数，当前页
	/**
	 * Set to true while a product request is running, so that scroll paging and pull-to-refresh do
	 * not start a second request; both product callbacks reset it to false.
	 */
	private boolean connState = false;// 请求状态
	private LayoutInflater inflater;
	private OrderByInfo orderByInfo;// 排序信息
	@ViewInject(R.id.index_assortment_list)
	private MyGridView index_assortment_list;// 分类二级
	/**
	 * Category id sent with every product and subcategory request; it stays empty when no FLInfo
	 * argument was given.
	 */
	private String kindId = "";
	private ArrayList<FLInfo> fl2list = new ArrayList<>();
	private AssortmentAdapter assAdapter;
	@ViewInject(R.id.listview_footer_text)
	private TextView proText; // 拖动刷新的提示文字
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView; // 拖动刷新的时候出现菊花
	private View foot; // 拖动加载出来的加载框、

	private View head;

	private HttpUtils http;

	/**
	 * The value is stored under BUNDLE_FLAG, and onCreate casts it back to FLInfo, so any other
	 * non-null Serializable throws ClassCastException there.
	 */
	public static ShopFlejFragment newInstance(Serializable title) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_FLAG, title);
		ShopFlejFragment newFragment = new ShopFlejFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mFLInfo = (FLInfo) bundle.getSerializable(BUNDLE_FLAG);
			if (mFLInfo != null) {
				kindId = mFLInfo.KIND_ID;
			}
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shopfl_ej, container, false);
		// Injection must run before any of the annotated fields is used; the footer and header
		// views are injected separately because they are inflated outside rootView.
		ViewUtils.inject(this, rootView);
		this.inflater = inflater;
		initCoreView(rootView);
		// The footer must exist before initList, because initList hands it to addFooterView.
		initFootView();
		initList();
		fab_up_slide.hide();
		sov_hide.setVisibility(View.GONE);
		// The sort bar stays hidden until a first page succeeds, and the spinner stays visible
		// until either callback hides it.
		ecode_index_loading.setVisibility(View.VISIBLE);
		getData();

		sov_hide.setOrderByClick(new ShopOrderView.OrderByClick() {
			@Override
			public void orderby(OrderByInfo info) {
				ecode_index_loading.setVisibility(View.VISIBLE);
				orderByInfo = info;
				// Choosing a new order restarts from page 1, so orderByInfo must be set before
				// oderbyFun builds the URL.
				oderbyFun();

			}
		});
		fab_up_slide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fab_up_slide.hide();
				ecode_index_grid.smoothScrollToPositionFromTop(0, 0);
			}
		});

		return rootView;
	}

	private void initCoreView(View rootView) {
		// Settings for the pull-to-refresh header; the refresh itself begins in onRefreshBegin
		// below.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// 阻尼系数
		mPtrFrame.setResistance(1.7f);
		// 触发刷新时移动的位置比例。根据此位置，决定是否要触发请求
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		// 回弹延时
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// 刷新方式
		mPtrFrame.setPullToRefresh(false);
		// 刷新是否保持头部
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// With no connection the header is closed at once. If a request is already running
				// (connState is true), nothing new starts, and the header closes when that
				// request's callback calls closePtrClassicFrameLayout.
				if (Utils.ischeckConnection(getActivity())) {
					if (!connState) {
						connState = true;
						setRefreshFun();
					}
				} else {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
				}
			}
		});
	}

	private void initHeadView() {
		head = inflater.inflate(R.layout.fragment_shopfl_listheader, null);
		ViewUtils.inject(this, head);
	}

	private void initList() {
		// The footer is added as not selectable, so clicks reach onItemClick only for product
		// cells, and position maps directly into adapter1.data.
		ecode_index_grid.addFooterView(foot, null, false);
		ecode_index_grid.setAdapter(adapter1);
		ecode_index_grid.setOnScrollListener(this);
		ecode_index_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ProductAllInfo proinfo = adapter1.data.get(position);
				String proid = proinfo.PRODUCT_ID;// 产品ID
				String type = proinfo.TYPES;
				Intent itent = new Intent(getActivity(), ProductDetailsActivity.class);
				itent.putExtra("productId", proid);
				itent.putExtra("type", type);
				startActivity(itent);
			}
		});
	}

	private void initFootView() {
		// proText and proView are inside this footer layout and are bound by the inject call
		// below.
		foot = inflater.inflate(R.layout.listview_footer, null);
		foot.setVisibility(View.GONE);
		ViewUtils.inject(this, foot);
	}

	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Resets the footer to its loading look (spinner shown, end text hidden) so that a fresh list
	 * does not keep the end-of-list text from the previous one.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops (state 0 is SCROLL_STATE_IDLE). At the last position it
		// either loads the next page or, once everything is loaded, shows the footer text instead
		// of the spinner.
		if (scrollState == 0) {
			if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (!connState) {
					connState = true;
					getData();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The back-to-top button appears once the first visible item is past index 20, which is
		// roughly one page down.
		if (firstVisibleItem > 20) {
			fab_up_slide.show();
		} else {
			fab_up_slide.hide();
		}
	}

	private void getData() {

		// The URL carries kindId, curPage and a fixed page size of 20; the type parameter stays
		// empty unless a sort order is set.
		String url = "http://www.shop.example/shopmobile/new/product_index_mobile.jsp?action=prod_list&id=" + kindId + "&page=" + curPage + "&perPage=" + 20 + "&type=";
		if (orderByInfo != null) {
			String type = orderByInfo.type;
			// A price sort sets type to "ebi" and appends desc with the chosen flag; for example
			// flag "1" yields "&type=ebi&desc=1". Other sorts put their type value straight into
			// type.
			if ("price".equals(type)) {
				String flag = orderByInfo.flag;
				url += "ebi&desc=" + flag;
			} else {
				url += type;
			}
		}

		OkGo.get(url).tag(this).execute(new JsonCommCallback<ProductAllListInfo>() {
			@Override
			public void onSuccess(ProductAllListInfo shopProListInfo, Call call, Response response) {
				String state = shopProListInfo.STATE;
				// Only state "0002" counts as data. Any other state on page 1 empties the grid and
				// shows the empty message; on a later page nothing changes and curPage stays the
				// same, so the next scroll asks for that page again.
				if ("0002".equals(state)) {
					if (curPage == 1) {
						adapter1.data.clear();
						sov_hide.setVisibility(View.VISIBLE);
					}
					totalNum = shopProListInfo.TOTALNUM;// 赋值当前总数据长度
					// Example: with TOTALNUM 45, page 3 sets curNum to 60, which is at least 45,
					// so onScrollStateChanged stops requesting and shows the end text.
					curNum = curPage * 20;// 获取当前数据的结束值
					adapter1.data.addAll(shopProListInfo.root);
					adapter1.notifyDataSetChanged();
					if (curPage == 1) {
						ecode_index_grid.smoothScrollToPositionFromTop(0, 0);
					}
					curPage++;// 页数增加
				} else {
					if (curPage == 1) {
						adapter1.data.clear();
						adapter1.notifyDataSetChanged();
						tv_empty.setVisibility(View.VISIBLE);
						tv_empty.setText("抱歉,还没有商品");
						sov_hide.setVisibility(View.GONE);
					}
				}
				ecode_index_loading.setVisibility(View.GONE);
				foot.setVisibility(View.GONE);// 隐藏底部上啦⬆加载更多布局
				// Cleared on every outcome, together with closing the refresh header, so that
				// paging and refresh can start again.
				connState = false;
				closePtrClassicFrameLayout();
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				if (curPage == 1) {
					sov_hide.setVisibility(View.GONE);
				}
				ecode_index_loading.setVisibility(View.GONE);
				foot.setVisibility(View.GONE);// 隐藏底部上啦⬆加载更多布局
				connState = false;
				closePtrClassicFrameLayout();
				// A null response means no HTTP reply came back at all; otherwise the status code
				// picks the message (4xx, 5xx, or anything else).
				if (response == null) {
					ToastUtil.toastMsg(getContext(), "网络连接异常");
				} else {
					int code = response.code();
					if (code >= 400 && code < 500) {
						ToastUtil.toastMsg(getContext(), "地址错误");
					} else if (code >= 500) {
						ToastUtil.toastMsg(getContext(), "服务异常");
					} else {
						ToastUtil.toastMsg(getContext(), "网络异常");
					}
				}
			}
		});
	}

	/***
	 * 二级分类
	 ***/
	private void getejlist() {

		// Sends kindId as a form parameter. On "0002" it replaces fl2list and builds the
		// subcategory grid; failures get only the base callback's handling.
		String url = "http://www.shop.example/shopmobile/new/product_index_mobile.jsp?action=kind_list";
		OkGo.post(url)
				.params("id", kindId).tag(this).execute(new JsonCommCallback<FLListInfo>() {
					@Override
					public void onSuccess(FLListInfo flListInfo, Call call, Response response) {
						String state = flListInfo.STATE;
						if ("0002".equals(state)) {
							fl2list = flListInfo.root;
							showFl();
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
					}
				});
	}

	private void showFl() {
		// Uses as many columns as there are subcategories, up to 4, so that 3 items fill one row
		// while 9 items make two rows of 4 (the adapter shows at most 8 cells).
		if (fl2list != null && fl2list.size() > 0) {
			int size = fl2list.size();
			if (size < 4) {
				index_assortment_list.setNumColumns(size);
			} else {
				index_assortment_list.setNumColumns(4);
			}
			index_assortment_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			index_assortment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FLInfo flInfo = fl2list.get(position);
					// The first seven cells open their own subcategory. Cell 7 opens its own
					// subcategory when there are exactly 8; when there are more than 8 it acts as
					// the "more" cell.
					if (position < 7) {
						Intent intent = new Intent(getActivity(), ShopFlEjActivity.class);
						intent.putExtra("fl", flInfo);
						startActivity(intent);
					} else if (fl2list.size() > 8) {
						// 超过八个，跳转到分类页面，并传入三级的数据
						ArrayList<FLInfo> temp = new ArrayList<>();
						temp.addAll(fl2list);
						FLInfo info = new FLInfo();
						info.KIND_NAME = "全部";
						info.KIND_ID = kindId;// 将父目录ID传过去
						temp.add(0, info);
						Intent intent = new Intent(getActivity(), ShopFlEjActivity.class);
						intent.putExtra("fl", temp);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), ShopFlEjActivity.class);
						intent.putExtra("fl", flInfo);
						startActivity(intent);
					}
				}
			});
		}
	}

	public void setRefreshFun() {
		if (Utils.ischeckConnection(getContext())) {
			// Cancels any page still running before resetting the counters, so that an old
			// response cannot append to the restarted list.
			OkGo.getInstance().cancelTag(this);
			connState = true;
			tv_empty.setVisibility(View.GONE);
			pageInit();
			stateOne();
			clearSearchData();
			getData();
		} else {
			closePtrClassicFrameLayout();
		}
	}

	/**
	 * View holder for a subcategory cell: either a name text or, in the "more" cell, the image
	 * layout.
	 */
	public class HolderView1 {
		public ImageView more;
		public TextView text;
		public FrameLayout fl_img_lay;
	}

	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	private void clearSearchData() {
	}

	private BaseAdapter<ProductAllInfo> adapter1 = new BaseAdapter<ProductAllInfo>(new ArrayList<ProductAllInfo>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(getActivity(), R.layout.item_buy_like, null);
				holder.ebq_infoname = (TextView) convertView.findViewById(R.id.ebq_infoname);
				holder.ebq_infoprice = (TextView) convertView.findViewById(R.id.ebq_infoprice);
				holder.ebq_image = (ImageView) convertView.findViewById(R.id.buy_like_image);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// Inside this anonymous subclass, data resolves to the inherited adapter list (the one
			// adapter1.data refers to), not to the fragment's field of the same name.
			ProductAllInfo proinfo = data.get(position);
			String types = proinfo.TYPES.trim();
			String price = proinfo.PRODUCT_PRICE.trim();
			String eb = proinfo.A_PRICE.trim();
			String urlpic = proinfo.PRODUCT_PIC.trim();
			String pv = proinfo.PV.trim();
			String replay = proinfo.REALPAY.trim();
			holder.ebq_infoname.setText(proinfo.NAME.trim());
			// The price label depends on TYPES: "0" shows PRODUCT_PRICE, "1" and "4" show REALPAY
			// plus PV with different unit suffixes, and any other value shows A_PRICE alone.
			if ("0".equals(types)) {
				holder.ebq_infoprice.setText("¥" + price);
			} else if ("1".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + " e券");
			} else if ("4".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + "e点");
			} else {
				holder.ebq_infoprice.setText(eb + " e券");
			}
			// Server paths that start with "/" are made absolute against the shop host before
			// loading.
			if (urlpic != null && urlpic.startsWith("/")) {
				urlpic = "http://www.shop.example" + urlpic;
			}
			ViewGroup.LayoutParams params = holder.ebq_image.getLayoutParams();
			// When the stored width is positive, the image becomes a square of that side;
			// otherwise the layout's own size is kept.
			int w = MyApplication.with2;
			if (w > 0) {
				params.width = w;
				params.height = w;
				holder.ebq_image.setLayoutParams(params);
			}
			// Binding Glide to the fragment ties image loads to the fragment's lifecycle.
			Glide.with(ShopFlejFragment.this)
					.load(urlpic)
					.into(holder.ebq_image);
			return convertView;
		}
	};

	/**
	 * View holder for a product cell, stored in the cell's tag so that recycled cells skip
	 * findViewById.
	 */
	class HolderView {
		TextView ebq_infoname;
		TextView ebq_infoprice;
		ImageView ebq_image;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this fragment: product pages, and the subcategory list
		// if it was requested.
		OkGo.getInstance().cancelTag(this);
	}

	/**
	 * Works like setRefreshFun without the connectivity check and without touching the refresh
	 * header.
	 */
	public void oderbyFun() {
		OkGo.getInstance().cancelTag(this);
		connState = true;
		tv_empty.setVisibility(View.GONE);
		pageInit();
		stateOne();
		clearSearchData();
		getData();
	}

	private android.widget.BaseAdapter adapter = new android.widget.BaseAdapter() {

		@Override
		public int getCount() {
			// Caps the subcategory grid at 8 cells; extra entries are reached through the "more"
			// cell at position 7.
			return fl2list.size() <= 8 ? fl2list.size() : 8;
		}

		@Override
		public Object getItem(int position) {
			return fl2list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView1 holder = null;

			if (convertView == null) {
				holder = new HolderView1();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tv_fl, null);
				holder.more = (ImageView) convertView.findViewById(R.id.iv_more);
				holder.text = (TextView) convertView.findViewById(R.id.tv_fl);
				holder.fl_img_lay = (FrameLayout) convertView.findViewById(R.id.fl_img_lay);
				convertView.setTag(holder);
			} else {
				holder = (HolderView1) convertView.getTag();
			}
			// The branches match showFl's click rules: a name for positions below 7, the image for
			// position 7 when there are more than 8 entries, and a name for the eighth of exactly
			// 8. Each branch sets both views' visibility because cells are recycled.
			if (position < 7) {
				holder.fl_img_lay.setVisibility(View.GONE);
				holder.text.setVisibility(View.VISIBLE);
				FLInfo flInfo = fl2list.get(position);
				String name = flInfo.KIND_NAME;
				holder.text.setText(name);
			} else if (fl2list.size() > 8) {
				holder.fl_img_lay.setVisibility(View.VISIBLE);
				holder.text.setVisibility(View.GONE);
			} else {
				holder.text.setVisibility(View.VISIBLE);
				holder.fl_img_lay.setVisibility(View.GONE);
				FLInfo flInfo = fl2list.get(position);
				String name = flInfo.KIND_NAME;
				holder.text.setText(name);
			}

			return convertView;
		}
	};
}
