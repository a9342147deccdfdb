package com.ixdalio.lamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;

import com.ixdalio.lamp.utils.ConnectivityParams;
import com.ixdalio.lamp.utils.LocalContext;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: Robolectric's device set up as a phone with a torch and an accelerometer. */
public final class Phone {
    private static float level;

    private Phone() {
    }

    /** Camera "0" with a flash and an accelerometer; a fresh LocalContext. */
    public static Application setUp() {
        // LocalContext keeps one instance per process, while each test runs a new application.
        ReflectionHelpers.setStaticField(LocalContext.class, "context", null);
        level = 0;
        // Robolectric's clock starts near zero; a phone's is long past ShakeListener's first 1000 ms.
        SystemClock.setCurrentTimeMillis(1_000_000);
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        addCamera(true);
        return RuntimeEnvironment.getApplication();
    }

    public static void addCamera(boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(640, 480)).addOutputSize(new Size(320, 240)).build());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    public static LocalContext settings() {
        return LocalContext.getInstance(RuntimeEnvironment.getApplication());
    }

    public static LampService startService() {
        return Robolectric.buildService(LampService.class).create().startCommand(0, 1).get();
    }

    /** Sends the service broadcast, as the widget, the notification and the screen do. */
    public static void command(String action) {
        Intent intent = new Intent(ConnectivityParams.SERVICE_RECEIVER_INTENT_ACTION);
        intent.putExtra(ConnectivityParams.PARAM_ACTION, action);
        broadcast(intent);
    }

    public static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static org.robolectric.shadows.ShadowSensorManager sensors() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    }

    public static boolean listening() {
        return !sensors().getListeners().isEmpty();
    }

    /** Accelerometer samples 150 ms apart: one that holds still, then the given number of hits. */
    public static void shake(int hits) {
        Sensor accelerometer = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i <= hits; i++) {
            waitMillis(150);
            if (i > 0) {
                level = level == 0 ? 12 : 0;
            }
            sensors().sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {level, 0, 0}).build());
        }
    }
}
