/*
 * Takes the end date picked for the statistics fragment, stores it and shows it on the end-date
 * button. In income-and-expense and assets modes the date is first moved to the last day of its
 * month or week, depending on the fragment's period type. In any other mode the picked date is
 * kept as it is.
 */
package com.veldavio.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.veldavio.data.VeldaVioUtils;

import java.util.Calendar;

class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
	final StatisticsFragment fragment;

	EndDateSetListener(StatisticsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDateSet(DatePicker picker, int year, int month, int day) {
  	  Calendar calendar;
  	  // 收支和资产模式下,结束日期对齐到月末或一周的最后一天
  	  if (fragment.mode == StatisticsType.INCOME_AND_EXPENSE ||
  			  fragment.mode == StatisticsType.ASSETS)
  	  {
  		  calendar = Calendar.getInstance();

  		  calendar.set(Calendar.YEAR, year);//为日历类设置年份  
  		  calendar.set(Calendar.MONTH, month);//为日历类设置月份  
  		  calendar.set(Calendar.DAY_OF_MONTH, day);//为日历类设置日期  
  	  
  		  calendar.get(Calendar.DAY_OF_MONTH);//强制日历类重新计算各字段
  		  // Monthly case: setting day 1, adding one month and then taking away one day gives the
  		  // month's last day. For example, 14 Feb 2023 becomes 1 Feb, then 1 Mar, then 28 Feb
  		  // 2023.
  		  if (fragment.periodType == PeriodType.MONTHLY) {
  			  calendar.set(Calendar.DAY_OF_MONTH, 1);
  			  calendar.add(Calendar.MONTH, 1);
  			  calendar.add(Calendar.DAY_OF_MONTH, -1);
  		  }
  		  else {
  			  // Weekly case: moves within the same week to the weekday that
  			  // VeldaVioUtils.toWeekdayIndex returns for the calendar's first day of the week.
  			  calendar.set(Calendar.DAY_OF_WEEK, 
  					  VeldaVioUtils.toWeekdayIndex(calendar.getFirstDayOfWeek()));
  		  }
  		  year = calendar.get(Calendar.YEAR);
  		  month = calendar.get(Calendar.MONTH);
  		  day = calendar.get(Calendar.DAY_OF_MONTH);
  	  }
  	  
  	  // DatePicker and Calendar months count from zero, so the stored date gets month + 1; for
  	  // example, March is picked as 2 and stored as 3.
  	  fragment.endDate.setDate(year, month + 1, day);
  	  fragment.endDateButton.setText(fragment.endDate.formatDate());
	}

}
