/*
 * Starts LampService when the boot-completed broadcast arrives; every received action is first
 * passed to the debug log.
 */
package com.ixdalio.lamp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdalio.lamp.LampService;

public class BootReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.logDebug(intent.getAction(), this);
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Intent serviceintent = new Intent(context, LampService.class);
			context.startService(serviceintent);
		}
	}
}
