package com.garbeno.jdzjj.person.select1.adapter;

import android.content.Context;

/**
 * Department list of SelectPersonAct: as the multi-person picker's, but every tapped department
 * stays ticked, since each tap adds it to the selection.
 */
public class OneTwoAdapter extends com.garbeno.jdzjj.person.select.adapter.OneTwoAdapter {

	public OneTwoAdapter(Context context, OnTwoItemClickListener listener) {
		super(context, listener);
		tick = true;
	}
}
