package com.ixdalio.lamp.view.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.ixdalio.lamp.R;

/**
 * Small home-screen widget: the lamp button alone. It redraws on lamp_on and lamp_off as
 * LampWidget does.
 */
public class LampWidgetSmall extends LampWidget{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
		setLampHandler(context, widgetView);
		appWidgetManager.updateAppWidget(appWidgetIds, widgetView);
	}
}
