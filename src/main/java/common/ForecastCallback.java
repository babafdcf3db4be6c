package common;

import android.content.Context;

import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public class ForecastCallback implements WeatherClient.ForecastWeatherEventListener {
    private final Context context;

    public ForecastCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        WeatherManager.getInstance(context).setForecast(forecast);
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
