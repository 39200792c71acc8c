/*
 * Dialog with five NumberPicker columns (year, month, day, hour, minute) that selects a time
 * within a start and end parsed from "yyyy-MM-dd HH:mm". selectedCalendar holds the current
 * choice. Every column change writes one field into it, then refreshPickers clamps it to the range
 * and recomputes every column's bounds, so only in-range values can be scrolled to. On OK the
 * handler gets the formatted text first and then the same time in milliseconds. Without the time
 * columns the result is that day at midnight, or the start time if that midnight is earlier.
 */
package com.pelrivex.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrivex.R;

/**
 * 时间选择对话框：在开始和结束时间（"yyyy-MM-dd HH:mm"）之间选年月日，
 * showSpecificTime(true)时再选时分；确定后ResultHandler收到文字和毫秒数
 */
public class CustomDatePicker {

	private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
	private static final String FORMAT_DATE = "yyyy-MM-dd";

	public interface ResultHandler {
		void handle(String time);

		void handle(long time);
	}

	private Context context;
	private ResultHandler handler;
	private Calendar startCalendar;
	private Calendar endCalendar;
	private Calendar selectedCalendar;
	private boolean showTime = false;
	private boolean isLoop = false;

	private Dialog datePickerDialog;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private View timeLayout;

	public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate,
			String endDate, String title) {
		this.context = context;
		this.handler = resultHandler;
		// A null or unparseable start defaults to now. An end that is missing or earlier than the
		// start collapses to the start, so the range is never inverted.
		startCalendar = parse(startDate);
		endCalendar = parse(endDate);
		if (startCalendar == null) {
			startCalendar = Calendar.getInstance();
		}
		if (endCalendar == null || endCalendar.before(startCalendar)) {
			endCalendar = (Calendar) startCalendar.clone();
		}
		// The initial selection is the end of the range.
		selectedCalendar = (Calendar) endCalendar.clone();
		initDialog(title);
	}

	private void initDialog(String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_date_picker, null);
		((TextView) view.findViewById(R.id.custom_date_picker_title)).setText(title);
		yearPicker = (NumberPicker) view.findViewById(R.id.custom_date_picker_year);
		monthPicker = (NumberPicker) view.findViewById(R.id.custom_date_picker_month);
		dayPicker = (NumberPicker) view.findViewById(R.id.custom_date_picker_day);
		hourPicker = (NumberPicker) view.findViewById(R.id.custom_date_picker_hour);
		minutePicker = (NumberPicker) view.findViewById(R.id.custom_date_picker_minute);
		timeLayout = view.findViewById(R.id.custom_date_picker_time);

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker == yearPicker) {
					setField(Calendar.YEAR, newVal);
				} else if (picker == monthPicker) {
					// The month column shows 1 to 12, while Calendar months are 0 to 11, hence the
					// minus one.
					setField(Calendar.MONTH, newVal - 1);
				} else if (picker == dayPicker) {
					setField(Calendar.DAY_OF_MONTH, newVal);
				} else if (picker == hourPicker) {
					selectedCalendar.set(Calendar.HOUR_OF_DAY, newVal);
				} else if (picker == minutePicker) {
					selectedCalendar.set(Calendar.MINUTE, newVal);
				}
				refreshPickers();
			}
		};
		yearPicker.setOnValueChangedListener(changeListener);
		monthPicker.setOnValueChangedListener(changeListener);
		dayPicker.setOnValueChangedListener(changeListener);
		hourPicker.setOnValueChangedListener(changeListener);
		minutePicker.setOnValueChangedListener(changeListener);

		((Button) view.findViewById(R.id.custom_date_picker_cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						datePickerDialog.dismiss();
					}
				});
		((Button) view.findViewById(R.id.custom_date_picker_ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						datePickerDialog.dismiss();
						Calendar result = (Calendar) selectedCalendar.clone();
						String format = FORMAT_DATE_TIME;
						if (!showTime) {
							// 只选日期：取当天0点（不早于开始时间）
							result.set(Calendar.HOUR_OF_DAY, 0);
							result.set(Calendar.MINUTE, 0);
							// For example, start 2020-03-15 10:30 and selected day 2020-03-15 give
							// a midnight before the start, so the result becomes 10:30 that day
							// and the text is "2020-03-15".
							if (result.before(startCalendar)) {
								result = (Calendar) startCalendar.clone();
							}
							format = FORMAT_DATE;
						}
						handler.handle(new SimpleDateFormat(format, Locale.CHINA).format(result.getTime()));
						handler.handle(result.getTimeInMillis());
					}
				});

		datePickerDialog = new Dialog(context);
		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePickerDialog.setCancelable(true);
		datePickerDialog.setContentView(view);
	}

	/** 是否选择时分 */
	public void showSpecificTime(boolean show) {
		showTime = show;
		// This only hides the hour and minute columns; refreshPickers still sets their ranges and
		// values.
		timeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 是否循环滚动 */
	public void setIsLoop(boolean isLoop) {
		this.isLoop = isLoop;
		refreshPickers();
	}

	/**
	 * 显示对话框，选中给定时间（超出范围时取最近的边界，无法解析时取结束时间）
	 */
	public void show(String time) {
		Calendar calendar = parse(time);
		if (calendar == null) {
			calendar = (Calendar) endCalendar.clone();
		}
		selectedCalendar = calendar;
		refreshPickers();
		datePickerDialog.show();
	}

	/** 改年月日时，日超过当月天数则取当月最后一天 */
	private void setField(int field, int value) {
		// The day is parked at 1 before the change so the lenient Calendar cannot roll into the
		// next month. For example, from Jan 31, setting February first gives Feb 1, then the day
		// becomes min(31, 28), which is Feb 28 in a non-leap year.
		int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
		selectedCalendar.set(field, value);
		if (field != Calendar.DAY_OF_MONTH) {
			selectedCalendar.set(Calendar.DAY_OF_MONTH,
					Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
	}

	/** 把选中时间限制在范围内，并按它设置每一列的范围和值 */
	private void refreshPickers() {
		if (selectedCalendar.before(startCalendar)) {
			selectedCalendar = (Calendar) startCalendar.clone();
		} else if (selectedCalendar.after(endCalendar)) {
			selectedCalendar = (Calendar) endCalendar.clone();
		}
		Calendar c = selectedCalendar;
		// atStart and atEnd record whether every higher column equals the start or end value. Only
		// then is the lower column bounded by the start or end field instead of the calendar's own
		// limits.
		boolean atStart = true;
		boolean atEnd = true;
		int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
				Calendar.HOUR_OF_DAY, Calendar.MINUTE };
		NumberPicker[] pickers = { yearPicker, monthPicker, dayPicker, hourPicker, minutePicker };
		for (int i = 0; i < fields.length; i++) {
			int field = fields[i];
			int offset = field == Calendar.MONTH ? 1 : 0;
			// With start 2020-03-15 10:30, end 2021-06-01 08:00 and selection 2020-03-20: year
			// 2020 equals the start, so months run 3 to 12. March equals the start, so days run 15
			// to 31. Day 20 differs, so hours run 0 to 23.
			int min = atStart ? startCalendar.get(field) : c.getActualMinimum(field);
			int max = atEnd ? endCalendar.get(field) : c.getActualMaximum(field);
			int value = c.get(field);
			NumberPicker picker = pickers[i];
			// 新的最小值大于旧的最大值时先改最大值
			if (min + offset > picker.getMaxValue()) {
				picker.setMaxValue(max + offset);
				picker.setMinValue(min + offset);
			} else {
				picker.setMinValue(min + offset);
				picker.setMaxValue(max + offset);
			}
			picker.setValue(value + offset);
			picker.setWrapSelectorWheel(isLoop);
			// The flags are updated after the column is set, so each flag affects only the columns
			// below it.
			atStart = atStart && value == startCalendar.get(field);
			atEnd = atEnd && value == endCalendar.get(field);
		}
	}

	private static Calendar parse(String time) {
		if (time == null) {
			return null;
		}
		try {
			// parse(String) reads from the start of the text and may ignore trailing characters;
			// text that does not parse returns null.
			Date date = new SimpleDateFormat(FORMAT_DATE_TIME, Locale.CHINA).parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Seconds and milliseconds are zeroed so that comparisons against the range depend
			// only on minutes.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}
}
