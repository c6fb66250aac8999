/*
 * A login screen that checks an account and password against an HTTP "login" endpoint, then loads
 * the organisation's directory into a local database before logging in to the chat service. Each
 * network call runs on its own worker thread, stores its reply in the shared jsonResult field and
 * posts a message code to a main-thread Handler: 1 for a login reply, 2 for a failure, 3 for a
 * directory reply. The handler fills StaticParam with the menus, user and department, saves
 * credentials as the two checkboxes select, and chooses a department. The department then leads to
 * getPerson, SynData and getLogin. XXService is started and bound in onCreate; its
 * connectionStatusChanged callback opens the next screen. A push token request and a version check
 * run alongside and use their own handlers.
 */
package com.garbeno.jdzjj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.setting.SetPasswordActivity;
import com.garbeno.jdzjj.bean.BmksDao;
import com.garbeno.jdzjj.bean.ChannelItem;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.bean.SynDataObj;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.service.IConnectionStatusCallback;
import com.garbeno.jdzjj.service.XXService;
import com.garbeno.jdzjj.utils.CommonUtil;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.utils.L;
import com.garbeno.jdzjj.utils.PreferenceUtils;
import com.garbeno.jdzjj.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the login button and connection results from XXService after
 * onServiceConnected registers it.
 */
