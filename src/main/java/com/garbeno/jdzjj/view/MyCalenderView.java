/*
 * Draws a month calendar: a weekday header built once at construction, then a grid of day cells
 * that reflashCalendar rebuilds from MonthDisplayHelper. Cells come from an optional ViewFactory
 * or a default TextView. A tap stores the date, moves the highlight and reports the date to the
 * ItemClickListener. MonthDisplayHelper counts months from 0, while getMonth, jumpTo and both
 * callbacks use 1 to 12. No days appear until reflashCalendar runs, which pervMonth and nextMonth
 * call after moving the month.
 */
package com.garbeno.jdzjj.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garbeno.jdzjj.R;

import java.util.Calendar;
import java.util.List;

public class MyCalenderView extends LinearLayout {
	private Calendar selectedDate;
	private LinearLayout llWeeks;
	private TableLayout tlayout;
	private View selectedView;
	private ItemClickListener clickListener;
	/**
	 * The header is built from this array in the constructor, so calling setWeekDayNames
	 * afterwards does not relabel it.
	 */
	private String[] weekDays = { "日", "一", "二", "三", "四", "五", "六" };
	private ViewFactory factory;
	private Context context;

	private MonthDisplayHelper monthDisplayHelper;

	public MyCalenderView(Context context) {
		this(context,null);
	}

