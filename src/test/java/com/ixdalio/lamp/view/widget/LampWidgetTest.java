/*
 * Builds widgets through Robolectric's AppWidgetManager shadow and reads them back as inflated
 * views, fetching the view again after each change so the latest update is read. Before the
 * service runs, the widget shows the off indicator and the plain power icon. The service start and
 * lamp commands repaint it, and taps on its views fire the widget's pending intents, which toggle
 * the lamp or open MainActivity.
 */
package com.ixdalio.lamp.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.lamp.Phone;
import com.ixdalio.lamp.R;
import com.ixdalio.lamp.utils.ConnectivityParams;
import com.ixdalio.lamp.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class LampWidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = Phone.setUp();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Resource id the ImageView's drawable was created from, so states are compared by resource
     * rather than by bitmap.
     */
    private static int image(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lampWidgetShowsTheServiceAndLampStates() {
        int id = widgets.createWidget(LampWidget.class, R.layout.widget_layout);
        assertEquals(R.drawable.indicator_off, image(widgets.getViewFor(id), R.id.serviceStatus));
        assertEquals(R.drawable.power, image(widgets.getViewFor(id), R.id.lampHandler));

        Phone.startService();
        // Idling delivers the service toggle broadcast that LampWidget redraws on.
        Phone.waitMillis(0);
        View widget = widgets.getViewFor(id);
        assertEquals(R.drawable.indicator_on, image(widget, R.id.serviceStatus));
        assertEquals(R.drawable.lamp_icon_active, image(widget, R.id.serviceStatusIcon));
        assertEquals("Service enabled", ((TextView) widget.findViewById(R.id.serviceStatusLabel)).getText().toString());

        // Phone.command idles, so the lamp_on broadcast has redrawn the widget before the view is
        // read.
        Phone.command(ConnectivityParams.ACTION_LAMP_TOGGLE);
        assertEquals(R.drawable.power_active, image(widgets.getViewFor(id), R.id.lampHandler));
    }

    @Test
    public void lampWidgetTapsToggleTheLampAndOpenTheScreen() {
        Phone.startService();
        View widget = widgets.getViewFor(widgets.createWidget(LampWidget.class, R.layout.widget_layout));

        // The click fires the widget's pending intent; idling lets the service handle the command.
        widget.findViewById(R.id.lampHandler).performClick();
        Phone.waitMillis(0);
        assertTrue(Phone.settings().lampIsEnable());

        widget.findViewById(R.id.handlerActivity).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smallWidgetShowsAndTogglesTheLamp() {
        Phone.startService();
        int id = widgets.createWidget(LampWidgetSmall.class, R.layout.widget_small_layout);
        assertEquals(R.drawable.power, image(widgets.getViewFor(id), R.id.lampHandler));

        // The tap goes to the small widget's own view rather than to an inner one.
        widgets.getViewFor(id).performClick();
        Phone.waitMillis(0);

        assertTrue(Phone.settings().lampIsEnable());
        assertEquals(R.drawable.power_active, image(widgets.getViewFor(id), R.id.lampHandler));
    }
}
