/*
 * Settings menu whose rows open other screens, with a switch showing whether a gesture password is
 * on (StaticParam.ISGUSPWD "1"). Turning the switch on opens SetPasswordActivity with flag "0",
 * which stores the new state itself. Turning it off sends a background request, and mHandler sets
 * ISGUSPWD to "0" after the server succeeds. onResume reads ISGUSPWD again, so the switch and the
 * gesture row match the stored state whenever this screen returns to the front.
 */
package com.garbeno.jdzjj.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.LoginActivity;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.activity.MainGridView;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.SwitchView;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {

	// 声明变量
	private RelativeLayout rl_bb, rl_pz, rl_qh, rl_gv, rl_log, rl_ss, rl_mm;
	private ImageButton back_btn;
	private JSONObject jsonResult;
	private SwitchView viewSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		// 获取实例
		rl_pz = (RelativeLayout) findViewById(R.id.rl_pz);
		rl_qh = (RelativeLayout) findViewById(R.id.rl_qh);
		rl_ss = (RelativeLayout) findViewById(R.id.rl_ss);
		rl_gv = (RelativeLayout) findViewById(R.id.rl_gv);
		rl_log = (RelativeLayout) findViewById(R.id.rl_log);
		rl_mm = (RelativeLayout) findViewById(R.id.rl_mm);
		rl_bb = (RelativeLayout) findViewById(R.id.rl_bb);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		// 给按钮设置点击监听事件
		rl_pz.setOnClickListener(this);
		rl_qh.setOnClickListener(this);
		rl_ss.setOnClickListener(this);
		rl_gv.setOnClickListener(this);
		rl_log.setOnClickListener(this);
		rl_mm.setOnClickListener(this);
		rl_bb.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		// 实例化
		viewSwitch = (SwitchView) findViewById(R.id.view_switch);
		// ISGUSPWD must be non-null here; "1" means a gesture password is set.
		if(StaticParam.ISGUSPWD.equals("1")){
			viewSwitch.setOpened(true);
			rl_ss.setEnabled(false);
		} else {
			viewSwitch.setOpened(false);
			rl_ss.setEnabled(true);
		}
		// 点击监听事件，开
		viewSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				// Only the switch changes now; ISGUSPWD turns "1" after SetPasswordActivity saves,
				// and onResume puts the switch back if the user leaves without saving.
				viewSwitch.setOpened(true);
				// 跳转到手势密码设置
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, SetPasswordActivity.class);
				intent.putExtra("flag", "0");
				startActivity(intent);
				rl_ss.setEnabled(true);
			}

			// 点击监听事件，关
			@Override
			public void toggleToOff(View view) {
				viewSwitch.setOpened(false);
				rl_ss.setEnabled(false);
				// The switch is shown off before the server confirms; on failure a dialog appears
				// and ISGUSPWD keeps its value.
				updatePwd();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 频道
		case R.id.rl_pz:
			intent = new Intent();
			intent.setClass(this, ChannelActivity.class);
			startActivity(intent);
			break;
		// 切换界面
		case R.id.rl_qh:
			intent = new Intent();
			intent.setClass(this, ChangeViewActivity.class);
			startActivity(intent);
			break;
		// 手势密码
		case R.id.rl_ss:
			intent = new Intent();
			intent.setClass(this, SetPasswordActivity.class);
			intent.putExtra("flag", "0");
			startActivity(intent);
			break;
		// 关于
		case R.id.rl_gv:
			intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		//退出当前账号
		case R.id.rl_log:
			// Writes autologin "0" to the "test" preferences with a synchronous commit, then opens
			// login; this screen is not finished.
			SharedPreferences mySharedPreferences = this.getSharedPreferences(
					"test", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("autologin", "0");
			editor.commit();

			intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mm:
			intent = new Intent(SettingActivity.this,UpdatePwdActivity.class);
			startActivity(intent);
			break;
		// 工具
		case R.id.rl_bb:
			intent = new Intent();
			intent.setClass(this, ToolActivity.class);
			startActivity(intent);
			break;
		// Finishes whichever main screen is live, then starts the one MAINVIEW_ID selects; with
		// any other MAINVIEW_ID the click does nothing.
		case R.id.back_btn:
			if(StaticParam.MAINVIEW_ID==0){
				intent = new Intent();
				intent.setClass(this, MainActivity.class);
				if(MainActivity.Main_active){
					MainActivity.instance.finish();
				}else if(MainGridView.Main_active){
					MainGridView.instance.finish();
				}
				startActivity(intent);
				finish();
			} else if(StaticParam.MAINVIEW_ID==1){
				intent = new Intent();
				intent.setClass(this, MainGridView.class);
				if(MainGridView.Main_active){
					MainGridView.instance.finish();
				}else if(MainActivity.Main_active){
					MainActivity.instance.finish();
				}
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Disables the gesture password on the server by sending ifGusPwd "0" with an empty pattern;
	 * exceptions are only logged.
	 */
	private void updatePwd(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					// 提交关闭手势密码
					JSONObject object = new JSONObject();
					object.put("userid", StaticParam.USER_ID);
					object.put("ifGusPwd", "0");
					object.put("gusturePwd", "");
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
	
	// 处理修改结果
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				try {
					if(jsonResult != null && jsonResult.getInt("errorCode") == 0){
						StaticParam.ISGUSPWD = "0";
						// Calls onResume directly so the switch and the gesture row reflect the
						// new ISGUSPWD value.
						onResume();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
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
	
	@Override
	protected void onResume() {
		// Keeps the UI in step with ISGUSPWD after returning from SetPasswordActivity or after a
		// disable request succeeds.
		if(StaticParam.ISGUSPWD.equals("1")){
			viewSwitch.setOpened(true);
			rl_ss.setEnabled(false);
		} else {
			viewSwitch.setOpened(false);
			rl_ss.setEnabled(true);
		}
		super.onResume();
	}
}
