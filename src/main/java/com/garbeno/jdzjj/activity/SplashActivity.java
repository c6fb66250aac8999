/*
 * Requests the storage permission group plus READ_PHONE_STATE through AndPermission at launch,
 * then moves on to LoginActivity once they are granted. Both requests use REQUEST_CODE_PERMISSION
 * and report to the same permissionListener. On a denial it shows a toast, and if any denial is
 * permanent it opens the library's settings dialog under REQUEST_CODE_SETTING. Returning from that
 * dialog lands in onActivityResult, which repeats the same request.
 */
package com.garbeno.jdzjj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;

import java.util.List;

public class SplashActivity extends Activity {

	/**
	 * Passed alongside Permission.STORAGE, so a single request covers both sets.
	 */
	String[] mPermissionsArrays = new String[] { "android.permission.READ_PHONE_STATE" };

	private Context mContext;
	/**
	 * The two codes tell the permission callback apart from the return from the settings dialog.
	 */
	private static final int REQUEST_CODE_PERMISSION = 100;
	private static final int REQUEST_CODE_SETTING = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_splash);

		// Set before the request starts because the listener builds its Intent, toast and checks
		// from mContext.
		mContext = this;

		AndPermission.with(mContext).requestCode(REQUEST_CODE_PERMISSION).permission(Permission.STORAGE, mPermissionsArrays).callback(permissionListener)
				.start();
	}

	/**
	 * Receive and handle permission results.
	 */
	public PermissionListener permissionListener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
			if (requestCode == REQUEST_CODE_PERMISSION) {
				startActivity(new Intent(mContext, LoginActivity.class));
				// Finishing removes the splash screen from the back stack, so pressing back from
				// the login screen does not return here.
				finish();
			}
		}

		@Override
		public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
			if (requestCode == REQUEST_CODE_PERMISSION) {
				Toast.makeText(mContext, "失败提示", Toast.LENGTH_SHORT).show();
			}

			// Runs for any request code, not only REQUEST_CODE_PERMISSION. The settings dialog
			// appears only for permissions the user refused permanently, and its result comes back
			// to onActivityResult.
			if (AndPermission.hasAlwaysDeniedPermission(mContext, deniedPermissions)) {
				AndPermission.defaultSettingDialog(SplashActivity.this, REQUEST_CODE_SETTING).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the system settings: the permissions are checked again.
		if (requestCode == REQUEST_CODE_SETTING) {
			// Reuses REQUEST_CODE_PERMISSION whatever resultCode is, so the same onSucceed branch
			// can still open the login screen.
			AndPermission.with(mContext).requestCode(REQUEST_CODE_PERMISSION).permission(Permission.STORAGE, mPermissionsArrays).callback(permissionListener)
					.start();
		}
	}

}
