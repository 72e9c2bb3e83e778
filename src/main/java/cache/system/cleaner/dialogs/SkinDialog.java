/*
 * Lets the user pick one of two app themes and restarts the app to apply the choice. getView
 * reloads the stored theme number into the static numberSkin, highlights the current skin and
 * updates numberSkin on each click. Apply saves numberSkin together with a change-theme flag and
 * relaunches. The context must be an Activity, because it is cast both for the finishing check and
 * for finish.
 */
package cache.system.cleaner.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import cache.system.cleaner.R;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.utils.SharedPreferencesFile;

public class SkinDialog implements Constants {
    private static View view;
    /**
     * Set to the current theme each time the dialog opens and changed by skin clicks. If no skin
     * is clicked, Apply saves the current theme.
     */
    private static int numberSkin = SharedPreferencesFile.getNumberThemeApp();

    public static void showSkinDialog(final Context context) {
        AlertDialog alert = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setView(getView(context))
                .setNegativeButton(context.getString(R.string.apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveSettings(context);
                    }
                })
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();
        // The dialog is not shown while the Activity is finishing, since a finishing window cannot
        // host it.
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }

    private static View getView(Context context) {
        view = View.inflate(context, R.layout.skin_dialog, null);
        numberSkin = SharedPreferencesFile.getNumberThemeApp();
        final ImageView skinOne = (ImageView) view.findViewById(R.id.skin_1);
        final ImageView skinTwo = (ImageView) view.findViewById(R.id.skin_2);
        // Padding marks the selection: the selected skin gets 0 on all sides and the other gets
        // 12. A stored value other than 0 or 1 leaves both paddings as laid out.
        switch (SharedPreferencesFile.getNumberThemeApp()) {
            case 0:
                skinOne.setPadding(0, 0, 0, 0);
                skinTwo.setPadding(12, 12, 12, 12);
                break;
            case 1:
                skinOne.setPadding(12, 12, 12, 12);
                skinTwo.setPadding(0, 0, 0, 0);
                break;
            default:
                break;
        }
        skinOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberSkin = 0;
                skinOne.setPadding(0, 0, 0, 0);
                skinTwo.setPadding(12, 12, 12, 12);
            }
        });
        skinTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numberSkin = 1;
                skinOne.setPadding(12, 12, 12, 12);
                skinTwo.setPadding(0, 0, 0, 0);
            }
        });
        return view;
    }

    private static void saveSettings(Context context) {
        SharedPreferencesFile.setChangeTheme(true);
        // A negative number is saved as 0; any other value, including one above 1, is saved
        // unchanged.
        SharedPreferencesFile.setNumberThemeApp(numberSkin < 0 ? 0 : numberSkin);
        // Starts this package's launch activity with FLAG_ACTIVITY_CLEAR_TASK and then finishes
        // the current Activity, so the app comes back through its launch screen with the saved
        // theme.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
