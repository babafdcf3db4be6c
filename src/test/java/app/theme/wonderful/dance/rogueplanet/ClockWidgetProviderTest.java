/*
 * Robolectric tests that place the widget through HomeScreen and read back what it drew. They
 * check the clock and date text, the battery percentage, the weather icon and temperature, and the
 * widget's click targets and settings screen. Every test starts as a new process in a zone where
 * it is afternoon, with the 24-hour setting on. Weather answers come over HTTP from
 * stubs.WeatherServer, which HomeScreen starts, so the expected cities and temperatures follow its
 * data.
 */
package app.theme.wonderful.dance.rogueplanet;

import static app.theme.wonderful.dance.rogueplanet.HomeScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.DialogPreference;
import android.provider.AlarmClock;
import android.provider.Settings;

import app.theme.weather.pref.WeatherLocationPreference;

import common.WeatherIconMapper;
import common.WidgetSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeScreen.class, HomeScreen.TextCanvas.class})
public class ClockWidgetProviderTest {
    // Shadows the tests use to read scheduled alarms, switch location providers and feed a fix.
    private ShadowAlarmManager alarms;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // A zone where it is afternoon now, so that 12- and 24-hour times differ.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // The offset puts local time at 15 o'clock. At 03 UTC, (15-3+36)%24-12 = -12 gives
        // GMT-12:00; at 20 UTC it gives GMT-05:00. The result always lies in -12..+11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - hour + 36) % 24 - 12)));
        // Tests that want a 12-hour clock override this.
        setting(Settings.System.TIME_12_24, "24");
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    private static void setting(String key, String value) {
        Settings.System.putString(app().getContentResolver(), key, value);
    }

    private static String now(String pattern, Locale locale) {
        // Formats the current time with the given pattern into the form TextCanvas records, such
        // as text "15:04".
        return "text \"" + new SimpleDateFormat(pattern, locale).format(new Date()) + "\"";
    }

    private static void assertDrawn(int id, String... parts) throws InterruptedException {
        // Waits for the first part only, then checks every part, using the whole description as
        // the failure message.
        await(() -> drawn(id).contains(parts[0]));
        for (String part : parts) {
            assertTrue(drawn(id), drawn(id).contains(part));
        }
    }

    private static void battery(int level) {
        // A scale of 50 doubles the level, so 40 shows as 80% and 15 as 30%.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 50));
    }

