/*
 * Drives LampService under Robolectric on the phone that Phone.setUp builds: a camera with flash,
 * an accelerometer and a fresh LocalContext. Each test starts the service and feeds it commands,
 * system broadcasts, shakes or call states through Phone and the shadows. It then checks the
 * stored settings, the shadowed hardware (camera session, torch mode, wake lock, vibrator, sensor
 * listeners, registered receivers, foreground notification) and the broadcasts the service sent,
 * which sent() picks out of the application's recorded broadcasts.
 */
package com.ixdalio.lamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.ixdalio.lamp.utils.BootReceiver;
import com.ixdalio.lamp.utils.ConnectivityParams;
import com.ixdalio.lamp.view.widget.LampWidget;
import com.ixdalio.lamp.view.widget.LampWidgetSmall;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class LampServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = Phone.setUp();
    }

    /** "action" extras of the broadcasts sent so far to the given action or receiver class. */
    private List<String> sent(String action, Class<?> receiver) {
        // With a non-null action, intents are matched by action; with a null action, by the class
        // name of their explicit component, so receiver must then be non-null. Extras come back in
        // send order, null where an intent has none.
        List<String> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action != null ? action.equals(intent.getAction())
                    : intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                found.add(intent.getStringExtra(ConnectivityParams.PARAM_ACTION));
            }
        }
        return found;
    }

    @Test
    public void processStartRunsTheServiceAndTellsTheWidget() {
        assertTrue(app instanceof LampApp);
        // The start request was already recorded while Robolectric created the application, so the
        // test replays that intent into a built service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LampService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(LampService.class, started).create().startCommand(0, 1);

        assertTrue(Phone.settings().serviceIsEnable());
        // Exactly one broadcast is addressed to LampWidget, and it carries the service toggle.
        assertEquals(List.of(ConnectivityParams.ACTION_SERVICE_TOGGLE), sent(null, LampWidget.class));
    }

    @Test
    public void bootCompletedAloneStartsTheService() {
        // Drops the start recorded at application creation, so the next check sees only what the
        // receiver does.
        shadowOf(app).clearStartedServices();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app).getNextStartedService());

        // Goes through sendBroadcast and a looper idle, so the receiver is reached by the system
        // rather than called directly.
        Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LampService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lampToggleSwitchesTorchNotificationAndWakeLock() {
        LampService service = Phone.startService();

        // Phone.command idles the main looper, which runs the posted camera open and session
        // callbacks before the checks.
        Phone.command(ConnectivityParams.ACTION_LAMP_TOGGLE);

        assertTrue(Phone.settings().lampIsEnable());
        assertNotNull(service.mCameraDevice);
        assertNotNull(service.mSession);
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) service.mBuilder.build().get(CaptureRequest.FLASH_MODE));
        // Vibrator pattern: no delay, 100 ms on, 100 ms off, 100 ms on, so two short pulses.
        assertArrayEquals(new long[] {0, 100, 100, 100}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Lamp", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Off", notification.actions[0].title.toString());
        // lamp_on reaches the screen by action and the small widget by component.
        assertEquals(List.of(ConnectivityParams.ACTION_LAMP_ON), sent(ConnectivityParams.UI_RECEIVER_INTENT_ACTION, null));
        assertEquals(List.of(ConnectivityParams.ACTION_LAMP_ON), sent(null, LampWidgetSmall.class));

        Phone.command(ConnectivityParams.ACTION_LAMP_TOGGLE);

        assertFalse(Phone.settings().lampIsEnable());
        assertNull(service.mCameraDevice);
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) service.mBuilder.build().get(CaptureRequest.FLASH_MODE));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(service).isForegroundStopped());
        // LampWidget's recorded extras are [service toggle from start, lamp_on, lamp_off];
        // subList(1, 3) skips the first.
        assertEquals(List.of(ConnectivityParams.ACTION_LAMP_ON, ConnectivityParams.ACTION_LAMP_OFF),
                sent(null, LampWidget.class).subList(1, 3));
    }

    @Test
    public void withoutFlashTheLampToggleOnlyShowsAToast() {
        // Swaps camera "0" for one whose characteristics report no flash.
        shadowOf(app.getSystemService(CameraManager.class)).removeCamera("0");
        Phone.addCamera(false);
        LampService service = Phone.startService();

        Phone.command(ConnectivityParams.ACTION_LAMP_TOGGLE);

        assertEquals("Flash not available", ShadowToast.getTextOfLatestToast());
        assertNull(service.mCameraDevice);
    }

    @Test
    public void shakeTogglesTheLampAndAnotherWithinTwoSecondsIsIgnored() {
        // Shake on and screen rule off, so the accelerometer is listened to from service start
        // onward.
        Phone.settings().setShakeSensorEnable(true);
        Phone.settings().setScreenSensorEnabled(false);
        Phone.startService();
        Phone.shake(3);
        assertTrue(Phone.settings().lampIsEnable());

        // Timed from the start of the first shake, its third hit lands at 600 ms; after 1200 ms
        // more, the next third hit lands at 2400 ms, 1800 ms after the toggle, and is ignored.
        Phone.waitMillis(1200);
        Phone.shake(3);
        assertTrue(Phone.settings().lampIsEnable());

        // This third hit lands at 3600 ms, 3000 ms after the first toggle, so the lamp goes off.
        Phone.waitMillis(600);
        Phone.shake(3);
        assertFalse(Phone.settings().lampIsEnable());
    }

    @Test
    public void sensorTogglesFollowTheStoredSettings() {
        Phone.startService();
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);

        Phone.settings().setShakeSensorEnable(true);
        Phone.command(ConnectivityParams.ACTION_SHAKE_SENSOR_TOGGLE);
        assertTrue(Phone.listening());
        Phone.settings().setShakeSensorEnable(false);
        Phone.command(ConnectivityParams.ACTION_SHAKE_SENSOR_TOGGLE);
        assertFalse(Phone.listening());

        // The screen rule is on by default, so its screen-on receiver is already registered.
        assertTrue(shadowOf(app).hasReceiverForIntent(screenOn));
        Phone.settings().setScreenSensorEnabled(false);
        Phone.command(ConnectivityParams.ACTION_SCREEN_SENSOR_TOGGLE);
        assertFalse(shadowOf(app).hasReceiverForIntent(screenOn));
        Phone.settings().setScreenSensorEnabled(true);
        Phone.command(ConnectivityParams.ACTION_SCREEN_SENSOR_TOGGLE);
        assertTrue(shadowOf(app).hasReceiverForIntent(screenOn));
    }

    @Test
    public void screenRuleStartsShakeAfterScreenOnAndStopsItOnUnlockOrScreenOff() {
        Phone.startService();

        Phone.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Listening starts exactly 2000 ms after screen on; 1999 ms is not enough.
        Phone.waitMillis(1999);
        assertFalse(Phone.listening());
        Phone.waitMillis(1);
        assertTrue(Phone.listening());

        // With the lamp on, screen off leaves shake listening running; the last block shows that
        // screen off stops it when the lamp is off.
        Phone.command(ConnectivityParams.ACTION_LAMP_TOGGLE);
        Phone.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(Phone.listening());

        // Resetting first makes the zero below mean that the unlock switched the lamp off without
        // vibrating.
        ShadowVibrator.reset();
        Phone.broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertFalse(Phone.listening());
        assertFalse(Phone.settings().lampIsEnable());
        assertEquals(0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        Phone.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Phone.waitMillis(2000);
        Phone.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(Phone.listening());
    }

    @Test
    public void callsSwitchLampAndSensorsOffAndIdleRestoresTheSensors() {
        Phone.settings().setShakeSensorEnable(true);
        Phone.settings().setScreenSensorEnabled(false);
        LampService service = Phone.startService();
        // The screen rule is switched on only after start, through the same toggle command the
        // screen sends.
        Phone.settings().setScreenSensorEnabled(true);
        Phone.command(ConnectivityParams.ACTION_SCREEN_SENSOR_TOGGLE);
        Phone.command(ConnectivityParams.ACTION_LAMP_TOGGLE);
        ShadowTelephonyManager phone =
                shadowOf(service.getBaseContext().getSystemService(TelephonyManager.class));
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        assertFalse(Phone.settings().lampIsEnable());
        assertFalse(Phone.listening());
        assertFalse(shadowOf(app).hasReceiverForIntent(screenOn));

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);

        assertTrue(Phone.listening());
        assertTrue(shadowOf(app).hasReceiverForIntent(screenOn));
    }

    @Test
    public void binderSwitchesTheLampOfTheRunningService() {
        LampService service = Phone.startService();
        // Calls onBind directly instead of binding, so the binder belongs to this service
        // instance.
        LampService.LampServiceBinder binder = (LampService.LampServiceBinder) service.onBind(new Intent(app, LampService.class));

        binder.enableLamp();
        // Idling lets the camera open and session callbacks run; without it the session would not
        // exist yet.
        Phone.waitMillis(0);
        assertTrue(binder.lampIsEnabled());
        assertNotNull(service.mSession);

        binder.disableLamp();
        // Switching off needs no idle: the session is gone as soon as disableLamp returns.
        assertFalse(binder.lampIsEnabled());
        assertNull(service.mSession);

        // switched off again while the camera is still opening
        binder.enableLamp();
        // With no idle in between, disableLamp runs before the camera callbacks, and the wake lock
        // still ends released.
        binder.disableLamp();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aStoppedServiceNoLongerTakesCommandsOrCalls() {
        ServiceController<LampService> controller = Robolectric.buildService(LampService.class).create().startCommand(0, 1);
        ShadowTelephonyManager phone =
                shadowOf(controller.get().getBaseContext().getSystemService(TelephonyManager.class));
        controller.destroy();

        // After destroy, the command broadcast changes nothing.
        Phone.command(ConnectivityParams.ACTION_LAMP_TOGGLE);
        assertFalse(Phone.settings().lampIsEnable());

        // The flag is set by hand, so a call that still reached the service would switch it off.
        Phone.settings().setLampEnable(true);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Phone.settings().lampIsEnable());
    }
}
