/*
 * Gesture-password screen that either checks a drawn pattern against the stored one in
 * StaticParam.GUSTUREPWD or lets the user record a new pattern. When opened with flag "0" a
 * correct pattern moves on to drawing a new one; with any other flag it starts XXService and the
 * main screen picked by StaticParam.MAINVIEW_ID. A new pattern goes through STEP_2 (first drawing,
 * then "继续") and STEP_3 (matching redraw, then "保存"). Saving hands the pattern to a background
 * request, and mHandler sets ISGUSPWD to "1" and closes the screen on the main thread once the
 * server reports errorCode 0.
 */
package com.garbeno.jdzjj.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.activity.MainGridView;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.service.XXService;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.utils.StringUtil;
import com.garbeno.jdzjj.view.LocusPassWordView;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends Activity {
	TextView mTips;
	/**
	 * Starting step, used while the drawn pattern is still being checked against the stored one.
	 */
	private static final int STEP_1 = 1;
	/** 密码正确，进入设置 */
	private static final int STEP_2 = 2;
	private static final int STEP_3 = 3; // 重新绘制
	Button buttonReset, buttonSave;
	private int step;
	/**
	 * While true, each finished drawing is compared with the stored pattern; it is cleared after a
	 * correct match or when no pattern is stored.
	 */
	private boolean needverify = true;
	private boolean mSetGusture = true;
	/**
	 * Latest drawing as a digit string, emptied after a wrong verification so that Save refuses
	 * it.
	 */
	private String password;
	private String firstPassword;
	private String flag;
	private JSONObject jsonResult;
	private LocusPassWordView lpwv;
	private Toast toast;
	
	/**
	 * Reuses one Toast, so a new message replaces the one on screen instead of queueing behind it.
	 */
	private void showToast(CharSequence message) {
		if (this.toast == null) {
			this.toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			this.toast.setText(message);
		}
		this.toast.show();
	}
	
	// 处理修改结果
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				try {
					// A null jsonResult, from a failed or empty request, is treated the same as a
					// nonzero errorCode.
					if(jsonResult != null && jsonResult.getInt("errorCode") == 0){
						StaticParam.ISGUSPWD = "1";
						finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this);
						// 通知详情加载失败
						builder.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.setpassword_activity);
		step = STEP_1;
		// The launching Intent must carry a "flag" extra; "0" is sent from the settings screen and
		// anything else is treated as unlocking on entry.
		flag = this.getIntent().getExtras().getString("flag");
		mTips = (TextView) findViewById(R.id.tips);
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		// 图案绘制完成
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				// Point indices are zero-based and each becomes a 1-based digit, e.g. "0,4,8"
				// gives "1"+"5"+"9" = "159", matching the format of the stored pattern.
				String points[] = mPassword.split(",");
				String pattern = "";
				for (int i = 0; i < points.length; i++) {
					pattern = pattern + (Integer.parseInt(points[i]) + 1);
				}
				password = pattern;
				if (needverify) {
					if (StaticParam.GUSTUREPWD.equals(pattern)) {
						// flag 为 "0"：从设置菜单进入
						if(flag.equals("0")){
							step = STEP_2;
							lpwv.clearPassword();
							needverify = false;
							buttonReset.setVisibility(View.VISIBLE);
							buttonSave.setVisibility(View.VISIBLE);
							buttonSave.setText("继续");
							buttonSave.setEnabled(false);
							mTips.setTextColor(Color.WHITE);
							mTips.setText("请绘制新的解锁手势密码图案");
						} else {
							// Unlock path: a MAINVIEW_ID other than 0 or 1 starts no screen, but
							// this one still finishes.
							startService(new Intent(SetPasswordActivity.this, XXService.class));
							if(StaticParam.MAINVIEW_ID==0){
								startActivity(new Intent(SetPasswordActivity.this, MainActivity.class));
							}else if(StaticParam.MAINVIEW_ID==1){
								startActivity(new Intent(SetPasswordActivity.this, MainGridView.class));
							}
							finish();
						}
					} else {
						mTips.setTextColor(Color.RED);
						mTips.setText("错误的手势密码图案,请重新绘制");
						lpwv.clearPassword();
						password = "";
					}
				} else {
					if (step == STEP_2) {
						// 首次绘制新图案
						firstPassword = password;
						mTips.setText("当前绘制的解锁手势密码图案已记录");
						buttonSave.setEnabled(true);
					}
					if (step == STEP_3) {
						// The confirmation must equal the first drawing exactly; only then can
						// Save be pressed.
						if (firstPassword.equals(password)) {
							buttonSave.setEnabled(true);
							buttonSave.setText("保存");
							mTips.setTextColor(Color.WHITE);
							mTips.setText("您将使用的新解锁手势密码图案");
						} else {
							buttonSave.setEnabled(false);
							mTips.setTextColor(Color.RED);
							mTips.setText("两次输入的解锁手势密码图案不一致");
						}
					}
				}
			}
		});
		android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tvSave:
					if (StringUtil.isNotEmpty(password)) {
						// 步骤3  设置密码
						if (step == STEP_3) {
							lpwv.resetPassWord(password);
							StaticParam.GUSTUREPWD = password;
							// GUSTUREPWD changes locally before the server answers; ISGUSPWD
							// changes only on success.
							updatePwd();
						}
						// 步骤2 重新绘制密码
						if (step == STEP_2) {
							step = STEP_3;
							buttonSave.setEnabled(false);
							buttonSave.setText("保存");
							mTips.setTextColor(Color.WHITE);
							mTips.setText("再次绘制解锁手势密码图案进行确认");
							lpwv.clearPassword();
						}
					} else {
						lpwv.clearPassword();
						showToast("手势密码图案不能为空,请输入手势密码图案");
					}
					break;
				// Clears the drawing and restores the prompt without changing step or
				// firstPassword.
				case R.id.tvReset:
					if (step == STEP_2) {
						mTips.setText("请绘制新的解锁手势密码图案");
					}
					if (step == STEP_3) {
						mTips.setTextColor(Color.WHITE);
						mTips.setText("再次绘制解锁手势密码图案进行确认");
					}
					lpwv.clearPassword();
					break;
				case R.id.back_btn:
					finish();
					break;
				default:
					break;
				}
			}

		};

		buttonSave = (Button) findViewById(R.id.tvSave);
		buttonSave.setOnClickListener(mOnClickListener);
		buttonReset = (Button) findViewById(R.id.tvReset);
		buttonReset.setOnClickListener(mOnClickListener);

		// No stored pattern means there is nothing to verify, so the screen goes straight to
		// drawing a new one.
		if (StaticParam.GUSTUREPWD == null || StaticParam.GUSTUREPWD.equals("")) {
			step = STEP_2;
			needverify = false;
			buttonReset.setVisibility(View.VISIBLE);
			buttonSave.setVisibility(View.VISIBLE);
			buttonSave.setText("继续");
			buttonSave.setEnabled(false);
			mTips.setText("请绘制新的解锁手势密码图案");
		} else {
			// Buttons stay hidden until verification succeeds and the STEP_2 branch shows them.
			buttonReset.setVisibility(View.INVISIBLE);
			buttonSave.setVisibility(View.INVISIBLE);
			mTips.setText("请确认已保存的解锁手势密码图案");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	// 监听物理键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen in both modes, including the unlock path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Runs the request off the main thread; on an exception nothing is posted, so the user sees
	 * neither a dialog nor the screen closing.
	 */
	private void updatePwd(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					// 提交手势密码设置
					JSONObject object = new JSONObject();
					object.put("userid", StaticParam.USER_ID);
					object.put("ifGusPwd", "1");
					object.put("gusturePwd", StaticParam.GUSTUREPWD);
					jsonResult = HttpComm.getData("updatePwd", object);
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};
		thread.start();
	}

}
