/*
 * Lists the apps from AppUtils.getTransferAppInfos in an AppManListAppAdapter in TRANSFER mode,
 * alongside three sort cards and a transfer button. Clicking a card highlights only that card and
 * re-sorts the adapter by date, size or name. The button calls AppUtils.transferApp for each
 * checked app. Each time the fragment becomes visible, it reconciles the adapter's list with the
 * current global transfer list by package name: entries missing there are dropped, and their sizes
 * are refreshed. When the list is empty, the header and list are hidden and a text is shown.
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
import android.widget.Toast;

import cache.system.cleaner.R;
import cache.system.cleaner.adapters.AppManListAppAdapter;
import cache.system.cleaner.enumerations.TypeAction;
import cache.system.cleaner.enumerations.TypeSort;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.IDisplayElement;
import cache.system.cleaner.models.AppInfoAM;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.SharedPreferencesFile;

import java.util.List;

public class FragmentMFTransferApk extends Fragment implements View.OnClickListener, IDisplayElement, Constants{

    /**
     * Snapshot taken in initView; the transfer button checks that it is non-empty before acting.
     */
    private List<AppInfoAM> appInfos;
    private ListView listApp;
    private LinearLayout headerSort;

    private TextView textNotFileList;
    private CardView sortDataDate;
    private CardView sortDataSize;
    private CardView sortName;

    private AppManListAppAdapter listAppAdapter;

    private int numberTheme;

    public static FragmentMFTransferApk newInstance() {
        return new FragmentMFTransferApk();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The super call is skipped at or below Honeycomb, so no instance state is saved on those
        // versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            super.onSaveInstanceState( outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_transfer_layout, null);
        numberTheme = SharedPreferencesFile.getNumberThemeApp();
        // initView must run before setStyleApp, which uses listApp, textNotFileList and the sort
        // cards assigned in initView.
        initView(view);
        setStyleApp(view);
        return view;
    }

    private void initView(View view){
        headerSort = (LinearLayout) view.findViewById(R.id.header);
        textNotFileList = (TextView) view.findViewById(R.id.text_not_file);

        appInfos = AppUtils.getTransferAppInfos();
        listApp = (ListView) view.findViewById(R.id.list_app);

        if (appInfos != null && appInfos.size() > 0) {
            // The adapter exists only when there are apps, so with an empty list every click is
            // ignored in onClick.
            listAppAdapter = new AppManListAppAdapter(getActivity(), appInfos, TypeAction.TRANSFER);
            listApp.setAdapter(listAppAdapter);
            textNotFileList.setVisibility(View.GONE);
            listApp.setVisibility(View.VISIBLE);
        } else {
            // Hides the sort header, since there is nothing to sort.
            view.findViewById(R.id.header).setVisibility(View.GONE);
            textNotFileList.setVisibility(View.VISIBLE);
            listApp.setVisibility(View.GONE);
        }
        Button buttonForSelectedApp = (Button) view.findViewById(R.id.button_transfer_app);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(COLOR_PERCENT_LOAD_MEMORY_BACKGROUND[numberTheme]));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            buttonForSelectedApp.setBackgroundDrawable(drawable);
        else
            buttonForSelectedApp.setBackground(drawable);
        // The button stays visible and clickable even when the list is empty.
        buttonForSelectedApp.setOnClickListener(this);

        sortDataDate = (CardView) view.findViewById(R.id.sort_data_date);
        sortDataDate.setOnClickListener(this);
        sortDataSize = (CardView) view.findViewById(R.id.sort_data_size);
        sortDataSize.setOnClickListener(this);
        sortName = (CardView) view.findViewById(R.id.sort_name);
        sortName.setOnClickListener(this);
    }

    private void setStyleApp(View view){
        view.findViewById(R.id.header).setBackgroundColor(getResources().getColor(COLOR_HEADER_BLOCK[numberTheme]));
        view.findViewById(R.id.root).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        listApp.setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        textNotFileList.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        // The date card starts highlighted and the other two start plain.
        sortDataDate.setCardBackgroundColor(getResources().getColor(BG_CLICK_SORT_BTN[numberTheme]));
        sortDataSize.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
        sortName.setCardBackgroundColor(getResources().getColor(BG_NOT_CLICK_SORT_BTN[numberTheme]));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Walks the adapter's list backwards so remove(i) never shifts an entry not yet visited.
        // Each entry is matched by package name against the current global list. A size is copied
        // only when it is non-null and above 0, so a zero keeps the old size. For example, with
        // adapter [A,B,C] and global [A,C], B is removed at i=1, while A and C keep their place
        // and get new sizes.
        if (isVisibleToUser && listAppAdapter != null) {
            for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
                boolean checkAppInfo = false;
                for (AppInfoAM appInfoGlobal : AppUtils.getTransferAppInfos()) {
                    if (listAppAdapter.getAppInfos().get(i).getPackageName().equals(appInfoGlobal.getPackageName())) {
                        checkAppInfo = true;
                        if (appInfoGlobal.getTotalSize() != null && appInfoGlobal.getTotalSize() > 0L)
                            listAppAdapter.getAppInfos().get(i).setTotalSize(appInfoGlobal.getTotalSize());
                        break;
                    }
                }
                if (!checkAppInfo) listAppAdapter.getAppInfos().remove(i);
            }
            // When every entry was removed, the fragment switches to the empty-state layout, just
            // as initView does for an empty start.
            if (listAppAdapter.getAppInfos().size() == 0){
                headerSort.findViewById(R.id.header).setVisibility(View.GONE);
                textNotFileList.setVisibility(View.VISIBLE);
                listApp.setVisibility(View.GONE);
            }
            // Called after all removals and size updates, so the list redraws once.
            listAppAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no adapter exists, which includes the transfer button when the
        // list started empty.
        if (listAppAdapter != null) {
            switch (v.getId()) {
                // Each sort case highlights its own card, resets the other two, then sorts the
                // adapter in place.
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
                case R.id.button_transfer_app:
                    // Acts only on checked entries, walking from the end. The toast is shown once
                    // for each checked app, not once per click.
                    if (appInfos != null && appInfos.size() > 0 && listAppAdapter.getAppInfos().size() > 0) {
                        for (int i = listAppAdapter.getAppInfos().size() - 1; i >= 0; i--) {
                            AppInfoAM appInfo = listAppAdapter.getAppInfos().get(i);
                            if (appInfo.isCheck()) {
                                Toast.makeText(getActivity(), getString(R.string.label_click_button_move), Toast.LENGTH_LONG).show();
                                String packageName = appInfo.getPackageName();
                                AppUtils.transferApp(getActivity(), packageName);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void displayElement() {
        // Hides the sort header along with the list, matching the empty layout in initView.
        headerSort.setVisibility(View.GONE);
        listApp.setVisibility(View.GONE);
        textNotFileList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
