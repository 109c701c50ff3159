/*
 * Drives the large home-screen widget: bindViews wires taps to open the main activity or to send
 * "next" and "add" actions to the service, and fills a summary block and a day/week/month totals
 * line. updateAll pushes fresh views to every placed instance on demand, while onUpdate does the
 * same for the ids the system supplies. Both refresh the stats engine before binding so the totals
 * it shows are current. getAddTarget reads which quick-add action is configured.
 */
package com.veldavio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.veldavio.R;
import com.veldavio.activities.AppMainActivity;
import com.veldavio.data.AmountFormat;
import com.veldavio.data.DisplayCycler;
import com.veldavio.data.DisplayText;
import com.veldavio.data.SystemEngine;
import com.veldavio.data.StatsEngine;
import com.veldavio.service.VeldaVioService;

public class VeldaVioWidgetProvider extends AppWidgetProvider {

	/**
	 * Fixed component used to look up this provider's placed widgets.
	 */
	private static final ComponentName componentName = new ComponentName("com.veldavio", "com.veldavio.widget.VeldaVioWidgetProvider");
	
	/**
	 * 手动触发一次部件更新
	 * @param context 上下文
	 */
	public static void updateAll(Context context) {
		AppWidgetManager widgetMan = AppWidgetManager.getInstance(context);
		int[] outs = widgetMan.getAppWidgetIds(componentName);
		// With no placed widgets nothing is refreshed or built.
		if (outs.length > 0) {
			SystemEngine sysEngine = SystemEngine.getInstance(context);
			sysEngine.getStatsEngine().refresh(true, false);
			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.veldavio_widget);
			bindViews(context, views);
			widgetMan.updateAppWidget(outs, views);
		}
	}
	
	private static void bindViews(Context context, RemoteViews views) {
		Intent main = new Intent(context, AppMainActivity.class);
        main.setAction(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Both service PendingIntents use request code 0 but differ in action, so the system keeps
        // them apart; FLAG_UPDATE_CURRENT replaces the extras of an existing match.
        views.setOnClickPendingIntent(R.id.wgt_appmain, PendingIntent.getActivity(context, 0,
                main,
                PendingIntent.FLAG_UPDATE_CURRENT));
        
        Intent next = new Intent(context, VeldaVioService.class);
        next.setAction("com.veldavio.widget.btn_next");
        views.setOnClickPendingIntent(R.id.wgt_next, 
        		PendingIntent.getService(context, 0, 
        				next,
        				PendingIntent.FLAG_UPDATE_CURRENT));
        
        Intent btnAdd = new Intent(context, VeldaVioService.class);
        btnAdd.setAction("com.veldavio.widget.btn_add");
        views.setOnClickPendingIntent(R.id.wgt_add, 
        		PendingIntent.getService(context, 0, 
        				btnAdd,
        				PendingIntent.FLAG_UPDATE_CURRENT));
        
        SystemEngine sysEngine = SystemEngine.getInstance(context);
        DisplayCycler reportCache = sysEngine.getReportCache();
        DisplayText txt = reportCache.buildDisplay();
        
        // A null display hides the whole info block.
        if (txt != null) {
        	views.setViewVisibility(R.id.ll_mass_info, View.VISIBLE);
        	
	        views.setTextViewText(R.id.wgt_title, txt.title);
	        views.setTextViewText(R.id.wgt_info, txt.detail);
	        views.setTextColor(R.id.wgt_info, txt.color);
        }else{
        	views.setViewVisibility(R.id.ll_mass_info, View.GONE);
        }
        
        // The three totals are read from the stats engine that both callers refreshed just before
        // binding, filled into dwm_format in day, week, month order.
        if (reportCache.isShowBalance()) {
        	StatsEngine expEngine = sysEngine.getStatsEngine();
        	views.setViewVisibility(R.id.wgt_dwm_stat, View.VISIBLE);
        	views.setTextViewText(R.id.wgt_dwm_stat, String.format(context.getText(R.string.dwm_format).toString(),
        			AmountFormat.formatAmount(expEngine.getDailyTotal()),
        			AmountFormat.formatAmount(expEngine.getWeeklyTotal()),
        			AmountFormat.formatAmount(expEngine.getMonthlyTotal())
        			));
        }else{
        	views.setViewVisibility(R.id.wgt_dwm_stat, View.GONE);
        }
	}
	
	public static QuickAddAction getAddTarget(Context context) {
		// The preference stores an enum ordinal, defaulting to ADD_EXPENSE; reordering the
		// QuickAddAction constants would change which action a saved number maps to.
		int ordinal = context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getInt("widget_add_target", QuickAddAction.ADD_EXPENSE.ordinal());
		return QuickAddAction.values()[ordinal];
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Same steps as updateAll, but for the ids handed in by the system.
		if (appWidgetIds.length > 0) {
			SystemEngine sysEngine = SystemEngine.getInstance(context);
			sysEngine.getStatsEngine().refresh(true, false);
			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.veldavio_widget);
			bindViews(context, views);
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
	}
}
