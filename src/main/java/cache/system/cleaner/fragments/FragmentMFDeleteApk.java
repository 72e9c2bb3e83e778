/*
 * Shows the app list shared through FileManagerActivity.appInfosAM in an adapter set to DELETE
 * mode, with the same sort cards and visibility sync as the backup page. The delete button passes
 * each checked app to AppUtils.deleteApp and records its package name in preferences; rows are not
 * removed at that point. onResume then removes from the adapter's list and from the shared list
 * any recorded package that is no longer installed. After that it overwrites the record. When the
 * adapter's list becomes empty, the shared list is replaced with a new empty list and the empty
 * state is shown.
 */
package cache.system.cleaner.fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

public class FragmentMFDeleteApk extends Fragment implements View.OnClickListener, IDisplayElement, Constants {

    private TextView textNotFileList;
    private CardView sortDataDate, sortDataSize, sortName;
    /**
     * Taken from the shared list in initView; if it is null or empty, no adapter is built and the
     * empty text is shown.
     */
    private List<AppInfoAM> appInfos;
    /**
     * Null when the shared list was empty at view creation; onClick, setUserVisibleHint and
     * onResume then do nothing.
     */
    private AppManListAppAdapter listAppAdapter;
    private LinearLayout headerSort;
    private ListView listApp;

    private int numberTheme;

    public static FragmentMFDeleteApk newInstance() {
        return new FragmentMFDeleteApk();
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
        View view = inflater.inflate(R.layout.manager_delete_layout, null);
        numberTheme = SharedPreferencesFile.getNumberThemeApp();

        // initView must run first, because setStyleApp uses listApp, textNotFileList and the sort
        // cards that initView assigns.
        initView(view);
        setStyleApp(view);

        return view;
    }

    private void initView(View view) {
        headerSort = (LinearLayout) view.findViewById(R.id.header);
        textNotFileList = (TextView) view.findViewById(R.id.text_not_file);
        appInfos = FileManagerActivity.appInfosAM;

        listApp = (ListView) view.findViewById(R.id.list_app);
        // With items present, the adapter is built in DELETE mode; otherwise the list and header
        // are hidden and listAppAdapter stays null.
        if (appInfos != null && appInfos.size() > 0) {
            listAppAdapter = new AppManListAppAdapter(getActivity(), appInfos, TypeAction.DELETE);
            listApp.setAdapter(listAppAdapter);
            textNotFileList.setVisibility(View.GONE);
            listApp.setVisibility(View.VISIBLE);
        } else {
            textNotFileList.setVisibility(View.VISIBLE);
            listApp.setVisibility(View.GONE);
            headerSort.setVisibility(View.GONE);
        }

        Button buttonDeleteApp = (Button) view.findViewById(R.id.button_delete_app);
        // setBackground needs JELLY_BEAN, so older releases use setBackgroundDrawable for the same
        // themed drawable.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(COLOR_CPU_BACKGROUND[numberTheme]));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            buttonDeleteApp.setBackgroundDrawable(drawable);
        } else {
            buttonDeleteApp.setBackground(drawable);
        }
        buttonDeleteApp.setOnClickListener(this);

