/*
 * Checks the start menu and the side drawer on Robolectric-built activities by clicking views and
 * reading the intent each click starts. clickAndFollow does the click, calls Host.idle and pops
 * the next started activity. assertOpens matches that intent to a screen class, and assertViews
 * matches it to an ACTION_VIEW market: URI. The drawer test repeats one check over four screens:
 * it opens the drawer from each screen's settings button, then clicks the drawer's first two
 * entries.
 */
package pl.weldevo.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;
import pl.weldevo.alarmclock.Activities.LullabiesActivity;
import pl.weldevo.alarmclock.Activities.MainActivity;
import pl.weldevo.alarmclock.Activities.ManageAlarmsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static final String MORE_APPS = "market://search?q=pl.weldevo";
    private static final String RATE_US = "market://details?id=pl.weldevo.alarmclock";

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what its own
     * click started; a click that starts nothing yields null, and the caller's dereference then
     * fails.
     */
    private static Intent clickAndFollow(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Activity activity, int id, Class<?> screen) {
        assertEquals(screen.getName(), clickAndFollow(activity, id).getComponent().getClassName());
    }

    private static void assertViews(Intent intent, String uri) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void theStartMenuLinksOpenTheirScreensAndStorePages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A nonzero result after masking with UNDERLINE_TEXT_FLAG means the rate-us text is drawn
        // underlined.
        int flags = ((TextView) main.findViewById(R.id.rateUsTextview)).getPaintFlags();
        assertTrue((flags & Paint.UNDERLINE_TEXT_FLAG) != 0);

        assertOpens(main, R.id.alarmTextView, CreateAlarmActivity.class);
        assertOpens(main, R.id.manageAlarmTextView, ManageAlarmsActivity.class);
        assertOpens(main, R.id.lullabiesTextView, LullabiesActivity.class);
        assertViews(clickAndFollow(main, R.id.moreAppsTextView), MORE_APPS);
        assertViews(clickAndFollow(main, R.id.rateUsTextview), RATE_US);
        assertViews(clickAndFollow(main, R.id.flashlightAdImageVIew), "market://details?id=pl.weldevo.flashlight");
        assertViews(clickAndFollow(main, R.id.compassAdImageVIew), "market://details?id=pl.weldevo.newcompass");
    }

    @Test
    public void everyScreenOpensTheDrawerWithMoreAppsAndRateUs() {
        Host.registerRawSounds(1000);
        Class<?>[] screens = {MainActivity.class, CreateAlarmActivity.class, ManageAlarmsActivity.class, LullabiesActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            ListView entries = (ListView) activity.findViewById(R.id.left_drawer);
            activity.findViewById(R.id.setting_button).performClick();
            // DrawerLayout opens through an animation, so frames are drawn before isDrawerOpen is
            // asked; the screen's simple name labels a failure.
            Host.drawFrames(activity, 1000);
            assertTrue(screen.getSimpleName(), drawer.isDrawerOpen(entries));

            // Entry 0 must open the more-apps search and entry 1 the rate-us page, the same URIs
            // the start menu uses.
            entries.performItemClick(entries.getChildAt(0), 0, 0);
            assertViews(shadowOf(activity).getNextStartedActivity(), MORE_APPS);
            entries.performItemClick(entries.getChildAt(1), 1, 1);
            assertViews(shadowOf(activity).getNextStartedActivity(), RATE_US);
        }
    }
}
