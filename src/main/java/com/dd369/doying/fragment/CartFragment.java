/*
 * Shows the shopping cart rows kept in a local SQLite table through CartManger. The user can pick
 * rows, change quantities, delete the picked rows and go on to checkout. Each row's pick state is
 * stored in the database as a flag, "1" for picked and "0" for not. The total in price_gwc is kept
 * by adding to or subtracting from the amount already shown, not by summing all rows again. After
 * each database change the code reloads `data` from cm.query() and calls notifyDataSetChanged, so
 * the list always redraws from the database.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.AccountsList1Activity;
import com.dd369.doying.activity.CheakAddressActivity;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

/**
 * 购物车在这个界面的使用
 */
public class CartFragment extends Fragment {

	/**
	 * Holds the running total of picked rows as "￥" text, and it is also the state for that total.
	 * Handlers parse it back with Utils.getprice, adjust it and write it again.
	 */
	private TextView price_gwc;
	private ImageView deletesp_gwc;
	private TextView jiesuan_gwc;
	private TextView cart_tishi;
	private TextView youfei_tishi;

	private ListView cart_listview;
	private CheckBox checkall;
	/**
	 * Rows from cm.query(). Handlers replace the whole list after each database change, and the
	 * adapter reads this field on every call.
	 */
	private ArrayList<CartGInfo> data;
	@SuppressWarnings("unused")
	private ArrayList<CartGInfo> selectList = new ArrayList<CartGInfo>();
	private SQLiteDatabase db;
	/**
	 * Every listener and lifecycle method goes through cm, so it must exist before the view is
	 * returned.
	 */
	private CartManger cm = null;

	private int fint = 0;
	@SuppressWarnings("unused")
	private ImageView savesp_gwc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Takes the writable database from the application's manager and wraps it in CartManger
		// for all cart reads and writes.
		MyApplication m = (MyApplication) getActivity().getApplication();
		// 得到DB的实例化的对象
		db = m.getDBManagerInstance().getWritableDatabase();
		cm = new CartManger(db);

		View cateLayout = inflater.inflate(R.layout.cart, container, false);
		price_gwc = (TextView) cateLayout.findViewById(R.id.price_gwc);
		deletesp_gwc = (ImageView) cateLayout.findViewById(R.id.deletesp_gwc);
		jiesuan_gwc = (TextView) cateLayout.findViewById(R.id.jiesuan_gwc);
		cart_tishi = (TextView) cateLayout.findViewById(R.id.cart_tishi);
		youfei_tishi = (TextView) cateLayout.findViewById(R.id.youfei_tishi);

		cart_listview = (ListView) cateLayout.findViewById(R.id.cart_listview);
		checkall = (CheckBox) cateLayout.findViewById(R.id.checkall);
		// Loaded before the adapter is attached, so getCount never sees a null list.
		data = cm.query();

