/*
 * Acts as the launcher and the system in tests. As a shadow of AppWidgetManager it sends
 * component-wide updates to every placed widget, and TextCanvas records drawn text in the bitmap's
 * description. place creates a widget and replays the service starts it caused into one
 * WidgetUpdateService per process. drawn and bitmap read the widget's image, and await polls the
 * main looper. newProcess must run before a test's first place.
 */
package app.theme.wonderful.dance.rogueplanet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import common.WeatherManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** The launcher's and the system's part: places the widget, runs its service, shows what it pushes. */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {
    /**
     * One service per simulated process, so its receiver is registered once; newProcess drops it.
     */
    private static ServiceController<WidgetUpdateService> service;

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // An update sent by component name goes to each widget id of that provider.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    /** Legacy graphics paint nothing: this notes each text in the bitmap's description. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            // Each call appends an entry; tests look for entries by containment.
            appendDescription("text \"" + text + "\"");
        }

        @Implementation
        protected void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
            appendDescription("text \"" + text + "\"");
        }
    }

    /** As a new process: clears what the widget keeps; starts the weather stand-in once. */
    static void newProcess() throws Exception {
        // Resets the load state and, through reflection, static fields of ClockWidgetProvider to
        // fresh-process values.
        ClockWidgetProvider.setLoadState(ClockWidgetProvider.LoadState.UNKOWN);
        set("lastLocation", "");
        set("clockIntentReady", false);
        service = null;
        // Clears the cached current weather, so the next fetch must finish before weather
        // assertions can pass.
        WeatherManager.getInstance(app()).setCurrentWeather(null);
        if (System.getProperty("http.proxyPort") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + stubs.WeatherServer.start(0, Paths.get("stubs/cities.csv")).getAddress().getPort());
        }
    }

    private static void set(String name, Object value) throws Exception {
        Field field = ClockWidgetProvider.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    static int place() {
        // Robolectric only records the service starts that placement causes; the loop below
        // replays them.
        int id = widgets().createWidget(ClockWidgetProvider.class, R.layout.widget_main);
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Built once, so onCreate, with its receiver registration, runs a single time.
            if (service == null) {
                service = Robolectric.buildService(WidgetUpdateService.class, intent).create();
            }
            // Each recorded intent goes to onStartCommand, so an ACTION_UPDATE start draws at
            // once.
            service.withIntent(intent).startCommand(0, 1);
        }
        return id;
    }

    static String drawn(int id) {
        return shadowOf(bitmap(id)).getDescription();
    }

    static Bitmap bitmap(int id) {
        // The widget's content is one ImageView holding a bitmap, and the recorded descriptions
        // live on that bitmap.
        return ((BitmapDrawable) ((ImageView) widgets().getViewFor(id).findViewById(R.id.widget)).getDrawable()).getBitmap();
    }

    /** Runs the main looper, where the weather client answers, until done or 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms. A timeout does not fail here, so the caller's
        // assertions report the state that was reached.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
