/*
 * Runs the left drawer of a screen: the setting button opens it, and its two entries open the
 * store's list of the publisher's apps and this app's own store page.
 */
package pl.weldevo.viewpager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pl.weldevo.alarmclock.R;
import pl.weldevo.netigenapi.Utils;

public class DrawerManager {

    private Activity activity;

    /**
     * fragmentsPlaceholderId and mainScreen are taken as the screens pass them; nothing in the
     * app depends on them.
     */
    public DrawerManager(Activity activity, final ListView drawerList, final DrawerLayout drawerLayout, View settingButton, int fragmentsPlaceholderId, boolean mainScreen) {
        this.activity = activity;
        settingButton.setOnClickListener((view -> drawerLayout.openDrawer(drawerList)));
        // Entry 0 is more apps, entry 1 rate us.
        String[] entries = {activity.getString(R.string.moreApps), activity.getString(R.string.rateUs)};
        drawerList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, entries));
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawer(drawerList);
            if (position == 0) {
                openMoreApps();
            } else {
                openRating();
            }
        });
    }

    /**
     * Searches the store for the publisher's apps, whose package ids all start with pl.weldevo.
     */
    public void openMoreApps() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pl.weldevo")));
    }

    public void openRating() {
        Utils.openMarketLink(activity, activity.getPackageName());
    }
}
