/*
 * Handles taps on the app's pushes, each of whose PendingIntents broadcasts one of the
 * IntentConstants actions. The action is mapped to BatterySaverActivity or ClearingCacheActivity.
 * Battery cases also store a help text in preferences. The tapped push is cancelled through its
 * owning receiver's static close method.
 */
package cache.system.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cache.system.cleaner.R;
import cache.system.cleaner.activities.BatterySaverActivity;
import cache.system.cleaner.activities.ClearingCacheActivity;
import cache.system.cleaner.interfaces.IntentConstants;
import cache.system.cleaner.utils.SharedPreferencesFile;

public class TransitionPushReceiver extends BroadcastReceiver implements IntentConstants {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startActivity = new Intent();
        // The actions are the IntentConstants that the pushes' PendingIntents carry. The ongoing
        // level notification (id 101) is not cancelled here.
        if (intent.getAction().equals(BATTERY_LEVEL_NATIFICATION)) {
            startActivity.setClass(context, BatterySaverActivity.class);
            startActivity.setAction(BatterySaverActivity.class.getName());
        }
        if (intent.getAction().equals(CHARGE_BATTERY)) {
            startActivity.setClass(context, BatterySaverActivity.class);
            startActivity.setAction(BatterySaverActivity.class.getName());
            SharedPreferencesFile.setTextHelpPush(context.getResources().getString(R.string.help_text_charge_battery));
            // Cancels notification id 10, where the tapped charge push was posted.
            BatteryLevelService.BatteryLevelReceiver.closePushChargeBattery();
        }

        if (intent.getAction().equals(DATE_BATTERY)) {
            startActivity.setClass(context, BatterySaverActivity.class);
            startActivity.setAction(BatterySaverActivity.class.getName());
            SharedPreferencesFile.setTextHelpPush(context.getResources().getString(R.string.help_text_excess_process));
            // Also cancels id 10; each close method does nothing until its own receiver has posted
            // in this process.
            DateTimeService.DateTimePushReceiver.closePush();
        }
        if (intent.getAction().equals(DATE_BATTERY_SMALL)) {
            startActivity.setClass(context, BatterySaverActivity.class);
            startActivity.setAction(BatterySaverActivity.class.getName());
            SharedPreferencesFile.setTextHelpPush(context.getResources().getString(R.string.help_text_small_battery));
            DateTimeService.DateTimePushReceiver.closePush();
        }
        if (intent.getAction().equals(DATE_CLEARING_CACHE)) {
            startActivity.setClass(context, ClearingCacheActivity.class);
            startActivity.setAction(ClearingCacheActivity.class.getName());
            // The cache push stores no help text, so any text stored earlier stays in preferences.
            DateTimeService.DateTimePushReceiver.closePush();
        }

        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity; the
        // opened screen is also kept out of the recent apps list.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startActivity);
    }
}
