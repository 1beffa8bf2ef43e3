/*
 * Stores alarms through Host.saveAlarm, which saves them with AlertSave and sends the refresh
 * broadcast, then opens ManageAlarmsActivity and checks its rows. A tap on a row, a long press
 * with its dialog and a click on the clock icon are each driven in turn. Edits are then read back
 * from AlertSave slots, and the armed alarms from Host's view of AlarmManager. Each test builds
 * its own activity through open, which idles so the list is filled first.
 */
package pl.weldevo.alarmclock;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;
import pl.weldevo.alarmclock.Activities.ManageAlarmsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageAlarmsTest {

    /**
     * One hour in milliseconds; times are stored as milliseconds from midnight.
     */
    private static final long HOUR = 3600000L;

    private ManageAlarmsActivity open() {
        ManageAlarmsActivity activity = Robolectric.buildActivity(ManageAlarmsActivity.class).setup().get();
        Host.idle();
        return activity;
    }

    private View row(ManageAlarmsActivity activity, int position) {
        return ((ListView) activity.findViewById(R.id.manageAlarmsListView)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's bitmap description contains the resource name, which tells the zegar image
     * apart from zegar_wm.
     */
    private static String clockImage(View row) {
        ImageView clock = (ImageView) row.findViewById(R.id.manageClockButton);
        return shadowOf(((BitmapDrawable) clock.getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void rowsShowTheAlarmsAndATapOpensTheEditorForThatSlot() {
        // 13:45 is shown as 01:45, and days 0 and 2 as Mon,Wed; the second alarm is inactive and
        // has no days, so it shows never and zegar_wm.
        Host.saveAlarm(13 * HOUR + 45 * 60000, "SHAKE", 2, true, 0, 2);
        Host.saveAlarm(6 * HOUR + 5 * 60000, "STANDARD", 0, false);
        ManageAlarmsActivity activity = open();

        View first = row(activity, 0);
        assertEquals("01:45", text(first, R.id.manageTimeTextView));
        assertEquals("Mon,Wed", text(first, R.id.manageRepeatTextView));
        assertEquals("06:05", text(row(activity, 1), R.id.manageTimeTextView));
        assertEquals("never", text(row(activity, 1), R.id.manageRepeatTextView));
        assertTrue(clockImage(first).contains("/zegar scaled"));
        assertTrue(clockImage(row(activity, 1)).contains("/zegar_wm scaled"));

        ListView list = (ListView) activity.findViewById(R.id.manageAlarmsListView);
        list.performItemClick(first, 0, 0);
        // The tap only starts an intent, so the editor is built from that intent to check that it
        // loads slot 1's values.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        CreateAlarmActivity editor = Robolectric.buildActivity(CreateAlarmActivity.class, edit).setup().get();
        ListView rows = (ListView) editor.findViewById(R.id.mainListView);
        assertEquals("01:45", ((AlarmItem) rows.getAdapter().getItem(0)).value);
        assertEquals("Mon,Wed", ((AlarmItem) rows.getAdapter().getItem(2)).value);
        // Host.store saves every alarm with 5 minutes of snooze.
        assertEquals("5 minutes", ((AlarmItem) rows.getAdapter().getItem(4)).value);

        rows.performItemClick(rows.getChildAt(4), 4, 4);
        Host.idle();
        ListView snoozes = (ListView) editor.findViewById(R.id.snoozeListView);
        snoozes.performItemClick(snoozes.getChildAt(3), 3, 3);
        editor.findViewById(R.id.okBottomSnoozeTextView).performClick();
        Host.idle();
        editor.findViewById(R.id.okButton).performClick();
        Host.idle();
        // The count stays at 2, so the edit overwrote slot 1 and kept its other fields, and it did
        // not add a new slot.
        assertEquals(2, AlertSave.getPreferencesCount(editor));
        AlertSave edited = new AlertSave().loadPreferences(editor, 1);
        assertEquals(15, edited.snoozeValue);
        assertEquals(13 * HOUR + 45 * 60000, edited.timeValue);
        assertEquals("SHAKE", edited.disableValue);
        assertEquals(2, edited.disableDifficulty);
        assertTrue(edited.daysValue[0] && edited.daysValue[2]);
        assertEquals(6 * HOUR + 5 * 60000, new AlertSave().loadPreferences(editor, 2).timeValue);
    }

    @Test
    public void deletingAnAlarmRenumbersTheRestAndStopsItRinging() {
        Host.saveAlarm(8 * HOUR, "STANDARD", 0, true);
        Host.saveAlarm(9 * HOUR, "STANDARD", 0, true);
        Host.saveAlarm(10 * HOUR, "STANDARD", 0, true);
        ManageAlarmsActivity activity = open();

        ListView list = (ListView) activity.findViewById(R.id.manageAlarmsListView);
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 0);
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps all three alarms.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(3, AlertSave.getPreferencesCount(activity));

        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 0);
        Host.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();

        // Deleting slot 1 moves the later alarms down: the 9 o'clock one now sits in slot 1, and
        // slot 2 holds preferenceNumber 2. The 8 o'clock alarm is no longer armed.
        assertEquals(2, AlertSave.getPreferencesCount(activity));
        assertEquals(9 * HOUR, new AlertSave().loadPreferences(activity, 1).timeValue);
        assertEquals(2, new AlertSave().loadPreferences(activity, 2).preferenceNumber);
        assertEquals("09:00", text(row(activity, 0), R.id.manageTimeTextView));
        assertEquals(Arrays.asList(9, 10), Host.armedHours());
    }

    @Test
    public void theClockIconSwitchesTheAlarmOffAndOn() {
        Host.saveAlarm(8 * HOUR, "STANDARD", 0, true);
        ManageAlarmsActivity activity = open();
        assertEquals(1, Host.alarms().size());

        // The first click turns the alarm off: the icon becomes zegar_wm, active is stored false
        // and nothing stays armed. The second click reverses all three.
        row(activity, 0).findViewById(R.id.manageClockButton).performClick();
        Host.idle();
        assertTrue(clockImage(row(activity, 0)).contains("/zegar_wm scaled"));
        assertFalse(new AlertSave().loadPreferences(activity, 1).active);
        assertTrue(Host.alarms().isEmpty());

        row(activity, 0).findViewById(R.id.manageClockButton).performClick();
        Host.idle();
        assertTrue(new AlertSave().loadPreferences(activity, 1).active);
        assertEquals(1, Host.alarms().size());
    }
}