    @Test // the device has a location provider but no fix yet
    public void placingTheWidgetDrawsClockDateBatteryAndWeatherPart() throws Exception {
        // With the 12-hour setting the clock uses hh instead of HH; in the afternoon the two
        // differ.
        setting(Settings.System.TIME_12_24, "12");
        battery(40);
        assertDrawn(place(), now("hh:mm", Locale.US), now("EEE", Locale.US),
                now("dd MMM", Locale.US), "text \"80%\"", "text \"Loading…\"");
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaLocaleDrawsLocalizedWeekdayAndChineseDate() throws Exception {
        // Under the zh-rCN qualifier, the full weekday and the MM月dd日 date must appear in Chinese.
        assertDrawn(place(), now("EEEE", Locale.CHINA), now("MM月dd日", Locale.CHINA));
    }

    @Test
    public void iconFollowsTheConditionGroupThenTheConditionText() {
        // The id group wins over the text.
        assertEquals(R.drawable.weather_clouds, WeatherIconMapper.getIconResource("Snow", 803));
        // Id 0 has no group, so the text decides.
        assertEquals(R.drawable.weather_snow, WeatherIconMapper.getIconResource("Light Snow", 0));
    }

    @Test
    public void clockAndBatteryBroadcastsRedrawAndTheAlarmAsksForAnUpdate() throws Exception {
        int id = place();
        // Shifts the zone by one hour. When the zone is already GMT+01:00 it picks GMT, so the
        // zone always changes. The HH:mm check then proves the tick redrew with the new zone.
        TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getDefault().getRawOffset() == 3600000 ? "GMT" : "GMT+01:00"));
        // The tick reaches the receiver registered by the service that place started.
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        battery(15);
        // Runs the queued broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        assertDrawn(id, now("HH:mm", Locale.US), "text \"30%\"");
        // The next alarm's PendingIntent must carry the service's update action.
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WidgetUpdateService.updateIntent(app()).getAction(), alarm.getAction());
    }

    @Test
    public void removingTheLastWidgetCancelsTheAlarmAndStopsTheService() {
        // This is the broadcast the system sends when the last widget is removed.
        widgets().getAppWidgetProviderFor(place()).onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void chosenCityShowsItsIconAndTemperatureOrNoDataWhenUnknown() throws Exception {
        // A known city whose data give a clear sky and 64°F.
        setting(WidgetSettings.KEY_LOCATION, "2988507|Paris");
        assertDrawn(place(), "text \"64°F\"", "drawable/weather_clear");
        // Resets the widget's cached state before the next placement.
        newProcess();
        // A city id the weather data do not contain.
        setting(WidgetSettings.KEY_LOCATION, "1|Atlantis");
        assertDrawn(place(), "text \"No weather\"");
    }

    @Test
    public void noCityUsesTheNearestCityToTheDeviceOrShowsNoLocationWithoutAProvider() throws Exception {
        // With GPS and passive off, getBestProvider finds no enabled provider.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        assertDrawn(place(), "text \"No location\"");
        newProcess();
        // GPS is on, but there is no fix until the simulated location below.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        int id = place();
        Location beijing = new Location(LocationManager.GPS_PROVIDER);
        beijing.setLatitude(39.9);
        beijing.setLongitude(116.3);
        beijing.setTime(System.currentTimeMillis());
        locations.simulateLocation(beijing);
        assertDrawn(id, "text \"42°F\"", "drawable/weather_fog");
    }

    @Test
    public void clockOpensTheAlarmClockAppOrHasNoClickWithoutOne() throws Exception {
        // With no app for the alarms action, the clock has no click.
        assertFalse(widgets().getViewFor(place()).findViewById(R.id.widget_clock).performClick());
        ComponentName alarmClock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        IntentFilter filter = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        // resolveActivity matches implicit intents only against filters that include
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(alarmClock);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(alarmClock, filter);
        // Resets clockIntentReady so that the next placement builds the click again.
        newProcess();
        assertTrue(widgets().getViewFor(place()).findViewById(R.id.widget_clock).performClick());
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    /** Types into the city's dialog in WeatherActivity and presses OK. */
    private static WeatherLocationPreference enterCity(WeatherActivity activity, String name) {
        WeatherLocationPreference city = (WeatherLocationPreference) activity.findPreference(activity.getString(R.string.pref_key_location));
        // Opens the dialog. Pressing OK then calls onDialogClosed(true), which starts the city
        // search, and idling the looper runs its answer.
        city.performClick(activity.getPreferenceScreen());
        city.getEditText().setText(name);
        ((AlertDialog) city.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return city;
    }

    @Test
    public void weatherOpensWeatherActivityWhereTheCityAndUnitAreSet() throws Exception {
        setting(WidgetSettings.KEY_LOCATION, "2643743|London");
        int id = place();
        // London's data give rain.
        assertDrawn(id, "drawable/weather_rain");
        assertTrue(widgets().getViewFor(id).findViewById(R.id.widget_weather).performClick());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), opened.getComponent().getClassName());

        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, opened).setup().get();
        // The name is typed in lower case; the search's first match supplies "Paris" as the saved
        // name.
        WeatherLocationPreference city = enterCity(activity, "paris");
        assertDrawn(id, "drawable/weather_clear", "text \"64°F\"");
        // The summary is the name after the bar.
        assertEquals("Paris", city.getSummary());

        DialogPreference unit = (DialogPreference) activity.findPreference(activity.getString(R.string.pref_key_temp_unit));
        unit.performClick(activity.getPreferenceScreen());
        ((AlertDialog) unit.getDialog()).getListView().performItemClick(null, 0, 0);
        unit.getDialog().dismiss(); // the list posts this to its window, which Robolectric never lays out
        shadowOf(Looper.getMainLooper()).idle();
        // Picking item 0 changes the unit, so Paris's 64°F becomes (64-32)*5/9 = 17.8, rounded to
        // 18.
        assertDrawn(id, "text \"18°C\"");

        // A fresh activity reads the forecast cached since the Paris fetch, now shown in the
        // chosen unit.
        String forecast = Robolectric.setupActivity(WeatherActivity.class)
                .findPreference(activity.getString(R.string.pref_key_forecast)).getSummary().toString();
        // The dot does not match line breaks, so the pattern demands exactly three lines, each
        // ending in °C.
        assertTrue(forecast, forecast.matches(".+°C\n.+°C\n.+°C"));

        // An empty name saves "" without a search, which sends the widget back to the device's
        // location.
        enterCity(activity, "");
        assertEquals("", WidgetSettings.getLocationSetting(activity.getContentResolver()));
    }
}
