/*
 * Shows the app list shared through FileManagerActivity.appInfosAM in an adapter set to BACKUP
 * mode, with three sort cards and a backup button. The theme index is read from preferences, and
 * every colour is looked up by that index in the Constants arrays. Whenever the page becomes
 * visible, the adapter's list is synced with the shared list: entries missing there are dropped,
 * and known sizes are copied over. The backup button sums the sizes of the checked apps and
 * compares them with free external storage. It then copies each checked app into a backup folder
 * on a worker thread, and posts the toast and the button's reset back through a Handler. The views
 * and the adapter are set in onCreateView, so clicks and visibility updates depend on it having
 * run.
 */
package cache.system.cleaner.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cache.system.cleaner.R;
import cache.system.cleaner.activities.FileManagerActivity;
import cache.system.cleaner.adapters.AppManListAppAdapter;
import cache.system.cleaner.enumerations.TypeAction;
import cache.system.cleaner.enumerations.TypeSort;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.IDisplayElement;
import cache.system.cleaner.models.AppInfoAM;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.SharedPreferencesFile;

import java.io.File;
import java.util.List;

public class FragmentMFBackupApk extends Fragment implements View.OnClickListener, IDisplayElement, Constants {

    private TextView textNotFileList;
    private CardView sortDataDate, sortDataSize, sortName;
    /**
     * Taken from FileManagerActivity.appInfosAM in initView; if it is null or empty, the
     * empty-state text is shown and no adapter is built.
     */
    private List<AppInfoAM> appInfos;
    /**
     * Stays null when the shared list was empty at view creation; onClick and setUserVisibleHint
     * then do nothing.
     */
    private AppManListAppAdapter listAppAdapter;
    private LinearLayout headerSort;
    private ListView listApp;

    /**
     * Index into the Constants colour arrays, read from preferences in onCreateView before any
     * colour is applied.
     */
    private int numberTheme;

    public static FragmentMFBackupApk newInstance() {
        return new FragmentMFBackupApk();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass save runs only above HONEYCOMB; on HONEYCOMB and older releases nothing
        // is written to outState.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_backup_layout, null);
        numberTheme = SharedPreferencesFile.getNumberThemeApp();

        // initView must run first, because setStyleApp colours listApp, textNotFileList and the
        // sort cards that initView looks up.
        initView(view);
        setStyleApp(view);
        return view;
    }

    private void setStyleApp(View view) {
        view.findViewById(R.id.root).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        listApp.setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        textNotFileList.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        view.findViewById(R.id.header).setBackgroundColor(getResources().getColor(COLOR_HEADER_BLOCK[numberTheme]));

        // The date card starts highlighted and the other two do not, matching the colouring
        // onClick uses for a date sort.
        sortDataDate.setCardBackgroundColor(getResources().getColor(BG_CLICK_SORT_BTN[numberTheme]));
        sortDataSize.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
        sortName.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
    }

    private void initView(View view) {
        headerSort = (LinearLayout) view.findViewById(R.id.header);
        textNotFileList = (TextView) view.findViewById(R.id.text_not_file);
        appInfos = FileManagerActivity.appInfosAM;

        listApp = (ListView) view.findViewById(R.id.list_app);
        // With items present, the adapter is built in BACKUP mode; otherwise the header and list
        // are hidden, the empty text is shown, and listAppAdapter stays null.
        if (appInfos !=null && appInfos.size() > 0) {
            listAppAdapter = new AppManListAppAdapter(getActivity(), appInfos, TypeAction.BACKUP);
            listApp.setAdapter(listAppAdapter);
            textNotFileList.setVisibility(View.GONE);
            listApp.setVisibility(View.VISIBLE);
        } else {
            headerSort.setVisibility(View.GONE);
            textNotFileList.setVisibility(View.VISIBLE);
            listApp.setVisibility(View.GONE);
        }

        Button buttonBackupApp = (Button) view.findViewById(R.id.button_backup_app);
        // The button background is a plain drawable in the theme colour; setBackground needs
        // JELLY_BEAN, so older releases use setBackgroundDrawable.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            buttonBackupApp.setBackgroundDrawable(drawable);
        } else {
            buttonBackupApp.setBackground(drawable);
        }
        buttonBackupApp.setOnClickListener(this);

