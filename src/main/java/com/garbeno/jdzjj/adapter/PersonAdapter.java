/*
 * Feeds an expandable contact list in which each group row holds a list of departments, and fills
 * the pinned header that ManagementListView draws over that list. groupDep and childUser run in
 * parallel: the group at index i owns the department list at childUser index i, and the header,
 * count and child methods all index both lists by the same group position. Each department row has
 * two buttons. Each button looks up its department when it is clicked and starts a person or
 * department screen; the second button consults the local database first. Per-group click states
 * are kept only in this adapter, keyed by group position.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.person.PersonDeptActivity;
import com.garbeno.jdzjj.person.PersonDeptsActivity;
import com.garbeno.jdzjj.person.TXLPersonActivity;
import com.garbeno.jdzjj.view.ManagementListView;

import java.util.HashMap;
import java.util.List;

public class PersonAdapter extends BaseExpandableListAdapter implements
		ManagementListView.PersonHeaderAdapter {
	/**
	 * Group rows in display order; its indices are the group positions used throughout the
	 * adapter.
	 */
	private List<GroupDao> groupDep;
	// 各分组下的部门列表
	private List<List<DeptDao>> childUser;
	private Context context;
	// 联系人列表控件
	private ManagementListView listView;
	// group点击状态
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	/**
	 * Passed unchanged to PersonDeptsActivity; the single-department screen gets a name read from
	 * the database instead.
	 */
	private String preActivityName;
	private List<String> bmksList;

	/**
	 * Keeps the lists by reference, so later changes to them show up here. childUser must hold one
	 * inner list per entry of groupDep, or getChildrenCount throws for the extra groups.
	 */
	public PersonAdapter(Context context, ManagementListView listView,
			List<GroupDao> groupDep, List<List<DeptDao>> childUser,
			String preActivityName) {
		this.context = context;
		this.listView = listView;
		this.groupDep = groupDep;
		this.childUser = childUser;
		this.preActivityName = preActivityName;
	}

	/**
	 * Writes the same group name that getGroupView shows, so the pinned header matches the group
	 * it stands for; only the group position is used.
	 */
	@Override
	public void configurePersonHeader(View header, int groupPosition,
			int childPosition, int flatPosition) {
		TextView tv_groupTo = (TextView) header.findViewById(R.id.groupto);
		tv_groupTo.setText(groupDep.get(groupPosition).getGroupName());
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childUser.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// 返回child位置
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row keeps its old listeners, so both buttons get new listeners on every bind
		// below, and the closures capture this call's positions.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.p_child,
					null);
		}
		Button btn = (Button) convertView.findViewById(R.id.child_function);
		DeptDao _dd = childUser.get(groupPosition).get(childPosition);
		TextView tv_ChildTo = (TextView) convertView.findViewById(R.id.childto);
		// 显示部门名称
		tv_ChildTo.setText(_dd.getDeptName());
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looked up again on click instead of reusing the outer _dd, so it reflects
				// childUser as it is when the button is pressed.
				DeptDao _dd = childUser.get(groupPosition).get(childPosition);
				Intent mIntent = new Intent(v.getContext(),
						TXLPersonActivity.class);
				mIntent.putExtra("deptID", _dd.getDeptID());
				v.getContext().startActivity(mIntent);
			}
		});
		final Button btn_dept = (Button) convertView.findViewById(R.id.child_btn);
		btn_dept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeptDao _dd = childUser.get(groupPosition).get(childPosition);
				// 获取数据库中的内容
				DatabaseHelper dbHelper = new DatabaseHelper(context);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// 获取部门内控信息
				bmksList = dbHelper.queryBmksDepId(db);
				// 跳转到部门 或机构 列表界面
				if (dbHelper.queryOrg_type(db, _dd.getDeptID()) == 2) {
					Intent _intent = new Intent(v.getContext(),
							PersonDeptsActivity.class);
					_intent.putExtra("deptID", _dd.getDeptID());
					_intent.putExtra("name", _dd.getDeptName());
					_intent.putExtra("preActivityName", preActivityName);
					v.getContext().startActivity(_intent);
				} else {
					String _deptName = dbHelper.queryDeptNameByID(db,
							_dd.getDeptID());
					Intent intent = new Intent(v.getContext(),
							PersonDeptActivity.class);
					intent.putExtra("deptID", _dd.getDeptID());
					intent.putExtra("preActivityName", _deptName);
					intent.putExtra("_deptName", _dd.getDeptName());
					v.getContext().startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childUser.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupDep.get(groupPosition);
	}

	/**
	 * A group never passed to setGroupClickStatus reports 0.
	 */
	@Override
	public int getGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {

			return groupStatusMap.get(groupPosition);
		} else {
			return 0;

		}
	}

	@Override
	public int getGroupCount() {
		return groupDep.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.p_group_header, null);
		}
		GroupDao gd = groupDep.get(groupPosition);
		ImageView iv_groupIcon = (ImageView) convertView
				.findViewById(R.id.groupIcon);
		TextView tv_groupTo = (TextView) convertView.findViewById(R.id.groupto);
		tv_groupTo.setText(gd.getGroupName());
		// The icon is set from the expanded state on every bind, because a recycled view may carry
		// the other icon.
		if (isExpanded) {
			iv_groupIcon.setImageResource(R.drawable.p_btn_browser2);
		} else {
			iv_groupIcon.setImageResource(R.drawable.p_btn_browser);
		}
		return convertView;
	}

	// 返回值：2 顶部标题被推上，0 不显示，1 显示
	@Override
	public int getPersonHeaderState(int groupPosition, int childPosition) {
		// Example: with 4 children, childPosition 3 returns 2, so the header is pushed up by the
		// next group; childPosition -1 on a collapsed group returns 0; any other position returns
		// 1. With 0 children, childCount - 1 is -1, so position -1 returns 2 before the collapsed
		// test is reached.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Child and group ids are plain positions, not tied to the data, so false is the matching
	 * answer.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		// A later call for the same position replaces the earlier status.
		groupStatusMap.put(groupPosition, status);// 存放分组 位置-》点击状态
	}

}
