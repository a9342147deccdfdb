/*
 * Shows the lamp state and edits the sensor settings kept in LocalContext. onStart paints the lamp
 * button from the stored state, registers uiReceiver and binds LampService; onStop undoes all
 * three, so the screen hears nothing while stopped. A lamp tap asks the bound service to switch
 * and leaves the button alone until the service's lamp_on or lamp_off broadcast arrives. Checkbox
 * changes are stored first and then announced, while the seek bar stores the sensitivity and hands
 * it to the binder when one is bound.
 */
package com.ixdalio.lamp.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ixdalio.lamp.LampService;
import com.ixdalio.lamp.R;
import com.ixdalio.lamp.utils.ConnectivityParams;
import com.ixdalio.lamp.utils.LocalContext;

/**
 * Main screen: the lamp button, the two sensor settings and the shake sensitivity. The lamp is
 * switched through LampService's binder, the sensors through the service broadcast.
 */
public class MainActivity extends Activity {

	private LocalContext lContext;
	/**
	 * Set by serviceConnection and cleared both on disconnect and in onStop; each user checks it
	 * for null.
	 */
	private LampService.LampServiceBinder binder;	//null while not bound
	private Button lampButton;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (LampService.LampServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
		}
	};

	//receives lamp_on and lamp_off from LampService
	private BroadcastReceiver uiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Comparing from the constant side lets an intent without the extra, or with any other
			// action, fall through unchanged.
			String command = intent.getStringExtra(ConnectivityParams.PARAM_ACTION);
			if (ConnectivityParams.ACTION_LAMP_ON.equals(command)) {
				lampButton.setBackgroundResource(R.drawable.power_active);
			} else if (ConnectivityParams.ACTION_LAMP_OFF.equals(command)) {
				lampButton.setBackgroundResource(R.drawable.power);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		lContext = LocalContext.getInstance(getApplicationContext());

		lampButton = findViewById(R.id.lampButton);
		lampButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps before onServiceConnected, or after onStop, are dropped without feedback.
				if (binder == null)
					return;
				// The choice follows the service's own lamp state, not the button's background.
				if (binder.lampIsEnabled()) {
					binder.disableLamp();
				} else {
					binder.enableLamp();
				}
			}
		});

		// Listeners are set after the stored values, so showing them stores and sends nothing.
		CheckBox shakeSensor = findViewById(R.id.shakeSensor);
		shakeSensor.setChecked(lContext.shakeSensorIsEnable());
		shakeSensor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Stored before the broadcast: the toggle command carries no value, so the service
				// takes the new state from storage.
				lContext.setShakeSensorEnable(checked);
				sendServiceCommand(ConnectivityParams.ACTION_SHAKE_SENSOR_TOGGLE);
			}
		});

		CheckBox screenSensor = findViewById(R.id.screenSensor);
		screenSensor.setChecked(lContext.screenSensorIsEnabled());
		screenSensor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				lContext.setScreenSensorEnabled(checked);
				sendServiceCommand(ConnectivityParams.ACTION_SCREEN_SENSOR_TOGGLE);
			}
		});

		SeekBar sensivity = findViewById(R.id.sensivity);
		sensivity.setProgress(lContext.getSensivity());
		sensivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so a setProgress from code after this point also stores
				// and forwards the value.
				lContext.setSensivity(progress);
				if (binder != null) {
					binder.setSensivity(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Repainted here because lamp broadcasts sent while the activity was stopped never reached
		// the unregistered uiReceiver.
		lampButton.setBackgroundResource(lContext.lampIsEnable() ? R.drawable.power_active : R.drawable.power);
		registerReceiver(uiReceiver, new IntentFilter(ConnectivityParams.UI_RECEIVER_INTENT_ACTION));
		// BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
		// through serviceConnection.
		bindService(new Intent(this, LampService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(uiReceiver);
		unbindService(serviceConnection);
		// Cleared by hand because unbindService does not call onServiceDisconnected.
		binder = null;
		super.onStop();
	}

	/**
	 * Sends an implicit broadcast on the service receiver action, carrying the command in the
	 * PARAM_ACTION extra.
	 */
	private void sendServiceCommand(String action) {
		Intent intent = new Intent(ConnectivityParams.SERVICE_RECEIVER_INTENT_ACTION);
		intent.putExtra(ConnectivityParams.PARAM_ACTION, action);
		sendBroadcast(intent);
	}
}
