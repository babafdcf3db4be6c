/*
 * Process-wide holder of the weather client and the latest results. getInstance builds one
 * WeatherManager for the application context, with an OpenWeatherMap client over the library's
 * default HTTP client. The callbacks store the current weather and the forecast here, for the
 * widget and WeatherActivity to read. Both caches start null and stay null until a result arrives.
 */
package common;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.okhttp.WeatherDefaultClient;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

public class WeatherManager {
    private static WeatherManager instance;
    private final Context context;
    /**
     * The same object is passed to the client builder and returned by getConfig.
     */
    private final WeatherConfig config = new WeatherConfig();
    private WeatherClient client;
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    private WeatherManager(Context context) {
        this.context = context;
        try {
            client = new WeatherClient.ClientBuilder().attach(context)
                    .httpClient(WeatherDefaultClient.class)
                    .provider(new OpenweathermapProviderType())
                    .config(config)
                    .build();
        } catch (WeatherProviderInstantiationException e) {
            // If the client cannot be built, getClient returns null.
            client = null;
        }
    }

    public static synchronized WeatherManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance, which drops the cached weather
        // and builds a new client.
        if (instance == null || instance.context != app) {
            instance = new WeatherManager(app);
        }
        return instance;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    public WeatherClient getClient() {
        return client;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
