package com.garbeno.jdzjj.adapter.metting;

import android.content.Context;

import com.garbeno.jdzjj.bean.MeetingApprove;

import java.util.List;

/**
 * Bookings in the approver's list: as MeetingAdapter, plus the applicant and the department.
 */
public class MeetingApproveAdapter extends MeetingAdapter {

	public MeetingApproveAdapter(Context context, List<MeetingApprove> list) {
		super(context, list);
	}

	@Override
	protected String getName(MeetingApprove m) {
		String dept = m.getDepartname() == null || "null".equals(m.getDepartname()) ? "" : " " + m.getDepartname();
		return m.getRealname() + dept;
	}
}
