/*
 * Reads and writes the widget's weather city and temperature unit as system-wide Settings.System
 * strings. It also formats temperatures in either unit and picks a location provider.
 */
package common;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

public class WidgetSettings {
    /**
     * Holds "id|name" from WeatherLocationPreference, or "" for the device's location.
     */
    public static final String KEY_LOCATION = "rogueplanet_weather_location";
    public static final String KEY_TEMP_UNIT = "rogueplanet_temp_unit";

    public static String getLocationSetting(ContentResolver cr) {
        return Settings.System.getString(cr, KEY_LOCATION);
    }

    public static String getTempUnit(ContentResolver cr) {
        String unit = Settings.System.getString(cr, KEY_TEMP_UNIT);
        // An unset unit means Fahrenheit.
        return unit == null ? "F" : unit;
    }

    public static void putSetting(ContentResolver cr, String key, String value) {
        Settings.System.putString(cr, key, value);
    }

    /** The weather comes in Fahrenheit; celsius converts it. */
    public static String formatTemperature(int fahrenheit, boolean celsius) {
        // For 64°F: (64-32)*5 = 160, divided by 9f gives 17.78, rounded to 18. An input of 32
        // gives 0; a Fahrenheit value passes through unchanged.
        return String.valueOf(celsius ? Math.round((fahrenheit - 32) * 5 / 9f) : fahrenheit);
    }

    /** The best enabled provider for the weather library's criteria, or null. */
    public static String getLocationProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers count, so with none enabled the result is null.
        return manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
    }
}
