/*
 * Keeps one process-wide settings object on top of PropertiesBase. The lamp, screen-sensor and
 * shake-sensor switches and the sensitivity are stored through the inherited preferences and
 * editor, and each setter commits at once. The service-running flag is held only in memory and
 * starts false in each new process.
 */
package com.ixdalio.lamp.utils;

import android.content.Context;

import ru.obnolio.utilcommons.storage.PropertiesBase;

public class LocalContext extends PropertiesBase{

	private static LocalContext context;

	private static final String PROP_LAMP_ENABLE = "lamp_enable";
	private static final String PROP_SENSIVITY = "sensivity";
	private static final String PROP_SCREEN_ENABLE = "screen_enable";
	private static final String PROP_SHAKE_SENSOR_ENABLE = "shake_sensor_enable";
	
	private boolean serviceEnable = false;

	public int getSensivity() {
		return preferences.getInt(PROP_SENSIVITY, 30);
	}
	
	public boolean serviceIsEnable(){
		return serviceEnable;
	}


	public boolean lampIsEnable(){
		return preferences.getBoolean(PROP_LAMP_ENABLE, false);
	}
	public boolean screenSensorIsEnabled(){
		// The screen sensor defaults to on, while the lamp and shake-sensor flags default to off.
		return preferences.getBoolean(PROP_SCREEN_ENABLE, true);
	}

	public boolean shakeSensorIsEnable(){
		return preferences.getBoolean(PROP_SHAKE_SENSOR_ENABLE, false);
	}
	
	public void setLampEnable(boolean enable){
		editor.putBoolean(PROP_LAMP_ENABLE, enable);
		commit();
	}
	
	public void setScreenSensorEnabled(boolean enable){
		editor.putBoolean(PROP_SCREEN_ENABLE, enable);
		commit();
	}

	public void setSensivity(int sensivity){
		editor.putInt(PROP_SENSIVITY, sensivity);
		commit();
	}

	public void setServiceEnable(boolean enable){
		serviceEnable = enable;
	}
	
	public void setShakeSensorEnable(boolean enable){
		editor.putBoolean(PROP_SHAKE_SENSOR_ENABLE, enable);
		commit();
	}

	/**
	 * Creates the single instance lazily. The second check inside the lock stops two threads that
	 * both saw null from each building one. The Context of the first caller is the one kept.
	 */
	public static LocalContext getInstance(Context context){
		if (LocalContext.context != null)
			return	LocalContext.context;
		
		synchronized (LocalContext.class) {
			if (LocalContext.context != null)
				return	LocalContext.context;
			
			LocalContext.context = new LocalContext(context);
		}
		
		return LocalContext.context;
	}

	private LocalContext(Context context) {
		super(context);
	}



}
