/*
 * Shows one work-log entry: the intent extras fill the name, department and date labels, and a
 * background thread fetches the morning and afternoon text by dailyid. The edit control toggles
 * the two fields between read-only and editable, and a second tap sends their text back on another
 * thread. Both threads write their server reply into the shared jsonResult field, then post a
 * message to handler on the main thread. The message code tells handler which reply it holds: 0
 * for the load, 1 for the update.
 */
package com.garbeno.jdzjj.activity.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.utils.HttpComm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LogViewActivity extends Activity {

	private TextView tv_change;
	private TextView lv_time;
	private TextView lv_name;
	private TextView lv_dep;
	private TextView lv_addtime;
	
	private EditText lv_am;
	private EditText lv_pm;
	
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;

	private static final int RESULT_STATUS = 0;
	private ProgressDialog progressDialog = null;
	
	private String flag;
	private int dailyid;
	private Context mContext;
	
	private String time;
	private String amcontent;
	private String pmcontent;
	private String name;
	private String dep;
	/**
	 * Last server reply from whichever worker thread ran most recently; handler reads it on the
	 * main thread right after that thread's message arrives.
	 */
	private JSONObject jsonResult;
	private Button ib_date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logview);
		
		mContext = LogViewActivity.this;
		Bundle extras = getIntent().getExtras();
		// The extras are required: a missing bundle or a missing flag fails here, and a
		// non-numeric dailyid makes parseInt throw.
		flag = extras.getString("flag");
		dailyid = Integer.parseInt(extras.getString("dailyid"));
		name = extras.getString("name");
		dep = extras.getString("dep");
		time = extras.getString("time");
		
		( (TextView) findViewById(R.id.top_title)).setText("日志详情");
		lv_am = (EditText) findViewById(R.id.lv_am);
		lv_pm = (EditText) findViewById(R.id.lv_pm);

		tv_change  = (TextView)findViewById(R.id.logview_change);
		lv_time  = (TextView)findViewById(R.id.lv_time);
		lv_name  = (TextView)findViewById(R.id.lv_name);
		lv_dep  = (TextView)findViewById(R.id.lv_dep);
		lv_addtime  = (TextView)findViewById(R.id.lv_addtime);
		// A missing date can arrive as the literal text "null". Blanking it keeps that text off
		// the labels and out of the numeric date check below.
		if(time.equals("null")){time= "";}
		lv_time.setText(time);	
		
		lv_name.setText("姓名 : "+name);	
		lv_dep.setText("部门 : "+dep);	
		lv_addtime.setText("时间 : "+time);	

		if(flag.equals("0")){
			tv_change.setVisibility(View.GONE);
		}else{
			tv_change.setVisibility(View.VISIBLE);
		}
		
		
		//和当前时间做比较
		Date dt = new Date();

		// Today becomes an eight-digit yyyyMMdd number, so it can be compared as an int with time
		// once the dashes are removed.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
		
		int date = Integer.parseInt(dayFormat.format(dt)); 
		// time is expected as yyyy-MM-dd; any other non-empty shape makes the parseInt calls in
		// the edit check throw.
		String timeDigits = time.replace("-", "");

		Date now = new Date(); 
		// Local hour of the day, 0 to 23, so hours<9 means before 09:00.
		int hours = now.getHours(); 
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Only one's own log (flag "1") opens for editing: today's, and yesterday's until 9 in the
		// morning. Yesterday is taken from the calendar, so it holds across month ends. This result
		// replaces the visibility set from flag above.
		if(!timeDigits.isEmpty() && flag.equals("1") && (Integer.parseInt(timeDigits) == date || Integer.parseInt(timeDigits) == Integer.parseInt(dayFormat.format(yesterday.getTime())) && hours<9)){
			tv_change.setVisibility(View.VISIBLE);
		} else {
			tv_change.setVisibility(View.GONE);
		}
		
		tv_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label text holds the mode. "修改" means viewing, and this tap starts editing;
				// any other text means editing, and the tap saves.
				if(tv_change.getText().equals("修改")){
					tv_change.setText("完成");
			
					String amtem = lv_am.getText().toString();
					String pmtem = lv_pm.getText().toString();
					// Only non-empty fields become editable. If exactly one has text, the other is
					// disabled. If both are empty, neither field is changed.
					if(amtem == null || amtem.length()==0 || pmtem == null|| pmtem.length()==0 ){// 至少一个为空
						if(amtem != null && amtem.length() !=0  && (pmtem == null|| pmtem.length() <=0)){//am 不空
								lv_am.setEnabled(true);
								lv_am.setSelection(amtem.length());
								lv_pm.setEnabled(false);
						}else if(pmtem != null && pmtem.length() !=0  && (amtem == null|| amtem.length() <=0)){
								lv_pm.setEnabled(true);
								lv_pm.setSelection(pmtem.length());
								lv_am.setEnabled(false);
						}//pm不空
					}else{
						lv_am.setEnabled(true);
						lv_am.setSelection(amtem.length());
						lv_pm.setEnabled(true);
						lv_pm.setSelection(pmtem.length());
					}//都不为空
				}else{
					tv_change.setText("修改");
					lv_am.setEnabled(false);
					lv_pm.setEnabled(false);
					// The fields are locked before the save starts, so the text cannot change
					// while the request is being built.
					updateLog();
				}
			}
		});
		
		ImageButton btnReturn = (ImageButton) this.findViewById(R.id.back_btn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				finish();	
			}

		});
		
		// 显示进度条
		progressDialog = ProgressDialog.show(mContext, "请稍等...", "正在加载信息详情...", true,
				true);
	
		// If building the parameter throws, no message is posted and the progress dialog stays
		// until the user cancels it.
		new Thread() {
			@Override
			public void run() {
				JSONObject param = new JSONObject();
				try {
					param.put("dailyid", dailyid);
					jsonResult = HttpComm.getLog("mGetDailyDetail", param);
								
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	// 修改内容
		public void updateLog() {

			// The update runs off the main thread. Its reply goes into jsonResult and is signalled
			// to handler with code 1.
			new Thread() {
				@Override
				public void run() {
				
					try {

						JSONObject param = new JSONObject();

						// 获取填充到参数中的信息
						param.put("amContent",    lv_am.getText().toString().trim() );// 上午工作内容
						param.put("pmContent",    lv_pm.getText().toString().trim() );  // 下午工作内容
						param.put("dailyid", dailyid);// 日志主键
						
						
						jsonResult = HttpComm.getLog("mUpdateDaily", param);
						
						
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
		}
	

	/*
	 * 处理加载与修改结果，加载完成时关闭进度条
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are ignored, so no dialog
			// opens on a window that is closing.
			if (isFinishing()) {
				return;
			}
			//修改结果
			if (msg.what==1) {	
				try {
					// Code 0 is success, and that dialog's button closes the activity. Codes 1301,
					// 1302 and 1303 show the server's errorDesc. A null reply or any other code
					// shows the generic failure text.
					if(jsonResult != null && jsonResult.getInt("errorCode") == 0){
						//成功
						
						new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("修改成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
						
					}else{
						if(jsonResult != null && jsonResult.getInt("errorCode") == 1301){
							String errorDesc = jsonResult.getString("errorDesc");
							new AlertDialog.Builder(mContext).setTitle("提示")
							.setMessage(errorDesc)
							.setPositiveButton("确定", null).show();
						}else if(jsonResult != null && jsonResult.getInt("errorCode") == 1302){
							String errorDesc = jsonResult.getString("errorDesc");
							new AlertDialog.Builder(mContext).setTitle("提示")
							.setMessage(errorDesc)
							.setPositiveButton("确定", null).show();
						}else if(jsonResult != null && jsonResult.getInt("errorCode") == 1303){
							String errorDesc = jsonResult.getString("errorDesc");
							new AlertDialog.Builder(mContext).setTitle("提示")
							.setMessage(errorDesc)
							.setPositiveButton("确定", null).show();
						}
						else{
							new AlertDialog.Builder(mContext).setMessage("信息详情加载失败，请确保网络、服务正常！")
							.show();
						}
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what==0){
				// The dialog is dismissed before parsing, so it closes even when the reply is an
				// error or the parse throws.
				progressDialog.dismiss();
				 
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONObject result = jsonResult.getJSONObject("result");	
						// org.json getString throws if the key is absent, which skips both fields.
						amcontent = result.getString("amContent");
						pmcontent = result.getString("pmContent");		
						if(amcontent == null || amcontent.length()==0){
						}else{
							// Loaded text is shown with a two-space indent. Empty content leaves
							// the field as the layout set it.
							lv_am.setText("  " + amcontent);
						}
						
						if(pmcontent == null || pmcontent.length()==0){ 
						}else{
							lv_pm.setText("  " + pmcontent);
						}
						
					} else {
						new AlertDialog.Builder(mContext).setMessage(
								"信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Sends SHOW_DATAPICK to datePickHandler when the clicked view is ib_date.
	 */
	class DateButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Message msg = new Message();

			if (ib_date.equals((Button) v)) {
				msg.what = SHOW_DATAPICK;
			}

			datePickHandler.sendMessage(msg);
		}

	}
	
	/**
	 * For SHOW_DATAPICK, asks the activity to show the dialog registered under DATE_DIALOG_ID.
	 */
	Handler datePickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};
	
}
