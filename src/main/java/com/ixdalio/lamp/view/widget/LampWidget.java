/*
 * Home-screen widget provider that draws the lamp and service state read from LocalContext.
 * onReceive redraws every widget of this provider when a lamp or toggle command arrives in the
 * action extra. onUpdate builds one RemoteViews holding the lamp button from setLampHandler, the
 * service indicator, icon and label, and a tap area that opens MainActivity. It then pushes that
 * view to all the given widget ids.
 */
package com.ixdalio.lamp.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixdalio.lamp.R;
import com.ixdalio.lamp.utils.ConnectivityParams;
import com.ixdalio.lamp.utils.LocalContext;
import com.ixdalio.lamp.view.MainActivity;

public class LampWidget extends AppWidgetProvider{

	/**
	 * Loaded lazily. Each entry point checks it, because any callback may be the first to run on
	 * this instance.
	 */
	private LocalContext lContext;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class handles the standard widget broadcasts first, such as update requests.
		// The command extra is read after that.
		super.onReceive(context, intent);
		
		if (intent == null)
			return;

		if (lContext == null)
			lContext = LocalContext.getInstance(context);
		
		String command = intent.getStringExtra(ConnectivityParams.PARAM_ACTION);

		// Broadcasts without the action extra, including the system's own widget broadcasts, end
		// here.
		if (command == null){
			return;
		}
		// Lamp on/off, service and shake-sensor toggle redraw every placed widget of this
		// provider. Any other command is ignored.
		switch (command) {
		case ConnectivityParams.ACTION_LAMP_ON:
		case ConnectivityParams.ACTION_LAMP_OFF:
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// getClass() makes a subclass look up only its own placed widgets.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
			onUpdate(context, appWidgetManager, appWidgetIds);
			break;
		case ConnectivityParams.ACTION_SERVICE_TOGGLE:
		case ConnectivityParams.ACTION_SHAKE_SENSOR_TOGGLE:
			appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
			onUpdate(context, appWidgetManager, appWidgetIds);
			break;
		default:
			break;
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		if (lContext == null)
			lContext = LocalContext.getInstance(context);

		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		setLampHandler(context, widgetView);

		int serviceIndicator;
		int serviseStatusIcon;
		int serviseStatusLabel;

		// This flag lives only in memory, so after the process restarts the widget shows the
		// disabled state until something sets it again.
		if (lContext.serviceIsEnable()){
			serviceIndicator = R.drawable.indicator_on;
			serviseStatusIcon = R.drawable.lamp_icon_active;
			serviseStatusLabel = R.string.widget_service_enable_label;

		}
		else{
			serviceIndicator = R.drawable.indicator_off;
			serviseStatusIcon = R.drawable.lamp_icon;
			serviseStatusLabel = R.string.widget_service_disable_label;
		}

		widgetView.setInt(R.id.serviceStatusIcon, "setImageResource", serviseStatusIcon);

		widgetView.setInt(R.id.serviceStatus, "setImageResource", serviceIndicator);

		widgetView.setTextViewText(R.id.serviceStatusLabel, context.getString(serviseStatusLabel));
		
		Intent activityHandlerIntent = new Intent(context, MainActivity.class);

		// Request code 0 with no flags, so each redraw gets the same PendingIntent back.
		PendingIntent pActivityHandlerIntent = PendingIntent.getActivity(context, 0, activityHandlerIntent, 0);
		widgetView.setOnClickPendingIntent(R.id.handlerActivity, pActivityHandlerIntent);
		
		// One view is applied to every id. An empty id array updates nothing.
		appWidgetManager.updateAppWidget(appWidgetIds, widgetView);
	}

	/**
	 * Shows the lamp state on the lampHandler view; a tap on it sends lamp_toggle to the service.
	 * Shared with LampWidgetSmall.
	 */
	protected void setLampHandler(Context context, RemoteViews widgetView) {
		if (lContext == null)
			lContext = LocalContext.getInstance(context);

		int backgroundLampHandler;
		if (lContext.lampIsEnable()){
			backgroundLampHandler = R.drawable.power_active;
		}
		else
			backgroundLampHandler = R.drawable.power;

		widgetView.setInt(R.id.lampHandler, "setImageResource", backgroundLampHandler);

		// Broadcast with the service receiver action. The lamp_toggle extra tells the receiver
		// which command to run.
		Intent lampHandlerIntent = new Intent(ConnectivityParams.SERVICE_RECEIVER_INTENT_ACTION);
		lampHandlerIntent.putExtra(ConnectivityParams.PARAM_ACTION, ConnectivityParams.ACTION_LAMP_TOGGLE);

		// FLAG_UPDATE_CURRENT keeps one matching PendingIntent and replaces its extras with these.
		PendingIntent pLampHandlerIntent = PendingIntent.getBroadcast(context, 0, lampHandlerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		widgetView.setOnClickPendingIntent(R.id.lampHandler, pLampHandlerIntent);
	}
}
