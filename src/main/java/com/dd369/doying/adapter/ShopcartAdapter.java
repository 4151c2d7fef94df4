/*
 * Binds a shopping cart to an expandable list. Each group row is a shop from the groups list, and
 * its items are looked up in the children map by that shop's shopid. Views are recycled through
 * holder objects, and every listener is rebound on each bind because it captures the current
 * positions and data objects. Checkbox, quantity and delete taps are not handled here but passed
 * to the CheckInterface and ModifyCountInterface callbacks, while shop and item taps go to
 * Jump2Click. A shop's isEdtor flag, flipped by its edit label, switches its header text and all
 * of its item rows between display and edit layouts.
 */
package com.dd369.doying.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.example.doying.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopcartAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CartGInfo> groups = new ArrayList<CartGInfo>();// 组列表
	/**
	 * Keyed by a group's shopid. A group whose key is absent is shown with no children.
	 */
	private Map<String, List<CartGInfo>> children = new HashMap<String, List<CartGInfo>>();// 子列表
	public int flag = 0;
	int count = 0;
	private CheckInterface checkInterface;
	private ModifyCountInterface modifyCountInterface;
	private Jump2Click jump2Click;

	private GroupEdtorListener mListener;

	public interface Jump2Click {
		void click(int type, CartGInfo groupInfo);
	}

	public interface GroupEdtorListener {
		void groupEdit(int groupPosition);
	}

	public GroupEdtorListener getmListener() {
		return mListener;
	}

	public void setmListener(GroupEdtorListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Keeps the caller's list and map references as given, so the caller's later changes appear on
	 * the next redraw.
	 */
	public ShopcartAdapter(List<CartGInfo> groups,
						   Map<String, List<CartGInfo>> children, Context context) {
		this.groups = groups;
		this.children = children;
		this.context = context;
	}

	public void setCheckInterface(CheckInterface checkInterface) {
		this.checkInterface = checkInterface;
	}

	public void setModifyCountInterface(
			ModifyCountInterface modifyCountInterface) {
		this.modifyCountInterface = modifyCountInterface;
	}

	public void setJump2Click(Jump2Click jump2Click) {
		this.jump2Click = jump2Click;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Only replaces the reference. The list redraws only once notifyDataSetChanged is called.
	 */
	public void setGroups(List<CartGInfo> groups) {
		this.groups = groups;
	}

	public void setChildren(Map<String, List<CartGInfo>> children) {
		this.children = children;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A shop with no entry in the map counts as zero children rather than failing.
		String groupId = groups.get(groupPosition).shopid;
		return children.get(groupId) == null ? 0 : children.get(groupId).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Relies on getChildrenCount having reported items for this group, so the list exists
		// whenever the framework asks for a child.
		String groupid = groups.get(groupPosition).shopid;
		List<CartGInfo> childList = children.get(groupid);
		return childList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
		GroupViewHolder gholder = null;
		// Inflates only when there is no recycled view, and caches the looked-up widgets in the
		// tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_cart1_shop_normal, null);
			gholder = new GroupViewHolder();
			gholder.determineChekbox = (CheckBox) convertView.findViewById(R.id.cb_cart1_shop);
			gholder.tvSourceName = (TextView) convertView.findViewById(R.id.tv_cart1_shop_name);
			gholder.tvStoreEdtor = (TextView) convertView.findViewById(R.id.to_coupon);
			gholder.view_cart1_shop_divider = convertView.findViewById(R.id.view_cart1_shop_divider);
			convertView.setTag(gholder);
		} else {
			gholder = (GroupViewHolder) convertView.getTag();
		}
		// The separator above a shop is hidden for the first shop only.
		if (groupPosition != 0) {
			gholder.view_cart1_shop_divider.setVisibility(View.VISIBLE);
		} else {
			gholder.view_cart1_shop_divider.setVisibility(View.GONE);
		}

		convertView.setClickable(true);
		final CartGInfo group = (CartGInfo) getGroup(groupPosition);
		gholder.tvSourceName.setText(group.shopname);
		// A click listener is used rather than a checked-change listener, so the programmatic
		// setChecked below does not report back through checkInterface. The state is also stored
		// in the group so a recycled row shows it again.
		gholder.determineChekbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				group.isGourpChoosed = ((CheckBox) view).isChecked();
				checkInterface.checkGroup(groupPosition, ((CheckBox) view).isChecked());// 暴露组选接口
			}
		});
		gholder.determineChekbox.setChecked(group.isGourpChoosed);
		// In edit mode the label shows the finish text and tapping the shop name no longer
		// navigates.
		if (group.isEdtor) {
			gholder.tvStoreEdtor.setText("完成");
			gholder.tvSourceName.setOnClickListener(null);
		} else {
			gholder.tvStoreEdtor.setText("编辑");
			gholder.tvSourceName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 店铺跳转
					if (jump2Click != null) {
						jump2Click.click(1, group);
					}
				}
			});
		}
		// A fresh listener per bind, because a recycled header may now belong to a different shop.
		gholder.tvStoreEdtor.setOnClickListener(new GroupViewClick(groupPosition, gholder.tvStoreEdtor, group));
		notifyDataSetChanged();
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
		// 子选项的数据加载
		final ChildViewHolder cholder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shopcart_product, null);
			cholder = new ChildViewHolder();
			cholder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			cholder.ivAdapterListPic = (ImageView) convertView.findViewById(R.id.iv_adapter_list_pic);
			cholder.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
			cholder.tvColorSize = (TextView) convertView.findViewById(R.id.tv_color_size);
			cholder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			cholder.tvDiscountPrice = (TextView) convertView.findViewById(R.id.tv_discount_price);
			cholder.tvBuyNum = (TextView) convertView.findViewById(R.id.tv_buy_num);
			cholder.rlNoEdtor = (RelativeLayout) convertView.findViewById(R.id.rl_no_edtor);
			cholder.btReduce = (ImageButton) convertView.findViewById(R.id.imb_minus);
			cholder.btAdd = (ImageButton) convertView.findViewById(R.id.imb_plus);
			cholder.etNum = (EditText) convertView.findViewById(R.id.et_num);
			cholder.llChangeNum = (LinearLayout) convertView.findViewById(R.id.ll_number);
			cholder.tvColorsize = (TextView) convertView.findViewById(R.id.tv_colorsize);
			cholder.tvGoodsDelete = (TextView) convertView.findViewById(R.id.tv_goods_delete);
			cholder.llEdtor = (LinearLayout) convertView.findViewById(R.id.ll_edtor);
			cholder.tv_intro_one = (TextView) convertView.findViewById(R.id.tv_intro_one);
			cholder.tv_color_size_one = (TextView) convertView.findViewById(R.id.tv_color_size_one);
			convertView.setTag(cholder);
		} else {
			cholder = (ChildViewHolder) convertView.getTag();
		}
		// The owning shop's edit flag decides whether this item shows the edit panel or the normal
		// panel.
		if (groups.get(groupPosition).isEdtor) {
			cholder.llEdtor.setVisibility(View.VISIBLE);
			cholder.rlNoEdtor.setVisibility(View.GONE);
		} else {
			cholder.llEdtor.setVisibility(View.GONE);
			cholder.rlNoEdtor.setVisibility(View.VISIBLE);
		}

		final CartGInfo goodsInfo = (CartGInfo) getChild(groupPosition, childPosition);
		if (goodsInfo != null) {
			// Type codes 1 to 4 add a label after the product name. Any other code, including
			// null, leaves the suffix empty.
			String types = goodsInfo.pro_types;// 商品类型 1：多赢宝 2：多赢宝A1 3：多赢宝A2 4：多赢宝E
			String cplx = "";
			// 多赢宝类型
			if ("1".equals(types)) {
				// 多赢宝
				cplx = "多赢宝";
			} else if ("2".equals(types)) {
				// 多赢宝A1
				cplx = "多赢宝A1";
			} else if ("3".equals(types)) {
				// 多赢宝A2
				cplx = "多赢宝A2";
			} else if ("4".equals(types)) {
				// 多赢宝E
				cplx = "多赢宝E";
			}

			String price = getPriceString(goodsInfo, types);
			final String attr = goodsInfo.attr;
			String strNum = goodsInfo.num;
			// Stays 0 when num is null or not an integer. For example, "3" gives 3, and "abc"
			// gives 0, which then disables the minus button.
			int numdir = 0;
			try {
				numdir = Integer.valueOf(strNum);
			} catch (Exception e) {
			}
			cholder.tvIntro.setText(goodsInfo.pro_name + " " + cplx);
			cholder.tv_intro_one.setText(goodsInfo.pro_name + " " + cplx);
			cholder.tvPrice.setText(price);
			cholder.etNum.setText(goodsInfo.num);
			Glide.with(context).load(goodsInfo.picurl).into(cholder.ivAdapterListPic);
			cholder.tvColorSize.setText(attr);
			cholder.tv_color_size_one.setText(attr);
			cholder.tvBuyNum.setText("x" + goodsInfo.num);
			cholder.checkBox.setChecked(goodsInfo.isChoosed);
			// The minus button is disabled at a count of 1 or less, so a count of 1 cannot be
			// reduced here.
			if (numdir <= 1) {
				cholder.btReduce.setEnabled(false);
			} else {
				cholder.btReduce.setEnabled(true);
			}
			final ChildViewHolder holder = cholder;
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goodsInfo.isChoosed = ((CheckBox) view).isChecked();
					holder.checkBox.setChecked(((CheckBox) view).isChecked());
					checkInterface.checkChild(groupPosition, childPosition, ((CheckBox) view).isChecked());// 暴露子选接口
				}
			});

			holder.btAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the EditText so the callback can read and rewrite the shown count,
					// and passes the checked state so it can tell whether the item is currently
					// selected.
					modifyCountInterface.doIncrease(groupPosition, childPosition, holder.etNum, holder.checkBox.isChecked());// 暴露增加接口
				}
			});

			holder.btReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					modifyCountInterface.doDecrease(groupPosition, childPosition, holder.etNum, holder.checkBox.isChecked());// 暴露删减接口
				}
			});

			// While the shop is being edited, tapping an item does not open it.
			if (groups.get(groupPosition).isEdtor) {
				convertView.setOnClickListener(null);
			} else {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 商品跳转
						if (jump2Click != null) {
							jump2Click.click(2, goodsInfo);
						}
					}
				});
			}

			holder.tvGoodsDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast requires the adapter's context to be an Activity. Deletion happens
					// only after the dialog is confirmed, and it passes the item's _id along with
					// its positions.
					AlertCommDialog deleteWidth = new AlertCommDialog((Activity) context);
					deleteWidth.setContent("确认删除此商品吗?");
					deleteWidth.setEventOk(new AlertCommDialog.OnclickOk() {
						@Override
						public void event() {
							modifyCountInterface.childDelete(groupPosition, childPosition, goodsInfo._id);
						}
					});
					deleteWidth.show();
				}
			});
		}
		return convertView;
	}

	/**
	 * 子项不可选中
	 *
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Builds the price label from the type code. Type "0" gives only the money price. Type "1"
	 * adds dyb with one unit, and type "4" adds dybe with another. Every other code shows dyb
	 * alone. For example, type "1" with price 9.9 and dyb 5 gives "￥9.9+5e券".
	 */
	private String getPriceString(CartGInfo info, String types) {
		String price;
		if ("0".equals(types)) {
			price = "￥" + info.price;
		} else if ("1".equals(types)) {
			price = "￥" + info.price + "+" + info.dyb + "e券";
		} else if ("4".equals(types)) {
			price = "￥" + info.price + "+" + info.dybe + "e点";
		} else {
			// A1 A2
			price = info.dyb + "e券";
		}
		return price;
	}

	/**
	 * Widget references for one shop header, kept as the view tag.
	 */
	static class GroupViewHolder {
		CheckBox determineChekbox;
		TextView tvSourceName;
		TextView tvStoreEdtor;
		View view_cart1_shop_divider;
	}

	/**
	 * Widget references for one item row, kept as the view tag. It holds both the normal panel's
	 * and the edit panel's name and attribute views, which are filled together.
	 */
	static class ChildViewHolder {
		CheckBox checkBox;
		ImageView ivAdapterListPic;
		TextView tvIntro;
		TextView tv_intro_one;
		TextView tvColorSize;
		TextView tv_color_size_one;
		TextView tvPrice;
		TextView tvColorsize;
		TextView tvDiscountPrice;
		TextView tvBuyNum;
		TextView tvGoodsDelete;
		RelativeLayout rlNoEdtor;
		EditText etNum;
		LinearLayout llChangeNum;
		LinearLayout llEdtor;
		ImageButton btAdd;
		ImageButton btReduce;
	}

	/**
	 * Toggles one shop's edit mode. It holds the shop object itself, so the flag change lives in
	 * the data and survives view recycling.
	 */
	class GroupViewClick implements View.OnClickListener {
		private int groupPosition;
		private TextView edtor;
		private CartGInfo group;

		public GroupViewClick(int groupPosition, TextView edtor, CartGInfo group) {
			this.groupPosition = groupPosition;
			this.edtor = edtor;
			this.group = group;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == edtor.getId()) {
				// 店铺编辑
				if (group.isEdtor) {
					// 点击完成
					group.isEdtor = false;
				} else {
					// 点击编辑
					group.isEdtor = true;
				}
				// Redrawing lets both the header text and every item row of this shop pick up the
				// new edit flag.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 复选框接口
	 */
	public interface CheckInterface {
		/**
		 * 组选框状态改变触发的事件
		 *
		 * @param groupPosition
		 *            组元素位置
		 * @param isChecked
		 *            组元素选中与否
		 */
		public void checkGroup(int groupPosition, boolean isChecked);

		/**
		 * 子选框状态改变时触发的事件
		 *
		 * @param groupPosition
		 * @param childPosition
		 * @param isChecked
		 */
		public void checkChild(int groupPosition, int childPosition, boolean isChecked);
	}

	/**
	 * 数量增减及删除接口
	 */
	public interface ModifyCountInterface {
		/**
		 * Count changes are left to the implementer, which receives the row positions, the count
		 * field to update and whether the item is checked.
		 */
		public void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);
		public void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);
		/**
		 * Receives the item's _id along with its positions. It is called only after the user
		 * confirms the deletion dialog.
		 */
		public void childDelete(int groupPosition, int childPosition, int id);
	}
}