public class LoginActivity extends Activity implements OnClickListener,
		IConnectionStatusCallback {
	/**
	 * Message code used by mHandler to report that the chat login took too long.
	 */
	private final static int LOGIN_OUT_TIME = 0;
	public static final String LOGIN_ACTION = "com.tzoa.action.LOGIN";
	/**
	 * Last reply from submit or getPerson; each handler case reads this field, not the message, so
	 * it sees whichever reply was stored last.
	 */
	private JSONObject jsonResult;
	private Context mContext;
	private TextView privacy;
	private Boolean loginState;
	private AutoCompleteTextView cardNumAuto;
	private EditText passwordET;
	private Button loginBtn;
	private String cardNumStr;
	private String passwordStr;
	/**
	 * "passwordFile" preferences, which map each saved account name to its password and also
	 * supply the account drop-down.
	 */
	private SharedPreferences sp;
	/**
	 * "test" preferences holding the last account, password, UserName and the "autologin" mode:
	 * "1" auto-login only, "2" auto-login with saved password, "3" saved password only.
	 */
	private SharedPreferences sp_pass;
	private CheckBox savePasswordCB;
	/**
	 * Recreated by each showDialog call; the handlers dismiss whichever instance it refers to.
	 */
	private Dialog progressDialog;
	private XXService mXxService;
	/**
	 * Index of the department chosen in the selection dialog, updated as items are tapped.
	 */
	private int seleNum;// 选择的部门
	private CheckBox autologinCB;
	private String autolog_flag = "";
	/**
	 * Department names in reply order, which gives the dialog's item order; deptMap maps each name
	 * back to its id.
	 */
	private List<String> dept_List = new ArrayList<String>();
	Map<String, String> deptMap = new HashMap<String, String>();
	private String UserName;
	private SharedPreferences recordsecret;
	private ConnectionOutTimeProcess mLoginOutTimeProcess;
	private String type;
	private String password;
	private String account;
	/**
	 * Sent as defaultmenuhave with each login request; the server answers with the menus the user
	 * gets in menuhave and menuother.
	 */
	private String menuStr = "公文处理,通知公告,公文查询,打卡签到,通讯录,政务邮件,政务期刊,会议室管理,内部短信,个人日程,请假管理,出差管理,用餐管理,耗材管理,用车管理,公文收藏,系统设置";
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the window feature has to happen before setContentView, or the framework
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		// 加载登陆前的布局
		setContentView(R.layout.activity_login_ereb);
		// Starting the service and then binding lets it outlive this activity's binding.
		Intent bIntent = new Intent(this, XXService.class);// 传递过去
		startService(bIntent);
		bindXMPPService();// 与服务建立关联
		sp_pass = getSharedPreferences("test", Context.MODE_PRIVATE);
		// "s" is the fallback when no mode has been stored, and it matches none of the modes
		// checked in findViewById.
		autolog_flag = sp_pass.getString("autologin", "s");
		mContext = this;
		getToken();
		// DENGLU goes to 1 only after connectionStatusChanged reports a successful connection.
		StaticParam.DENGLU = 0;// 每次进入登录页面时为零
		// 获取手机信息
		StaticParam.MEID = CommonUtil.getMEID(mContext);
		StaticParam.IMSI = CommonUtil.getIMSI(mContext);
		// Must run after mContext and autolog_flag are set, because the auto-login branches read
		// the flag and submit at once.
		findViewById();// 初始化控件

		// 检查版本
		updateApp();
	}
	/**
	 * 获取token的方法，可以在子线程中提交
	 */
	private void getToken(){
		// The token call blocks, so it runs off the main thread; results are passed to
		// tokenHandler, which only logs them.
		new Thread() {
			
			public void run() {
				try{
					// 从agconnect-services.json文件中读取appId
					String appId = AGConnectServicesConfig.fromContext(mContext).getString("client/app_id");
					// 输入token标识"HCM"
					String tokenScope = "HCM";
					// Uses the app id from the AGConnect config with scope "HCM"; an empty result
					// skips sendRegTokenToServer.
					token = HmsInstanceId.getInstance(mContext).getToken(appId, tokenScope);
					Message message = new Message();
						message.what = 1;
						message.obj = "获取的token值为：" + token;
					tokenHandler.sendMessage(message);
					Log.i("Token:", "get token:" + token);
					// 判断token是否为空，如果不为空则提交token到服务器
					if (!TextUtils.isEmpty(token)) {
						sendRegTokenToServer(token);
					}
				}catch(Exception e){
					// Any failure in reading the config or the token is logged and posted with the
					// same message code as a success.
					Log.e("异常:", "get token failed, " + e);
					Message message = new Message();
						message.what = 1;
						message.obj = "获取token报错：" + e.toString();
					tokenHandler.sendMessage(message);
				}
			}
		}.start();

	}
	// 此方法仅为示例，需要开发者将token上传到自己的服务器，再由自己的服务器统一向华为Push服务器发送消息
	private void sendRegTokenToServer(String token) {
		// Posts the token to tokenHandler and logs it; nothing is sent over the network here.
		Message message = new Message();
			message.what = 1;
			message.obj = "获取token：" + token;
		tokenHandler.sendMessage(message);
		Log.i("Token:", "sending token to server. token:" + token);
	}
	/* 绑定xmpp服务 */
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		// To bind service
		Intent mServiceIntent = new Intent(this, XXService.class);
		mServiceIntent.setAction(LoginActivity.LOGIN_ACTION);
		// The flags are distinct bits, so adding them gives the same value as OR-ing them;
		// BIND_AUTO_CREATE creates the service if it is not running.
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}
	/* 取消XXService的绑定 */
	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when this connection is not bound, which
		// is caught and logged.
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	/**
	 * Overloads the framework's findViewById(int) to wire up the views, then applies the stored
	 * auto-login mode.
	 */
	protected void findViewById() {
		privacy = ((TextView) findViewById(R.id.privacy));
		privacy.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PrivacyActivity.class);
				startActivity(intent);
			}
		});
		cardNumAuto = (AutoCompleteTextView) this.findViewById(R.id.cardNumAuto);
		passwordET = (EditText) this.findViewById(R.id.passwordET);
		loginBtn = (Button) this.findViewById(R.id.login);
		loginBtn.setOnClickListener(this);
		// Has to be loaded before the text watcher below fires, because the watcher reads it.
		sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		autologinCB = (CheckBox) findViewById(R.id.autologinCB);
		autologinCB.setChecked(false);
		savePasswordCB = (CheckBox) findViewById(R.id.savePasswordCB);
		// Saving the password is on by default; the stored modes below may override both boxes.
		savePasswordCB.setChecked(true);
		// With a threshold of 1, the drop-down opens after a single typed character.
		cardNumAuto.setThreshold(1);
		// 给输入账号下拉框添加内容改变的监听器
		cardNumAuto.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Rebuilds the suggestion list on every edit from all accounts saved in
				// "passwordFile".
				String[] allUserName = sp.getAll().keySet().toArray(new String[0]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this,
						android.R.layout.simple_dropdown_item_1line, allUserName);
				cardNumAuto.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fills in the saved password when the typed name exactly matches a saved account
				// and clears the field otherwise, so setText on the account also sets the
				// password.
				passwordET.setText(sp.getString(cardNumAuto.getText().toString(), ""));

			}
		});

		// 设置登录名编辑框直接获得输入焦点
		cardNumAuto.requestFocus();
		// 弹出输入法
		InputMethodManager inputManager = (InputMethodManager) passwordET
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Account focus and the forced keyboard are applied before any auto-login starts.
		inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		// Mode "1" restores the account and password, ticks only auto-login, and logs in without a
		// tap.
		if (autolog_flag.equals("1")) {
			cardNumStr = sp_pass.getString("cardNumStr", "s");
			passwordStr = sp_pass.getString("passwordStr", "s");
			// Setting the account fires the watcher, which may replace the password field; the
			// next line then sets the stored password.
			cardNumAuto.setText(cardNumStr);
			passwordET.setText(passwordStr);
			savePasswordCB.setChecked(false);
			autologinCB.setChecked(true);
			showDialog();
			submit();
		}
		// Mode "2" is the same as mode "1" but keeps password saving ticked.
		if (autolog_flag.equals("2")) {
			cardNumStr = sp_pass.getString("cardNumStr", "s");
			passwordStr = sp_pass.getString("passwordStr", "s");
			cardNumAuto.setText(cardNumStr);
			passwordET.setText(passwordStr);
			savePasswordCB.setChecked(true);
			autologinCB.setChecked(true);
			showDialog();
			submit();
		}
		// Mode "3" only pre-fills the fields; the user still has to tap login.
		if (autolog_flag.equals("3")) {
			cardNumStr = sp_pass.getString("cardNumStr", "s");
			passwordStr = sp_pass.getString("passwordStr", "s");
			cardNumAuto.setText(cardNumStr);
			passwordET.setText(passwordStr);
			savePasswordCB.setChecked(true);
			autologinCB.setChecked(false);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler tokenHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Token:", "token:" + msg.obj.toString());
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login:
				// getText never returns null, so only the length checks below can fail.
				cardNumStr = cardNumAuto.getText().toString();
				passwordStr = passwordET.getText().toString();

				if (cardNumStr == null || cardNumStr.length() == 0) {
					Toast.makeText(getApplicationContext(), "账号不能为空！",
							Toast.LENGTH_SHORT).show();

				} else if (passwordStr == null || passwordStr.length() == 0) {

					Toast.makeText(getApplicationContext(), "密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is shown before the request starts, so the handler can dismiss it
					// on every outcome.
					showDialog();
					submit();

				}

				break;
			default:
				break;
		}
	}


	// 检测输入的登陆密码
	public void submit() {

		// The request runs off the main thread; the reply goes into jsonResult and message 1 is
		// posted. Any exception, including a network error, posts message 2.
		new Thread() {

			public void run() {

				try {
					JSONObject param = new org.json.JSONObject();
					param.put("username", cardNumStr);
					param.put("password", passwordStr);
					// Device identifiers read in onCreate go with each login.
					param.put("meid", StaticParam.MEID);
					param.put("imsi", StaticParam.IMSI);
					param.put("phoneType", "0");
					param.put("defaultmenuhave",menuStr);
					param.put("defaultmenuother","");
					jsonResult = HttpComm.getData("login", param);// 从网络连接
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);

				}
			}
		}.start();

	}

	/**
	 * 根据部门ID获取部门人员信息
	 */
	public void getPerson(final String id, final String dept_Name) {

		// The id and dept_Name arguments are not put into the request; it sends
		// StaticParam.USER_ID, USER_NAME and a fixed updatetime. A reply leads to message 3, which
		// handles it through SynData, and a failure to message 2.
		new Thread() {

			public void run() {

				try {
					JSONObject param = new org.json.JSONObject();
					param.put("userid", StaticParam.USER_ID);
					param.put("departname", StaticParam.USER_NAME);
					param.put("updatetime", "2016-01-20");
					jsonResult = HttpComm.getData("update", param);// 从网络连接
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Last step of the login chain, called from SynData after the directory has been stored.
	 */
	private void getLogin() {// 登录

		// Records the chat server address in preferences before the service is asked to connect.
		PreferenceUtils.setPrefString(LoginActivity.this, "server",
				StaticParam.CHAT_URL);

		// The timeout watcher starts only if one exists and is not already running.
		if (mLoginOutTimeProcess != null && !mLoginOutTimeProcess.running) {
			mLoginOutTimeProcess.start();
		}
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		// 连接xmpp服务器
		if (mXxService != null) {
			// With no bound service yet, no login is attempted, and the progress dialog stays
			// open.
			mXxService.Login(cardNumStr, cardNumStr);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {

					// errorCode "0" means success. "1" means a wrong account or password, "1001"
					// means the account is bound to another phone, and a null reply or any other
					// code means a network failure.
					if (jsonResult != null
							&& jsonResult.getString("errorCode").equals("0")) {

						// 获取是否修改密码 0，密码符合规则，1，密码不符合规则
						StaticParam.ISGUSPWD = jsonResult
								.getJSONObject("result").getString("ifGusPwd");
						// 获取手势密码
						StaticParam.GUSTUREPWD =  jsonResult
								.getJSONObject("result").getString("gusturePwd");
						//获取是否是日志用户
						StaticParam.LOG_RIGHT =  jsonResult
								.getJSONObject("result").getString("isrz");

						// Example: menuhave "公文处理,系统设置,通讯录" leaves two channels in
						// USERCHANNElLIST, because "系统设置" is skipped.
						String menuTemp1 = jsonResult.getJSONObject("result").getString("menuhave");
						String[] menuArray1 = menuTemp1.split(",");
						// An empty menuhave leaves the previous USERCHANNElLIST as it was, not
						// cleared.
						if(menuTemp1==null||menuTemp1.equals("")||menuTemp1.length()==0){

						}else{
							StaticParam.USERCHANNElLIST.clear();
							for(int i=0; i< menuArray1.length; i++){
								ChannelItem ci = new ChannelItem();
								if(!menuArray1[i].equals("系统设置")){
									ci.setName(menuArray1[i]);
									StaticParam.USERCHANNElLIST.add(ci);
								}

							}
						}
						String menuTemp2 = jsonResult.getJSONObject("result").getString("menuother");
						// An empty menuother leaves OTHERCHANNElLIST as it was and also skips the
						// work-log check below.
						if(menuTemp2==null||menuTemp2.equals("")||menuTemp2.length()==0){

						}else{
							String[] menuArray2 = menuTemp2.split(",");
							StaticParam.OTHERCHANNElLIST.clear();
							for(int i=0; i< menuArray2.length; i++){
								ChannelItem ci = new ChannelItem();
								if(!menuArray2[i].equals("系统设置")){
									ci.setName(menuArray2[i]);
									StaticParam.OTHERCHANNElLIST.add(ci);
								}

								//判断是否是日志用户，是，可以看到工作日志，否，看不到工作日志
								if("1".equals(StaticParam.LOG_RIGHT)){
									if(i == 0 && !menuTemp1.contains("工作日志")){
										ChannelItem channelItem = new ChannelItem();
										channelItem.setName("工作日志");
										StaticParam.USERCHANNElLIST.add(channelItem);
									}

								}
							}

						}
						//保存偏好设置
						PreferenceUtils.saveColumn(LoginActivity.this,StaticParam.USERCHANNElLIST);
						// Saves both channel lists to preferences after they have been rebuilt.
						PreferenceUtils.saveOtherColmn(LoginActivity.this,StaticParam.OTHERCHANNElLIST);
						//存储手势密码
						setGuestPwd(StaticParam.GUSTUREPWD);

						// Saving the password stores it under the account name, which the account
						// field's watcher reads.
						if (savePasswordCB.isChecked()) {
							sp.edit().putString(cardNumStr, passwordStr)
									.commit();
						}
						// 自动登录时存储记录
						if (autologinCB.isChecked()
								&& savePasswordCB.isChecked()) {

							SharedPreferences mySharedPreferences = getSharedPreferences(
									"test", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = mySharedPreferences
									.edit();
							editor.putString("cardNumStr", cardNumStr);
							editor.putString("passwordStr", passwordStr);
							editor.putString("UserName", UserName);
							editor.putString("autologin", "2");
							editor.commit();

						} else if (savePasswordCB.isChecked()) {

							SharedPreferences mySharedPreferences = getSharedPreferences(
									"test", Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = mySharedPreferences
									.edit();
							editor.putString("cardNumStr", cardNumStr);
							editor.putString("passwordStr", passwordStr);
							editor.putString("UserName", UserName);
							editor.putString("autologin", "3");
							editor.commit();

						} else if (autologinCB.isChecked()) {
							SharedPreferences mySharedPreferences = getSharedPreferences(
									"test", Activity.MODE_PRIVATE);

							SharedPreferences.Editor editor = mySharedPreferences
									.edit();
							editor.putString("cardNumStr", cardNumStr);
							editor.putString("passwordStr", passwordStr);
							editor.putString("UserName", UserName);
							editor.putString("autologin", "1");

							// 提交当前数据
							editor.commit();

						}
						// 用户ID
						StaticParam.USER_ID = jsonResult.getJSONObject("result").getString("userid");

						// The department list decides what happens next: several departments
						// prompt a choice, a single one is used directly.
						JSONArray j_a = jsonResult.getJSONObject("result")
								.getJSONArray("depinfo");
						if (j_a.length() > 1) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									LoginActivity.this,AlertDialog.THEME_HOLO_LIGHT);

							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("请选择部门");
							// Both collections are cleared so a repeated login does not add to the
							// previous department list.
							deptMap.clear();
							dept_List.clear();
							for (int i = 0; i < j_a.length(); i++) {

								String dept_name = j_a.getJSONObject(i).getString(
										"departname");
								String dept_id = j_a.getJSONObject(i).getString(
										"departid");
								// 将部门的ID与名字相对应放在HashMap中
								deptMap.put(dept_name, dept_id);
								dept_List.add(dept_name);

							}
							final int size = dept_List.size();
							String[] deptNames = dept_List.toArray(new String[size]);
							// Item 0 is drawn as checked, but seleNum changes only when an item is
							// tapped.
							builder.setSingleChoiceItems(deptNames, 0,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int which) {
											seleNum = which;
										}
									});
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int which) {
											// 将选中的部门名赋值
											StaticParam.DEPT_NAME = dept_List
													.get(seleNum);
											// 将选中部门对应的部门ID赋值
											StaticParam.DEPT_ID = deptMap
													.get(StaticParam.DEPT_NAME);
											getPerson(StaticParam.DEPT_ID,
													StaticParam.DEPT_NAME);

										}
									});

							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											// Cancelling closes the progress dialog and starts no
											// further request.
											progressDialog.dismiss();
										}
									});
							builder.show();// 让弹出框显示
						} else if(j_a.length()==1){
							StaticParam.DEPT_ID = j_a.getJSONObject(0).getString(
									"departid");
							StaticParam.DEPT_NAME = j_a.getJSONObject(0).getString(
									"departname");
							getPerson(StaticParam.DEPT_ID, StaticParam.DEPT_NAME);
						}

					} else if (jsonResult != null
							&& jsonResult.getString("errorCode").equals("1")) {
						progressDialog.dismiss();
						Toast.makeText(LoginActivity.this, "用户名或密码错误！",
								Toast.LENGTH_LONG).show();
					} else if (jsonResult != null
							&& jsonResult.getString("errorCode").equals("1001")) {
						progressDialog.dismiss();
						Toast.makeText(LoginActivity.this, "该账号已绑定其他手机，请联系管理员！！",
								Toast.LENGTH_LONG).show();
					} else if (jsonResult == null) {
						progressDialog.dismiss();
						Toast.makeText(LoginActivity.this, "网络连接失败111！",
								Toast.LENGTH_LONG).show();
					} else {
						progressDialog.dismiss();
						Toast.makeText(LoginActivity.this, "网络连接失败222222！",
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}

			} else if (msg.what == 2) {
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "请确保网络通畅！",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				// SynData runs here on the main thread, so the parsing and database write happen
				// on the UI thread.
				SynData(jsonResult);
			}
		}
	};

	/**
	 * The service can only be used between these callbacks; registering this activity is what
	 * routes connectionStatusChanged here.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(LoginActivity.this);
		}
	};

	// 返回键退出应用
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a key repeat ends the app through ExitApplication instead
		// of closing this screen alone.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ExitApplication.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showDialog() {

		// Cannot be cancelled by the user, so a handler path must dismiss it.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("   登录中    ");
		progressDialog.show();
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		if (progressDialog != null && progressDialog.isShowing()
				&& connectedState != 1) {
			progressDialog.dismiss();
		}
		if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
		if (connectedState == 0) {
			//如果是修改过的密码，则跳转到密码重置界面
			if (StaticParam.ISGUSPWD.equals("1")) {
				//跳转手势密码管理页面
				Intent intent = new Intent();
				intent.setClass(this,SetPasswordActivity.class);
				intent.putExtra("flag","1");
				startActivity(intent);
				finish();
			} else {
				T.showLong(this, "登录成功");
				StaticParam.DENGLU = 1;// 成功登录改变状态 DENGLU
				Intent serviceIntent = new Intent(this, XXService.class);
				startService(serviceIntent);
				// A stored main-view id overrides MAINVIEW_ID; 0 opens MainActivity, 1 opens
				// MainGridView, and any other value only finishes this screen.
				String mainId = PreferenceUtils.getMain_id(this);
				if (mainId != null && !mainId.equals("")) {
					StaticParam.MAINVIEW_ID = Integer.parseInt(mainId);
				}

				if (StaticParam.MAINVIEW_ID == 0) {
					startActivity(new Intent(this, MainActivity.class));
				} else if (StaticParam.MAINVIEW_ID == 1) {
					startActivity(new Intent(this, MainGridView.class));
				}
				finish();

			}

		}
	}

	/**
	 * Converts the getPerson reply into four lists, replaces the local "jdzjj" database with them,
	 * then calls getLogin. A parse or storage failure ends the attempt with message 2.
	 */
	private void SynData(JSONObject jsonObj) {
		JSONObject jo_;
		try {
			jo_ = jsonObj.getJSONObject("result").getJSONObject("nameAndDept");
			// 当前登录用户信息
			StaticParam.USER_NAME = jo_.getString("realname");
			StaticParam.USER_ROLE = jo_.getString("rolename");
			StaticParam.USER_ID = jo_.getString("portid");

			MiPushClient.setAlias(this,
					String.valueOf(StaticParam.USER_ID), null);

			ArrayList<GroupDao> groups = new ArrayList<GroupDao>();
			ArrayList<DeptDao> depts = new ArrayList<DeptDao>();
			ArrayList<BmksDao> bmks = new ArrayList<BmksDao>();
			ArrayList<PersonDao> persons = new ArrayList<PersonDao>();
			SynDataObj synData = new SynDataObj();
			JSONArray ja_ = jsonObj.getJSONObject("result").getJSONArray(
					"deptlevone");
			for (int i = 0; i < ja_.length(); i++) {
				GroupDao _gd = new GroupDao();
				_gd.setGroupID(ja_.getJSONObject(i).getString("id"));
				_gd.setGroupName(ja_.getJSONObject(i).getString("departname"));
				_gd.setGroupOrder(ja_.getJSONObject(i).getString("px"));
				groups.add(_gd);// 内部机构名称
			}

			JSONArray ja2_ = jsonObj.getJSONObject("result").getJSONArray(
					"deptlevtwo");
			for (int k = 0; k < ja2_.length(); k++) {
				DeptDao deptDao = new DeptDao();
				deptDao.setDeptID(ja2_.getJSONObject(k).getString("id"));
				deptDao.setDeptName(ja2_.getJSONObject(k).getString(
						"departname"));
				deptDao.setGroupID(ja2_.getJSONObject(k).getString(
						"parentdepartid"));
				// Example: px "3" gives order 3, while "", "null" or a missing value gives 999,
				// which puts the department last.
				if (ja2_.getJSONObject(k).getString("px") != null
						&& !ja2_.getJSONObject(k).getString("px").equals("")
						&& !ja2_.getJSONObject(k).getString("px").equals("null"))
					deptDao.setOrderid(Integer.parseInt(ja2_.getJSONObject(k)
							.getString("px")));
				else
					deptDao.setOrderid(999);// 排序
				// A non-numeric org_type throws NumberFormatException, which the catch below turns
				// into message 2.
				deptDao.setOrg_type(Integer.parseInt(ja2_.getJSONObject(k)
						.getString("org_type")));
				// All entries from deptlevtwo are marked 1, meaning post, not department.
				deptDao.setIsgw(1);// 岗位 1 部门 0
				depts.add(deptDao);
			}

			JSONArray ja3_ = jsonObj.getJSONObject("result")
					.getJSONArray("bmks");
			for (int j = 0; j < ja3_.length(); j++) {
				BmksDao _bd = new BmksDao();
				_bd.setKsid(ja3_.getJSONObject(j).getString("id"));
				_bd.setKsbm("");
				_bd.setKsname(ja3_.getJSONObject(j).getString("departname"));
				_bd.setParent_depid(ja3_.getJSONObject(j).getString(
						"parentdepartid"));
				_bd.setPx(ja3_.getJSONObject(j).getString("px"));
				bmks.add(_bd);// 部门信息
			}

			JSONArray ja4_ = jsonObj.getJSONObject("result").getJSONArray(
					"person");
			for (int p = 0; p < ja4_.length(); p++) {
				PersonDao personDao = new PersonDao();
				// Entries whose account is "drw" are left out of the person list.
				if(ja4_.getJSONObject(p).getString("account").equals("drw")){
				}else{
					personDao.setpID(ja4_.getJSONObject(p).getString("id"));
					personDao.setDepID(ja4_.getJSONObject(p).getString("org_id"));
					personDao.setUserName(ja4_.getJSONObject(p).getString("realname"));
					personDao.setMobilePhone(ja4_.getJSONObject(p).getString("mobilePhone"));
					personDao.setTelPhone(ja4_.getJSONObject(p).getString("officePhone"));
					personDao.setIsLeader("0");
					personDao.setLoginName(ja4_.getJSONObject(p).getString("account"));
					// 手机号码2
					personDao.setMobile2(ja4_.getJSONObject(p).getString("mobilePhone2"));
					// 短号
					personDao.setDh1(ja4_.getJSONObject(p).getString("dh1"));
					personDao.setDh2(ja4_.getJSONObject(p).getString("dh2"));
					// 住宅电话
					personDao.setTelHome(ja4_.getJSONObject(p).getString("homePhone"));
					// 职务
					personDao.setPosition(ja4_.getJSONObject(p).getString("zw"));
					// A person with an empty or "null" px gets order 1; numeric values are parsed
					// as given.
					if (ja4_.getJSONObject(p).getString("px") != null
							&& !ja4_.getJSONObject(p).getString("px").equals("")
							&& !ja4_.getJSONObject(p).getString("px").equals("null"))
						personDao.setOrderid(Integer.parseInt(ja4_.getJSONObject(p)
								.getString("px")));
					else
						personDao.setOrderid(1);
					// Every synced person starts as visible in the address book (0); -1 would hide
					// them.
					personDao.setTxl(0);// 默认为0,即为可用,如果不可用为-1
					persons.add(personDao);// 人员信息
				}
			}

			synData.setListGroup(groups);
			synData.setListDept(depts);
			synData.setListBmks(bmks);
			synData.setListPerson(persons);

			// The database is deleted first, so each sync replaces the whole local directory
			// instead of merging into it.
			getApplicationContext().deleteDatabase("jdzjj");
			DatabaseHelper databaseHelper=new DatabaseHelper(this);
			SQLiteDatabase database=databaseHelper.getWritableDatabase();
			boolean written = databaseHelper.WriteSynData(database, synData);
			database.close();
			// A sync that could not be stored fails as the sync request does.
			if (!written) {
				handler.sendEmptyMessage(2);
				return;
			}

			// 连接聊天服务器，连接成功后进入主页
			getLogin();

		} catch (Exception e) {
			e.printStackTrace();
			// No reply, or one that fails to parse: the login's failure ends the dialog.
			handler.sendEmptyMessage(2);
		}

	}

	/**
	 * Runs on the main thread and turns LOGIN_OUT_TIME from the watcher thread into a stopped
	 * watcher, a closed dialog and a toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOGIN_OUT_TIME:
					if (mLoginOutTimeProcess != null
							&& mLoginOutTimeProcess.running) {
						mLoginOutTimeProcess.stop();
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					T.showShort(LoginActivity.this, "网络连接超时，请重试");
					break;
			}
		}
	};

	/**
	 * Background timer for the chat login: run() loops while running, and once more than 20
	 * seconds have passed since start(), each pass posts LOGIN_OUT_TIME until stop() clears
	 * running.
	 */
	public class ConnectionOutTimeProcess implements Runnable {
		public boolean running = false;
		private long startTime = 0;
		private Thread thread = null;

		ConnectionOutTimeProcess() {
		}

		public void run() {
			while (running) {
				// Example: started at t ms, the first timeout message goes out on the first pass
				// after t + 20000.
				if ((System.currentTimeMillis() - startTime) > 20 * 1000) {
					mHandler.sendEmptyMessage(LOGIN_OUT_TIME);
				}
				try {
					// A 1 ms sleep keeps the loop from spinning without pause; interruptions are
					// ignored.
					Thread.sleep(1);
				} catch (Exception e) {
				}

			}
		}

		public void start() {
			thread = new Thread(this);
			// running is set before the thread starts, so the loop does not end on its first
			// check.
			running = true;
			startTime = System.currentTimeMillis();
			thread.start();
		}

		public void stop() {
			// Clearing running makes the loop exit on its next check; the thread is not
			// interrupted.
			running = false;
			thread = null;
			startTime = 0;
		}
	}

	/**
	 * Asks the "appSession" endpoint for the latest version off the main thread and posts the
	 * reply as message 4, with the reply in message.obj; a thrown exception posts nothing.
	 */
	public void updateApp() {

		new Thread() {

			public void run() {

				try {
					JSONObject param = new org.json.JSONObject();
					Message message = new Message();
					message.obj = HttpComm.getData("appSession", param);// 从网络连接
					message.what = 4;
					updateHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}.start();

	}

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				JSONObject jsonResult = (JSONObject) msg.obj;// 版本检查的结果
				JSONObject params;
				try {
					if (jsonResult == null) {
						new AlertDialog.Builder(
								LoginActivity.this).setMessage(
								"信息详情加载失败，请确保网络、服务正常！").show();
						return;
					}
					// Unlike the login reply, errorCode is read as an int here; a nonzero code
					// shows nothing.
					if (jsonResult.getInt("errorCode") == 0) {
						Log.i("版本更新返回字段", jsonResult.toString());

						params = jsonResult.getJSONObject("result");

						// 解析出apk对应的版本与更新地址，并替换特殊字符
						String updateVER = params.getString("appbbh");
						// Backslashes are removed from the version and path, so an escaped "\/"
						// becomes "/".
						updateVER = updateVER.replace("\\", "");
						String updateURL = params.getString("appPath");
						updateURL = updateURL.replace("\\", "");

						Update(updateVER, updateURL);

					}

				} catch (JSONException e) {
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Compares the installed versionCode with the server version and offers a download in the
	 * browser when the server version is newer.
	 */
	protected void Update(String updateVER, String updateURL) {
		if (updateVER != null && updateURL != null) {

			// Stays 1 if the package info lookup fails.
			int currentVersion = 1;
			try {
				currentVersion = this.getPackageManager()
						.getPackageInfo(this.getPackageName(), 0).versionCode;
			} catch (Exception e) {

			}
			String about_update = "示例单位移动办公已发布新版本，是否下载更新？";
			// Parsed as a float, so "13" or "1.5" both work, but a non-numeric value throws and is
			// swallowed by updateHandler's catch. Example: installed 12, server "13" → 12 < 13.0,
			// so the dialog is shown.
			float latestID = Float.valueOf(updateVER);
			if (currentVersion < latestID) {
				// 设置更新对话框
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.app_icon)
						.setTitle("提示")
						.setMessage(about_update)
						.setNegativeButton("退出应用",
								new DialogInterface.OnClickListener() {
									// "退出应用" only closes the dialog; the app keeps running.
									public void onClick(DialogInterface dialog,
														int which) {

									}
								})
						.setPositiveButton("确认更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										// 打开网页
										Intent intent = new Intent();
										// Opens updateURL in whatever app handles VIEW for it,
										// then closes the login screen.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri
												.parse(updateURL);
										intent.setData(content_url);
										startActivity(intent);

										finish();
									}
								}).show();
			}

		} else {
			// Reached when the reply had no version or path value.
			new AlertDialog.Builder(this).setMessage(
					"数据加载失败，请确保网络、服务正常！").show();
			Log.e(this.toString() + ":onPostExecute()", "数据加载失败，请确保网络、服务正常！");
			return;
		}
	}

	/**
	 * Stores the gesture password from the login reply in a preferences file named after this
	 * class, under the key "password".
	 */
	private void setGuestPwd(String password){
		SharedPreferences settings = getSharedPreferences(getClass().getName(),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// 提交数据
		editor.putString("password", password);
		editor.commit();
	}
	protected void onDestroy() {
		super.onDestroy();

		// Unbinds from XXService, which keeps running because it was also started; a running
		// timeout watcher is then stopped.
		unbindXMPPService();
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
	}
}
