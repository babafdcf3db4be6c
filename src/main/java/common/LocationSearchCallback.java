package common;

import android.content.Context;

import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider;
import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public class LocationSearchCallback implements WeatherClient.CityEventListener {
    private final Context context;

    public LocationSearchCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        if (cities.isEmpty()) {
            CurrentConditionCallback.push(context, LoadState.FAILED);
        } else {
            ClockWidgetProvider.fetchWeatherForLocation(context, cities.get(0).getId());
        }
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        CurrentConditionCallback.push(context, LoadState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        CurrentConditionCallback.push(context, LoadState.FAILED);
    }
}
