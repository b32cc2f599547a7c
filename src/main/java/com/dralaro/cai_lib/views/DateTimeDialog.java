/*
 * Builds an AlertDialog holding a DatePicker and a 24-hour TimePicker preset to the given values,
 * with a fixed title. The dialog is shown before it is returned, so the caller gets a dialog that
 * is already visible.
 */
package com.dralaro.cai_lib.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dralaro.cai_lib_tolls.R;

public class DateTimeDialog {

	public Dialog DateTime(Context mContext, int id, int yearS, int monthS, int dayS, int hourS, int minS) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = View.inflate(mContext, R.layout.view_date_time, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time);
		// 设置视图
		builder.setView(view);

		// 设置默认显示的日期
		datePicker.init(yearS, monthS,dayS, null);

 
        // 设置TimePicker为24小时
        timePicker.setIs24HourView(true);
        // 设置默认显示的时间
        timePicker.setCurrentHour(hourS);     //时
        timePicker.setCurrentMinute(minS);    //分
        //设置标题
        builder.setTitle("选取开始时间");
        //创建对话框
        Dialog myDialog = builder.create();
        myDialog.show();

		return myDialog;

	}
}
