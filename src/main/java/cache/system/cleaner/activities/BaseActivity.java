/*
 * Routes clicks on the menu icon to the settings dialog. The activity is passed as both the
 * dialog's context and its dismiss listener.
 */
package cache.system.cleaner.activities;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cache.system.cleaner.R;
import cache.system.cleaner.dialogs.SettingsDialog;

/**
 * Base of every screen: the menu icon opens the settings dialog, whose dismissal each screen
 * handles in onDismiss.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener {

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored here, so a subclass that handles more views must
        // override onClick. As an abstract class, it leaves onDismiss for each subclass to
        // implement.
        if (v.getId() == R.id.icon_menu) {
            SettingsDialog.showSettingDialog(this, this);
        }
    }
}
