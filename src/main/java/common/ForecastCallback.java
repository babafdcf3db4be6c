/*
 * Stores a retrieved forecast in WeatherManager for WeatherActivity to list. Unlike the
 * current-weather callback it does not redraw the widget, while its errors still redraw it as
 * FAILED.
 */
package common;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public class ForecastCallback extends WeatherCallback implements WeatherClient.ForecastWeatherEventListener {
    public ForecastCallback(Context context) {
        super(context);
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        WeatherManager.getInstance(context).setForecast(forecast);
    }
}
