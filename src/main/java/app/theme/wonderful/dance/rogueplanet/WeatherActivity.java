/*
 * Preference screen for the widget's weather. Each change to the city or the temperature unit is
 * copied into WidgetSettings, and the widget is then redrawn. The forecast row's summary lists the
 * days held in WeatherManager's cache, so it fills only after a forecast has been fetched in this
 * process.
 */
package app.theme.wonderful.dance.rogueplanet;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import common.WeatherManager;
import common.WidgetSettings;

public class WeatherActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.weather_preferences);
        findPreference(getString(R.string.pref_key_location)).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.pref_key_temp_unit)).setOnPreferenceChangeListener(this);

        WeatherForecast forecast = WeatherManager.getInstance(this).getForecast();
        // Null before any forecast arrives; the summary from the XML then stays.
        if (forecast != null) {
            String unit = WidgetSettings.getTempUnit(getContentResolver());
            boolean celsius = unit.equals("C");
            String days = "";
            for (DayForecast day : forecast.getForecast()) {
                // Each line reads "date  min / max°C". The cast drops the fraction, so 50.9°F
                // becomes 50, which is (50-32)*5/9 = 10 in Celsius.
                days += day.getStringDate() + "  " + WidgetSettings.formatTemperature((int) day.forecastTemp.min, celsius)
                        + " / " + WidgetSettings.formatTemperature((int) day.forecastTemp.max, celsius) + "°" + unit + "\n";
            }
            // trim drops the last line break.
            findPreference(getString(R.string.pref_key_forecast)).setSummary(days.trim());
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Only these two preferences carry this listener, so anything that is not the city is the
        // unit.
        String key = preference instanceof WeatherLocationPreference ? WidgetSettings.KEY_LOCATION : WidgetSettings.KEY_TEMP_UNIT;
        WidgetSettings.putSetting(getContentResolver(), key, (String) value);
        ClockWidgetProvider.refreshWidget(this);
        // Returning true lets the preference store its own value as well.
        return true;
    }
}
