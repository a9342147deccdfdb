/*
 * String keys for the intents that pass between the service, the widgets and the UI: PARAM_ACTION
 * carries one of the ACTION_ command values, and the two *_RECEIVER_INTENT_ACTION values are
 * broadcast actions.
 */
package com.ixdalio.lamp.utils;

public class ConnectivityParams {

	public static final String PARAM_ACTION = "action";
	public static final String ACTION_LAMP_OFF = "lamp_off";
	public static final String ACTION_LAMP_ON = "lamp_on";
	public static final String ACTION_LAMP_TOGGLE = "lamp_toggle";
	public static final String ACTION_SERVICE_TOGGLE = "service_toggle";
	public static final String ACTION_SHAKE_SENSOR_TOGGLE = "shake_sensor_toggle";
	public static final String ACTION_SCREEN_SENSOR_TOGGLE = "screen_sensor_toggle";
	public static final String PARAM_TIME = "time";
	public static final String SERVICE_RECEIVER_INTENT_ACTION = "com.ixdalio.lamp.service";
	public static final String UI_RECEIVER_INTENT_ACTION = "com.ixdalio.lamp.ui";
}
