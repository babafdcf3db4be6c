/*
 * Handles the city search for the widget's weather. An empty result redraws the widget as FAILED.
 * Otherwise the first city's id is handed to ClockWidgetProvider.fetchWeatherForLocation; errors
 * arrive through WeatherCallback.
 */
package common;

import android.content.Context;

import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider;
import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public class LocationSearchCallback extends WeatherCallback implements WeatherClient.CityEventListener {
    public LocationSearchCallback(Context context) {
        super(context);
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        if (cities.isEmpty()) {
            push(LoadState.FAILED);
        } else {
            // Only the first match is used; any later cities are ignored.
            ClockWidgetProvider.fetchWeatherForLocation(context, cities.get(0).getId());
        }
    }
}
