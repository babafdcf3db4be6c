/*
 * enable schedules a repeating alarm and disable cancels it. Both must build the same
 * PendingIntent, with request code 0 and the same service intent, because the alarm manager
 * cancels by matching it. Disabling also stops WidgetUpdateService, whose onDestroy unregisters
 * its receiver.
 */
package common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.theme.wonderful.dance.rogueplanet.WidgetUpdateService;

/** Starts and stops the repeating alarm that asks WidgetUpdateService for an update. */
public class WidgetLifecycle {
    public static void enable(Context context) {
        // ELAPSED_REALTIME counts from boot and does not wake the device. The first update comes
        // half an hour after enabling, then one every half hour.
        alarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, updateIntent(context));
    }

    public static void disable(Context context) {
        alarmManager(context).cancel(updateIntent(context));
        context.stopService(new Intent(context, WidgetUpdateService.class));
    }

    private static PendingIntent updateIntent(Context context) {
        return PendingIntent.getService(context, 0, WidgetUpdateService.updateIntent(context), 0);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
