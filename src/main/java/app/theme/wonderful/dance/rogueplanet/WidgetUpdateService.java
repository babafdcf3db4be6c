/*
 * Keeps the widget current while it runs. onCreate registers one receiver for minute ticks, clock
 * and time-zone changes, and battery changes. Each broadcast either redraws the widget or passes a
 * battery percentage to ClockWidgetProvider. A start with ACTION_UPDATE, sent by the repeating
 * alarm, redraws with the last battery level; start without an action only makes sure the service
 * and its receiver exist.
 */
package app.theme.wonderful.dance.rogueplanet;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/** Keeps the widget live: redraws on clock, time-zone and battery changes. */
public class WidgetUpdateService extends Service {
    private static final String ACTION_UPDATE = "app.theme.wonderful.dance.rogueplanet.UPDATE";

    /**
     * Registered in code because ACTION_TIME_TICK reaches only receivers registered at run time,
     * never ones declared in the manifest.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Multiplying before dividing keeps the integer percentage: level 40 of scale 50
                // gives 4000/50 = 80, where 40/50*100 would give 0.
                ClockWidgetProvider.updateBattery(WidgetUpdateService.this, intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                        * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
            } else {
                ClockWidgetProvider.refreshWidget(WidgetUpdateService.this);
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    public static void requestUpdate(Context context) {
        context.startService(updateIntent(context));
    }

    public static Intent updateIntent(Context context) {
        return new Intent(context, WidgetUpdateService.class).setAction(ACTION_UPDATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The battery broadcast is sticky, so registering delivers the current level right away.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart caused by START_STICKY the intent is null; that start only keeps the
        // receiver alive.
        if (intent != null && ACTION_UPDATE.equals(intent.getAction())) {
            ClockWidgetProvider.updateWithBattery(this, true, ClockWidgetProvider.batteryLevel);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
