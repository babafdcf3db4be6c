/*
 * Saves the weather city as "id|name" after an asynchronous city search. Pressing OK sends the
 * typed, URL-encoded name to the shared weather client, with this preference as the listener. The
 * first city returned is offered to the change listener and then saved. An empty name saves "" at
 * once, without a search.
 */
package app.theme.weather.pref;

import android.content.Context;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import common.WeatherManager;

import java.util.List;

/** The weather city, kept as "id|name": the first match of the typed name; empty for the device's location. */
public class WeatherLocationPreference extends EditTextPreference implements WeatherClient.CityEventListener {
    public WeatherLocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "2988507|Paris" gives "2988507"; null or "" gives "".
     */
    public static String toLocationQuery(String setting) {
        return TextUtils.isEmpty(setting) ? "" : setting.split("\\|")[0];
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // With no bar, indexOf is -1, so the summary shows the whole text; null shows an empty
        // summary.
        setSummary(text == null ? "" : text.substring(text.indexOf('|') + 1));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Super is not called, so the typed text is never saved as it is; only keep writes the
        // setting.
        String name = getEditText().getText().toString().trim();
        if (positiveResult && name.isEmpty()) {
            keep("");
        } else if (positiveResult) {
            // The library puts the name into its URL as it is.
            WeatherManager.getInstance(getContext()).getClient().searchCity(Uri.encode(name), this);
        }
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        // An empty list, like either error below, leaves the saved city as it was.
        if (!cities.isEmpty()) {
            keep(cities.get(0).getId() + "|" + cities.get(0).getName());
        }
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
    }

    @Override
    public void onConnectionError(Throwable t) {
    }

    private void keep(String setting) {
        // A listener that returns false leaves the text unchanged.
        if (callChangeListener(setting)) {
            setText(setting);
        }
    }
}
