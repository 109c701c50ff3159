/*
 * Static helpers for the UI and storage: pixel conversion, a blocking progress dialog, app
 * directories on external storage, period and date arithmetic over DateTime, date-range checks
 * against intent extras, a double-click guard and backup file names. The date helpers start from
 * the current Calendar time, work in 0-based Calendar months and write 1-based months into
 * DateTime.
 */
package com.veldavio.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.veldavio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 工具包
 *
 */
public class VeldaVioUtils
{
    /**
     * Time of the previous isFastClick call, shared by all callers and not synchronized.
     */
    private static long lastClickTime = 0;
    
    /**
     * get the weekday preceding the given one, i.e. the last day of a week
     * that starts on it, in range of [1, 7].
     * @param calendarWeekday  weekday constant defined in {@link Calendar}, 
     * e.g. Calendar.SUNDAY, Calendar.MONDAY 
     * @return integer range of [1, 7]
     */
    public static int toWeekdayIndex(int calendarWeekday)
    {
        /*
         *  DAY_OF_WEEK.SUNDAY - 1   = 0
         *  DAY_OF_WEEK.MONDAY - 1   = 1
         *   ...
         *  DAY_OF_WEEK.SATURDAY - 1 = 6
         */
        return ((calendarWeekday - 1 + 7 - (Calendar.MONDAY - 1)) % 7 + 1);
    }
    public static int dpToPx(final Context context, final int dp) 
    {
        // Adding 0.5 before truncation rounds to the nearest value for non-negative inputs:
        // density 1.5 and 3 dp give 4.5 + 0.5, so 5 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
        
    /**
     * 显示进度框
     */
    public static ProgressDialog showProgressDialog(Context context, String message)
    {
    	ProgressDialog progressDialog = new ProgressDialog(context, R.style.VeldaVioStyle_Dialog_Picker);
    	progressDialog.setMessage(message);
    	// The dialog cannot be cancelled by the back key or an outside touch, so the caller must
    	// dismiss the returned dialog.
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    	
        return progressDialog;
    }
    
    public static String getAppDataPath()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append("/VeldaVio/");
        
        return sb.toString();
    }
    
