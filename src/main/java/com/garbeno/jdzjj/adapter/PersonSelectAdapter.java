/*
 * Shows groups of departments in an expandable list whose pinned group header is driven through
 * ManagementListView.PersonHeaderAdapter. Group rows show the group name and swap their icon with
 * the expanded state. Each department row has two buttons: one opens TXLPersonActivity for that
 * department, and the other checks the department's org type in the local database and starts a
 * multi-department or single-department selection screen for a result with request code 2. The
 * list view reads header state from this adapter, and stores and reads back a click status per
 * group through a map.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.person.PersonDeptSelectActivity;
import com.garbeno.jdzjj.activity.person.PersonDeptsSelectActivity;
import com.garbeno.jdzjj.activity.person.PersonSelectActivity;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.person.TXLPersonActivity;
import com.garbeno.jdzjj.view.ManagementListView;

import java.util.HashMap;
import java.util.List;

/**
 * 联系人分组列表适配器
 */
public class PersonSelectAdapter extends BaseExpandableListAdapter implements
		ManagementListView.PersonHeaderAdapter {

	/**
	 * The result of either selection screen comes back to this activity with request code 2.
	 */
	private PersonSelectActivity context;
	/**
	 * Used only to ask whether a group is expanded when working out the pinned header state.
	 */
	private ManagementListView listView;
	private List<GroupDao> groupDep;
	/**
	 * Parallel to groupDep: childUser.get(i) holds the departments of groupDep.get(i), so both
	 * lists must have the same length and order.
	 */
	private List<List<DeptDao>> childUser;
	private List<String> bmksList;
	/**
	 * Maps a group position to the click status stored by the list view. Positions never stored
	 * read back as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	private String preActivityName;

	public PersonSelectAdapter(PersonSelectActivity personActivity,
			ManagementListView parentView, List<GroupDao> groupDep,
			List<List<DeptDao>> childUser, String preActivityName) {
		this.context = personActivity;
		this.listView = parentView;
		this.groupDep = groupDep;
		this.childUser = childUser;
		this.preActivityName = preActivityName;
	}

	@Override
	public void configurePersonHeader(View view, int groupPosition,
			int childPosition, int alpha) {
		((TextView) view.findViewById(R.id.groupto)).setText(groupDep.get(
				groupPosition).getGroupName());
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return this.childUser.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Rows are recycled, so both listeners are set again on every bind to stop a reused row
		// from keeping an older position.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.p_child, null);
		}
		// 功能按钮
		Button functionButton = (Button) convertView
				.findViewById(R.id.child_function);
		DeptDao _dd = this.childUser.get(groupPosition).get(childPosition);

		TextView tv_ChildTo = (TextView) convertView.findViewById(R.id.childto);

		tv_ChildTo.setText(_dd.getDeptName());

		functionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The department is fetched again at click time from the captured positions, not
				// from the _dd used for the label.
				DeptDao _dd = childUser.get(groupPosition).get(childPosition);
				Intent intent = new Intent(v.getContext(),
						TXLPersonActivity.class);
				intent.putExtra("deptID", _dd.getDeptID());
				v.getContext().startActivity(intent);

			}
		});

		Button btn = (Button) convertView.findViewById(R.id.child_btn);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DeptDao _dd = childUser.get(groupPosition).get(childPosition);

				DatabaseHelper dbHelper = new DatabaseHelper(context);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				bmksList = dbHelper.queryBmksDepId(db);

				// Org type 2 opens PersonDeptsSelectActivity with the department id, its name and
				// the caller's preActivityName. Any other type opens PersonDeptSelectActivity,
				// whose "preActivityName" extra holds the name looked up by id and whose
				// "_deptName" extra holds the name from the row.
				if (dbHelper.queryOrg_type(db, _dd.getDeptID()) == 2) {
					Intent intent = new Intent(v.getContext(),
							PersonDeptsSelectActivity.class);
					intent.putExtra("deptID", _dd.getDeptID());
					intent.putExtra("name", _dd.getDeptName());
					intent.putExtra("preActivityName", preActivityName);
					context.startActivityForResult(intent, 2);

				} else {
					String _deptName = dbHelper.queryDeptNameByID(db,
							_dd.getDeptID());
					Intent intent = new Intent(v.getContext(),
							PersonDeptSelectActivity.class);
					intent.putExtra("deptID", _dd.getDeptID());
					intent.putExtra("preActivityName", _deptName);
					intent.putExtra("_deptName", _dd.getDeptName());
					context.startActivityForResult(intent, 2);

				}

			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return this.childUser.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return this.groupDep.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return this.groupDep.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled header is reused. Otherwise p_group_header is inflated.
		View view = null;
		if (convertView != null) {
			view = convertView;
		}

		else {
			view = LayoutInflater.from(context).inflate(
					R.layout.p_group_header, null);
		}

		// 分组图标，随展开状态切换
		ImageView imageView = (ImageView) view.findViewById(R.id.groupIcon);

		TextView textView = (TextView) view.findViewById(R.id.groupto);
		textView.setText(this.groupDep.get(groupPosition).getGroupName());

		if (isExpanded) {
			imageView.setImageResource(R.drawable.p_btn_browser2);
		} else {
			imageView.setImageResource(R.drawable.p_btn_browser);
		}

		return view;
	}

	@Override
	public int getPersonHeaderState(int groupPosition, int childPosition) {

		// Returns 2 when the child is the last in its group, 0 for a group row (child -1) whose
		// group is collapsed, and 1 otherwise. For example, with 3 children, child 2 gives 2 and
		// child 0 gives 1. For an empty group, childCount - 1 is -1, so the group row gives 2 even
		// when collapsed.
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

		// A later status for the same group replaces the earlier one.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {

		if (groupStatusMap.containsKey(groupPosition)) {
			// The stored Integer is unboxed. Only values put through setGroupClickStatus are read
			// here.
			return groupStatusMap.get(groupPosition);

		} else {
			return 0;
		}
	}
}
