/*
 * Feeds accelerometer samples from Phone.shake into a ShakeListener built with sensitivity 30 and
 * counts onShake calls. At 30 three hits make a shake and at 50 five do. A gap over 500 ms between
 * hits restarts the count, and no second shake is reported within 1000 ms of one.
 */
package com.ixdalio.lamp.listener;

import static org.junit.Assert.assertEquals;

import com.ixdalio.lamp.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {
    private int shakes;
    private ShakeListener listener;

    @Before
    public void setUp() {
        Phone.setUp();
        listener = new ShakeListener(RuntimeEnvironment.getApplication(), 30);
        listener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                shakes++;
            }
        });
    }

    @Test
    public void hitsNeededFollowTheSensitivity() {
        Phone.shake(2);
        assertEquals(0, shakes);
        Phone.shake(1);
        assertEquals(1, shakes);

        listener.setShakeSensivity(50);
        // Waits out the 1000 ms after the first shake.
        Phone.waitMillis(1000);
        Phone.shake(4);
        assertEquals(1, shakes);
        Phone.shake(1);
        assertEquals(2, shakes);
    }

    @Test
    public void hitsMoreThan500msApartStartTheCountAgain() {
        // After shake(2) the level is back at 0, so the next call's still sample changes nothing;
        // its first hit comes 400 + 150 + 150 = 700 ms after the last one.
        Phone.shake(2);
        Phone.waitMillis(400);
        Phone.shake(2);
        assertEquals(0, shakes);
        Phone.shake(1);
        assertEquals(1, shakes);
    }

    @Test
    public void hitsWithin1000msOfAShakeMakeNoOther() {
        Phone.shake(3);
        Phone.shake(3);
        assertEquals(1, shakes);
        Phone.shake(3);
        assertEquals(2, shakes);
    }
}
