/*
 * Drives the small home-screen widget, which offers only two taps: opening the main activity and
 * sending the "add" action to the service. Unlike the large widget it shows no statistics, so
 * onUpdate binds the views without refreshing any engine.
 */
package com.veldavio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.veldavio.R;
import com.veldavio.activities.AppMainActivity;
import com.veldavio.service.VeldaVioService;

public class VeldaVioWidgetSmallProvider extends AppWidgetProvider {

	private static void bindViews(Context context, RemoteViews views) {
		Intent main = new Intent(context, AppMainActivity.class);
        main.setAction(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        views.setOnClickPendingIntent(R.id.wgt_appmain, PendingIntent.getActivity(context, 0,
                main,
                PendingIntent.FLAG_UPDATE_CURRENT));
        
        // Same action string as the large widget's add button, so both widgets send the service
        // the same request.
        Intent btnAdd = new Intent(context, VeldaVioService.class);
        btnAdd.setAction("com.veldavio.widget.btn_add");
        
        views.setOnClickPendingIntent(R.id.wgt_add, 
        		PendingIntent.getService(context, 0, 
        				btnAdd,
        				PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Nothing is built when the system passes no ids.
		if (appWidgetIds.length > 0) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.veldavio_widget_small);
			bindViews(context, views);
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}
	}
}
