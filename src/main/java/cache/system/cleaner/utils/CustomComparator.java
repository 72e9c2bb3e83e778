/*
 * Orders AppInfoAM entries by the chosen TypeSort: newest install date first, largest total size
 * first, or name ascending.
 */
package cache.system.cleaner.utils;

import cache.system.cleaner.enumerations.TypeSort;
import cache.system.cleaner.models.AppInfoAM;

import java.util.Comparator;

public class CustomComparator implements Comparator<AppInfoAM> {

    private TypeSort typeSort;

    public CustomComparator(TypeSort typeSort){
        this.typeSort = typeSort;
    }

    @Override
    public int compare(AppInfoAM o1, AppInfoAM o2) {
        switch (typeSort){
            case DATE:
                return o2.getDateInstall().compareTo(o1.getDateInstall());
            case SIZE:
                // Sizes go through getTotalSizeApp, so a missing size compares as 1.
                return Long.valueOf(AppUtils.getTotalSizeApp(o2)).compareTo(AppUtils.getTotalSizeApp(o1));
            case NAME:
                return o1.getNameApp().compareTo(o2.getNameApp());
        }
        // Any other sort type returns -1 for every pair.
        return -1;
    }
}
