package com.garbeno.jdzjj.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.garbeno.jdzjj.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog picking a date and a time of day; "确定" hands the moment (to the minute) to the listener.
 */
public class DateTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private MyOnDateSetListener listener;

	public interface MyOnDateSetListener {
		void onDateSet(Date date);
	}

	/**
	 * date is the moment shown first; null means now.
	 */
	public DateTimeDialog(Context context, Date date, MyOnDateSetListener listener) {
		super(context);
		this.listener = listener;
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.date_time_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.dt_date);
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		timePicker = (TimePicker) view.findViewById(R.id.dt_time);
		timePicker.setIs24HourView(true);
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));
		setView(view);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public void hideOrShow() {
		if (isShowing()) {
			dismiss();
		} else {
			show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getHour(), timePicker.getMinute(), 0);
		if (listener != null) {
			listener.onDateSet(c.getTime());
		}
	}
}
