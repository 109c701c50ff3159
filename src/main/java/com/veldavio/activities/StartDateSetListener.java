/*
 * Takes the start date picked for the statistics fragment, stores it with month + 1 and shows it
 * on the start-date button. In income-and-expense and assets modes the date is first moved to the
 * first day of its month or of its week.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
	final StatisticsFragment fragment;

	StartDateSetListener(StatisticsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDateSet(DatePicker picker, int year, int month, int day) {
        Calendar calendar;
        // 收支和资产模式下,起始日期对齐到月初或一周的第一天
        if (fragment.mode == StatisticsType.INCOME_AND_EXPENSE ||
              fragment.mode == StatisticsType.ASSETS)
        {
            calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, year);//为日历类设置年份  
            calendar.set(Calendar.MONTH, month);//为日历类设置月份  
            calendar.set(Calendar.DAY_OF_MONTH, day);//为日历类设置日期  
  	  
            calendar.get(Calendar.DAY_OF_MONTH);//强制日历类重新计算各字段
            // Monthly case: the day is set to 1, so 14 Feb 2023 becomes 1 Feb 2023.
            if (fragment.periodType == PeriodType.MONTHLY) {
          	  calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            else {
          	  // Weekly case: moves within the same week to the calendar's first weekday, such as
          	  // Sunday in a locale whose week starts on Sunday. The result can fall in the
          	  // previous month.
          	  calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            }
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
  	  
		fragment.startDate.setDate(year, month + 1, day);
		fragment.startDateButton.setText(fragment.startDate.formatDate());
  	  
    }

}
