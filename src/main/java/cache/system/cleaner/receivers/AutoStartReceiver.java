/*
 * Starts both monitoring services on any broadcast it receives; each service registers its
 * receiver only once, so repeated starts add no second receiver.
 */
package cache.system.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
       Intent batteryServiceIntent = new Intent(context, BatteryLevelService.class);
       context.startService(batteryServiceIntent);

       Intent dateTimeServiceIntent = new Intent(context, DateTimeService.class);
       context.startService(dateTimeServiceIntent);
   }

}
