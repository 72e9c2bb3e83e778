/*
 * Whenever a broadcast arrives while ConnectivityHelper reports a connection, runs a RequestTask
 * and checks its response for a newer version. If the "version" number exceeds the installed
 * versionName, a notification under id 10 links to the app's store page.
 */
package cache.system.cleaner.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import cache.system.cleaner.R;
import cache.system.cleaner.utils.ConnectivityHelper;
import cache.system.cleaner.utils.RequestTask;

import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver implements RequestTask.OnTaskListener {
	
	private Context context;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (ConnectivityHelper.isInternetConnected(context)) {
        	// Kept for onSuccess, which runs later; a newer broadcast replaces it before the older
        	// request answers.
        	this.context = context;
            RequestTask requestTask = new RequestTask(context, this);
            requestTask.execute();
        }
    }

	/**
	 * A failed request posts nothing.
	 */
	@Override
	public void onError() {
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject jResponse = new JSONObject(response);
			Double apiVersion = jResponse.getDouble("version");
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Both sides compare as doubles. A response of 1.3 against "1.2" notifies, and so does
			// 1.2 against "1.10", since "1.10" parses as 1.1. A versionName such as "1.2.3" cannot
			// be parsed and ends in the catch below.
			if(apiVersion > Double.parseDouble(pInfo.versionName)){
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent resultIntent = new Intent(
						Intent.ACTION_VIEW, Uri.parse("market://details?id="+context.getPackageName()));
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				stackBuilder.addNextIntent(resultIntent);
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context).setSmallIcon(R.mipmap.ic_launcher)
						.setContentTitle("Mobi Cleaner")
						.setContentText(
								context.getString(R.string.newVersion) + " " + apiVersion + " "
										+ context.getString(R.string.available));
				mBuilder.setContentIntent(resultPendingIntent);
				mNotificationManager.notify(10, mBuilder.build());
			}
		} catch (Exception e) {
			// Any failure, such as a missing "version" field or an unparsable versionName, ends
			// here with no notification posted.
			Log.getStackTraceString(e);
		}
	}
}
