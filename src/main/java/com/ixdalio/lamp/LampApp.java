/*
 * Starts LampService when the application process is created, so shake detection runs without
 * opening any screen.
 */
package com.ixdalio.lamp;

import android.app.Application;
import android.content.Intent;

public class LampApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Intent lampService = new Intent(getBaseContext(), LampService.class);
        startService(lampService);  //start service for detect Shake
    }
}