	public MyCalenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mycalender, this);
		// Must be set before initCalender, because initWeekName creates its TextViews with this
		// field.
		this.context=context;
		Calendar cal = Calendar.getInstance();
		selectedDate = cal;
		monthDisplayHelper = new MonthDisplayHelper(cal
				.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		initCalender();
	}

	private void initCalender() {
		llWeeks = (LinearLayout) findViewById(R.id.tlWeeks);
		tlayout = (TableLayout) findViewById(R.id.calender);
		initWeekName();
	}

	private void initWeekName() {

		for(int i=0;i<7;i++){
			
			TextView tvWeek = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			tvWeek.setLayoutParams(lp);
			tvWeek.setGravity(Gravity.CENTER);
			tvWeek.setText(weekDays[i]);
			tvWeek.setTextColor(Color.BLACK);
			llWeeks.addView(tvWeek);
		}

	}

	/**
	 * dayList holds day-of-month numbers as strings, e.g. "5". A cell whose number is in the list
	 * gets marked = true, which draws it red.
	 */
	public void reflashCalendar(List<String> dayList) {
		
		tlayout.removeAllViews();
		int year = monthDisplayHelper.getYear();
		int month = monthDisplayHelper.getMonth()+1;
		boolean marked=false;
		// 最后一行全是下个月的日期时只显示5行
		int rows =6;
		// getDayAt(5, 6) is the last cell of the sixth row. A 30-day month starting on Sunday puts
		// next-month day 12 there, so 5 rows are drawn; a 31-day month starting on Friday puts day
		// 6 there and keeps 6 rows.
		if(monthDisplayHelper.getDayAt(5, 6)>6){
			rows=5;
		}
		for (int i = 0; i < rows; i++) {
			marked=false;
			TableRow tr = new TableRow(this.getContext());
			int[] digits = monthDisplayHelper.getDigitsForRow(i);
			int length=digits.length;
			for (int j = 0; j < length; j++) {
				int realDay = digits[j];
				// Matching is by day number only, so a neighbouring-month cell with the same
				// number is also marked; the default view colours only current-month cells.
				if(dayList.contains(String.valueOf(realDay))){
					marked=true;
				}else{
					marked=false;
				}
				int fixYear = year;
				int fixMonth = month;
				int fixDay = realDay;
				// month is 1-based here. For a January grid, a 31 in the first row becomes month
				// 0, which the wrap below turns into December of the previous year.
				if (i == 0 && fixDay > 7) {
					// 第一行中属于上个月的日期
					// 因此默认填充的是月份要-1;
					fixMonth = fixMonth - 1;
				} else if (i > 3 && fixDay < 14) {
					// 最后两行中属于下个月的日期
					// 因此要默认填充一个月要+1
					fixMonth = fixMonth +1;
				}
				if (fixMonth > 12) {
					fixMonth = 1;
					fixYear += 1;
				} else if (fixMonth == 0) {
					fixMonth = 12;
					fixYear -= 1;
				}
				boolean isCurrentMonth = this.monthDisplayHelper
						.isWithinCurrentMonth(i, j);
				View subView = null;
				if (factory != null) {
					subView = factory.getCellView(this.getContext(), fixYear,
							fixMonth, fixDay, isCurrentMonth,marked);
				}
				if (subView == null) {
					subView = getDefaultCellView(fixYear, fixMonth, fixDay,
							isCurrentMonth,marked);
				}

				final int finalMonth = fixMonth;
				final int finalDay = fixDay;
				final int finalYear = fixYear;
				subView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a listener a tap changes nothing, not even the selection.
						if (clickListener != null) {
							// Stored with the 0-based month Calendar expects, while the listener
							// below gets the 1-based one.
							selectedDate = getCalender(finalYear, finalMonth-1, finalDay);
							if (selectedView != null) {
								selectedView.setSelected(false);
							}
							v.setSelected(true);
							selectedView = v;
							clickListener.onItemClick(finalYear, finalMonth, finalDay,isCurrentMonth);
						}
					}
				});
				// Redrawing re-selects the cell for selectedDate by simulating a tap, which also
				// fires the listener again; a date occurs at most once in the grid.
				if(selectedDate.get(Calendar.YEAR) == finalYear
						&& selectedDate.get(Calendar.MONTH) == finalMonth-1
						&& selectedDate.get(Calendar.DAY_OF_MONTH)==finalDay){
					subView.performClick();
				}
				tr.addView(subView);
			}
			this.tlayout.addView(tr);
		}
	}

	public TextView getDefaultCellView(int year, int month, int day, boolean isCurrentMonth,boolean marked) {
		TextView tv = new TextView(this.getContext());
		// Width 0 with weight 1 splits each row into equal columns; the height is 80 pixels.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(0,80);
		lp.weight=1.0f;
		tv.setLayoutParams(lp);
		tv.setText(day + "");
		tv.setGravity(Gravity.CENTER);
		if (!isCurrentMonth) {
			tv.setBackgroundColor(Color.parseColor("#e7e7e7"));
		} else {
				if (isCurrentMonth) {
					if(marked){
						tv.setTextColor(Color.RED);
					}
					tv.setFocusable(true);
					tv.setBackgroundResource(R.drawable.selecotr);
				}

		}
		return tv;
	}

	public int getYear() {
		return monthDisplayHelper.getYear();
	}

	public int getMonth() {
		return monthDisplayHelper.getMonth()+1;
	}

	public void setWeekDayNames(String[] weekDays) {
		this.weekDays = weekDays;
	}

	public void pervMonth(List<String> dList) {
		monthDisplayHelper.previousMonth();
		setSelectedDate();
		reflashCalendar(dList);
	}

	public void nextMonth(List<String> dList) {
		monthDisplayHelper.nextMonth();
		setSelectedDate();
		reflashCalendar(dList);
	}

	/**
	 * Resets the selection to the current date, so after paging the redraw highlights today only
	 * when the new grid contains it.
	 */
	private void setSelectedDate() {
		int year = monthDisplayHelper.getYear();
		int month = monthDisplayHelper.getMonth();
		selectedDate = Calendar.getInstance();
		isCurrentMonth(year, month);
	}

	/**
	 * Time of day keeps its current value; only year, month and day are compared later.
	 */
	private Calendar getCalender(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal;
	}

	/**
	 * Takes a 1-based month and does not redraw; reflashCalendar must be called afterwards.
	 */
	public void jumpTo(int year, int month) {
		monthDisplayHelper = new MonthDisplayHelper(year, month - 1);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.clickListener = listener;
	}

	public void setViewFactory(ViewFactory factory) {
		this.factory = factory;
	}

	/**
	 * Returning null falls back to getDefaultCellView.
	 */
	public static interface ViewFactory {
		public View getCellView(Context context, int year, int month, int day,
				boolean isCurrentMonth,boolean marked);

	}

	public static interface ItemClickListener {
		public void onItemClick(int year, int month, int day,
				boolean isCurrentMonth);
	}

	private boolean isCurrentMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR) == year
				&& cal.get(Calendar.MONTH) == month;
	}

}
