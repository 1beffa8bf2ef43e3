/*
 * Follows the app's launcher entry from start to menu. The package manager's launch intent must
 * name SplashActivity, which on setup starts AlarmService, starts MainActivity and finishes. The
 * intent it started is then used to build MainActivity, whose five links are checked for their
 * text in order and whose two ad images must exist.
 */
package pl.weldevo.alarmclock;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.weldevo.alarmclock.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherEntryStartsTheAlarmServiceAndOpensTheStartMenu() {
        Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // The shadow keeps started services and started activities in separate queues, so the
        // service and the menu intent are each popped from their own queue.
        assertEquals(AlarmService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] links = {R.id.alarmTextView, R.id.manageAlarmTextView, R.id.lullabiesTextView, R.id.moreAppsTextView, R.id.rateUsTextview};
        String[] texts = {"New alarm", "Manage alarms", "Lullabies", "More apps", "Rate us"};
        // links and texts are parallel arrays; index i pairs a view id with its expected label.
        for (int i = 0; i < links.length; i++) {
            assertEquals(texts[i], ((TextView) main.findViewById(links[i])).getText().toString());
        }
        assertNotNull(main.findViewById(R.id.flashlightAdImageVIew));
        assertNotNull(main.findViewById(R.id.compassAdImageVIew));
    }
}