        sortDataDate = (CardView) view.findViewById(R.id.sort_data_date);
        sortDataDate.setOnClickListener(this);
        sortDataSize = (CardView) view.findViewById(R.id.sort_data_size);
        sortDataSize.setOnClickListener(this);
        sortName = (CardView) view.findViewById(R.id.sort_name);
        sortName.setOnClickListener(this);
    }

    private void setStyleApp(View view) {
        view.findViewById(R.id.header).setBackgroundColor(getResources().getColor(COLOR_HEADER_BLOCK[numberTheme]));
        view.findViewById(R.id.root).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        listApp.setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        textNotFileList.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));

        // The date card starts highlighted and the other two do not, as onClick colours them for a
        // date sort.
        sortDataDate.setCardBackgroundColor(getResources().getColor(BG_CLICK_SORT_BTN[numberTheme]));
        sortDataSize.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
        sortName.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a shown page with an adapter is synced; before onCreateView has run, the call does
        // nothing.
        if (isVisibleToUser && listAppAdapter != null) {
            boolean checkAppInfo;
            // The loop walks backwards so that remove(i) only shifts entries already visited.
            for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
                checkAppInfo = false;
                for (AppInfoAM appInfoGlobal : FileManagerActivity.appInfosAM) {
                    if (listAppAdapter.getAppInfos().get(i).getPackageName().equals(appInfoGlobal.getPackageName())) {
                        checkAppInfo = true;
                        // Only a known positive size replaces the local value; a null or 0 keeps
                        // what the row had.
                        if (appInfoGlobal.getTotalSize() != null && appInfoGlobal.getTotalSize() > 0)
                            listAppAdapter.getAppInfos().get(i).setTotalSize(appInfoGlobal.getTotalSize());
                        break;
                    }
                }
                // A row whose package is gone from the shared list, for example one pruned in
                // onResume, is dropped here.
                if (!checkAppInfo) listAppAdapter.getAppInfos().remove(i);
            }
            if (listAppAdapter.getAppInfos().size() == 0) {
                // findViewById checks the view's own id first, so this hides headerSort itself.
                headerSort.findViewById(R.id.header).setVisibility(View.GONE);
                textNotFileList.setVisibility(View.VISIBLE);
                listApp.setVisibility(View.GONE);
            }
            listAppAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Without an adapter every click, the delete button included, is ignored.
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
                case R.id.button_delete_app:
                    if (appInfos != null && appInfos.size() > 0 && listAppAdapter.getAppInfos().size() > 0) {
                        // Nothing is removed in this loop; rows leave the list only in onResume,
                        // once the package is found not installed.
                        for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
                            AppInfoAM appInfo = listAppAdapter.getAppInfos().get(i);
                            if (appInfo.isCheck()) {
                                AppUtils.deleteApp(getActivity(), appInfo);
                                // Each checked package is recorded so that onResume can later test
                                // whether it is still installed.
                                SharedPreferencesFile.setListPackageAppDelete(appInfo.getPackageName());
                            }
                        }
                    }
                    break;
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume with an adapter, both lists are pruned against the recorded packages.
        if (listAppAdapter != null) {
            String pacgageApp;
            for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
                pacgageApp = listAppAdapter.getAppInfos().get(i).getPackageName();
                // A row is dropped only if its package was recorded and is no longer installed, so
                // a recorded app that is still installed stays.
                if (SharedPreferencesFile.getListPackageAppDelete().contains(pacgageApp) && !AppUtils.appInstalledOrNot(getActivity(), pacgageApp)){
                    listAppAdapter.getAppInfos().remove(i);
                }
            }
            // The shared list is pruned too, so the backup page's setUserVisibleHint then also
            // drops the removed app.
            for (int i = FileManagerActivity.appInfosAM.size() - 1; i >= 0; i--) {
                pacgageApp = FileManagerActivity.appInfosAM.get(i).getPackageName();
                if (SharedPreferencesFile.getListPackageAppDelete().contains(pacgageApp) && !AppUtils.appInstalledOrNot(getActivity(), pacgageApp)){
                    FileManagerActivity.appInfosAM.remove(i);
                }
            }

            if (listAppAdapter.getAppInfos().size() == 0) {
                // The shared list is replaced rather than cleared, so this page's appInfos field
                // still refers to the old list.
                FileManagerActivity.appInfosAM = new ArrayList<AppInfoAM>();
                headerSort.findViewById(R.id.header).setVisibility(View.GONE);
                textNotFileList.setVisibility(View.VISIBLE);
                listApp.setVisibility(View.GONE);
            }
            // The record is overwritten with an empty string on every resume that has an adapter,
            // after both lists are pruned.
            SharedPreferencesFile.setListPackageAppDelete("");
            listAppAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void displayElement() {
        // Switches to the empty state; it uses the views, so onCreateView must have run first.
        listApp.setVisibility(View.GONE);
        headerSort.setVisibility(View.GONE);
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
