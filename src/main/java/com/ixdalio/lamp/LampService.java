/*
 * Turns the camera flash on and off as a torch, using the legacy Camera on API 20 and lower and
 * camera2 on newer versions. Toggles come from a broadcast receiver, the binder and a shake
 * callback, and they go through enableLampNative or disableLampNative. Those two also drive the
 * vibrator, a partial wake lock, the foreground notification and status broadcasts to the UI and
 * both widgets. On camera2, enabling is asynchronous: openCamera leads to onOpened, which builds a
 * torch request and opens a session, and onConfigured then starts the repeating request. A screen
 * receiver and a phone-state listener pause and resume the shake listener, and the lamp flag lives
 * in LocalContext so the toggles read one shared state.
 */
package com.ixdalio.lamp;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import com.ixdalio.lamp.listener.ShakeListener;
import com.ixdalio.lamp.utils.ConnectivityParams;
import com.ixdalio.lamp.utils.LocalContext;
import com.ixdalio.lamp.view.MainActivity;
import com.ixdalio.lamp.view.widget.LampWidget;
import com.ixdalio.lamp.view.widget.LampWidgetSmall;

import java.util.ArrayList;
import java.util.List;

import static com.ixdalio.lamp.utils.LogUtil.logDebug;

/**
 * Sticky service that owns the flashlight on both camera APIs, the shake and screen sensors and
 * the foreground notification. Widgets, the activity and the notification reach it through the
 * "com.ixdalio.lamp.service" broadcast or the binder. The lamp on/off flag is kept in
 * LocalContext.
 */
public class LampService extends Service {

    //ID for notification bar
    private static final int NOTIFICATION_ID = 1000;
    /**
     * Minimum gap in milliseconds between two handled shakes, e.g. a shake handled at 1000 ms
     * makes one at 2500 ms be ignored (1500 < 2000); the screen receiver also uses it as the delay
     * before restarting the shake sensor.
     */
    private static final long SUCCESS_SHAKE_PERIOD = 2000;

    /**
     * Built once in onOpened and kept across toggles; disableLampNative switches its flash mode to
     * off before closing the session.
     */
    public CaptureRequest.Builder mBuilder;
    /**
     * Torch request built from mBuilder in onOpened and replayed by onConfigured on later enables;
     * a CaptureRequest is immutable once built, so a later FLASH_MODE_OFF set on mBuilder does not
     * change it.
     */
    private CaptureRequest requestBuild;
    private CameraManager mCameraManager;
    /**
     * Set by onOpened, then closed and cleared together with mSession in disableLampNative.
     */
    public CameraDevice mCameraDevice;
    /**
     * Set by onConfigured once the capture session is ready.
     */
    public CameraCaptureSession mSession;
    public Surface mSurface;
    /**
     * Offscreen output created in onOpened; it is never attached to a view and only gives the
     * capture request a target.
     */
    public SurfaceTexture mSurfaceTexture;
    /**
     * Created on the first camera2 enable and reused by every later openCamera call.
     */
    private MyCameraDeviceStateCallback myCameraDeviceStateCallback;

    private Camera cam;              //legacy camera for API 20 and lower
    /**
     * Created lazily in onStartCommand or the sensor toggles, so it may still be null and callers
     * check for that.
     */
    private ShakeListener shakeListener;        //listener for shake
    private LocalContext lContext;  //interface for SharedPreferences
    private Vibrator v;             //using for light vibration
    //pattern for vibration when turning on the flash
    private long[] lampOnVibroPattern = {0, 100, 100, 100};
    //builder for notification bar
    private NotificationCompat.Builder notificationBuilder;
    //use for not allow immediately activate shake sensor
    private long lastShakeHandle = -1;
    private boolean screenSensorEnabled;    //True if Screen Sensor is activate
    /**
     * Read by disableLampNative: with the screen sensor on and the screen off, turning the lamp
     * off also stops shake detection.
     */
    private boolean screenEnabled = false; //False if the screen is off
    private boolean shakeSensorEnabled;     //True if you enable the shake sensor in Settings
    //class - receiver. Detect screen status
    private ScreenReceiver screenReceiver;
    //keeps the CPU awake while the lamp is on
    private PowerManager.WakeLock wakeLock;

