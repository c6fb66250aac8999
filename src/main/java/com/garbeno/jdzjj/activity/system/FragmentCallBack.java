/*
 * Lets a fragment reach its hosting main activity and the service.
 */
package com.garbeno.jdzjj.activity.system;

import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.service.XXService;

public interface FragmentCallBack {
	public MainActivity getMainActivity();
	public XXService getService();
}
