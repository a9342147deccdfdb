/*
 * Runs MainActivity against a real, started LampService. setUp hands the activity that service's
 * binder for bindService, drives the activity through create, start and resume, then idles so the
 * connection callback has run. Each test taps views and checks both what the activity stores in
 * LocalContext and what the service did with the lamp, the accelerometer listener and the
 * screen-on receiver.
 */
package com.ixdalio.lamp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixdalio.lamp.LampService;
import com.ixdalio.lamp.Phone;
import com.ixdalio.lamp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = Phone.setUp();
        LampService service = Phone.startService();
        // Android hands the activity the binder that the running service's onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LampService.class),
                service.onBind(new Intent(app, LampService.class)));
        // setup() runs onCreate, onStart and onResume, so the receiver is registered and the bind
        // requested.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets Robolectric deliver onServiceConnected; without it, binder is still null and taps
        // are dropped.
        Phone.waitMillis(0);
    }

    @Test
    public void lampButtonSwitchesTheLampAndShowsIt() {
        Button lamp = activity.findViewById(R.id.lampButton);

        lamp.performClick();
        // Idling runs the camera callbacks and delivers the service's lamp_on broadcast that
        // repaints the button.
        Phone.waitMillis(0);
        assertTrue(Phone.settings().lampIsEnable());
        assertEquals(R.drawable.power_active, shadowOf(lamp.getBackground()).getCreatedFromResId());

        lamp.performClick();
        Phone.waitMillis(0);
        assertFalse(Phone.settings().lampIsEnable());
        assertEquals(R.drawable.power, shadowOf(lamp.getBackground()).getCreatedFromResId());
    }

    @Test
    public void sensorBoxesStoreAndSwitchTheServiceSensors() {
        CheckBox shake = activity.findViewById(R.id.shakeSensor);
        CheckBox screen = activity.findViewById(R.id.screenSensor);
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        // Defaults: shake off, screen rule on.
        assertFalse(shake.isChecked());
        assertTrue(screen.isChecked());

        shake.performClick();
        Phone.waitMillis(0);
        assertTrue(Phone.settings().shakeSensorIsEnable());
        assertTrue(Phone.listening());
        shake.performClick();
        Phone.waitMillis(0);
        assertFalse(Phone.settings().shakeSensorIsEnable());
        assertFalse(Phone.listening());

        screen.performClick();
        Phone.waitMillis(0);
        assertFalse(Phone.settings().screenSensorIsEnabled());
        assertFalse(shadowOf(app).hasReceiverForIntent(screenOn));
        screen.performClick();
        Phone.waitMillis(0);
        assertTrue(Phone.settings().screenSensorIsEnabled());
        assertTrue(shadowOf(app).hasReceiverForIntent(screenOn));
    }

    @Test
    public void seekBarSetsTheShakeSensitivity() {
        // Turns the shake sensor on, so the accelerometer is listened to.
        activity.findViewById(R.id.shakeSensor).performClick();
        Phone.waitMillis(0);
        SeekBar sensivity = activity.findViewById(R.id.sensivity);
        assertEquals(30, sensivity.getProgress());

        // setProgress from code still reaches the listener, which checks no fromUser flag.
        sensivity.setProgress(80);
        assertEquals(80, Phone.settings().getSensivity());

        Phone.waitMillis(1000);
        // At 80, five hits make no shake; a sixth, 300 ms after the fifth, does and switches the
        // lamp on.
        Phone.shake(5);
        assertFalse(Phone.settings().lampIsEnable());
        Phone.shake(1);
        assertTrue(Phone.settings().lampIsEnable());
    }
}
