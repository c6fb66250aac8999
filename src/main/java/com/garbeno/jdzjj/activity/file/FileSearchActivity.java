/*
 * Collects search criteria for documents (number, title, a date range and a status from two radio
 * buttons) and passes them as Intent extras to FileSearchResultActivity when the search button is
 * pressed. The date fields open managed DatePickerDialogs through showDialog and onCreateDialog,
 * and the picker listeners write the chosen date back into the field as text. The start field
 * begins as 1 January of the current year and the end field as today.
 */
package com.garbeno.jdzjj.activity.file;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.MyTime;

import org.json.JSONObject;

/**
 * 公文检索
 */
public class FileSearchActivity extends Activity implements OnClickListener {

	// 文号、开始日期、结束日期、标题
	private EditText doc_et_no, et_start, et_end, doc_et_title;
	private Button doc_search;
	private String stauts;
	private RadioGroup mRg;
	private ImageButton back_btn;// 返回按钮

	private JSONObject jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_filesearch);
		initView();
	}

	/**
	 * 实例化组件
	 */
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		et_start = (EditText) findViewById(R.id.doc_et_dateStart);
		et_end = (EditText) findViewById(R.id.doc_et_dateEnd);
		doc_search = (Button) findViewById(R.id.doc_search);
		doc_et_title = (EditText) findViewById(R.id.doc_et_title);
		doc_et_no = (EditText) findViewById(R.id.doc_et_no);

		et_start.setOnClickListener(this);
		et_end.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		doc_search.setOnClickListener(this);

		mRg = (RadioGroup) findViewById(R.id.radioGroup1);
		// Starts as "0" to match radio0; a checked id other than radio0 or radio1 leaves the value
		// unchanged.
		stauts = "0";
		mRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.radio0)
					stauts = "0";
				if (checkedId == R.id.radio1)
					stauts = "1";
			}
		});

		et_start.setText(MyTime.getDate(MyTime.getCurrentYear(), 0, 1));// 设置默认时间;月份0-11,日期1-31
		// Months are 0-based here, as the comment above notes, so 1 is subtracted from the current
		// month to give today.
		et_end.setText(MyTime.getDate(MyTime.getCurrentYear(),
				MyTime.getCurrentMonth() - 1, MyTime.getCurrentDay()));// 设置默认时间

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doc_et_dateStart:
			showDialog(DATE_START);
			break;
		case R.id.doc_et_dateEnd:
			showDialog(DATE_END);
			break;
		case R.id.doc_search:
			Intent intent = new Intent();
			intent.setClass(this, FileSearchResultActivity.class);
			// Field texts are sent trimmed, as typed, so a hand-edited date or an empty title is
			// passed on as is.
			intent.putExtra("s_time", et_start.getText().toString().trim());
			intent.putExtra("e_time", et_end.getText().toString().trim());
			intent.putExtra("stauts", stauts);
			intent.putExtra("title", doc_et_title.getText().toString().trim());
			intent.putExtra("docunoJgdz", doc_et_no.getText().toString().trim());
			startActivity(intent);
			break;

		case R.id.back_btn:

			finish();

			break;

		default:
			break;
		}
	}

	private static final int DATE_START = 1;// 日历设置
	private static final int DATE_END = 2;

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Managed dialogs are built once per id and reused by showDialog, so a picker opens at
		// these defaults the first time and afterwards at its last chosen date, not at the field's
		// current text.
		case DATE_START:
			return new DatePickerDialog(this, startDateSetListener,
					MyTime.getCurrentYear(), 0, 1);// 月份从0开始
		case DATE_END:
			return new DatePickerDialog(this, endDateSetListener,
					MyTime.getCurrentYear(), MyTime.getCurrentMonth() - 1,
					MyTime.getCurrentDay());
		}
		return null;
	}

	/**
	 * Each listener formats the picked year, 0-based month and day with the same getDate used for
	 * the defaults.
	 */
	OnDateSetListener startDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 拼接用户选择的日期
			et_start.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
		}
	};

	OnDateSetListener endDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// 拼接用户选择的日期
			et_end.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
		}
	};

}
