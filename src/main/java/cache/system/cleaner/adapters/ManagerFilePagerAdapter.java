/*
 * Supplies four pages (delete, move, backup and install), each a new fragment from the matching
 * newInstance, with titles read from string resources when the adapter is built.
 */
package cache.system.cleaner.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cache.system.cleaner.R;
import cache.system.cleaner.fragments.FragmentMFBackupApk;
import cache.system.cleaner.fragments.FragmentMFDeleteApk;
import cache.system.cleaner.fragments.FragmentMFInstallApk;
import cache.system.cleaner.fragments.FragmentMFTransferApk;

public class ManagerFilePagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the four cases in getItem and the four titles.
     */
    private final static int PAGE_COUNT = 4;
    /**
     * Static, so each new adapter overwrites the titles for every instance with strings from its
     * own context.
     */
    private static String TITLE_FRAGMENTS[];

    public ManagerFilePagerAdapter(final FragmentManager fm, final Context context) {
        super(fm);

        TITLE_FRAGMENTS = new String[]{
                context.getString(R.string.title_delete),
                context.getString(R.string.title_move),
                context.getString(R.string.title_backup),
                context.getString(R.string.title_install)
        };
    }

    @Override
    public Fragment getItem(final int position) {
        // Positions 0 to 3 map to delete, move, backup and install, and any other position yields
        // null. getCount keeps the pager within that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = FragmentMFDeleteApk.newInstance();
                break;
            case 1:
                fragment = FragmentMFTransferApk.newInstance();
                break;
            case 2:
                fragment = FragmentMFBackupApk.newInstance();
                break;
            case 3:
                fragment = FragmentMFInstallApk.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return TITLE_FRAGMENTS[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