        sortDataDate = (CardView) view.findViewById(R.id.sort_data_date);
        sortDataDate.setOnClickListener(this);
        sortDataSize = (CardView) view.findViewById(R.id.sort_data_size);
        sortDataSize.setOnClickListener(this);
        sortName = (CardView) view.findViewById(R.id.sort_name);
        sortName.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a shown page with an adapter is updated; before onCreateView has run,
        // listAppAdapter is null and the call does nothing.
        if (isVisibleToUser && listAppAdapter != null) {
            boolean checkAppInfo;
            // The loop walks backwards so that remove(i) only shifts entries already visited.
            // Example: with 3 items, removing index 2 leaves indexes 1 and 0 pointing at the same
            // items.
            for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
                checkAppInfo = false;
                for (AppInfoAM appInfoGlobal : FileManagerActivity.appInfosAM) {
                    if (listAppAdapter.getAppInfos().get(i).getPackageName().equals(appInfoGlobal.getPackageName())) {
                        checkAppInfo = true;
                        // Only a known positive size overwrites the local one, so a null or 0 in
                        // the shared list keeps the older value.
                        if (appInfoGlobal.getTotalSize() != null && appInfoGlobal.getTotalSize() > 0)
                            listAppAdapter.getAppInfos().get(i).setTotalSize(appInfoGlobal.getTotalSize());
                        break;
                    }
                }
                // An app whose package name is absent from the shared list is dropped from this
                // page.
                if (!checkAppInfo) listAppAdapter.getAppInfos().remove(i);
            }
            if (listAppAdapter.getAppInfos().size() == 0) {
                // findViewById on a view checks the view's own id first, so this hides headerSort
                // itself.
                headerSort.findViewById(R.id.header).setVisibility(View.GONE);
                textNotFileList.setVisibility(View.VISIBLE);
                listApp.setVisibility(View.GONE);
            }
            listAppAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Without an adapter every click is ignored, the backup button included.
        if (listAppAdapter != null)
            switch (v.getId()) {
                case R.id.sort_data_date:
                    sortDataDate.setCardBackgroundColor(getResources().getColor(BG_CLICK_SORT_BTN[numberTheme]));
                    sortDataSize.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
                    sortName.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
                    listAppAdapter.sortData(TypeSort.DATE);
                    break;
                case R.id.sort_data_size:
                    sortDataDate.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
                    sortDataSize.setCardBackgroundColor(getResources().getColor(BG_CLICK_SORT_BTN[numberTheme]));
                    sortName.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
                    listAppAdapter.sortData(TypeSort.SIZE);
                    break;
                case R.id.sort_name:
                    sortDataDate.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
                    sortDataSize.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
                    sortName.setCardBackgroundColor(getResources().getColor(BG_CLICK_SORT_BTN[numberTheme]));
                    listAppAdapter.sortData(TypeSort.NAME);
                    break;
                case R.id.button_backup_app:
                    // v is the clicked button, so this resolves to v itself.
                    final Button button = (Button) v.findViewById(R.id.button_backup_app);
                    // Read once on the UI thread and captured for both the worker and the posted
                    // runnable.
                    final Context context = getContext();
                    // The button stays disabled until the backup finishes.
                    button.setClickable(false);
                    button.setText(R.string.loading_loading_appwall);
                    // The copying runs on a thread of its own, so the loading text shows and the
                    // screen stays responsive. What the user sees is posted back to the UI thread
                    // through this handler, which is bound to the main looper.
                    final Handler h = new Handler();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long sizeOfApps = 0;
                            // The toast to show when done, if any
                            int message = 0;
                            // Free space of the volume that holds the backup folder
                            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                            long blockSize = statFs.getBlockSize();
                            // getAvailableBlocks returns an int that is widened to long by the
                            // long blockSize before multiplying. Example: 3,000,000 blocks × 4096
                            // bytes gives 12,288,000,000 with no int overflow.
                            long availableSize = statFs.getAvailableBlocks() * blockSize;

                            // When either list is empty, nothing is copied and no toast is set,
                            // but the button is still reset below.
                            if (appInfos != null && appInfos.size() > 0 && listAppAdapter.getAppInfos().size() > 0) {
                                // The folder and any missing parents are created on first use.
                                File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/clean/backup");
                                if (!backupDir.exists())
                                    backupDir.mkdirs();
                                // An app whose size is not known yet adds nothing to the sum.
                                for (AppInfoAM appInfo : listAppAdapter.getAppInfos())
                                    if (appInfo.isCheck() && appInfo.getTotalSize() != null) sizeOfApps += appInfo.getTotalSize();
                                try {
                                    // Strictly less: with no free space the backup is refused
                                    // even when the sum is 0.
                                    if (sizeOfApps < availableSize) {
                                        // Checked apps go to AppUtils.backupApp in the adapter's
                                        // current order; an exception from any of them leaves the
                                        // loop, so later apps are not copied.
                                        for (AppInfoAM appInfo : listAppAdapter.getAppInfos())
                                            if (appInfo.isCheck()) {
                                                AppUtils.backupApp(context, appInfo, backupDir);
                                            }
                                    } else {
                                        message = R.string.not_enough_memory_backup;
                                    }
                                } catch (Exception e) {
                                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                                    // The user learns that the backup stopped.
                                    message = R.string.label_backup_failed;
                                }
                            }
                            // Copied into a final local because the anonymous runnable can only
                            // capture effectively final values, and message is reassigned above.
                            final int toast = message;
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 0 means success or nothing to do, so no toast is shown.
                                    if (toast != 0)
                                        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                                    // Restores the label and re-enables the button on every path,
                                    // failures included.
                                    button.setText(R.string.label_backup);
                                    button.setClickable(true);
                                }
                            });
                        }
                    }).start();
                    break;
            }
    }

    @Override
    public void displayElement() {
        // Switches to the empty state; it touches the views, so onCreateView must have run first.
        headerSort.setVisibility(View.GONE);
        listApp.setVisibility(View.GONE);
        textNotFileList.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressWarnings({"EmptyMethod", "UnnecessaryCallToSuper"})
    public void onStart() {
        super.onStart();
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    public void onStop() {
        super.onStop();
    }
}
