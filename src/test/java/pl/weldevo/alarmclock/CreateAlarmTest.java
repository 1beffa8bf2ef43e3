/*
 * Drives CreateAlarmActivity under Robolectric through its main list and sub-screens, then checks
 * what it stores through AlertSave and what it arms in AlarmManager through Host. The main list
 * rows by position are: 0 time, 1 date, 2 repeat days, 3 sound, 4 snooze and 5 disable method.
 * Each helper idles the main looper after its action, so fragment changes and listeners posted by
 * a tap have run before the next assertion. setUp registers the app's raw sounds with Host, so the
 * sound preview can prepare and play, and a new activity is built for each test.
 */
package pl.weldevo.alarmclock;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateAlarmTest {

    private ActivityController<CreateAlarmActivity> controller;
    private CreateAlarmActivity activity;

    @Before
    public void setUp() {
        // Host.players is static, so this also clears the players captured by earlier tests before
        // the new ones are added.
        Host.registerRawSounds(1000);
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be found right away.
        controller = Robolectric.buildActivity(CreateAlarmActivity.class).setup();
        activity = controller.get();
    }

    /**
     * getChildAt counts only laid-out children, so position matches the adapter position only
     * while the list is scrolled to the top.
     */
    private void tap(int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        Host.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    /**
     * Opens the sub-screen for a main-list row, picks one of its items, then presses the given
     * button, which is either that screen's OK or its cancel.
     */
    private void choose(int mainRow, int listId, int item, int button) {
        tap(R.id.mainListView, mainRow);
        tap(listId, item);
        click(button);
    }

    /**
     * Reads the value of the row's AlarmItem from the adapter, not from the drawn view.
     */
    private String row(int position) {
        ListView list = (ListView) activity.findViewById(R.id.mainListView);
        return ((AlarmItem) list.getAdapter().getItem(position)).value;
    }

    /**
     * Row 0 opens the time picker, found here by its fragment tag; setting the dial and pressing
     * the dialog's own ok view commits the time as a user would.
     */
    private void pickTime(int hour, int minute) {
        tap(R.id.mainListView, 0);
        TimePickerDialog dialog = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                .setTime(new Timepoint(hour, minute));
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        Host.idle();
    }

    private DatePickerDialog openDateDialog() {
        tap(R.id.mainListView, 1);
        return (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
    }

    private void pickToday() {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = openDateDialog();
        // Calendar.MONTH is zero-based and is passed on unchanged, as the picker takes the same
        // convention.
        dialog.onDayOfMonthSelected(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        Host.idle();
    }

    @Test
    public void newAlarmFromTheScreensIsSavedAndArmed() {
        pickTime(7, 30);
        // The time is stored as milliseconds from midnight: 7 * 3600000 + 30 * 60000 = 27000000.
        assertEquals(27000000L, activity.loadTimePreference());
        assertEquals("07:30", row(0));

        choose(2, R.id.daysListView, 0, R.id.okBottomRepTextView);
        assertEquals("Mon", row(2));

        tap(R.id.mainListView, 3);
        // Tapping a sound starts a preview, so the newest MediaPlayer must already be playing
        // before OK is pressed.
        tap(R.id.soundsListView, 1);
        assertTrue(Host.lastPlayer().isPlaying());
        click(R.id.okBottomSoundTextView);
        assertEquals("morning birds", row(3));

        choose(4, R.id.snoozeListView, 2, R.id.okBottomSnoozeTextView);
        assertEquals("10 minutes", row(4));

        // After SHAKE, the OK leads to a difficulty screen with a seekbar, and that screen's OK
        // carries the same id; its progress is stored as disableDifficulty.
        choose(5, R.id.disableListView, 1, R.id.okBottomDisableTextView);
        ((SeekBar) activity.findViewById(R.id.difficultySeekbar)).setProgress(2);
        click(R.id.okBottomDisableTextView);
        assertEquals("SHAKE", row(5));

        click(R.id.okButton);
        assertTrue(activity.isFinishing());
        // This is the first alarm, so it goes to slot 1.
        assertEquals(1, AlertSave.getPreferencesCount(activity));
        AlertSave save = new AlertSave().loadPreferences(activity, 1);
        assertEquals(27000000L, save.timeValue);
        // daysValue[0] is the first entry of the days list, which is shown as Mon.
        assertTrue(save.daysValue[0]);
        assertEquals("morning birds", save.soundValue);
        assertEquals(10, save.snoozeValue);
        assertEquals("SHAKE", save.disableValue);
        assertEquals(2, save.disableDifficulty);

        // Only Monday is set, so the alarm must land on a Monday at 07:30 in the future. It must
        // also be armed in a way that allows it to fire while the device is idle.
        ScheduledAlarm entry = Host.alarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(entry.triggerAtTime);
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(entry.triggerAtTime > System.currentTimeMillis());
        assertTrue(entry.allowWhileIdle);
    }

    @Test
    public void theNextAlarmGoesToTheNextSlot() {
        // With nothing changed, OK saves the screen's defaults into slot 1.
        click(R.id.okButton);
        CreateAlarmActivity second = Robolectric.buildActivity(CreateAlarmActivity.class).setup().get();
        second.findViewById(R.id.okButton).performClick();
        Host.idle();
        assertEquals(2, AlertSave.getPreferencesCount(activity));
        assertEquals(2, new AlertSave().loadPreferences(activity, 2).preferenceNumber);
        assertEquals(2, Host.alarms().size());
    }

    @Test
    public void aOneOffAlarmOnAPastDateIsRefused() {
        // Midnight of today has already passed, so a one-off alarm at that moment is in the past.
        pickToday();
        pickTime(0, 0);
        click(R.id.okButton);
        assertEquals("Can't set alarm to past date", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the screen open and stores and arms nothing.
        assertFalse(activity.isFinishing());
        assertEquals(0, AlertSave.getPreferencesCount(activity));
        assertTrue(Host.alarms().isEmpty());
    }

    @Test
    public void aPastDateWithRepeatDaysIsSaved() {
        pickToday();
        pickTime(0, 0);
        // With a repeat day picked, the past date no longer blocks saving.
        choose(2, R.id.daysListView, 3, R.id.okBottomRepTextView);
        click(R.id.okButton);
        assertTrue(activity.isFinishing());
        assertEquals(1, AlertSave.getPreferencesCount(activity));
    }

    @Test
    public void thePickedDateIsShownAndACancelledOneShowsNoDate() {
        Calendar today = Calendar.getInstance();
        pickToday();
        // The date row is formatted as MMMM dd in the default locale.
        assertEquals(android.text.format.DateFormat.format("MMMM dd", today).toString(), row(1));

        DatePickerDialog dialog = openDateDialog();
        // Cancelling the date dialog clears the date: the row shows no date and the stored date
        // becomes 0.
        dialog.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.cancel).performClick();
        Host.idle();
        assertEquals("no date", row(1));
        assertEquals(0, activity.loadDatePreference());
    }

    @Test
    public void everyDaySetsOrClearsAllDaysAndCancelDropsTheChange() {
        // Item 7 toggles all days. The second pass would clear them again, but its cancel drops
        // that change and the row still reads every day.
        choose(2, R.id.daysListView, 7, R.id.okBottomRepTextView);
        assertEquals("every day", row(2));
        choose(2, R.id.daysListView, 7, R.id.cancelBottomRepTextView);
        assertEquals("every day", row(2));

        // Item 7 clears all days, then items 1 and 4 add Tue and Fri, which are joined by a comma
        // with no space.
        tap(R.id.mainListView, 2);
        tap(R.id.daysListView, 7);
        tap(R.id.daysListView, 1);
        tap(R.id.daysListView, 4);
        click(R.id.okBottomRepTextView);
        assertEquals("Tue,Fri", row(2));
    }

    @Test
    public void anyKeyOnASubScreenReturnsToTheList() {
        tap(R.id.mainListView, 4);
        tap(R.id.snoozeListView, 3);
        // The volume key leaves the snooze screen without its OK button; the test expects the main
        // list back and the row to read 1 minute.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Host.idle();
        assertTrue(activity.findViewById(R.id.mainListView) != null);
        assertEquals("1 minute", row(4));
    }

    @Test
    public void standardNeedsNoDifficultyScreen() {
        choose(5, R.id.disableListView, 0, R.id.okBottomDisableTextView);
        assertEquals("STANDARD", row(5));
        // With STANDARD chosen, forcing the difficulty fragment to start leaves the row's value
        // unchanged.
        activity.startFragment(CreateAlarmActivity.DISABLE_DIFFICULTY_FRAGMENT);
        Host.idle();
        assertEquals("STANDARD", row(5));
    }

    @Test
    public void aRecreatedScreenShowsOneListThatStillWorks() {
        // recreate destroys the activity and builds a new one, so the activity has to be fetched
        // again.
        controller.recreate();
        activity = controller.get();
        Host.idle();
        // One child in alarmFragment shows the restored fragment was not added a second time.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.alarmFragment)).getChildCount());
        choose(4, R.id.snoozeListView, 2, R.id.okBottomSnoozeTextView);
        assertEquals("10 minutes", row(4));
    }
}
