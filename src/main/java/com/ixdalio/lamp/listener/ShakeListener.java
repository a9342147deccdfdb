/*
 * Detects shakes from accelerometer readings and reports each one through the OnShakeListener
 * callback. The constructor registers at once via resume; pause unregisters, and a later resume
 * registers again. onSensorChanged looks at readings spaced over 100 ms apart, counts strong
 * changes, and fires when enough arrive close together.
 */
package com.ixdalio.lamp.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener {
	/**
	 * Compared against the scaled change rate computed in onSensorChanged.
	 */
	private static final int FORCE_THRESHOLD = 350;
	private static final int TIME_THRESHOLD = 100;
	/**
	 * A gap longer than this since the last strong reading drops the hit count back to zero.
	 */
	private static final int SHAKE_TIMEOUT = 500;
	private static final int SHAKE_DURATION = 1000;

	private SensorManager mSensorMgr;
	private Context mContext;
	private float mLastX=-1.0f, mLastY=-1.0f, mLastZ=-1.0f;
	private long mLastTime;
	private OnShakeListener mShakeListener;
	private long mLastShake;
	private long mLastForce;
	private int mShakeCount = 0;
	private int mShakeCountThreshold;
	
	private Sensor sensorAccelerometr;



	public interface OnShakeListener
	{
		public void onShake();
	}


	public ShakeListener(Context context, Integer shakeSensivity) 
	{
		mContext = context;
		// Sensitivity maps to required hits, truncated: 30 gives 2 + 1.8 = 3.8, so 3 hits; 0 gives
		// 2.
		mShakeCountThreshold = (int) (2 + shakeSensivity*0.06);
		resume();
	}


	public void setOnShakeListener(OnShakeListener listener)
	{
		this.mShakeListener = listener;
	}
	
	public void setShakeSensivity(int shakeSensivity)
	{
		mShakeCountThreshold = (int) (2 + shakeSensivity*0.06);
	}


	public void resume() {
		// A null manager marks the listener as unregistered, so repeated resume calls register
		// only once.
		if (mSensorMgr == null) {
			mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			if (mSensorMgr == null) {
				throw new UnsupportedOperationException("Sensors not supported");
			}
			sensorAccelerometr = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			if (sensorAccelerometr == null) {
				throw new UnsupportedOperationException("Accelerometer not supported");
			}
			boolean supported = mSensorMgr.registerListener(this, sensorAccelerometr, SensorManager.SENSOR_DELAY_NORMAL);
			if (!supported) {
				mSensorMgr.unregisterListener(this, sensorAccelerometr);
				throw new UnsupportedOperationException("Accelerometer not supported");
			}
		}
	}
	public void pause() {
		if (mSensorMgr != null) {
			mSensorMgr.unregisterListener(this, sensorAccelerometr);
			// Cleared so that the next resume registers again.
			mSensorMgr = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		float[] values = event.values;

		if ((now - mLastForce) > SHAKE_TIMEOUT) {
			mShakeCount = 0;
		}

		// Readings closer than 100 ms to the last evaluated one are dropped without touching the
		// stored values.
		if ((now - mLastTime) > TIME_THRESHOLD) {
			long diff = now - mLastTime;
			// Change of the axis sum per ms, scaled: a change of 4 over 110 ms gives 4 / 110 *
			// 10000 ≈ 364, above 350, so it counts as a hit.
			float speed = Math.abs(values[0] + values[1] + values[2] - mLastX - mLastY - mLastZ) / diff * 10000f;
			if (speed > FORCE_THRESHOLD) {
				// Fires only after mShakeCountThreshold hits and at least 1000 ms after the previous
				// shake. The count resets after firing.
				if ((++mShakeCount >= mShakeCountThreshold) && (now - mLastShake > SHAKE_DURATION)) {
					mLastShake = now;
					mShakeCount = 0;
					if (mShakeListener != null) {
						mShakeListener.onShake();
					}
				}
				mLastForce = now;
			}
			mLastTime = now;
			mLastX = values[0];
			mLastY = values[1];
			mLastZ = values[2];
		}
	}
	
	
}