    //listener for detecting phone calls
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Sensor states saved at the first RINGING or OFFHOOK event and restored at IDLE; null
        // means nothing is saved, so RINGING followed by OFFHOOK keeps the state from before the
        // call rather than the already-disabled one.
        private Boolean lastShakeSensorFlag = null;
        private Boolean lastScreenSensorFlag = null;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            logDebug("Change Call State", this);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    logDebug("Call State: IDLE", this);
                    //Restoring the previous state of the sensors before the call
                    if (lastScreenSensorFlag != null && lastScreenSensorFlag) {
                        screenSensorOn();
                    }
                    // Cleared so the next call saves fresh values.
                    lastScreenSensorFlag = null;

                    if (lastShakeSensorFlag != null && lastShakeSensorFlag) {
                        shakeSensorOn();
                    }
                    lastShakeSensorFlag = null;
                    break;

                // Both states share one branch; the switch has no default, so any other state
                // changes nothing.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //incoming or active call: disable the sensors and the lamp
                    logDebug("Call State: RINGING or OFFHOOK", this);
                    //Save the sensors state
                    if (lastScreenSensorFlag == null) {
                        lastScreenSensorFlag = screenSensorEnabled;
                    }
                    screenSensorOff();

                    if (lastShakeSensorFlag == null) {
                        lastShakeSensorFlag = shakeSensorEnabled;
                    }
                    shakeSensorOff();

