/*
 * Shows the start menu: five underlined text links sized to 5% of the screen height, a square
 * clock image scaled to 80% of the screen width, and two image links to store pages. Three links
 * start CreateAlarmActivity, ManageAlarmsActivity and LullabiesActivity, and the other two hand
 * off to the drawer manager from the base activity. onCreate must run initLayout before
 * setOnClickListeners, because the listeners are attached to the fields that initLayout fills.
 */
package pl.weldevo.alarmclock.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.weldevo.alarmclock.R;
import pl.weldevo.netigenapi.BaseDrawerLayoutActivity;
import pl.weldevo.netigenapi.Utils;
import pl.weldevo.viewpager.DrawerManager;

public class MainActivity extends BaseDrawerLayoutActivity {

    private TextView alarmTextView;
    private TextView manageAlarmsTextView;
    private TextView lullabiesTextView;
    private TextView moreAppsTextView;
    private TextView rateUsTextView;

    private Resources resources;
    private Activity activity;

    @Override
    public DrawerManager initDrawerManagerOnCreate() {
        // Unlike the other screens, this one passes true as the last DrawerManager argument.
        return new DrawerManager(this, (ListView) findViewById(R.id.left_drawer), (DrawerLayout) findViewById(R.id.drawer_layout), findViewById(R.id.setting_button), R.id.fragments_placeholder, true);
    }

    @Override
    public int getContentViewID() {
        return R.layout.main_activity_layout;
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
        super.onCreate(savedInstanceState);
        activity = this;
        resources = getResources();
        initLayout();
        setOnClickListeners();
        setBackgroundClock(resources);
        // Each image opens the store page for the given package id through Utils.openMarketLink.
        findViewById(R.id.flashlightAdImageVIew).setOnClickListener((view -> Utils.openMarketLink(activity, "pl.weldevo.flashlight")));
        findViewById(R.id.compassAdImageVIew).setOnClickListener((view -> Utils.openMarketLink(activity, "pl.weldevo.newcompass")));
    }

    /**
     * Decodes the clock drawable and rescales it to a square whose side is 80% of the screen
     * width, for example 864×864 on a 1080 px wide screen. The false argument turns off filtering.
     */
    private void setBackgroundClock(Resources resources) {
        ImageView clock = (ImageView) findViewById(R.id.clockBackground);
        Bitmap icon = BitmapFactory.decodeResource(resources, R.drawable.zegar_wm);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        icon = Bitmap.createScaledBitmap(icon, (int) (metrics.widthPixels * 0.8f), (int) (metrics.widthPixels * 0.8f), false);
        clock.setImageBitmap(icon);
    }

    private void initLayout() {
        alarmTextView = (TextView) findViewById(R.id.alarmTextView);
        manageAlarmsTextView = (TextView) findViewById(R.id.manageAlarmTextView);
        lullabiesTextView = (TextView) findViewById(R.id.lullabiesTextView);
        moreAppsTextView = (TextView) findViewById(R.id.moreAppsTextView);
        rateUsTextView = (TextView) findViewById(R.id.rateUsTextview);
        // OR-ing keeps the view's existing paint flags and adds the underline.
        alarmTextView.setPaintFlags(alarmTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        manageAlarmsTextView.setPaintFlags(manageAlarmsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        lullabiesTextView.setPaintFlags(lullabiesTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreAppsTextView.setPaintFlags(moreAppsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        rateUsTextView.setPaintFlags(rateUsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        setTextSizes();
    }

    /**
     * Sizes are raw pixels at 5% of the screen height, for example 96 px on a 1920 px tall screen.
     * Text therefore scales with the screen rather than with the user's font-size setting.
     */
    private void setTextSizes() {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int height = (int) (displayMetrics.heightPixels * 0.05f);
        alarmTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        manageAlarmsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        lullabiesTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        moreAppsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        rateUsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
    }

    /**
     * The first three links start activities from this screen; "more apps" and "rate us" call into
     * the drawer manager instead.
     */
    private void setOnClickListeners() {
        alarmTextView.setOnClickListener((view -> startActivity(new Intent(activity, CreateAlarmActivity.class))));
        manageAlarmsTextView.setOnClickListener((view -> startActivity(new Intent(activity, ManageAlarmsActivity.class))));
        lullabiesTextView.setOnClickListener((view -> startActivity(new Intent(activity, LullabiesActivity.class))));
        moreAppsTextView.setOnClickListener((view -> getDrawerManager().openMoreApps()));
        rateUsTextView.setOnClickListener((view -> getDrawerManager().openRating()));
    }

    /**
     * onStart and onStop only forward to the base class.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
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
