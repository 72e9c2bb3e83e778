/*
 * Shows a settings form of six checkboxes, each loaded from and saved to SharedPreferencesFile,
 * and starts or stops BatteryLevelService to match the display-battery-level option. getView
 * inflates the layout into a static field that saveSettings later reads, so Apply writes whatever
 * the most recently built view shows. The static componentName records whether the service was
 * started, and setComponentName lets other code set it so that a second start is skipped.
 */
package cache.system.cleaner.dialogs;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import cache.system.cleaner.R;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.receivers.BatteryLevelService;
import cache.system.cleaner.utils.SharedPreferencesFile;

public class SettingsDialog implements Constants {
    /**
     * Null means this class treats the service as not started; it is set from startService's
     * result and cleared when the service is stopped.
     */
    private static ComponentName componentName = null;
    /**
     * Shared by getView and saveSettings; opening another settings dialog replaces it, so only the
     * latest form's checkboxes are saved.
     */
    private static View view;

    public static void showSettingDialog(final Context context, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog alert = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setView(getView(context))
                .setNegativeButton(context.getString(R.string.apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveSettings(context);
                    }
                })
                .setCancelable(false)
                .setOnDismissListener(onDismissListener)
                .setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();
        alert.show();
    }

    private static View getView(Context context) {
        // Each checkbox is set from its stored preference and given the theme checkbox drawable,
        // so the form opens showing the saved state.
        view = View.inflate(context, R.layout.settings_dialog, null);
        ((CheckBox) view.findViewById(R.id.check_low_battery)).setChecked(SharedPreferencesFile.getCheckLowBattery());
        ((CheckBox) view.findViewById(R.id.check_low_battery)).setButtonDrawable(context.getResources().getDrawable(R.drawable.theme_1_checkbox));
        ((CheckBox) view.findViewById(R.id.check_excess_garbage_files)).setChecked(SharedPreferencesFile.getCheckExcessGarbageFiles());
        ((CheckBox) view.findViewById(R.id.check_excess_garbage_files)).setButtonDrawable(context.getResources().getDrawable(R.drawable.theme_1_checkbox));
        ((CheckBox) view.findViewById(R.id.check_unnecessary_back_proc)).setChecked(SharedPreferencesFile.getCheckUnnecessaryBackProc());
        ((CheckBox) view.findViewById(R.id.check_unnecessary_back_proc)).setButtonDrawable(context.getResources().getDrawable(R.drawable.theme_1_checkbox));
        ((CheckBox) view.findViewById(R.id.check_temp_fahrenheit)).setChecked(SharedPreferencesFile.getCheckTempFahrenheit());
        ((CheckBox) view.findViewById(R.id.check_temp_fahrenheit)).setButtonDrawable(context.getResources().getDrawable(R.drawable.theme_1_checkbox));
        ((CheckBox) view.findViewById(R.id.check_display_level_battery)).setChecked(SharedPreferencesFile.getDisplayLevelBattery());
        ((CheckBox) view.findViewById(R.id.check_display_level_battery)).setButtonDrawable(context.getResources().getDrawable(R.drawable.theme_1_checkbox));
        ((CheckBox) view.findViewById(R.id.push_connect_charge_battery)).setChecked(SharedPreferencesFile.getPushBatteryCharge());
        ((CheckBox) view.findViewById(R.id.push_connect_charge_battery)).setButtonDrawable(context.getResources().getDrawable(R.drawable.theme_1_checkbox));
        return view;
    }

    private static void saveSettings(Context context) {
        // All preferences are written first, so the service check below reads the newly saved
        // display-battery-level value.
        SharedPreferencesFile.setCheckLowBattery(((CheckBox) view.findViewById(R.id.check_low_battery)).isChecked());
        SharedPreferencesFile.setCheckExcessGarbageFiles(((CheckBox) view.findViewById(R.id.check_excess_garbage_files)).isChecked());
        SharedPreferencesFile.setCheckUnnecessaryBackProc(((CheckBox) view.findViewById(R.id.check_unnecessary_back_proc)).isChecked());
        SharedPreferencesFile.setCheckTempFahrenheit(((CheckBox) view.findViewById(R.id.check_temp_fahrenheit)).isChecked());
        SharedPreferencesFile.setDisplayLevelBattery(((CheckBox) view.findViewById(R.id.check_display_level_battery)).isChecked());
        SharedPreferencesFile.setPushBatteryCharge(((CheckBox) view.findViewById(R.id.push_connect_charge_battery)).isChecked());
        // The service starts only when the option is on and no start is recorded; if it is on and
        // a start is already recorded, nothing changes.
        if (SharedPreferencesFile.getDisplayLevelBattery() && componentName == null) {
            componentName = context.startService(new Intent(context, BatteryLevelService.class));
        } else if (!SharedPreferencesFile.getDisplayLevelBattery()) {
            context.stopService(new Intent(context, BatteryLevelService.class));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
            componentName = null;
        }
    }

    /**
     * Lets code outside this dialog record a service it started, so saveSettings does not start a
     * second one; passing null makes the next enable start it.
     */
    public static void setComponentName(ComponentName componentName) {
        SettingsDialog.componentName = componentName;
    }
}
