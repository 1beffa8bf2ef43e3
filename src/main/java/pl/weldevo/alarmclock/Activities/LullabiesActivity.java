/*
 * Shows the lullabies screen as a drawer activity that, on creation, adds a single
 * LullabiesFragment to the lullabiesFragemnt container with a fade animation and does nothing else
 * of its own.
 */
package pl.weldevo.alarmclock.Activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import pl.weldevo.alarmclock.Fragments.LullabiesFragment;
import pl.weldevo.alarmclock.R;
import pl.weldevo.netigenapi.BaseDrawerLayoutActivity;
import pl.weldevo.viewpager.DrawerManager;

public class LullabiesActivity extends BaseDrawerLayoutActivity {

    /**
     * Used only for the fragment transaction in onCreate.
     */
    private FragmentManager fragmentManager;

    @Override
    public DrawerManager initDrawerManagerOnCreate() {
        // The drawer wiring matches the create screen, with the final flag false.
        return new DrawerManager(this, (ListView) findViewById(R.id.left_drawer), (DrawerLayout) findViewById(R.id.drawer_layout), findViewById(R.id.setting_button), R.id.fragments_placeholder, false);
    }

    @Override
    public int getContentViewID() {
        return R.layout.lullabies_activity;
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return false;
    }

    @Override
    public RelativeLayout getBannerRelativeLayout() {
        return  (RelativeLayout)findViewById(R.id.adsLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored from a saved state: a restored one would miss setActivity, and
        // a fresh one is added below in its place.
        super.onCreate(null);
        LullabiesFragment lullabiesFragment = new LullabiesFragment();
        // The fragment receives this activity before it is added.
        lullabiesFragment.setActivity(this);

        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // The fragment is added once in onCreate, and nothing in this class swaps it out later.
        fragmentTransaction.add(R.id.lullabiesFragemnt, lullabiesFragment).commit();
    }

    @Override
    public String getAdmobAppID() {
        return "YOUR_ADMOB_APP_ID";
    }

    @Override
    public String getBannerId() {
        return "YOUR_ADMOB_BANNER_ID";
    }

    @Override
    public String getFullScreenId() {
        return "YOUR_ADMOB_FULLSCREEN_ID";

    }
}
