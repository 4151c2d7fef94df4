/*
 * Adapter that shows categories as a two-level expandable list and highlights the current
 * selection. Parent groups are held in groupList, and each group's children are looked up in
 * childList using that group's KIND_ID. setPos stores the selected group and child and keeps the
 * group selected before it in tempPos. The getView methods compare these positions to colour the
 * rows, and setPos does not redraw anything by itself.
 */
package com.dd369.doying.base;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd369.doying.domain.FenLeiBean;
import com.example.doying.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FoodListExpandableListAdapter extends BaseExpandableListAdapter {
	private ArrayList<FenLeiBean> groupList = new ArrayList<FenLeiBean>();
	private LinkedHashMap<String, ArrayList<FenLeiBean>> childList = new LinkedHashMap<String, ArrayList<FenLeiBean>>();
	private LayoutInflater mChildInflater, mGroupInflater;
	/**
	 * Both groupPos and childPos start at 0, so the first group and its first child are
	 * highlighted until setPos is called.
	 */
	private int groupPos = 0, childPos = 0,tempPos = 0;

	/**
	 * Passing null for either collection keeps the empty default; a non-null collection is kept by
	 * reference rather than copied.
	 */
	public FoodListExpandableListAdapter(Context context,
			ArrayList<FenLeiBean> groupData,
			LinkedHashMap<String, ArrayList<FenLeiBean>> childData) {
		if (childData != null) {
			childList = childData;
		}
		if (groupData != null) {
			groupList = groupData;
		}
		mChildInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getGroupCount() {
		return (groupList == null) ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose KIND_ID has no entry in childList reports 0 children, so it expands to
		// nothing.
		return (childList == null) ? 0
				: (childList.get(groupList.get(groupPosition).KIND_ID) == null) ? 0
						: childList.get(groupList.get(groupPosition).KIND_ID)
								.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (groupList == null) ? null : groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (childList == null) ? null
				: (childList.get(groupList.get(groupPosition).KIND_ID) == null) ? null
						: childList.get(groupList.get(groupPosition).KIND_ID)
								.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Every child in a group gets the group's position as its id; hasStableIds returns false, so
	 * the list does not rely on these ids.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupHolder holder;
		// A recycled row already carries its GroupHolder as its tag, so its views are not looked
		// up again.
		if (convertView == null) {
			convertView = mGroupInflater.inflate(R.layout.item_food_list_fl, null);
			holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(R.id.food_bsj_list_title);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.food_bsj_list_root_linear);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		FenLeiBean group = groupList.get(groupPosition);
		String name = group.KIND_NAME;
		holder.title.setText(name);
		// Only the group index is checked here, so the selected group's row is highlighted no
		// matter which child is chosen.
		if (groupPos == groupPosition) {
			holder.linear.setBackgroundColor(Color.parseColor("#f4f4f4"));
			holder.title.setTextColor(Color.RED);
		} else {
			holder.linear.setBackgroundColor(Color.WHITE);
			holder.title.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView tv;
		// The child layout's root view is the TextView itself, so the row is cast directly with no
		// holder.
		if (convertView == null) {
			convertView = mChildInflater.inflate(R.layout.item_food_fl_sj, parent, false);
			tv = (TextView) convertView;
		} else {
			tv = (TextView) convertView;
		}
		// Children are found through the parent group's KIND_ID, the same key that
		// getChildrenCount uses.
		List<FenLeiBean> childData = childList.get(groupList.get(groupPosition).KIND_ID);
		FenLeiBean data = childData.get(childPosition);
		String name = data.KIND_NAME;
		tv.setText(name);
		// Both the group and child index are compared, so only the selected child is highlighted.
		if (groupPos == groupPosition && childPos == childPosition) {
			tv.setBackgroundColor(Color.parseColor("#f4f4f4"));
			tv.setTextColor(Color.RED);
		} else {
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextColor(Color.BLACK);
		}
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	class GroupHolder {
		public TextView title;
		public LinearLayout linear;
	}

	private void initData() {
		FenLeiBean shop = new FenLeiBean();
		shop.KIND_ID = "123";
		shop.KIND_NAME = "测试one";

		FenLeiBean shop2 = new FenLeiBean();
		shop2.KIND_ID = "1234";
		shop2.KIND_NAME= "测试2";

		FenLeiBean user3 = new FenLeiBean();
		user3.KIND_ID = "12345";
		user3.KIND_NAME= "测试3";

		groupList.add(shop);
		groupList.add(shop2);
		groupList.add(user3);

		childList.put("123",groupList);
		childList.put("12345",groupList);
	}

	/**
	 * The previous group goes into tempPos before being replaced: if groupPos is 2, setPos(5, 1)
	 * leaves tempPos 2, groupPos 5 and childPos 1.
	 */
	public void setPos(int groupPos, int childPos) {
		this.tempPos = this.groupPos;
		this.groupPos = groupPos;
		this.childPos = childPos;
	}
	public int getTempPos() {
		return tempPos;
	}

	public int getGroupPos(){
		return this.groupPos;
	}


	public int getChildPos(){
		return this.childPos;
	}
	/**
	 * @return the groupList
	 */
	public ArrayList<FenLeiBean> getGroupList() {
		return groupList;
	}

	/**
	 * @param groupList
	 *            the groupList to set
	 */
	public void setGroupList(ArrayList<FenLeiBean> groupList) {
		this.groupList = groupList;
	}

	/**
	 * @return the childList
	 */
	public HashMap<String, ArrayList<FenLeiBean>> getChildList() {
		// Returns the LinkedHashMap itself under its HashMap type, so iterating over it follows
		// insertion order.
		return childList;
	}

	/**
	 * @param childList
	 *            the childList to set
	 */
	public void setChildList(
			LinkedHashMap<String, ArrayList<FenLeiBean>> childList) {
		this.childList = childList;

	}
}
