/*
 * Backs a list of installed apps for one action type. It copies the given items, sorts them by
 * install date and draws each row with theme colours, a check box, name, install date, icon and
 * sizes. The check box flips a flag on the item, which callers read back through getAppInfos.
 * Tapping a row uninstalls the app and records its package for DELETE, or starts the move and
 * shows a hint for TRANSFER. sortData reorders the same list in place and refreshes the view.
 */
package cache.system.cleaner.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cache.system.cleaner.R;
import cache.system.cleaner.enumerations.TypeAction;
import cache.system.cleaner.enumerations.TypeSort;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.models.AppInfoAM;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.CustomComparator;
import cache.system.cleaner.utils.SharedPreferencesFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManListAppAdapter extends BaseAdapter implements Constants {
    private final Context context;
    /**
     * Pattern for the install-date text of every row: year, month and day separated by dots.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private List<AppInfoAM> appInfos;
    private TypeAction typeAction;
    private int numberTheme;

    /**
     * Each item is wrapped in a new AppInfoAM, so the adapter owns a separate list; items the
     * caller later adds to or removes from its own list do not show up here.
     */
    public AppManListAppAdapter(final Context context, final List<AppInfoAM> appInfos, final TypeAction typeAction) {
        this.context = context;
        this.appInfos = new ArrayList<>();
        for (final AppInfoAM appInfo : appInfos) {
            this.appInfos.add(new AppInfoAM(appInfo));
        }
        // Runs before typeAction and numberTheme are set; sortData reads neither of them.
        sortData(TypeSort.DATE);
        this.typeAction = typeAction;
        this.numberTheme = SharedPreferencesFile.getNumberThemeApp();
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public Object getItem(final int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        if (appInfos.size() == 0) {
            ((View) view.getParent()).setVisibility(View.GONE);
            ((View) view.getParent().getParent()).findViewById(R.id.text_not_file).setVisibility(View.VISIBLE);
            ((View) view.getParent().getParent()).findViewById(R.id.header).setVisibility(View.GONE);
        }

        // A fresh holder is filled only when a row is inflated; a recycled row replaces it with
        // the holder stored in its tag.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list_app, null);

            holder.nameApp = (TextView) view.findViewById(R.id.name_app);
            holder.dateInstallApp = (TextView) view.findViewById(R.id.date_install_app);
            holder.totalSizeApp = (TextView) view.findViewById(R.id.total_size_app);
            holder.iconApp = (ImageView) view.findViewById(R.id.icon_app);
            holder.totalSizeAppCache = (TextView) view.findViewById(R.id.total_size_app_cache);
            holder.totalSizeAppData = (TextView) view.findViewById(R.id.total_size_app_data);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        view.findViewById(R.id.color_line).setBackgroundResource(COLOR_LINE[numberTheme]);
        final CheckBox checkApp = (CheckBox) view.findViewById(R.id.check_app);
        checkApp.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        // The listener flips the item's flag. setChecked below does not fire click listeners, so
        // showing the stored state does not toggle it a second time.
        checkApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // position is captured on each bind, so a recycled row toggles the item it
                // currently shows.
                appInfos.get(position).setCheck(!appInfos.get(position).isCheck());
            }
        });
        checkApp.setChecked(appInfos.get(position).isCheck());
        holder.nameApp.setText(appInfos.get(position).getNameApp());
        holder.nameApp.setTextColor(context.getResources().getColor(COLOR_TEXT[numberTheme]));
        holder.dateInstallApp.setText(dateFormat.format(appInfos.get(position).getDateInstall()));
        holder.dateInstallApp.setVisibility(View.VISIBLE);
        holder.dateInstallApp.setTextColor(context.getResources().getColor(COLOR_TEXT[numberTheme]));
        holder.iconApp.setImageDrawable(appInfos.get(position).getIconApp());

        // The size may be null or 0. Text is set only for a positive size; a recycled row loses
        // the size of the app it showed before.
        if (appInfos.get(position).getTotalSize() != null && appInfos.get(position).getTotalSize() > 0) {
            holder.totalSizeApp.setText(AppUtils.formatSizeApp(appInfos.get(position).getTotalSize()));
            holder.totalSizeApp.setTextColor(context.getResources().getColor(COLOR_TEXT[numberTheme]));
        } else {
            holder.totalSizeApp.setText("");
        }

        // These action types show a single total size; for any other type the cache and data texts
        // are shown and the total is hidden.
        if (typeAction == TypeAction.DELETE || typeAction == TypeAction.TRANSFER || typeAction == TypeAction.BACKUP) {
            holder.totalSizeApp.setVisibility(View.VISIBLE);
        } else {
            holder.totalSizeAppCache.setVisibility(View.VISIBLE);
            holder.totalSizeAppData.setVisibility(View.VISIBLE);
            holder.totalSizeApp.setVisibility(View.GONE);
        }

        // Only the last row hides its separator; recycled rows must get it back
        if (position == appInfos.size() - 1) {
            view.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        // Each bind replaces the previous listener, so the action targets the item the row now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Only DELETE and TRANSFER react to a tap; BACKUP and any other type do
                    // nothing here.
                    switch (typeAction) {
                        case DELETE:
                            AppUtils.deleteApp(context, appInfos.get(position));
                            // The package name is stored only when deleteApp returns without
                            // throwing.
                            SharedPreferencesFile.setListPackageAppDelete(appInfos.get(position).getPackageName());
                            break;
                        case TRANSFER:
                            AppUtils.transferApp(context, appInfos.get(position).getPackageName());
                            Toast.makeText(context, context.getString(R.string.label_click_button_move), Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (Exception e) {
                    // A failure is only logged, so a failed tap leaves the list unchanged and
                    // shows the user nothing.
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                }
            }
        });
        return view;
    }

    /**
     * Returns the live list, not a copy: callers see the current check flags, and any change they
     * make alters what the adapter draws.
     */
    public List<AppInfoAM> getAppInfos() {
        return appInfos;
    }

    /**
     * Sorts a copy with CustomComparator and refills the same list object, so a list obtained
     * earlier from getAppInfos shows the new order too.
     */
    public void sortData(TypeSort typeSort) {
        List<AppInfoAM> sortAppInfoList = new ArrayList<>(appInfos);
        Collections.sort(sortAppInfoList, new CustomComparator(typeSort));
        appInfos.clear();
        appInfos.addAll(sortAppInfoList);
        notifyDataSetChanged();
    }

    /**
     * Keeps a row's views in its tag, so a recycled row skips the findViewById calls for them.
     */
    public static class ViewHolder {
        TextView nameApp;
        TextView dateInstallApp;
        TextView totalSizeApp;
        ImageView iconApp;
        TextView totalSizeAppCache;
        TextView totalSizeAppData;
    }
}
