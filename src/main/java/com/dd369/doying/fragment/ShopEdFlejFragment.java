/*
 * Shows a paged grid of products for one category, with pull-to-refresh, loading more at the end
 * of the list, a sort bar and a back-to-top button. onCreate takes the category from the arguments
 * written by newInstance. onCreateView wires the views and calls getData for page 1. Each
 * successful page is appended to adapter1 and advances curPage, and scrolling to the end requests
 * the next page while curNum is below totalNum. The connState flag keeps a second request from
 * starting while one is in flight; refresh and sort cancel the tagged requests, reset paging and
 * fetch page 1 again. A second grid, filled by getejlist and showFl, lists up to eight
 * subcategories that open ShopFlEjActivity.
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

public class ShopEdFlejFragment extends Fragment implements AbsListView.OnScrollListener {
	private HttpUtils http;
	@ViewInject(R.id.ecode_index_ptr)
	private PtrClassicFrameLayout mPtrFrame;// 头部下拉刷新控件
    @ViewInject(R.id.fab_up_slide)
    private FloatingActionButton fab_up_slide; //回顶部
	private View head;//头部
    @ViewInject(R.id.ecode_index_grid)
    private GridViewWithHeaderAndFooter ecode_index_grid;

    private View foot;// 脚部

	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	@ViewInject(R.id.ecode_index_loading)
	private ProgressBar ecode_index_loading;
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.person_search)
	private ImageView person_search;
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	@ViewInject(R.id.sov_hide)
	private ShopOrderView sov_hide;

    @ViewInject(R.id.index_assortment_list)
    private MyGridView index_assortment_list;

    private ArrayList<ProductAllInfo> data = new ArrayList<ProductAllInfo>();

    private LayoutInflater    inflater;
	private int curNum = 0;// 当前条数
	private int totalNum = 0;// 总条数
	private int curPage = 1;// 当前页
	/**
	 * True while a product request is running; getData's callbacks reset it, and refresh and
	 * scroll-loading check it so their requests never overlap.
	 */
	private boolean connState = false;
    @ViewInject(R.id.cord_err_page)
    private FrameLayout cord_err_page;
    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load;
    private AssortmentAdapter assAdapter;
    /**
     * Bundle key shared by newInstance, which writes the category, and onCreate, which reads it
     * back.
     */
    public static final String BUNDLE_FLAG = "title";//分类数据

    private   FLInfo mFLInfo; //分类数据
    private OrderByInfo orderByInfo;//排序
    /**
     * Stays empty when no arguments or no FLInfo were passed, so the request URL then carries
     * "id=" with no value.
     */
    private String kindId = "";//分类ID

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, so kindId is set by the time the first
        // getData call builds its URL.
        Bundle bundle = getArguments();
        if(bundle != null) {
            mFLInfo = (FLInfo) bundle.getSerializable(BUNDLE_FLAG);
            if (mFLInfo != null ){
                kindId = mFLInfo.KIND_ID;
            }
        }
    }

    /**
     * Wraps any Serializable under BUNDLE_FLAG, but onCreate casts it to FLInfo, so callers must
     * pass an FLInfo.
     */
    public static ShopEdFlejFragment newInstance(Serializable serializable) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_FLAG, serializable);
        ShopEdFlejFragment fragment = new ShopEdFlejFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Injection must come before any use of the annotated fields, and the inflater is saved
        // before initFootView because that method inflates the footer with it.
        View view = inflater.inflate(R.layout.fragment_shopfl_ej, container, false);
		ViewUtils.inject(this, view);
        this.inflater = inflater;
        // 核心初始化
        initCoreView(view);
		// 列表初始化(脚部)
		initFootView();
		// list初始化
		initList();
        // 隐藏返回顶
        fab_up_slide.hide();
        // 提示隐藏
        sov_hide.setVisibility(View.GONE);
        // 加载
        ecode_index_loading.setVisibility(View.VISIBLE);
        // 初始化数据
        getData();
        // 排序
        sov_hide.setOrderByClick(new ShopOrderView.OrderByClick() {
            @Override
            public void orderby(OrderByInfo orderBy) {
                // A sort choice shows the centre spinner and stores the choice so getData adds it
                // to the URL; oderbyFun then restarts paging from page 1.
                ecode_index_loading.setVisibility(View.VISIBLE);
                orderByInfo = orderBy;
                oderbyFun();
            }
        });

        fab_up_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden at once, and onScroll hides it again once the first visible
                // item drops to 20 or below during the scroll.
                fab_up_slide.hide();
                ecode_index_grid.smoothScrollToPositionFromTop(0, 0);
            }
        });




		return view;
	}

	/**
	 * 核心初始化 下拉刷新控件
	 */
	private void initCoreView(View view) {
		// Resistance 1.7 makes the pull feel heavier, and a ratio of 1.2 means the header must be
		// pulled to 1.2 times its height to trigger. With pull-to-refresh off, the refresh starts
		// when the finger is released, and the header stays shown until refreshComplete.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				// Delegates to the library default, so a pull starts a refresh only when the grid
				// is already scrolled to its top.
				return PtrDefaultHandler
						.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// With no connection the header is closed at once; with a connection but a request
				// already running, no new request starts, and that running request's callback
				// closes the header.
				if (Utils.ischeckConnection(getActivity())) {
					if(!connState)
					{
						connState=true;
						setRefreshFun();
					}
				} else {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
							.show();
					mPtrFrame.refreshComplete();
				}

			}
		});
	}

	/**
	 * 头部View
	 */
	private void initHeadView() {
		// Inflated with a null parent, and its annotated views are injected into this fragment's
		// fields.
		head = inflater.inflate(R.layout.fragment_shopfl_listheader, null);
        ViewUtils.inject(ShopEdFlejFragment.this,head);
	}

	/**
	 * 显示list内容
	 */

	private void initList() {
        // The footer must exist before this call, so initFootView runs first. It is added as a
        // non-selectable footer, so clicks on it do not reach the item listener.
        ecode_index_grid.addFooterView(foot, null, false);
        ecode_index_grid.setAdapter(adapter1);
		ecode_index_grid.setOnScrollListener(this);
        ecode_index_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes adapter1's list directly, which is valid because the grid
                // has a footer but no header view.
                ProductAllInfo info = adapter1.data.get(position);
                String proid = info.PRODUCT_ID;
                String type = info.TYPES;
                Intent itent = new Intent(getActivity(), ProductDetailsActivity.class);
                itent.putExtra("productId",proid);
                itent.putExtra("type",type);
                startActivity(itent);

            }
        });
	}

	/**
	 * 初始化数据
     */
	private void getData() {
        // Always asks for 20 items per page; curNum in onSuccess relies on that same 20.
        String url = "http://www.shop.example/mobile/new/product_index_mobile.jsp?action=getEjfProductList&id="+kindId+"&page="
                + curPage + "&perPage=20&type=";

        // Without a sort choice the URL ends with an empty "type=". A price sort also appends the
        // flag as desc, for example "...&type=price&desc=" followed by orderByInfo.flag.
        if (orderByInfo != null) {
            String type = orderByInfo.type;
            url = url + type;
            if ("price".equals(type)) {
                url = url + "&desc=" + orderByInfo.flag;
            }
        }

        OkGo.<ProductAllListInfo>get(url).tag(this).execute(new JsonCommCallback<ProductAllListInfo>() {
            @Override
            public void onSuccess(ProductAllListInfo shopProListInfo, Call call, Response response) {
                String state = shopProListInfo.STATE;
                // Only STATE "0002" is treated as a page of results; any other state leaves
                // curPage unchanged, and on page 1 it shows the empty message.
                if("0002".equals(state)) {
                    // Page 1 replaces the list rather than appending, which is how refresh and
                    // sort discard the old rows after pageInit.
                    if (curPage == 1) {
                        adapter1.data.clear();
                        sov_hide.setVisibility(View.VISIBLE);
                    }
                    totalNum = shopProListInfo.TOTALNUM;
                    // Counts full pages, not rows received. For example, after page 2 with
                    // TOTALNUM 35, curNum is 40, which is at least 35, so scrolling shows the
                    // end-of-list text instead of loading page 3.
                    curNum = curPage * 20;
                    adapter1.data.addAll(shopProListInfo.root);
                    adapter1.notifyDataSetChanged();
                    if (curPage == 1) {
                        ecode_index_grid.smoothScrollToPositionFromTop(0, 0);
                    }
                    // Advanced only after a successful page, so a failed request is retried on the
                    // same page at the next scroll or refresh.
                    ++curPage;
                } else {
                    if (curPage == 1) {
                        adapter1.data.clear();
                        adapter1.notifyDataSetChanged();
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("抱歉,还没有商品");
                        sov_hide.setVisibility(View.GONE);
                    }
                }
                // Every outcome hides the spinners, clears connState and closes the refresh
                // header, so the next refresh or scroll can start a request.
                ecode_index_loading.setVisibility(View.GONE);
                foot.setVisibility(View.GONE);
                connState = false;
                closePtrClassicFrameLayout();


            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if(curPage == 1) {
                    sov_hide.setVisibility(View.GONE);
                }
                ecode_index_loading.setVisibility(View.GONE);
                foot.setVisibility(View.GONE);
                connState = false;
                closePtrClassicFrameLayout();
                // A null response means the request never got an HTTP reply; otherwise the status
                // code picks the message: 4xx gives an address error, 5xx a service error, and
                // anything else a generic network error.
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

    /**
	 * 脚部View
	 */
	private void initFootView() {
		// Inflated with no parent and hidden until a scroll reaches the end; its progress view and
		// text are injected as proView and proText.
		foot = inflater.inflate(R.layout.listview_footer, null);
        foot.setVisibility(View.GONE);
		ViewUtils.inject(this, foot);
	}

	/**
	 * 第一页,显示数据初始化
     */
	private void pageInit() {
		// Resetting curPage to 1 makes the next successful getData clear the list before adding
		// rows.
		totalNum = 0;// 总条数
		curPage = 1;// 当前页
		curNum = 0;// 当前条数
	}
	/**
	 * 底部数据,状态
     */
	private void stateOne() {
		// Resets the footer to its loading look (spinner shown, end text hidden) so it does not
		// still read "no more" after a refresh or sort.
		if (foot != null) {
			foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}
	/**
	 * listview滑动事件
     */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Acts only when scrolling stops with the last position visible, so loading is triggered
		// once per fling, not on every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (curNum < totalNum) {

					// The footer is shown even while a request is already running, so the user
					// sees loading while no duplicate request is sent.
					foot.setVisibility(View.VISIBLE);
					if (connState == false) {
						connState = true;
						getData();
					}

				} else {
					// The end-of-list text requires curNum above 0, so an empty first page never
					// shows it.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& curNum >= totalNum && curNum > 0) {

						foot.setVisibility(View.VISIBLE);
                        proView.setVisibility(View.GONE);
						proText.setVisibility(View.VISIBLE);

					}
				}
			}

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        // Uses a fixed threshold: for example, with firstVisibleItem 21 the button is shown, and
        // at 20 it is hidden.
        if(firstVisibleItem > 20) {
            fab_up_slide.show();
        } else {
            fab_up_slide.hide();
        }

	}

    private void getejlist() {
        // Posts the category id to fetch its subcategories; only STATE "0002" replaces fl2list and
        // rebuilds the subcategory grid, and errors only get the base callback's handling.
        OkGo.<FLListInfo>post("http://www.shop.example/mobile/new/product_index_mobile.jsp?action=kind_list")
                .params("id",kindId).tag(this).execute(new JsonCommCallback<FLListInfo>() {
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


    /**
     * Subcategories shown by the adapter field below; both the cells and the click handler index
     * into this list.
     */
    private ArrayList<FLInfo> fl2list = new ArrayList<FLInfo>();
    private void showFl() {
        if (fl2list!=null&&fl2list.size()>0){
            int size = fl2list.size();
            // Uses one column per item up to four, so for example three subcategories fill one row
            // and six wrap into rows of four.
            if (size<4){
                index_assortment_list.setNumColumns(size);
            }else {
                index_assortment_list.setNumColumns(4);
            }

            index_assortment_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            index_assortment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FLInfo flInfo = fl2list.get(position);
                    // Positions 0 to 6 always open the tapped subcategory. Position 7 is the
                    // "more" cell only when there are more than 8 items, and then it passes the
                    // whole list with an extra "全部" entry for the current kindId at the front. For
                    // example, 12 subcategories are passed as 13 entries.
                    if(position < 7) {
                        Intent intent = new Intent(getActivity(), ShopFlEjActivity.class);
                        intent.putExtra("fl",flInfo);
                        startActivity(intent);
                    } else {
                        if(fl2list.size()>8){
                            // The list is copied, so inserting the "全部" entry does not shift
                            // fl2list, which the grid still indexes by position.
                            ArrayList<FLInfo> temp = new ArrayList<FLInfo>();
                            temp.addAll(fl2list);
                            FLInfo info = new FLInfo();
                            info.KIND_NAME = "全部";
                            info.KIND_ID = kindId;
                            temp.add(0, info);
                            Intent intent = new Intent(getActivity(), ShopFlEjActivity.class);
                            intent.putExtra("fl",temp);
                            startActivity(intent);

                        }else {
                            Intent intent = new Intent(getActivity(), ShopFlEjActivity.class);
                            intent.putExtra("fl",flInfo);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

    }

    /**
     * Product grid adapter; getData clears and fills its list and then notifies it. Within it,
     * data is the adapter's own list, because the inherited member hides the fragment's field of
     * the same name.
     */
    private BaseAdapter<ProductAllInfo> adapter1 = new BaseAdapter<ProductAllInfo>(new ArrayList<ProductAllInfo>()) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder;
            // Standard view recycling: the three child views are looked up once per inflated row
            // and kept in the tag.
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
            ProductAllInfo info = data.get(position);
            String types = info.TYPES.trim();
            String price = info.PRODUCT_PRICE.trim();
            String eb = info.A_PRICE.trim();
            String urlpic = info.PRODUCT_PIC.trim();
            String pv = info.PV.trim();
            String replay = info.REALPAY.trim();
            holder.ebq_infoname.setText(info.NAME.trim());
            // The price text depends on TYPES. "0" shows the cash price alone; "1" and "4" show
            // the real payment plus PV, with different unit labels; any other value shows only
            // A_PRICE in e券.
            if ("0".equals(types)) {//现金
                holder.ebq_infoprice.setText("¥" + price);
            } else if ("1".equals(types)) {//活动
                holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + " e券");
            } else if ("4".equals(types)) {//提货券
                holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + "e点");
            } else {//积分
                holder.ebq_infoprice.setText(eb + " e券");
            }
            // Server paths starting with "/" are relative, so the site host is added before Glide
            // loads them.
            if (urlpic != null && urlpic.startsWith("/")) {
                urlpic = "http://www.shop.example" + urlpic;
            }
            ViewGroup.LayoutParams params = holder.ebq_image.getLayoutParams();
             int w = MyApplication.with2;
            // The image is made square at MyApplication.with2 only when that width is positive;
            // otherwise the layout's own size is kept.
            if (w > 0) {
                params.width = w;
                params.height = w;
                holder.ebq_image.setLayoutParams(params);
            }
            Glide.with(ShopEdFlejFragment.this).load(urlpic).into(holder.ebq_image);
            return convertView;
        }


    };
    class HolderView {
        TextView ebq_infoname;
        TextView ebq_infoprice;
        ImageView ebq_image;
    }
    /**
     * Subcategory adapter; it reports at most 8 cells even when fl2list holds more, which caps the
     * grid at two rows of four.
     */
    private android.widget.BaseAdapter adapter = new android.widget.BaseAdapter() {

        @Override
        public int getCount() {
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
            HolderView1 holder;
            if(convertView == null) {
                holder = new HolderView1();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tv_fl, null);
                holder.more = (ImageView) convertView.findViewById(R.id.iv_more);
                holder.text = (TextView) convertView.findViewById(R.id.tv_fl);
                holder.fl_img_lay = (FrameLayout) convertView.findViewById(R.id.fl_img_lay);
                convertView.setTag(holder);
            } else {
                holder = (HolderView1) convertView.getTag();
            }
            // Recycled cells must reset both views' visibility in every branch, or a cell once
            // used as "more" could keep the image and hide its name.
            if (position < 7) {
                holder.fl_img_lay.setVisibility(View.GONE);
                holder.text.setVisibility(View.VISIBLE);
                FLInfo flInfo = fl2list.get(position);
                String name = flInfo.KIND_NAME;
                holder.text.setText(name);

            } else {
                // The eighth cell (position 7) becomes the "more" image only when more than 8
                // subcategories exist; with exactly 8 it shows the eighth name like the others.
                if(fl2list.size() > 8){
                    holder.fl_img_lay.setVisibility(View.VISIBLE);
                    holder.text.setVisibility(View.GONE);
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.fl_img_lay.setVisibility(View.GONE);
                    FLInfo flInfo = fl2list.get(position);
                    String name = flInfo.KIND_NAME;
                    holder.text.setText(name);
                }


            }
            return convertView;
        }
    };
    public class HolderView1 {
        public TextView text ;
        public ImageView more;
        public FrameLayout fl_img_lay;
    }
	public void setRefreshFun() {
		// Cancelling tagged requests first stops an older page's reply from being appended after
		// paging is reset; connState is then set, because getData itself does not set it.
		if (Utils.ischeckConnection(getContext())){
            OkGo.getInstance().cancelTag(this);
			connState = true;
			tv_empty.setVisibility(View.GONE);
			// 第一页,显示数据初始化
			pageInit();
			// 底部数据
			stateOne();
			clearSearchData();
			//初始化数据
			getData();
		}else {
			// With no connection nothing is reset, and the header is closed so it does not stay
			// open.
			closePtrClassicFrameLayout();
		}
	}

	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

    private void clearSearchData(){
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops request callbacks from touching this fragment's views after
        // it is gone.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Same reset sequence as setRefreshFun but without the connection check, so a sort always
     * issues a request and relies on onError for the offline message.
     */
    public void oderbyFun() {
        OkGo.getInstance().cancelTag(this);
        connState = true;
        tv_empty.setVisibility(View.GONE);
        // 第一页,显示数据初始化
        pageInit();
        // 底部数据
        stateOne();
        clearSearchData();
        //初始化数据
        getData();
    }
}