                    try {
                        // The lamp goes off without vibration during a call; the saved sensors
                        // come back at IDLE, but the lamp stays off.
                        disableLampNative(false);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
            }
        }
    };

    //True if the camera has a flash
    private boolean flashAvailable = false;
    //receiver handle commands from the widget
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                //Get the data which tell which "action" to do
                String action = intent.getStringExtra(ConnectivityParams.PARAM_ACTION);
                //Depending on the type we receive - do ...
                switch (action) {
                    // Reads the stored preference rather than the field, so this broadcast makes
                    // the service adopt the saved setting.
                    case ConnectivityParams.ACTION_SHAKE_SENSOR_TOGGLE:
                        //turn on or turn off shake sensor
                        if (lContext.shakeSensorIsEnable()) {
                            shakeSensorOn();
                        } else {
                            shakeSensorOff();
                        }
                        break;
                    case ConnectivityParams.ACTION_SCREEN_SENSOR_TOGGLE:
                        //включить или выключить датчик экрана
                        screenSensorEnabled = lContext.screenSensorIsEnabled();
                        if (screenSensorEnabled) {
                            screenSensorOn();
                        } else {
                            screenSensorOff();
                        }
                        break;
                    // The direction is chosen from the stored lamp flag, so the notification's Off
                    // action, which sends this same action while the lamp is on, turns it off.
                    case ConnectivityParams.ACTION_LAMP_TOGGLE:
                        //enable or disable flash
                        try {
                            if (lContext.lampIsEnable()) {
                                disableLampNative(true);
                            } else {
                                enableLampNative();
                            }
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    };

    //callback on detect shake
    private ShakeListener.OnShakeListener onShakeListener = new ShakeListener.OnShakeListener() {
        @Override
        public void onShake() {
            // Handles a shake only when detection is on and either no shake was handled yet (-1)
            // or at least SUCCESS_SHAKE_PERIOD ms have passed; e.g. with the last one at 10000 ms,
            // a shake at 11500 ms is dropped and one at 12000 ms toggles.
            if (shakeSensorEnabled && (lastShakeHandle == -1 || System.currentTimeMillis() - lastShakeHandle >= SUCCESS_SHAKE_PERIOD)) {
                try {
                    if (lContext.lampIsEnable()) {
                        disableLampNative(true);
                    } else {
                        enableLampNative();
                    }
                    // Stamped only after a toggle that threw nothing, so a failed toggle does not
                    // start the cooldown.
                    lastShakeHandle = System.currentTimeMillis();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public LampService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every binder is an inner instance acting on this one
        // service.
        return new LampServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sensor flags are loaded from preferences before any code below reads them.
        lContext = LocalContext.getInstance(getApplicationContext());
        shakeSensorEnabled = lContext.shakeSensorIsEnable();
        screenSensorEnabled = lContext.screenSensorIsEnabled();
        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            // Only camera id "0" is checked for a flash; enableLampNative opens the same id.
            CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics("0");
            // Any exception here leaves flashAvailable false, which makes the camera2 path show
            // the flash-unavailable toast.
            flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        } catch (Exception e){
            e.printStackTrace();
        }
        v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        //registering a receiver for calls from widgets and Activity
        IntentFilter filter = new IntentFilter(ConnectivityParams.SERVICE_RECEIVER_INTENT_ACTION);
        registerReceiver(serviceReceiver, filter);

        //Defining a listener to detect telephony events
        TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE);
        //Register the listener
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        //If you enable the screen sensor
        if (screenSensorEnabled) {
            screenSensorOn();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the service as stopped before teardown, so readers of LocalContext see it at once.
        lContext.setServiceEnable(false);
        unregisterReceiver(serviceReceiver);
        ((TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE))
                .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Unregisters the screen receiver before the lamp and camera are released.
        screenSensorOff();
        try {
            // Releases the camera, the notification and the wake lock; vibrates only if the lamp
            // is on.
            disableLampNative(lContext.lampIsEnable());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        if (shakeListener != null) {
            // Paused rather than discarded; it may still be null if no sensor path ever created
            // it.
            shakeListener.pause();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created here only when shake is on and the screen sensor is off; with the screen sensor
        // on, shakeSensorOn creates it after the screen turns on.
        if (shakeListener == null) {
            if (shakeSensorEnabled && !screenSensorEnabled) {
                shakeListener = new ShakeListener(getApplicationContext(), lContext.getSensivity());
                shakeListener.setOnShakeListener(onShakeListener);
            }
        }

        //record that the service is running
        lContext.setServiceEnable(true);

        //notify the widget that the service is running
        Intent widgetIntent = new Intent(getApplicationContext(), LampWidget.class);
        // Sent on each start command, including repeated startService calls and sticky restarts,
        // so the widget can refresh its service state.
        widgetIntent.putExtra(ConnectivityParams.PARAM_ACTION, ConnectivityParams.ACTION_SERVICE_TOGGLE);
        sendBroadcast(widgetIntent);
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument is not read, so a null redelivered intent is harmless.
        return START_STICKY;
    }

    //put the service in the notification bar
    private void addToNotificationBar() {
        //pending intent for the Off button in the notification bar
        Intent lampHandlerIntent = new Intent(ConnectivityParams.SERVICE_RECEIVER_INTENT_ACTION);
        // The notification exists only between enable and disable, so this toggle action acts as
        // Off.
        lampHandlerIntent.putExtra(ConnectivityParams.PARAM_ACTION, ConnectivityParams.ACTION_LAMP_TOGGLE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent flashOffPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                lampHandlerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Intent to launch the application on notification
        Intent activity = new Intent(getApplicationContext(), MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the activity each time the
        // notification is rebuilt.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, activity, PendingIntent.FLAG_CANCEL_CURRENT);
        //Building the notification
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_logo_notify)
                .setOngoing(true)
                .addAction(R.drawable.ic_lamp_off, getString(R.string.off), flashOffPendingIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(notificationPendingIntent);

        //put a Notification to the notification bar
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Turns the lamp off through whichever camera API is in use and releases what enableLampNative
     * acquired; vibro gives a 200 ms buzz for user toggles and none for calls, unlock or teardown.
     * Each release step checks for null, so the method also runs when the lamp is already off.
     */
    private void disableLampNative(boolean vibro) throws CameraAccessException {
        // The notification is removed and the flag cleared first, so both happen even if a camera
        // call below throws.
        stopForeground(true);
        lContext.setLampEnable(false);
        if (vibro) {
            v.vibrate(200);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (cam != null) {
                cam.stopPreview();
                cam.release();
                cam = null;
            }
        } else {
            if (mBuilder != null) {
                // Sends one last request with the flash off before the session closes.
                mBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                if (mSession != null) {
                    mSession.setRepeatingRequest(mBuilder.build(), null, null);
                }
            }

            //stop CaptureRequest
            if (mCameraDevice != null && mSession != null) {
                // Device and session are closed and cleared together, and only when both are set.
                mSession.close();
                mCameraDevice.close();
                mCameraDevice = null;
                mSession = null;
            }
        }
        sendLampHandleBroadcast(ConnectivityParams.ACTION_LAMP_OFF);
        // When the screen turned off with the lamp on, the screen receiver left shake detection
        // running, so it stops here once the lamp goes off.
        if (screenSensorEnabled && !screenEnabled) {
            shakeSensorOff();
        }
        // The isHeld check skips a lock that was never acquired or was already released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Acquires a partial wake lock, marks the lamp on and vibrates, then lights the flash. The
     * legacy Camera does this synchronously; on camera2 it opens camera id "0", and its callbacks
     * finish the work.
     */
    private void enableLampNative() throws CameraAccessException {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A new lock is made on each enable; disableLampNative releases the one held in the field.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ShakeLamp wake lock");
        wakeLock.acquire();

        // Set before the camera opens. On API 21+ onConfigured sets it again, and a missing flash
        // or a CameraAccessException resets it.
        lContext.setLampEnable(true);
        v.vibrate(lampOnVibroPattern, -1); //vibration when turning on the flash
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The lamp stays on while this camera is held; disableLampNative stops the preview and
            // releases it.
            cam = Camera.open();
            Camera.Parameters p = cam.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cam.setParameters(p);
            cam.startPreview();
            sendLampHandleBroadcast(ConnectivityParams.ACTION_LAMP_ON);
            addToNotificationBar();
        } else {
            try {
                if (flashAvailable) {
                    // The state callback is created once and reused for every open.
                    if (myCameraDeviceStateCallback != null) {
                        // Opening is asynchronous: lighting, the notification and the ON broadcast
                        // happen later in onConfigured, on this thread's looper because the
                        // handler is null.
                        mCameraManager.openCamera("0", myCameraDeviceStateCallback, null);
                    } else {
                        myCameraDeviceStateCallback = new MyCameraDeviceStateCallback();
                        mCameraManager.openCamera("0", myCameraDeviceStateCallback, null);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Flash not available", Toast.LENGTH_SHORT).show();
                    lContext.setLampEnable(false);
                    // No camera will use the lock, so the one acquired above is released.
                    wakeLock.release();
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                //if something goes wrong, we record that the lamp is off
                lContext.setLampEnable(false);
            }
        }
    }

    private void screenSensorOff() {
        //interrupt the operation of the screen of the receiver
        logDebug("Screen sensor OFF", this);

        if (screenReceiver != null) {
            try {
                // Unregistering can throw if the receiver is not registered; that is ignored
                // because the field is cleared either way.
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                //Exceptions not interesting
            }
            screenReceiver = null;
        }
    }

    private void screenSensorOn() {
        //initiating the operation screen recipient
        logDebug("Screen sensor ON", this);

        screenReceiver = new ScreenReceiver();
        // One receiver is registered with three filters, so a single unregisterReceiver call
        // removes all three.
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    //send data about enabling/disabling flash to UI
    private void sendLampHandleBroadcast(String status) {
        // Implicit broadcast for the activity; the widget intents below are explicit, so each
        // provider class gets the same status.
        Intent uiIntent = new Intent(ConnectivityParams.UI_RECEIVER_INTENT_ACTION);
        uiIntent.putExtra(ConnectivityParams.PARAM_ACTION, status);
        sendBroadcast(uiIntent);

        //send data about enabling/disabling flash to Widget
        Intent widgetIntent = new Intent(getApplicationContext(), LampWidget.class);
        widgetIntent.putExtra(ConnectivityParams.PARAM_ACTION, status);
        sendBroadcast(widgetIntent);

        //send data about enabling/disabling flash to small Widget
        Intent widgetSmallIntent = new Intent(getApplicationContext(), LampWidgetSmall.class);
        widgetSmallIntent.putExtra(ConnectivityParams.PARAM_ACTION, status);
        sendBroadcast(widgetSmallIntent);
    }

    private void shakeSensorOff() {
        //disable shake sensor
        logDebug("Shake sensor OFF", this);

        // Clearing the flag first makes onShake ignore any shake still delivered.
        shakeSensorEnabled = false;
        if (shakeListener == null) {
            shakeListener = new ShakeListener(getApplicationContext(), lContext.getSensivity());
            shakeListener.setOnShakeListener(onShakeListener);
        }
        shakeListener.pause();
    }

    private void shakeSensorOn() {
        //enable shake sensor
        logDebug("Shake sensor ON", this);

        // Sets the flag onShake checks before the listener is resumed.
        shakeSensorEnabled = true;
        if (shakeListener == null) {
            shakeListener = new ShakeListener(getApplicationContext(), lContext.getSensivity());
            shakeListener.setOnShakeListener(onShakeListener);
        }
        shakeListener.resume();
    }

    /**
     * Lets bound clients toggle the lamp and change sensitivity directly; each method catches
     * camera errors itself, so callers see no checked exception.
     */
    public class LampServiceBinder extends Binder {
        public void disableLamp() {
            try {
                disableLampNative(true);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        public void enableLamp() {
            try {
                enableLampNative();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        public boolean lampIsEnabled() {
            // Reports the stored flag, which on camera2 becomes true at enable time, before the
            // flash is actually lit.
            return lContext.lampIsEnable();
        }

        public void setSensivity(int sensivity) {
            // Ignored while the listener does not exist; a listener created later reads its
            // sensitivity from LocalContext.
            if (shakeListener != null) {
                shakeListener.setShakeSensivity(sensivity);
            }
        }
    }

    //receiver for incoming commands from the screen sensor
    class ScreenReceiver extends WakefulBroadcastReceiver {
        /**
         * Waits SUCCESS_SHAKE_PERIOD after the screen turns on before starting shake detection.
         */
        private final long delayStartShakeSensor = SUCCESS_SHAKE_PERIOD;
        /**
         * Handler on the looper of the thread that creates the receiver; it runs starterShake
         * after the delay.
         */
        private Handler handler = new Handler();
        private Runnable starterShake = new Runnable() {
            @Override
            public void run() {
                shakeSensorOn();
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            logDebug("Change Screen State: " + intent.getAction(), this);

            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    // With the lamp off, screen off cancels a pending start and stops shake
                    // detection; with the lamp on, shake stays active so a shake can still turn
                    // the lamp off.
                    if (screenSensorEnabled && !lContext.lampIsEnable()) {
                        handler.removeCallbacks(starterShake);
                        shakeSensorOff();
                    }
                    screenEnabled = false;
                    break;
                case Intent.ACTION_SCREEN_ON:
                    if (screenSensorEnabled) {
                        // Delayed start: if the screen turns on at t=0, shake detection starts at
                        // 2000 ms unless screen off or unlock cancels it first.
                        handler.postDelayed(starterShake, delayStartShakeSensor);
                    }
                    screenEnabled = true;
                    break;
                case Intent.ACTION_USER_PRESENT: //unlock key pressed
                    if (screenSensorEnabled) {
                        // Unlock stops shake detection and turns a lit lamp off without vibration,
                        // so the screen sensor allows shake toggling only between screen on and
                        // unlock.
                        handler.removeCallbacks(starterShake);
                        shakeSensorOff();
                        if (lContext.lampIsEnable()) {
                            try {
                                disableLampNative(false);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    screenEnabled = true;
                    break;
                default:
                    logDebug(intent.getAction(), this);
            }
        }
    }

    class MyCameraDeviceStateCallback extends CameraDevice.StateCallback {
        /**
         * Surfaces for the capture session, created on the first onOpened together with mBuilder
         * and reused on later opens.
         */
        private List<Surface> list;

        public List<Surface> getList() {
            return list;
        }

        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            try {
                // Builder, surface and torch request are made once; later opens only create a new
                // session with the same surfaces.
                if (mBuilder == null) {
                    mBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    //auto exposure without flash control
                    mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

                    list = new ArrayList<>();
                    mSurfaceTexture = new SurfaceTexture(1);
                    // The smallest supported output size keeps the stream's buffers small.
                    Size size = getSmallestSize(mCameraDevice.getId());
                    mSurfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                    mSurface = new Surface(mSurfaceTexture);
                    list.add(mSurface);
                    mBuilder.addTarget(mSurface);
                    //flash in torch mode
                    mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    requestBuild = mBuilder.build();
                }

                //The process to start transmitting data
                camera.createCaptureSession(list, new MyCameraCaptureSessionStateCallback(), null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps the size that is no larger than the current choice in both dimensions; e.g. from
         * 1920x1080, 640x480 and 320x240 the result is 320x240. A size smaller in only one
         * dimension does not replace the choice.
         */
        private Size getSmallestSize(String cameraId) throws CameraAccessException {
            Size[] outputSizes = mCameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    .getOutputSizes(SurfaceTexture.class);
            if (outputSizes == null || outputSizes.length == 0) {
                // Unchecked, so onOpened's CameraAccessException handler does not catch it.
                throw new IllegalStateException(
                        "Camera " + cameraId + "doesn't support any outputSize.");
            }
            Size chosen = outputSizes[0];
            for (Size s : outputSizes) {
                if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
                    chosen = s;
                }
            }
            return chosen;
        }

        /**
         * Disconnect and error leave the camera fields untouched; only disableLampNative clears
         * them.
         */
        @Override
        public void onDisconnected(CameraDevice camera) {

        }

        @Override
        public void onError(CameraDevice camera, int error) {

        }
    }

    class MyCameraCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            // Stored so disableLampNative can turn the flash off and close the session.
            mSession = session;
            try {
                //send CaptureRequest
                mSession.setRepeatingRequest(requestBuild, null, null);
                //record that the lamp is on
                lContext.setLampEnable(true);
                // The notification and the ON broadcast follow only a successful repeating
                // request; a CameraAccessException skips both.
                addToNotificationBar();
                //send data about enabling/disabling flash to UI
                sendLampHandleBroadcast(ConnectivityParams.ACTION_LAMP_ON);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {

        }
    }
}
