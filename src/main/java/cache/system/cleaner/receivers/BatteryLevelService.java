/*
 * Keeps one battery-changed receiver alive inside a sticky service and turns battery broadcasts
 * into notifications. When level display is enabled, it keeps an ongoing level notification under
 * id 101. When the device is plugged in, it posts a one-off charging push under id 10. The
 * charging push is throttled through SharedPreferencesFile: an hour must have passed since the
 * last one, and an unplug must have cleared the charging flag. TransitionPushReceiver handles the
 * push's broadcast and calls closePushChargeBattery.
 */
package cache.system.cleaner.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import cache.system.cleaner.R;
import cache.system.cleaner.interfaces.IntentConstants;
import cache.system.cleaner.utils.SharedPreferencesFile;

import java.util.Date;

public class BatteryLevelService extends Service {

    /**
     * Held so onDestroy can unregister it; null means nothing has been registered yet.
     */
    private BatteryLevelReceiver batteryLevelReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start of the running service keeps the receiver it has.
        if (batteryLevelReceiver == null) {
            batteryLevelReceiver = new BatteryLevelReceiver();
            this.registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // START_STICKY asks the system to restart the service after it is killed, which runs
        // onStartCommand again and registers a fresh receiver.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (batteryLevelReceiver != null) {
            unregisterReceiver(batteryLevelReceiver);
        }
        super.onDestroy();
    }

    public static class BatteryLevelReceiver extends BroadcastReceiver implements IntentConstants{
        /**
         * Set each time a notification is posted so closePushChargeBattery can cancel later; it
         * stays null until then, and cancelling before that does nothing.
         */
        private static NotificationManager mNotificationManager;

        public static void closePushChargeBattery(){
            if (mNotificationManager != null) {
                // Id 10 is also used by DateTimeService's pushes and the update notice, so this
                // removes whichever of them is showing.
                mNotificationManager.cancel(10);
            }
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: level 57 looks up the drawable named battery_level_57; if no drawable has
            // that name, getIdentifier returns 0.
            int levelBattery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (SharedPreferencesFile.getDisplayLevelBattery()) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intentPush = new Intent(BATTERY_LEVEL_NATIFICATION);
                PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentPush,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(context.getResources().getIdentifier(
                                        "battery_level_" + levelBattery, "drawable", context.getPackageName()))
                                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                                .setContentTitle("Mobi Cleaner")
                                .setContentText(context.getResources().getString(R.string.level_battery) + " " + levelBattery + "%")
                                .setOngoing(true);
                mBuilder.setContentIntent(pIntent);
                // The notification is ongoing, and posting under the same id on every battery
                // broadcast updates it in place.
                mNotificationManager.notify(101, mBuilder.build());

            }
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // The charge push needs at least one recorded start, the option switched on, the
            // stored earliest time reached and the charging flag clear.
            if (SharedPreferencesFile.getCountStart() > 0 && SharedPreferencesFile.getPushBatteryCharge() && (SharedPreferencesFile.getTimePushChargeBattery() <= new Date().getTime()) && !SharedPreferencesFile.getIsChargeBattery()) {
                if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                    // 3600000 ms is one hour, so the next charge push is allowed no sooner than an
                    // hour from now; until an unplug is seen, the charging flag blocks it too.
                    SharedPreferencesFile.setTimePushChargeBattery(new Date().getTime() + 3600000);
                    SharedPreferencesFile.setIsChargeBattery(true);
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intentPush = new Intent(CHARGE_BATTERY);
                    PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentPush,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.metla)
                                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                                    .setContentTitle("Mobi Cleaner")
                                    .setContentText(context.getResources().getString(R.string.text_push_charge_battery));
                    mBuilder.setContentIntent(pIntent);
                    mNotificationManager.notify(10, mBuilder.build());
                }
            }
            // Any state other than USB or AC counts as unplugged and re-arms the push. This
            // includes -1, which is read when the extra is missing.
            if (chargePlug != BatteryManager.BATTERY_PLUGGED_USB && chargePlug != BatteryManager.BATTERY_PLUGGED_AC) {
                SharedPreferencesFile.setIsChargeBattery(false);
            }
        }
    }
}
