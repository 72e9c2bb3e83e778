/*
 * Shows the app's AlertDialogs: a rating flow, a feedback form, a process-kill confirmation, an
 * update prompt and a notice about processes. The rating flow chains dialogs. The like dialog
 * leads either to the market rating dialog or to the feedback dialog, and the rate-us flag in
 * SharedPreferencesFile is set on the "not liked" path and on agreeing to rate. The update prompt
 * compares versions and counts refusals in the same preferences store. Each method builds and
 * shows its dialog at once, so the Context must be able to host a dialog.
 */
package cache.system.cleaner.dialogs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import cache.system.cleaner.R;
import cache.system.cleaner.utils.SharedPreferencesFile;

public class DialogUtils {

    // диалог о любви к приложению
    public static void likeDialog(final Context context) {
        // Not cancelable, so the dialog can only be closed by one of its two buttons.
        AlertDialog likeDialogBuilder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setCancelable(false)
                .setMessage(context.getString(R.string.message_like_dialog))
                .setPositiveButton(context.getString(R.string.text_btn_positive_like), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A positive answer moves on to the market prompt without setting the
                        // rate-us flag here; the flag is set only if the user then agrees to rate.
                        DialogUtils.likeMarketDialog(context);
                    }
                })
                .setNegativeButton(context.getString(R.string.text_btn_negative_like), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative answer also sets the rate-us flag before opening the feedback
                        // form.
                        SharedPreferencesFile.setRateUsFlag(true);
                        DialogUtils.feedbackDialog(context);
                    }
                })
                .create();
        likeDialogBuilder.show();
    }
    // диалог для оценки в гугл маркете
    public static void likeMarketDialog(final Context context) {
        AlertDialog likeMarketDialogBuilder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setCancelable(false)
                .setMessage(context.getString(R.string.message_rate_as))
                .setPositiveButton(context.getString(R.string.message_rate_as_btn_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the market activity starts, so it is saved
                        // even if the launch fails.
                        SharedPreferencesFile.setRateUsFlag(true);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market: URI opens this app's own listing by package name and needs
                        // an installed app that handles that scheme.
                        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.message_rate_as_btn_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        likeMarketDialogBuilder.show();
    }

    public static void feedbackDialog(Context context) {
        // The same SupportDialog object builds the form and later sends it, since send reads the
        // fields that getView created.
        final SupportDialog supportDialog = new SupportDialog();
        AlertDialog alert = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setView(supportDialog.getView(context))
                .setNegativeButton(context.getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        supportDialog.send(dialogInterface);
                    }
                })
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();
        alert.show();
    }

    /**
     * pid and packageName must refer to the same process. Name is only appended to the message text.
     */
    public static void killProcessDialog(final Context context, final View view, final ActivityManager activityManager,
                                         final int pid, final String packageName, String name) {
        AlertDialog killProcessDialog = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setCancelable(false)
                .setMessage(context.getString(R.string.message_kill_process) + name+"?")
                .setPositiveButton(context.getString(R.string.message_rate_as_btn_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends SIGKILL, then calls killProcess on the same pid, hides the row
                        // view and asks ActivityManager to kill the package's background
                        // processes; the view is hidden whether or not the kill succeeded.
                        android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
                        android.os.Process.killProcess(pid);
                        view.setVisibility(View.GONE);
                        activityManager.killBackgroundProcesses(packageName);
                    }
                })
                .setNegativeButton(context.getString(R.string.message_rate_as_btn_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        killProcessDialog.show();
    }

    public static void showUpdateDialog(final Context context, Double versionNewCode, String updateText) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The installed versionName is parsed as a double, so "1.2" becomes 1.2; a name such
            // as "1.2.3" throws, the catch below logs it, and no dialog is shown.
            Double versionOldCode = Double.parseDouble(pInfo.versionName);
            // Only a strictly newer version shows the prompt: with 1.2 installed, a new code of
            // 1.3 shows it and 1.2 does not.
            if (versionNewCode > versionOldCode) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder
                        .setMessage
                                (context.getString(R.string.title_dialog_update_version) + " " + versionNewCode + "\n" + updateText)
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.text_btn_positive_update),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.text_btn_negative_update), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Each refusal increments the stored count. When the count goes
                                // from 2 to 3, the don't-show-update flag is written as false;
                                // later refusals push the count past 3 and do not write it again.
                                SharedPreferencesFile.setCountDialogUpdate(SharedPreferencesFile.getCountDialogUpdate() + 1);
                                if (SharedPreferencesFile.getCountDialogUpdate() == 3) {
                                    SharedPreferencesFile.setDontShowUpdate(false);
                                }
                            }
                        })
                        .create()
                        .show();
            }
        } catch (Exception e) {
            // Any failure, including an unknown package or a version name that is not a number, is
            // only logged and the dialog is skipped.
            Log.e("exception_cleaner", Log.getStackTraceString(e));
        }
    }

    public static void showAttentionProcesseDialog(final Context context) {
        AlertDialog builder = new AlertDialog
                                .Builder(context, R.style.Base_Theme_AppCompat_Dialog_Alert)
                                .setTitle(context.getString(R.string.title_dialog_attention_process))
                                .setMessage(context.getString(R.string.message_dialog_attention_process))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.text_btn_positive_like), null)
                                .create();
        builder.show();
    }

}