    /**
     * 将时间段上限下限转换为值之间的关系，如
     * 星期一 ...星期天，
     * 上一月，
     * 最近一个月，
     * ...
     * 
     * @param period_index 时间段编号
     * @param start 用于存储起始日期
     * @param end 用于存储结束日期
     */
    public static void computePeriodRange(int period_index, DateTime start, DateTime end)
    {
        // Both calendars start at the current date and time; only their date parts are copied out
        // at the end.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        
        int startOfWeek = startDate.getFirstDayOfWeek();
        // Gives the weekday before startOfWeek. With MONDAY (2) as the first day it computes
        // ((2-1+7-1)%7)+1 = 1, which is SUNDAY; with SUNDAY (1) first it gives 7, SATURDAY.
        int endOfWeek = toWeekdayIndex(startOfWeek);
        
        switch (period_index)
        {
        case 1:     //  昨天{LAST_DAY}
            startDate.add(Calendar.DAY_OF_MONTH, -1);
            endDate.add(Calendar.DAY_OF_MONTH, -1);
            break;
        case 2:     //  本周{THIS_WEEK}
            // Setting DAY_OF_WEEK moves within the current week, as defined by the calendar's
            // first day of the week.
            startDate.set(Calendar.DAY_OF_WEEK, startOfWeek);
            endDate.set(Calendar.DAY_OF_WEEK, endOfWeek);
            break;
        case 3:     //  上一周{LAST_WEEK}
            startDate.set(Calendar.DAY_OF_WEEK, startOfWeek);
            startDate.add(Calendar.WEEK_OF_YEAR, -1);
            
            endDate.set(Calendar.DAY_OF_WEEK, endOfWeek);
            endDate.add(Calendar.WEEK_OF_YEAR, -1);
            break;
        case 4:     //  最近一周{NEWEST_WEEK}
            // The start goes six days back, so the range covers seven days ending today.
            startDate.add(Calendar.DAY_OF_YEAR, -6);
            break;
        case 5:     //  本月{THIS_MONTH}
            // The day is set to 1 before any month change so that a day such as 31 cannot spill
            // into the next month. The end is the first of next month minus one day, which is the
            // last day of this month.
            startDate.set(Calendar.DAY_OF_MONTH, 1);

            endDate.set(Calendar.DAY_OF_MONTH, 1);
            endDate.add(Calendar.MONTH, 1);
            endDate.add(Calendar.DAY_OF_MONTH, -1);
            break;
        case 6:     //  上一月{LAST_MONTH}
            // The start is the first day of last month; the end is the first of this month minus
            // one day.
            startDate.set(Calendar.DAY_OF_MONTH, 1);
            startDate.add(Calendar.MONTH, -1);
    
            endDate.set(Calendar.DAY_OF_MONTH, 1);
            endDate.add(Calendar.DAY_OF_MONTH, -1);
            break;
        case 7:     //  最近一月{NEWEST_MONTH}
            // With today on day 15, the start becomes day 16 of the previous month.
            startDate.add(Calendar.MONTH, -1);
            startDate.add(Calendar.DAY_OF_MONTH, 1);
            break;
        case 8:     //  本季{THIS_SEASON}
            startDate.set(Calendar.DAY_OF_MONTH, 1);
            // Month indexes are 0-based, so /3*3 gives the quarter's first month. Index 4 becomes
            // 3, and the end becomes the first of index 6 minus one day, which is the last day of
            // index 5.
            startDate.set(Calendar.MONTH, startDate.get(Calendar.MONTH)/3*3);
            
            endDate.set(Calendar.DAY_OF_MONTH, 1);
            endDate.set(Calendar.MONTH, endDate.get(Calendar.MONTH)/3*3);
            endDate.add(Calendar.MONTH, 3);
            endDate.add(Calendar.DAY_OF_MONTH, -1);
            break;
        case 9:     //  上一季{LAST_SEASON}
            startDate.set(Calendar.DAY_OF_MONTH, 1);
            startDate.set(Calendar.MONTH, startDate.get(Calendar.MONTH)/3*3);
            startDate.add(Calendar.MONTH, -3);
            
            endDate.set(Calendar.DAY_OF_MONTH, 1);
            endDate.set(Calendar.MONTH, endDate.get(Calendar.MONTH)/3*3);
            endDate.add(Calendar.DAY_OF_MONTH, -1);
            break;
        case 10:    //  本年{THIS_YEAR}
            startDate.set(Calendar.DAY_OF_YEAR, 1);
            
            endDate.set(Calendar.DAY_OF_YEAR, 1);
            endDate.add(Calendar.YEAR, 1);
            endDate.add(Calendar.DAY_OF_YEAR, -1);
            break;
        case 11:    //  上年{LAST_YEAR}
            startDate.set(Calendar.DAY_OF_YEAR, 1);
            startDate.add(Calendar.YEAR, -1);
            
            endDate.set(Calendar.DAY_OF_YEAR, 1);
            endDate.add(Calendar.DAY_OF_YEAR, -1);
            break;
        }
        
        // Calendar months are 0-based while DateTime months are 1-based, hence the +1. Hour and
        // minute of start and end are left unchanged. Any other period index, 0 included, leaves
        // both dates as today.
        start.setDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH) + 1, 
                         startDate.get(Calendar.DAY_OF_MONTH));
        end.setDate(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH) + 1, 
                       endDate.get(Calendar.DAY_OF_MONTH));
    }
    
    /**
     * Moves the date by one month (group_index 2) or by one week.
     * 
     * @param forward
     *          true: one month later
     *          false: last day of the following month
     */
    public static void shiftDate(int group_index, boolean forward, DateTime date)
    {
        // Starts from the current time and overwrites only the date, converting the 1-based
        // DateTime month to Calendar's 0-based one.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date.getYear());
        cal.set(Calendar.MONTH, date.getMonth() - 1);
        cal.set(Calendar.DAY_OF_MONTH, date.getDay());
        
        // forces the calendar to recompute its fields
        cal.get(Calendar.DAY_OF_MONTH);
        
        if (group_index == 2)   // Month
        {
            // Calendar.add clamps the day, so day 31 moved into a 30-day month becomes day 30.
            if (forward)
                cal.add(Calendar.MONTH, 1);
            else
            {
                // From any day in month m, this yields the last day of month m+1: day 1 of m, plus
                // two months, minus one day.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.MONTH, 2);
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        else                    //Week
        {
            // The week branch ignores forward and always moves seven days later.
            cal.add(Calendar.WEEK_OF_YEAR, 1);
        }
        
        date.setDate(cal.get(Calendar.YEAR), 
                        cal.get(Calendar.MONTH) + 1, 
                        cal.get(Calendar.DAY_OF_MONTH));
    }
    
    /**
     * @param bundle Intent bundle
     */
    public static boolean isInDateRange(String dateTime, Bundle bundle)
    {
        boolean result = true;
        
        String str_date_start = bundle.getString("com.veldavio.date_start");
        String str_date_end = bundle.getString("com.veldavio.date_end");
        
        // Bounds are inclusive and compared lexicographically, so dateTime and both extras must
        // share one zero-padded format; a missing extra leaves that side open.
        if ((str_date_start != null) && (dateTime.compareTo(str_date_start) < 0))
            result = false;
        
        if ((str_date_end != null) && (dateTime.compareTo(str_date_end) > 0))
            result = false;
        
        return result;
    }
    
    /**
     * @return the app data directory, created if missing
     */
    public static File ensureAppDir()
    {
        File dir = new File(getAppDataPath());
        // mkdir creates only the last directory level, and the File is returned whether or not
        // creation succeeded.
        if (!dir.exists())  dir.mkdir();
        
        return dir;
    }
    
    public static String getPicsDirPath()
    {
        return getAppDataPath() + "Pics/";
    }
    
    public static String getSdcardRootPath() 
    {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		
		// Null when external storage is not mounted; otherwise the storage root path with a
		// trailing slash.
		return sdDir != null ? (sdDir.toString() + "/") : null;
    }
    
    public static File ensurePicsDir()
    {
        // The app directory must exist first because mkdir does not create missing parents.
        ensureAppDir();
        
        File dir = new File(getPicsDirPath());
        if (!dir.exists())  dir.mkdir();
        
        return dir;
    }
    
    public static boolean isMapsApiAvailable()
    {
        boolean result = false;
        try
        {
        	// Availability is judged by whether this class loads; a lookup that throws an
        	// Exception leaves the result false.
        	Class.forName("com.google.android.maps.MapActivity");
        	result = true;
        }
        catch (Exception clsException)
        {
        }
        
        return result;
    }
        
    /**
     * 判断点击是否是快速
     * 
     * 少于500ms的点击视为快速
     * 
     * @return true，如果点击频率过快，否则false
     */
    public static boolean isFastClick()
    {
        boolean result = false;
        
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Each call measures from the previous call, not from the last slow click. Clicks at t,
        // t+300 and t+900 ms report true at t+300 and false at t+900, which is 600 ms after the
        // previous call.
        if (timeD < 500) 
        {
            result = true;
        }
        
        lastClickTime = time;
        
        return result;
    }
    
    /**
     * @return file name of backup
     */
    public static String generateBackupFileName()
    {
        StringBuilder sb = new StringBuilder("veldavio");
        
        Calendar cal = Calendar.getInstance();
        // Uses local time at second resolution, so two calls within one second give the same name:
        // "veldavio" + yyMMdd_HHmmss + ".bak".
        java.text.DateFormat date_format = new SimpleDateFormat("yyMMdd_HHmmss");
        sb.append(date_format.format(cal.getTime()));
        
        sb.append(".bak");
        
        return sb.toString();
    }
}
