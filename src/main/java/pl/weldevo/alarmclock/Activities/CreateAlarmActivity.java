/*
 * Runs the alarm creation and editing screen. A main settings fragment is swapped for
 * sub-fragments, or for date and time picker dialogs, through startFragment, and each of them
 * records the user's choices in the private preferences file named by MY_PREFERENCES. List choices
 * are stored as one boolean per item, keyed by the item's display string from a resource array,
 * and are read back as the index of the last true entry. When the activity is opened with the
 * EDIT_ALARM extra, inputPreferences first copies the passed AlertSave into those preferences.
 * okButtonClick then gathers everything, rejects past one-off alarms, saves through AlertSave and
 * broadcasts a refresh to AlarmReceiver before finishing.
 */
package pl.weldevo.alarmclock.Activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pl.weldevo.alarmclock.AlarmReceiver;
import pl.weldevo.alarmclock.AlertSave;
import pl.weldevo.alarmclock.Fragments.AlarmSoundFragment;
import pl.weldevo.alarmclock.Fragments.DisableDifficultyFragment;
import pl.weldevo.alarmclock.Fragments.DisableFragment;
import pl.weldevo.alarmclock.Fragments.MainCreateFragment;
import pl.weldevo.alarmclock.Fragments.RepeatFragment;
import pl.weldevo.alarmclock.Fragments.SnoozeFragment;
import pl.weldevo.alarmclock.R;
import pl.weldevo.netigenapi.BaseDrawerLayoutActivity;
import pl.weldevo.viewpager.DrawerManager;

/**
 * Receives the picker results itself: onDateSet and onTimeSet are the listeners handed to the
 * dialogs that startFragment opens.
 */
