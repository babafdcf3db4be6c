/*
 * Base for the weather library's listeners. It holds the context, and subclasses call push once
 * their result has arrived.
 */
package common;

import android.content.Context;

import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider;
import app.theme.wonderful.dance.rogueplanet.ClockWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;

/** The weather library's listeners: an error redraws the widget as FAILED. */
abstract class WeatherCallback implements WeatherClient.WeatherClientListener {
    /**
     * Package-private so that subclasses in common can read it.
     */
    final Context context;

    WeatherCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        push(LoadState.FAILED);
    }

    @Override
    public void onConnectionError(Throwable t) {
        push(LoadState.FAILED);
    }

    void push(LoadState state) {
        // The state is set first, so the views are built after the new state is in place; they are
        // then pushed to the widget.
        ClockWidgetProvider.setLoadState(state);
        ClockWidgetProvider.pushViews(context, ClockWidgetProvider.buildViews(context));
    }
}
