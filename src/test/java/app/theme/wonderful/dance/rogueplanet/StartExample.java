/*
 * Renders the widget for real. NATIVE mode paints pixels, and only the HomeScreen shadow is
 * installed, so text is drawn instead of recorded. It places the widget, feeds a GPS fix when the
 * property is given, and waits up to 10 s for the current weather. The bitmap is saved whether or
 * not weather arrived.
 */
package app.theme.wonderful.dance.rogueplanet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import common.WeatherManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start: places the widget on a 1080-px screen, at -Dlocation=LAT,LON, and writes target/widget.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeScreen.class, qualifiers = "w1080dp-h1920dp")
public class StartExample {
    @Test
    public void placeTheWidget() throws Exception {
        int id = HomeScreen.place();
        if (System.getProperty("location") != null) {
            // Expects "LAT,LON", such as "39.9,116.3"; fewer than two parts throws.
            String[] latLon = System.getProperty("location").split(",");
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLon[0]));
            fix.setLongitude(Double.parseDouble(latLon[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) HomeScreen.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        HomeScreen.await(() -> WeatherManager.getInstance(HomeScreen.app()).getCurrentWeather() != null);
        try (FileOutputStream png = new FileOutputStream("target/widget.png")) {
            // PNG is lossless, so the quality of 100 is ignored; the target directory must already
            // exist.
            HomeScreen.bitmap(id).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