public class CreateAlarmActivity extends BaseDrawerLayoutActivity
        implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {


    /**
     * Intent extra key under which the AlertSave being edited arrives as a Parcelable.
     */
    public static final String ALARM_SAVE = "alarm_save";
    /**
     * Preference key for the chosen date in epoch milliseconds. 0 is both the default and the
     * value written when the date dialog is cancelled, and it makes okButtonClick skip the
     * past-date check.
     */
    public static final String DATE_PREF = "date_pref";
    /**
     * Preference key for the alarm time of day, stored as milliseconds since midnight when it is
     * set from the picker.
     */
    public static final String TIME_PREF = "time_pref";
    public static final String DIFFICULTY_PREF = "difficulty_pref";
    public static final String MY_PREFERENCES = "create_preferences";
    public static final String ALARM_BUNDLE = "alarm_bundle";
    /**
     * Only the presence of this extra is tested; it switches onCreate into edit mode.
     */
    public static final String EDIT_ALARM = "edit_alarm";
    /**
     * Action string of the broadcast sent to AlarmReceiver after a successful save.
     */
    public static final String REFRESH_BROADCAST = "refresh_broadcast";
    /*
        Names of fragments
       */
    public static final String MAIN_FRAGMENT = "main_fragment";

    public static final String REPEAT_FRAGMENT = "repeat_fragment";
    public static final String SNOOZE_FRAGMENT = "snooze_fragment";
    public static final String DISABLE_FRAGMENT = "disable_fragment";
    public static final String DISABLE_DIFFICULTY_FRAGMENT = "disable_difficulty_fragment";
    public static final String SOUND_FRAGMENT = "sound_fragment";
    /**
     * Each fragment name is a case in startFragment; CALENDAR_FRAGMENT and TIME_FRAGMENT open
     * picker dialogs instead of replacing the container.
     */
    public static final String CALENDAR_FRAGMENT = "calendar_fragment";
    public static final String TIME_FRAGMENT = "time_fragment";


    private FragmentManager fragmentManager;
    private MainCreateFragment mainCreateFragment;
    private SharedPreferences sharedPreferences;
    private Resources resources;
    /**
     * The picked date, written to DATE_PREF by saveDatePreference; resetDate sets it to epoch 0
     * when the dialog is cancelled.
     */
    private Calendar myDate;
    private Calendar myTime;
    /**
     * Name of the sub-fragment last placed by startFragment. It stays null until startFragment
     * first runs, so before that the key handler falls through to default handling.
     */
    private String fragmentOpened;
    /**
     * Number of the stored alarm being edited, copied from the AlertSave. It is 0 for a new alarm,
     * which makes okButtonClick create an alarm instead of editing one.
     */
    private int preferencesNumber;

    /**
     * Returns the item whose flag is true, or the last such item if several are true. For example,
     * flags {false,true,true} give array[2]. With no true flag it falls back to array[0], so the
     * array must be non-empty and at least as long as the flag array.
     */
    public static String getStringValue(String[] array, boolean[] loadbooleanPreferences) {
        int selected = 0;
        for (int i = 0; loadbooleanPreferences.length > i; i++)
            if (loadbooleanPreferences[i] == true)
                selected = i;
        return array[selected];
    }

    /**
     * True if any flag other than the one at index 7 is set. For example, only index 7 set gives
     * false, and index 2 set gives true.
     */
    public static boolean checkRepeating(boolean[] loadBooleanPreferences) {
        boolean check = false;
        for (int i = 0; loadBooleanPreferences.length > i; i++) {
            if (loadBooleanPreferences[i] == true && i != 7)
                check = true;
        }
        Log.d("AlarmClock", "Reapeating alarm is set to " + check);
        return check;
    }

    @Override
    public DrawerManager initDrawerManagerOnCreate() {
        // Wires the drawer to the layout's left_drawer list, drawer_layout and setting_button,
        // with fragments_placeholder as the container id and the last flag false.
        return new DrawerManager(this, (ListView) findViewById(R.id.left_drawer), (DrawerLayout) findViewById(R.id.drawer_layout), findViewById(R.id.setting_button), R.id.fragments_placeholder, false);
    }

    @Override
    public int getContentViewID() {
        return R.layout.create_alarm_activity;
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No fragment is restored from a saved state: a restored one would miss setActivity, and
        // a fresh main fragment is added below in its place.
        super.onCreate(null);
        resources = getResources();
        // All choices live in this preferences file, so they outlast the activity, and a later
        // session starts from whatever was last stored.
        sharedPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // Both calendars must exist before inputPreferences runs, because it writes into them.
        myDate = Calendar.getInstance();
        myTime = Calendar.getInstance();

        /*
        Get information about editing alarm
        */
        Intent intent = getIntent();
        // In edit mode the preferences are overwritten from the passed alarm before the main
        // fragment is created.
        if (intent.hasExtra(EDIT_ALARM)) {
            inputPreferences(intent);
        }

        mainCreateFragment = new MainCreateFragment();
        mainCreateFragment.setActivity(this);
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // This first main fragment is added without setting fragmentOpened.
        fragmentTransaction.add(R.id.alarmFragment, mainCreateFragment).commit();
    }


    /**
     * Converts an AlertSave into the same preference layout the sub-fragments write. Days are
     * written directly from its tag and value arrays. Sound and disable are matched by string
     * equality against resource lists, and snooze by its minutes in snoozeListViewValues. A list
     * with no match is written all false, which later reads back as its first item. The
     * difficulty is copied as it is.
     */
    private void inputPreferences(Intent intent) {

        AlertSave alert = intent.getParcelableExtra(ALARM_SAVE);

        myTime.setTimeInMillis(alert.timeValue);
        myDate.setTimeInMillis(alert.dateValue);
        saveDatePreference();
        // timeValue is stored exactly as the AlertSave holds it.
        saveTimePreference(alert.timeValue);
        writeBooleanPreferences(alert.daysTag, alert.daysValue);

        String[] soundAlarm = resources.getStringArray(R.array.ourSongListViewItems);
        boolean[] songPreferences = new boolean[soundAlarm.length];
        for (int i = 0; soundAlarm.length > i; i++) {
            if (soundAlarm[i].equals(alert.soundValue))
                songPreferences[i] = true;
        }
        writeBooleanPreferences(soundAlarm, songPreferences);


        String[] snoozeList = resources.getStringArray(R.array.snoozeListViewItems);
        int[] snoozeMinutes = resources.getIntArray(R.array.snoozeListViewValues);
        boolean[] snoozeValues = new boolean[snoozeList.length];
        for (int i = 0; snoozeList.length > i; i++) {
            // snoozeValue holds minutes, so it is matched against the parallel minutes array.
            if (snoozeMinutes[i] == alert.snoozeValue)
                snoozeValues[i] = true;
        }
        writeBooleanPreferences(snoozeList, snoozeValues);

        String[] disableList = resources.getStringArray(R.array.disableListViewItems);
        boolean[] disableValues = new boolean[disableList.length];
        for (int i = 0; disableList.length > i; i++) {
            if (disableList[i].equals(alert.disableValue))
                disableValues[i] = true;
        }
        writeBooleanPreferences(disableList, disableValues);
        saveDifficultyPreference(alert.disableDifficulty);

        // A non-zero number here routes okButtonClick to editPreferenceAndSave.
        preferencesNumber = alert.preferenceNumber;


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, returns from a sub-fragment to the main one and is consumed. On
        // the main fragment, or before any switch, default handling runs.
        if (fragmentOpened != null) {
            if (!fragmentOpened.equals(MAIN_FRAGMENT)) {
                startFragment(MAIN_FRAGMENT);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the alarmFragment container with a new instance of the named fragment and records
     * its name. The time and date cases show dialogs instead, leaving the transaction uncommitted
     * and fragmentOpened unchanged. An unknown name does nothing.
     */
    public void startFragment(String name) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        switch (name) {
            case MAIN_FRAGMENT:
                // A fresh MainCreateFragment is stored in the field each time, because onDateSet,
                // onTimeSet and resetDate call populateListView on this field.
                mainCreateFragment = new MainCreateFragment();
                mainCreateFragment.setActivity(this);
                fragmentTransaction.replace(R.id.alarmFragment, mainCreateFragment).commit();
                fragmentOpened = MAIN_FRAGMENT;
                break;
            case TIME_FRAGMENT:
                Calendar calendar = Calendar.getInstance();
                // The picker starts at the current hour and minute, and the false argument opens
                // it in 12-hour mode.
                TimePickerDialog tpd = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                tpd.setAccentColor(resources.getColor(R.color.blue));
                tpd.show(fragmentManager, "Timepickerdialog");
                break;
            case CALENDAR_FRAGMENT:
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                // Cancelling clears the stored date to 0 rather than keeping an earlier pick.
                dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        resetDate();
                    }
                });
                // Days before today cannot be picked.
                dpd.setMinDate(now);
                dpd.setAccentColor(resources.getColor(R.color.blue));
                dpd.show(fragmentManager, "Datepickerdialog");
                break;
            case REPEAT_FRAGMENT:
                RepeatFragment repeatFragment = new RepeatFragment();
                repeatFragment.setActivity(this);
                fragmentTransaction.replace(R.id.alarmFragment, repeatFragment).commit();
                fragmentOpened = REPEAT_FRAGMENT;
                break;
            case SOUND_FRAGMENT:
                AlarmSoundFragment alarmSoundFragment = new AlarmSoundFragment();
                alarmSoundFragment.setActivity(this);
                fragmentTransaction.replace(R.id.alarmFragment, alarmSoundFragment).commit();
                fragmentOpened = SOUND_FRAGMENT;
                break;
            case SNOOZE_FRAGMENT:
                SnoozeFragment snoozeFragment = new SnoozeFragment();
                snoozeFragment.setActivity(this);
                fragmentTransaction.replace(R.id.alarmFragment, snoozeFragment).commit();
                fragmentOpened = SNOOZE_FRAGMENT;
                break;
            case DISABLE_FRAGMENT:
                DisableFragment disableFragment = new DisableFragment();
                disableFragment.setActivity(this);
                fragmentTransaction.replace(R.id.alarmFragment, disableFragment).commit();
                fragmentOpened = DISABLE_FRAGMENT;
                break;
            case DISABLE_DIFFICULTY_FRAGMENT:
                DisableDifficultyFragment disableDifficultyFragment = new DisableDifficultyFragment();
                fragmentTransaction.replace(R.id.alarmFragment, disableDifficultyFragment).commit();
                disableDifficultyFragment.setActivity(this);
                fragmentOpened = DISABLE_DIFFICULTY_FRAGMENT;
                break;
        }
    }

    /**
     * Epoch 0 is the no-date value that okButtonClick tests for; the main fragment's list is then
     * repopulated.
     */
    private void resetDate() {
        myDate.setTimeInMillis(0);
        saveDatePreference();
        mainCreateFragment.populateListView();
    }


    /**
     * Takes the index of the last true flag, or 0 if none is true. Indexes 1 to 3 open the
     * difficulty sub-fragment, and anything else returns to the main fragment. For example,
     * {false,false,true} opens DISABLE_DIFFICULTY_FRAGMENT.
     */
    public void chooseDifficulty(boolean[] loadBooleanPreferences) {
        int chosenItem = 0;
        for (int i = 0; loadBooleanPreferences.length > i; i++) {
            if (loadBooleanPreferences[i] == true)
                chosenItem = i;
        }
        switch (chosenItem) {
            case 0:
                startFragment(MAIN_FRAGMENT);
                break;
            case 1:
                startFragment(DISABLE_DIFFICULTY_FRAGMENT);
                break;
            case 2:
                startFragment(DISABLE_DIFFICULTY_FRAGMENT);
                break;
            case 3:
                startFragment(DISABLE_DIFFICULTY_FRAGMENT);
                break;
            default:
                startFragment(MAIN_FRAGMENT);
                break;
        }
    }


    /**
     * Writes values[i] under keys[i] in one batched, asynchronous apply. If the lengths differ,
     * nothing is written and an error is logged.
     */
    public void writeBooleanPreferences(String[] keys, boolean[] values) {
        if (keys.length == values.length) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (int i = 0; keys.length > i; i++) {
                editor.putBoolean(keys[i], values[i]);
            }
            editor.apply();
        } else
            Log.e("AlarmClock", "Can't save preferences");
    }

    /**
     * Keys never written read as false, so an untouched list yields an all-false array of the same
     * length.
     */
    public boolean[] loadBooleanPreferences(String[] keys) {
        boolean[] values = new boolean[keys.length];
        for (int i = 0; keys.length > i; i++) {
            values[i] = sharedPreferences.getBoolean(keys[i], false);
        }
        return values;
    }

    public void setMyDate(Calendar myDate) {
        this.myDate = myDate;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The month is the 0-based value from the picker, which matches Calendar. The time fields
        // are zeroed so that okButtonClick can add the stored time of day.
        myDate.set(year, month, day, 0, 0, 0);
        saveDatePreference();
        mainCreateFragment.populateListView();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // Stores only the time of day in milliseconds since midnight and ignores the seconds
        // value; for example, 7:30 gives 27,000,000.
        saveTimePreference(calculateHourMinuteToMillis(hourOfDay, minute));
        mainCreateFragment.populateListView();
    }

    /**
     * @param millis - Amount of Milliseconds to save
     */
    private void saveTimePreference(long millis) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(TIME_PREF, millis);
        editor.apply();
    }

    /**
     * For example, 7 h 30 min gives 25,200,000 + 1,800,000 = 27,000,000.
     */
    private long calculateHourMinuteToMillis(int hours, int minutes) {
        return TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes);
    }

    private void saveDatePreference() {
        long time = myDate.getTimeInMillis();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(DATE_PREF, time);
        editor.apply();
    }

    public long loadTimePreference() {
        // Falls back to the current time of day when nothing has been stored.
        return sharedPreferences.getLong(TIME_PREF, getCurrentHoursMinutes());
    }

    /**
     * The Calendar round trip returns the same number as calculateHourMinuteToMillis for the
     * current hour and minute; for example, 14:05 gives 50,400,000 + 300,000 = 50,700,000.
     */
    private long getCurrentHoursMinutes() {
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.setTimeInMillis(calculateHourMinuteToMillis
                (calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        return calendar.getTimeInMillis();
    }

    public long loadDatePreference() {
        return sharedPreferences.getLong(DATE_PREF, 0);
    }

    /**
     * Reads every choice back from preferences and converts list selections into values: the sound
     * string, snooze minutes from snoozeListViewValues, and the disable string. It then either
     * refuses the alarm or saves it.
     */
    public void okButtonClick(View v) {
        //Load alarm time
        long time = loadTimePreference();
        //Load date preferences
        long date = loadDatePreference();
        //Load repeating preferences
        String[] daysListViewItems = resources.getStringArray(R.array.daysListViewItems);
        boolean[] loadBooleamPreferences = loadBooleanPreferences(daysListViewItems);
        //Load sound Settings
        String[] ourSongListViewItems = resources.getStringArray(R.array.ourSongListViewItems);
        String uriString = getStringValue(ourSongListViewItems, loadBooleanPreferences(ourSongListViewItems));
        //Load snooze preferences
        String[] snoozeArray = resources.getStringArray(R.array.snoozeListViewItems);
        boolean[] snoozeMinutesBooleanArray = loadBooleanPreferences(snoozeArray);
        int snoozeMinutes = getSnoozeValue(snoozeMinutesBooleanArray);
        //Load disable settings
        String[] disableArray = resources.getStringArray(R.array.disableListViewItems);
        String disableValue = getStringValue(disableArray, loadBooleanPreferences(disableArray));
        //Load difficulty settings
        int difficultyValue = loadDifficultyPreference();
        //Reject a past date unless the alarm is repeating
        if (date + time < System.currentTimeMillis() + 5000 && date != 0 && !checkRepeating(loadBooleamPreferences)) {
            Toast.makeText(this, "Can't set alarm to past date", Toast.LENGTH_LONG).show();
        } else {
            AlertSave alert = new AlertSave();
            // Non-zero means the screen was opened to edit an existing alarm.
            if (preferencesNumber != 0) {
                alert.editPreferenceAndSave(time,
                        date, daysListViewItems, loadBooleamPreferences,
                        uriString, snoozeMinutes, disableValue, difficultyValue, true, preferencesNumber, this);
            } else {
                alert.fillPreference(time,
                        date, daysListViewItems, loadBooleamPreferences,
                        uriString, snoozeMinutes, disableValue, difficultyValue, true);
                alert.savePreferences(this);
            }
            // Send broadcast to refresh all alarms on received
            Intent i = new Intent(REFRESH_BROADCAST);
            // Setting the class makes the broadcast explicit, so it is delivered to AlarmReceiver.
            i.setClass(this, AlarmReceiver.class);
            sendBroadcast(i);
            // The activity finishes only on success, so the screen stays open after the past-date
            // toast.
            finish();
        }
    }

    public int loadDifficultyPreference() {
        // Returns 0 when no difficulty has been saved.
        return sharedPreferences.getInt(DIFFICULTY_PREF, 0);
    }

    public void saveDifficultyPreference(int difficulty) {
        sharedPreferences.edit().putInt(DIFFICULTY_PREF, difficulty).apply();
    }

    /**
     * Maps the last selected snooze item (the first if none is selected) to the parallel integer
     * resource snoozeListViewValues. For example, a selection at index 2 returns that array's
     * third entry.
     */
    private int getSnoozeValue(boolean[] snoozeMinutesBooleanArray) {
        int selected = 0;
        for (int i = 0; snoozeMinutesBooleanArray.length > i; i++) {
            if (snoozeMinutesBooleanArray[i] == true)
                selected = i;
        }
        return resources.getIntArray(R.array.snoozeListViewValues)[selected];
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
