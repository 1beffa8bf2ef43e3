/*
 * Base of every screen with the left drawer: onCreate sets the layout that getContentViewID names
 * and keeps the DrawerManager that initDrawerManagerOnCreate builds from it. Ads are a stand-in
 * here: no ad network is reached, so the banner place that getBannerRelativeLayout returns stays
 * empty and the AdmobIds values are not used.
 */
package pl.weldevo.netigenapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import pl.weldevo.viewpager.DrawerManager;

public abstract class BaseDrawerLayoutActivity extends AppCompatActivity implements AdmobIds {

    private DrawerManager drawerManager;

    public abstract int getContentViewID();

    /**
     * Runs once the content view is set, so the drawer's views can be looked up.
     */
    public abstract DrawerManager initDrawerManagerOnCreate();

    public abstract RelativeLayout getBannerRelativeLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
        drawerManager = initDrawerManagerOnCreate();
    }

    public DrawerManager getDrawerManager() {
        return drawerManager;
    }
}
