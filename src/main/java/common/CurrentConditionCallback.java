package common;

import android.content.Context;

import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider;
import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public class CurrentConditionCallback implements WeatherClient.WeatherEventListener {
    private final Context context;

    public CurrentConditionCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        push(context, LoadState.SUCESSED);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        push(context, LoadState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        push(context, LoadState.FAILED);
    }

    static void push(Context context, LoadState state) {
        ClockWidgetProvider.setLoadState(state);
        ClockWidgetProvider.pushViews(context, ClockWidgetProvider.buildViews(context));
    }
}
