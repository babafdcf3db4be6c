/*
 * Builds the clock's click action: a PendingIntent that shows the alarms. It returns null when
 * resolveActivity finds no app, and the caller can then leave the clock without a click.
 */
package common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/** Opens the alarm-clock app; null when no app shows alarms. */
public class ClockIntentFactory {
    public static PendingIntent create(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
