/*
 * Shows the installable package entries held in a static list that other code fills through
 * setList, with a per-theme frame animation playing while they load. A handler checks the public
 * static stateFind flag once per second. When another class sets the flag to 2, the fragment
 * builds the list, sets the flag back to 0 and applies theme colours. The install button gives the
 * adapter to AppInstallingReceiver and calls AppUtils.installApp for each checked entry. The list
 * and the flag are static, so every instance shares them.
 */
package cache.system.cleaner.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.adapters.ListInstallAppAdapter;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.IDisplayElement;
import cache.system.cleaner.models.AppInstall;
import cache.system.cleaner.receivers.AppInstallingReceiver;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.SharedPreferencesFile;

import java.util.ArrayList;
import java.util.List;

public class FragmentMFInstallApk extends Fragment implements View.OnClickListener, IDisplayElement, Constants{

    /**
     * Readiness flag polled by the runnable. A value of 2 means the list is ready. This class only
     * ever writes 0, in initView. onResume restarts the animation whenever the flag is not 2.
     */
    public static int stateFind = 0;

    /**
     * Static, so the list outlives the fragment and is the same object that getAppInstallList
     * returns and that the adapter is built over.
     */
    private static List<AppInstall> appInstallList = new ArrayList<>();
    private ListView listApp;

    private ListInstallAppAdapter listInstallAppAdapter;
    private TextView textNotFileList;
    private ImageView loadingAppManager;

    private AnimationDrawable animationDrawable;
    private View view;

    private int numberTheme;

    private Handler handler;
    private Runnable runnable;

    public static List<AppInstall> getAppInstallList() {
        return appInstallList;
    }

    public static FragmentMFInstallApk newInstance() {
        return new FragmentMFInstallApk();
    }

    /**
     * The list is cleared and refilled in place rather than reassigned, so an adapter already
     * holding appInstallList sees the new contents.
     */
    public static void setList(List<AppInstall> list) {
        appInstallList.clear();
        appInstallList.addAll(list);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Below and at Honeycomb the super call is skipped, so no instance state is saved there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            super.onSaveInstanceState( outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending poll so the runnable cannot touch getActivity or the view after
        // destroy.
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler.removeCallbacks(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.manager_install_layout, null);
        numberTheme = SharedPreferencesFile.getNumberThemeApp();

        loadingAppManager = (ImageView) view.findViewById(R.id.loading_apps_manager);
        loadingAppManager.setVisibility(View.VISIBLE);
        // SPLASH_ANIMATION is indexed by the theme number, and the chosen resource must yield an
        // AnimationDrawable or the cast on the next line fails.
        loadingAppManager.setBackgroundResource(SPLASH_ANIMATION[numberTheme]);
        animationDrawable = (AnimationDrawable) loadingAppManager.getBackground();
        animationDrawable.start();

        handler = new Handler();
        // Reposts itself every 1000 ms until stateFind is 2, then builds the list once and stops
        // reposting. For example, if the flag turns 2 at 2.5 s, the check at 3 s builds the view.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (stateFind == 2) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            initView();
                            setStyleApp();
                        }
                    });
                } else handler.postDelayed(runnable, 1000);
            }
        };
        handler.postDelayed(runnable,1000);
        return view;
    }

    /**
     * The null check covers setUserVisibleHint, which can call this before onCreateView has
     * inflated the view.
     */
    private void initView(){
        if (view != null){

            // Sets the flag back to 0 so a later poll waits for a fresh signal, and onResume then
            // treats the list as not ready.
            stateFind = 0;
            textNotFileList = (TextView) view.findViewById(R.id.text_not_file);

            loadingAppManager.setVisibility(View.GONE);
            animationDrawable.stop();

            listApp = (ListView) view.findViewById(R.id.list_app);
            listApp.setVisibility(View.VISIBLE);

        // An empty or null list shows the "not file" text instead of the list.
        if (appInstallList != null && appInstallList.size() > 0) {
            listInstallAppAdapter = new ListInstallAppAdapter(getActivity(), appInstallList, this);
            listApp.setAdapter(listInstallAppAdapter);
            listApp.setVisibility(View.VISIBLE);
            textNotFileList.setVisibility(View.GONE);
        } else {
            listApp.setVisibility(View.GONE);
            textNotFileList.setVisibility(View.VISIBLE);
        }
            Button buttonInstallApp = (Button) view.findViewById(R.id.button_install_app);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(COLOR_TEMP_CPU[numberTheme]));

            // setBackground only exists from API 16 (Jelly Bean), so older devices use the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                buttonInstallApp.setBackgroundDrawable(drawable);
            else
                buttonInstallApp.setBackground(drawable);

            buttonInstallApp.setOnClickListener(this);
            buttonInstallApp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Depends on initView having run first, because listApp and textNotFileList are only assigned
     * there.
     */
    private void setStyleApp(){
        view.findViewById(R.id.root).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        listApp.setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        textNotFileList.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Rebuilds the list when the tab becomes visible and entries exist; the rebuild also stops
        // the loading animation.
        if (isVisibleToUser && appInstallList != null && appInstallList.size() != 0) initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_install_app:
                // The receiver gets the adapter before any install starts. Entries are walked from
                // the end, and only checked ones are installed.
                if (listInstallAppAdapter != null && listInstallAppAdapter.getAppsInstall().size() > 0){
                    AppInstallingReceiver.setAdapterInstall(listInstallAppAdapter);
                    for (int i = listInstallAppAdapter.getAppsInstall().size() - 1; i >= 0; i--) {
                        if (listInstallAppAdapter.getAppsInstall().get(i).isCheckApp())
                            AppUtils.installApp(getActivity(), listInstallAppAdapter.getAppsInstall().get(i));
                    }
                }
                break;
        }
    }

    @Override
    public void onStop() {
        if (animationDrawable != null) animationDrawable.stop();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the loading animation unless the list is ready. This assumes onCreateView has
        // already set animationDrawable.
        if (stateFind != 2)animationDrawable.start();
    }

    @Override
    public void displayElement() {
        // Switches to the empty-state text, for callers that use the IDisplayElement interface.
        listApp.setVisibility(View.GONE);
        textNotFileList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