		// 删除被选中的商品
		deletesp_gwc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Counts the rows flagged "1"; with none picked, it only shows a toast and deletes
				// nothing.
				int c = cm.querycount("1");
				if (c == 0) {
					Toast.makeText(getActivity(), "请选择删除商品",
							Toast.LENGTH_SHORT).show();
				} else {
					// Only picked rows are removed, so no picked rows remain; the total is reset
					// to ￥0.0 and check-all is cleared.
					cm.delete("1");
					price_gwc.setText("￥0.0");

					if (checkall.isChecked()) {
						checkall.setChecked(false);
					}

					data = cm.query();
					if (data.size() == 0) {
						cart_tishi.setVisibility(View.VISIBLE);
					} else {
						cart_tishi.setVisibility(View.GONE);
					}

					adapter.notifyDataSetChanged();
				}
			}
		});

		cart_listview.setAdapter(adapter);

		if (data.size() == 0) {
			cart_tishi.setVisibility(View.VISIBLE);
		} else if (data.size() > 0) {
			adapter.notifyDataSetChanged();
		}

		jiesuan_gwc.setOnClickListener(jiesuan);

		// Setting check-all from code also fires this listener, since setChecked notifies on
		// change. Both getView and the row checkbox do this.
		checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (data != null) {
					int len = data.size();
					if (data == null || len == 0) {
					} else {
						// Checking all recomputes the total from scratch, using each row's price
						// and quantity from queryOnebean (index 0 price, index 1 quantity), and
						// flags every row "1". For example, rows 10.0×2 and 5.5×1 give ￥25.5.
						// youfei_tishi shows if any row's ctl is "1".
						if (isChecked) {
							double sum = 0.0;
							youfei_tishi.setVisibility(View.GONE);

							for (int i = 0; i < len; i++) {
								CartGInfo info = data.get(i);
								int id = info._id;

								String[] str = cm.queryOnebean(id);
								String price = str[0];
								String num = str[1];

								double f = Utils.getprice(price);
								double p = f * Integer.valueOf(num);

								sum += p;
								String fl = info.ctl;
								if ("1".equals(fl)) {
									youfei_tishi.setVisibility(View.VISIBLE);
								}
								cm.updataflag(info._id, "1");
							}
							price_gwc.setText("￥" + round2(sum));
						} else {

							// Flags and total are cleared only when every row is still picked.
							// When a row checkbox unpicks one row and then unchecks check-all, the
							// counts differ, so the other picks and the total stay.
							youfei_tishi.setVisibility(View.GONE);
							if (cm.querycount("1") == data.size()) {
								price_gwc.setText("￥0.0");
								for (int i = 0; i < len; i++) {
									CartGInfo info = data.get(i);
									cm.updataflag(info._id, "0");
								}
							}
						}
						// Reload and redraw so each row checkbox matches its new flag.
						data = cm.query();
						adapter.notifyDataSetChanged();
					}
				}

			}
		});
		return cateLayout;
	}

	/**
	 * The button is disabled on entry to block double taps, and every exit path below enables it
	 * again.
	 */
	View.OnClickListener jiesuan = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			jiesuan_gwc.setEnabled(false);

			if (!Utils.ischeckConnection(getActivity())) {
				Toast.makeText(getActivity(), "连接网络异常,请检查", Toast.LENGTH_SHORT)
						.show();
				jiesuan_gwc.setEnabled(true);
			} else {

				// A login counts only when both CUSTOMER_ID and STATE in "loginInfo" are
				// non-empty. Otherwise LoginActivity opens with request code 51.
				SharedPreferences sp = getActivity().getSharedPreferences(
						"loginInfo", Context.MODE_PRIVATE);
				String cid = sp.getString("CUSTOMER_ID", "");
				String state = sp.getString("STATE", "");

				if (cid == null || "".equals(cid) || state == null
						|| "".equals(state)) {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(i, 51);
					jiesuan_gwc.setEnabled(true);
				} else {
					// 首先查看购物车中是否有被选择的商品
					int c = cm.querycount("1");

					if (c < 1) {
						Toast.makeText(getActivity(), "还没有选择商品",
								Toast.LENGTH_SHORT).show();
						jiesuan_gwc.setEnabled(true);
					} else {
						// 有被选择的商品

						// 有需要收货地址的商品时走选择地址界面

						int add1 = cm.queryaddcount("1", "1");
						// If either count is above zero, the address screen opens (code 36);
						// otherwise the account list opens (code 37).
						int add2 = cm.queryaddcount("0", "1");

						if (add1 > 0 || add2 > 0) {
							// 去填写或者选择收货地址
							Intent intent = new Intent(getActivity(),
									CheakAddressActivity.class);
							startActivityForResult(intent, 36);
						} else {
							// 去选择其他支付方式
							Intent intent = new Intent(getActivity(),
									AccountsList1Activity.class);
							startActivityForResult(intent, 37);
						}
						jiesuan_gwc.setEnabled(true);

					}

				}
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On each return to the screen, cm.updataflag20("1") runs and the check-all box and shown
		// total are reset, then rows reload.
		cm.updataflag20("1");

		if (checkall.isChecked()) {
			checkall.setChecked(false);
		}
		price_gwc.setText("￥0.0");

		data = cm.query();
		adapter.notifyDataSetChanged();
		if (data.size() == 0) {
			cart_tishi.setVisibility(View.VISIBLE);
		} else {
			cart_tishi.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels pending Volley requests tagged "gwc" before the database call.
		RequestManager.cancelAll("gwc");
		cm.updataflag20("1");
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 is handled, with a login toast; the request code is not checked.
		if (resultCode == 2) {
			Toast.makeText(getActivity(), "登录成功,开始购物吧", Toast.LENGTH_SHORT)
					.show();
			jiesuan_gwc.setEnabled(true);
		}
	}

	/**
	 * Rounds to two decimals by rounding the value in cents. For example, 25.499 becomes 2549.9,
	 * which rounds to 2550, giving 25.5.
	 */
	private static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/**
	 * Reads the `data` field on each call, so replacing the list and calling notifyDataSetChanged
	 * is enough to refresh.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a fresh row view and fills a new holder.
			final ViewHolder holder = new ViewHolder();
			View view = View.inflate(getActivity(), R.layout.cart_listview,
					null);
			holder.cart_image = (ImageView) view.findViewById(R.id.cart_image);
			holder.cart_proname = (TextView) view
					.findViewById(R.id.cart_proname);
			holder.cart_proprice = (TextView) view
					.findViewById(R.id.cart_proprice);
			holder.cart_item_des = (Button) view
					.findViewById(R.id.cart_item_des);
			holder.cart_item_add = (Button) view
					.findViewById(R.id.cart_item_add);
			holder.cart_item_edit = (TextView) view
					.findViewById(R.id.cart_item_edit);
			holder.cart_propricecount = (TextView) view
					.findViewById(R.id.cart_propricecount);
			holder.cart_prochoise = (CheckBox) view
					.findViewById(R.id.cart_prochoise);
			holder.cat_paw = (TextView) view.findViewById(R.id.cat_paw);

			final CartGInfo info = data.get(position);

			Picasso.with(getActivity()).load(info.picurl)
					.into(holder.cart_image);
			holder.cart_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ProductDetailsActivity.class);
					intent.putExtra("productId", info.pro_id);
					startActivity(intent);
				}
			});

			// pro_types "1" to "4" choose a label added to the name; any other value leaves it
			// empty.
			String types = info.pro_types;
			String cplx = "";
			if ("1".equals(types)) {
				cplx = "多赢宝";
			} else if ("2".equals(types)) {
				cplx = "多赢宝A1";
			} else if ("3".equals(types)) {
				cplx = "多赢宝A2";
			} else if ("4".equals(types)) {
				cplx = "多赢宝E";
			}

			String attr = info.attr;

			holder.cart_proname.setText(info.pro_name + "   " + attr + "  "
					+ cplx);

			// f is the cash part of pro_price and ep the part read by Utils.getebi. For type "4"
			// both are shown, with ep cut to a whole number; other types show pro_price as stored.
			double f = Utils.getprice(info.pro_price);
			double ep = Utils.getebi(info.pro_price);

			if (types.equals("4")) {// 是e点

				holder.cart_proprice.setText("￥" + f + "+" + (long) ep + "e点");
			} else {
				holder.cart_proprice.setText(info.pro_price);
			}
			holder.cart_item_edit.setText(info.num);

			String flag = info.flag;
			// Any flag other than "0" shows as picked. This is set before the listener is
			// attached, so drawing a row does not change the total.
			if ("0".equals(flag)) {
				holder.cart_prochoise.setChecked(false);

			} else {
				holder.cart_prochoise.setChecked(true);
			}

			// When every row is flagged, check-all is ticked, and its listener then recomputes the
			// total from all rows.
			if (data.size() == cm.querycount("1")) {
				checkall.setChecked(true);
			}

			String zffs = "普通购买";
			if ("1".equals(types)) {
				zffs = "e券抵购";
			} else if ("2".equals(types)) {
				zffs = "e券礼品Ⅰ";
			} else if ("3".equals(types)) {
				zffs = "e券礼品Ⅱ";
			} else if ("4".equals(types)) {
				zffs = "e点抵购";
			}

			holder.cat_paw.setText(zffs);

			String count = info.num;
			int c = Integer.valueOf(count);
			// The line total is the unit price times the quantity, rounded to cents before it is
			// shown. For example, 19.9 × 3 shows as ￥59.7.
			double p = round2(f * c);
			holder.cart_propricecount.setText("￥" + p);

			holder.cart_item_edit.setText(count);

			// Minus is off at quantity 1, so the count cannot drop below 1.
			if ("1".equals(count)) {
				holder.cart_item_des.setEnabled(false);
			}

			// Reads the current count from the row's text. It writes the lower quantity to the
			// database and, if the row is picked, subtracts one unit price from the shown total.
			// For example, ￥30.0 with a unit price of 10.0 becomes ￥20.0.
			holder.cart_item_des.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String countStr = holder.cart_item_edit.getText()
							.toString();
					int curcount = Integer.valueOf(countStr);
					// Reaching 1 also disables minus; counts above 2 just step down.
					if (curcount == 2) {
						holder.cart_item_edit.setText("1");
						holder.cart_item_des.setEnabled(false);
						cm.updata(info._id, "1");
						String flag = cm.queryFlag(info._id);
						if ("1".equals(flag)) {
							String sumprice = price_gwc.getText().toString()
									.trim();
							double f = Utils.getprice(sumprice);
							String p = info.pro_price;
							double d = Utils.getprice(p);
							price_gwc.setText("￥" + round2(f - d));
						}
					} else if (curcount > 2) {
						int newi = curcount - 1;
						holder.cart_item_edit.setText(newi + "");
						cm.updata(info._id, newi + "");
						String flag = cm.queryFlag(info._id);
						if ("1".equals(flag)) {
							String sumprice = price_gwc.getText().toString()
									.trim();
							double f = Utils.getprice(sumprice);
							String p = info.pro_price;
							double d = Utils.getprice(p);
							price_gwc.setText("￥" + round2(f - d));
						}
					}
					data = cm.query();
					adapter.notifyDataSetChanged();
				}
			});

			// Mirrors minus. Going from 1 to 2 enables minus again, and both branches add one unit
			// price to the total when the row is picked.
			holder.cart_item_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String countStr = holder.cart_item_edit.getText()
							.toString();
					int curcount = Integer.valueOf(countStr);
					if (curcount == 1) {
						holder.cart_item_edit.setText("2");
						holder.cart_item_des.setEnabled(true);

						cm.updata(info._id, "2");
						String flag = cm.queryFlag(info._id);
						if ("1".equals(flag)) {
							String sumprice = price_gwc.getText().toString()
									.trim();
							double f = Utils.getprice(sumprice);
							String p = info.pro_price;
							double d = Utils.getprice(p);
							price_gwc.setText("￥" + round2(f + d));
						}

					} else if (curcount > 1) {
						int newi = curcount + 1;
						holder.cart_item_edit.setText(newi + "");

						cm.updata(info._id, newi + "");
						String flag = cm.queryFlag(info._id);
						if ("1".equals(flag)) {
							String sumprice = price_gwc.getText().toString()
									.trim();
							double f = Utils.getprice(sumprice);
							String p = info.pro_price;
							double d = Utils.getprice(p);
							price_gwc.setText("￥" + round2(f + d));
						}

					}
					data = cm.query();
					adapter.notifyDataSetChanged();
				}
			});

			// Works out the row amount as price × quantity from the database. For example, 12.5×2
			// adds or removes 25.0 on the shown total, and the new flag is written.
			holder.cart_prochoise
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							int id = info._id;

							String[] str = cm.queryOnebean(id);
							String price = str[0];
							String num = str[1];

							double f = Utils.getprice(price);
							double p = f * Integer.valueOf(num);

							String gp = price_gwc.getText().toString().trim();
							double g = Utils.getprice(gp);

							if (isChecked) {
								price_gwc.setText("￥" + round2(g + p));
								cm.updataflag(id, "1");
							} else {
								price_gwc.setText("￥" + round2(g - p));
								cm.updataflag(id, "0");
								// Unchecking check-all here leaves the other picks alone, because
								// its listener clears only when every row is still flagged.
								if (checkall.isChecked()) {
									checkall.setChecked(false);
								}
							}

							data = cm.query();
							int c = cm.querycount("1");
							int d = data.size();
							// If every row is now picked, check-all is ticked, and its listener
							// sums the total again from all rows.
							if (c == d) {
								checkall.setChecked(true);
							}
							adapter.notifyDataSetChanged();
						}
					});

			return view;
		}

		// Holds the widgets of one row; each getView call builds a new one.
		class ViewHolder {
			public ImageView cart_image;
			public TextView cart_proname;
			public TextView cart_proprice;
			public Button cart_item_des;
			public Button cart_item_add;
			public TextView cart_item_edit;
			public TextView cart_propricecount;
			public CheckBox cart_prochoise;
			public TextView cat_paw;
		}
	};

}
