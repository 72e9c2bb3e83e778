/*
 * Lists installable package files with theme colours, a check box, icon, name and file size.
 * Checking a row flips a flag on the AppInstall item, and tapping the row registers this adapter
 * with AppInstallingReceiver before starting the install. deleteItemList removes entries by
 * package name. When the list becomes empty, it lets the IDisplayElement show its empty state
 * instead of refreshing.
 */
package cache.system.cleaner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.IDisplayElement;
import cache.system.cleaner.models.AppInstall;
import cache.system.cleaner.receivers.AppInstallingReceiver;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.SharedPreferencesFile;

import java.util.ArrayList;
import java.util.List;

public class ListInstallAppAdapter extends BaseAdapter implements Constants {
    private final Context context;
    private List<AppInstall> appInstallList;
    private IDisplayElement iDisplayElement;
    private int numberTheme;

    public ListInstallAppAdapter(final Context context, List<AppInstall> appInstalls, final IDisplayElement iDisplayElement) {
        this.context = context;
        // Copies the list but not the items: check flags set here land on the same AppInstall
        // objects the caller holds, while removals affect only this list.
        this.appInstallList = new ArrayList<>(appInstalls);
        this.iDisplayElement = iDisplayElement;
        this.numberTheme = SharedPreferencesFile.getNumberThemeApp();
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    @Override
    public int getCount() {
        return appInstallList.size();
    }

    @Override
    public Object getItem(final int position) {
        return appInstallList.get(position);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list_app, null);
            holder = new ViewHolder();
            holder.nameApp = (TextView) view.findViewById(R.id.name_app);
            holder.dateInstallApp = (TextView) view.findViewById(R.id.date_install_app);
            holder.totalSizeApp = (TextView) view.findViewById(R.id.total_size_app);
            holder.iconApp = (ImageView) view.findViewById(R.id.icon_app);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        view.findViewById(R.id.color_line).setBackgroundResource(COLOR_LINE[numberTheme]);
        // The item is fetched once and captured by both listeners, so a recycled row acts on the
        // item it currently shows.
        final AppInstall appInstall = appInstallList.get(position);
        final CheckBox checkApp = (CheckBox) view.findViewById(R.id.check_app);
        checkApp.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        checkApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                appInstall.setCheckApp(!appInstall.isCheckApp());
            }
        });
        // setChecked does not fire the click listener, so restoring the stored state here does not
        // flip it.
        checkApp.setChecked(appInstall.isCheckApp());
        holder.iconApp.setImageDrawable(appInstall.getIcon());
        holder.nameApp.setText(appInstall.getName());
        holder.nameApp.setTextColor(context.getResources().getColor(COLOR_TEXT[numberTheme]));
        holder.nameApp.setVisibility(View.VISIBLE);
        // The size is the length in bytes of the package file, formatted by AppUtils; a file that
        // does not exist reports length 0.
        holder.totalSizeApp.setText(AppUtils.formatSizeApp(appInstall.getFileInstall().length()));
        holder.totalSizeApp.setTextColor(context.getResources().getColor(COLOR_TEXT[numberTheme]));
        holder.totalSizeApp.setVisibility(View.VISIBLE);

        // Only the last row hides its separator; recycled rows must get it back
        if (position == appInstallList.size() - 1) {
            view.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The receiver gets this adapter before the install starts, so it holds the
                // adapter whose list the install came from.
                AppInstallingReceiver.setAdapterInstall(ListInstallAppAdapter.this);
                AppUtils.installApp(context, appInstall);
            }
        });
        return view;
    }

    public List<AppInstall> getAppsInstall() {
        // Reading the list also registers this adapter with the receiver, just as a tap on a row
        // does.
        AppInstallingReceiver.setAdapterInstall(this);
        return appInstallList;
    }

    public void deleteItemList(final String packageName) {
        // Walks backwards so that removing index i does not shift entries still to be checked.
        // Every entry with that package name is removed; for example, matches at 1 and 3 are
        // removed as 3, then 1.
        for (int i = appInstallList.size() - 1; i >= 0; i--) {
            if (appInstallList.get(i).getPackageName().equals(packageName)) {
                appInstallList.remove(i);
            }
        }
        // An empty list goes to displayElement with no notifyDataSetChanged call; a non-empty list
        // is refreshed even when nothing matched.
        if (appInstallList.size() == 0) {
            iDisplayElement.displayElement();
        } else {
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        TextView nameApp;
        TextView dateInstallApp;
        TextView totalSizeApp;
        ImageView iconApp;
    }
}
