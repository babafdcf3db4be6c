package common;

import app.theme.wonderful.dance.rogueplanet.R;

import java.util.Locale;

/** Picks the weather icon by OpenWeatherMap's condition-id group, else by the condition text. */
public class WeatherIconMapper {
    /**
     * The hundreds group decides first: 2xx storm, 3xx and 5xx rain, 6xx snow, 7xx fog, 800 clear,
     * 801 to 899 clouds. So "Snow" with id 803 gives clouds.
     */
    public static int getIconResource(String condition, int weatherId) {
        switch (weatherId / 100) {
            case 2: return R.drawable.weather_storm;
            case 3:
            case 5: return R.drawable.weather_rain;
            case 6: return R.drawable.weather_snow;
            case 7: return R.drawable.weather_fog;
            case 8: return weatherId == 800 ? R.drawable.weather_clear : R.drawable.weather_clouds;
        }
        // Any other group, such as id 0, falls through to the text. A null condition matches
        // nothing and ends in clouds. Lowercasing in English maps "I" to "i" whatever the device
        // locale.
        String text = condition == null ? "" : condition.toLowerCase(Locale.ENGLISH);
        // The order of checks matters: "thunderstorm with rain" gives storm, not rain.
        if (text.contains("thunder") || text.contains("storm")) return R.drawable.weather_storm;
        if (text.contains("rain") || text.contains("drizzle")) return R.drawable.weather_rain;
        if (text.contains("snow")) return R.drawable.weather_snow;
        if (text.contains("fog") || text.contains("mist") || text.contains("haze")) return R.drawable.weather_fog;
        if (text.contains("clear")) return R.drawable.weather_clear;
        return R.drawable.weather_clouds;
    }
}
