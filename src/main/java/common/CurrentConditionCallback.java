/*
 * Receives the current weather and stores it in WeatherManager's shared cache. It then redraws the
 * widget as SUCESSED; errors are handled by WeatherCallback.
 */
package common;

import android.content.Context;

import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public class CurrentConditionCallback extends WeatherCallback implements WeatherClient.WeatherEventListener {
    public CurrentConditionCallback(Context context) {
        super(context);
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        // Stored before the push so that the views built there can find the new weather.
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        push(LoadState.SUCESSED);
    }
}
