/*
 * Shows a dialog with a date picker and a 24-hour time picker, preset from an initial "yyyy-MM-dd
 * HH:mm" string or else the current time, and on confirm writes the picked moment into a TextView
 * in that same format. The constructor only stores the activity and the initial value. All view
 * work happens in dateTimePicKDialog, which inflates a fresh layout on every call, so each dialog
 * is independent.
 */
package com.galrotix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrotix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期+时间选择对话框，选中的时间以 "yyyy-MM-dd HH:mm" 写入TextView
 */
public class DateTimePickDialogUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private Activity activity;
	/** 初始时间，为null或格式不对时用当前时间 */
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期时间选择框，点"设置"后把时间写入inputDate，点"取消"不改动
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.common_datetime, null);
		final DatePicker datePicker = dateTimeLayout.findViewById(R.id.datepicker);
		final TimePicker timePicker = dateTimeLayout.findViewById(R.id.timepicker);

		// Starts at the current time; a successful parse overwrites it, while a malformed value is
		// only logged and leaves the current time in place.
		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null) {
			try {
				calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(initDateTime));
			} catch (ParseException e) {
				LogUtil.e("DateTimePickDialogUtil", "初始时间格式不对 " + initDateTime);
			}
		}
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// The 24-hour view keeps the picker's hour on the same 0 to 23 scale as HOUR_OF_DAY, both
		// when presetting and when reading back.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("请选择预约时间")
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds and milliseconds come from the current clock, but the output
						// format drops them, so only the picked minute appears in the text.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(new SimpleDateFormat(FORMAT, Locale.CHINA).format(picked.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return dialog;
	}

}
