/*
 * Builds the main screen for creating an alarm: a list of six settings (time, date, repeat, sound,
 * snooze, disable) drawn over a scaled clock image. onCreateView loads the category labels, then
 * populateListView pairs each label with a summary read from the hosting CreateAlarmActivity's
 * preferences. A click on a row asks the activity to show the matching editor fragment by name.
 * setActivity must be called before the view is created, because every summary is read through
 * that activity. The sound, snooze and disable summaries can write a default choice back to the
 * preferences while the view is built.
 */
package pl.weldevo.alarmclock.Fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;
import pl.weldevo.alarmclock.Adapters.MainArrayAdapter;
import pl.weldevo.alarmclock.AlarmItem;
import pl.weldevo.alarmclock.R;

/**
 * Glowny fragment CreateAlarmActivity, w którym tworzony jest nowy alarm
 */
public class MainCreateFragment extends Fragment {

    /**
     * Host activity that supplies stored settings and switches fragments; it is null until
     * setActivity is called.
     */
    private CreateAlarmActivity activity;
    private ListView listView;
    private Resources resources;
    private View rootView;
    /**
     * Row labels from resources; indexes 0 to 5 must follow the same order as
     * getPreferencesValuesToFill and startFragment.
     */
    private String[] categories;


    public MainCreateFragment() {

    }

    /**
     * Turns a millisecond time of day into a 12-hour "hh:mm" string. Whole days are removed first,
     * so the hour is 0-23. For example, 49,500,000 ms is 13 h 45 min, which gives "13:45", parsed
     * as 24-hour and formatted as "01:45". If parsing fails, the 24-hour text is returned
     * unchanged.
     */
    public static String getTrueHour(long time) {
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(time)),
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)));

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm");
        Date date = null;
        try {
            date = sdf.parse(hms);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            hms = sdf1.format(date);
        }

        return hms;
    }

    public void setActivity(CreateAlarmActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflating into a new FrameLayout attaches the layout to it, so rootView is that wrapper
        // rather than the layout's own root.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        resources = getResources();
        rootView = inflater.inflate(R.layout.main_crate_fragment, frameLayout);
        categories = resources.getStringArray(R.array.mainFragmentListViewItems);

        // resources and rootView must be assigned before this call, and categories before
        // populateListView, which indexes into it.
        initListView();

        populateListView();

        setBackgroundClock(resources);


        return rootView;
    }

    private void initListView() {

        float percentOfDisplay = 0.8f;
        // 80% of the screen width, the same size used for the background clock.
        int width = (int) (percentOfDisplay * resources.getDisplayMetrics().widthPixels);

        listView = (ListView) rootView.findViewById(R.id.mainListView);
        // The cast requires the list's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = width;
        listView.setLayoutParams(layoutParams);

    }

    /**
     * Decodes the clock drawable and scales it to a square whose side is 80% of the screen width,
     * matching the list width. On a 1080 px wide screen that is 864 by 864 px.
     */
    private void setBackgroundClock(Resources resources) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.backgroundClock);
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.zegar_wm);

        DisplayMetrics dm = resources.getDisplayMetrics();

        float percentOfDisplay = 0.8f;
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (percentOfDisplay * dm.widthPixels), (int) (percentOfDisplay * dm.widthPixels), false);
        imageView.setImageBitmap(bitmap);
    }


    /**
     * Rebuilds the adapter from the current preference summaries. Row i gets label categories[i]
     * and summary itemsStrings[i], so both arrays must keep the same order.
     */
    public void populateListView() {
        String[] itemsStrings = getPreferencesValuesToFill();
        List<AlarmItem> itemList = new LinkedList<>();

        for (int i = 0; itemsStrings.length > i; i++) {
            itemList.add(new AlarmItem(categories[i], itemsStrings[i]));
        }
        MainArrayAdapter myAdapter = new MainArrayAdapter(activity, itemList);

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position decides which editor opens, because the rows follow a fixed
                // order.
                startFragment(position);
            }
        });


    }

    /**
     * Positions outside 0 to 5 do nothing. The names passed here are the keys the activity uses to
     * pick the fragment to show.
     */
    private void startFragment(int position) {
        switch (position) {
            case 0:
                activity.startFragment("time_fragment");
                break;

            case 1:
                activity.startFragment("calendar_fragment");
                break;

            case 2:
                activity.startFragment("repeat_fragment");
                break;

            case 3:
                activity.startFragment("sound_fragment");
                break;

            case 4:
                activity.startFragment("snooze_fragment");
                break;

            case 5:
                activity.startFragment("disable_fragment");
                break;
        }
    }

    /**
     * Sized from the label array but fills indexes 0 to 5 directly, so the array must hold at
     * least six labels.
     */
    private String[] getPreferencesValuesToFill() {
        String[] itemsStrings = new String[categories.length];
        itemsStrings[0] = getTrueHour(activity.loadTimePreference());//ustawianie czasu
        itemsStrings[1] = getDatePreference();
        itemsStrings[2] = getRepeatStringValues();
        itemsStrings[3] = getSongStringValues();
        itemsStrings[4] = getSnoozeStringValues();
        itemsStrings[5] = getDisableStringValues();

        return itemsStrings;
    }

    private String getDatePreference() {
        // A stored value of 0 means no date has been chosen. Any other value is shown as the full
        // month name and a two-digit day.
        long date = activity.loadDatePreference();
        String stringDate;
        if (date == 0)
            stringDate = getString(R.string.nodate);
        else {
            stringDate = DateFormat.format("MMMM dd", date).toString();
        }

        return stringDate;
    }


    /**
     * Joins the first three characters of each checked day with commas, so two checked entries
     * give "xxx,yyy". If the flag at index 7 is set, the "everyday" text replaces the list. If
     * nothing is checked, the "never" text is shown. The days array must have at least eight
     * entries and each entry at least three characters.
     */
    private String getRepeatStringValues() {
        String showString = new String();

        String[] days = resources.getStringArray(R.array.daysListViewItems);
        for (int i = 0; activity.loadBooleanPreferences(days).length > i; i++) {
            if (activity.loadBooleanPreferences(days)[i]) {
                if (showString.isEmpty()) {
                    showString += days[i].substring(0, 3);
                } else {
                    showString += "," + days[i].substring(0, 3);
                }
            }
            if (activity.loadBooleanPreferences(days)[7]) {
                showString = resources.getString(R.string.everyday);
            }
        }

        if (showString.isEmpty()) {
            showString = resources.getString(R.string.never);
        }

        return showString;
    }

    /**
     * Returns the label of the last checked song. If none is checked, the first song is checked
     * and saved, so a default sound is always stored once this screen is shown.
     */
    private String getSongStringValues() {
        String showString = new String();
        String[] songs = resources.getStringArray(R.array.ourSongListViewItems);
        boolean isSomeSongChecked = false;
        boolean[] songsValues = activity.loadBooleanPreferences(songs);

        for (int i = 0; songsValues.length > i; i++) {
            if (songsValues[i]) {
                isSomeSongChecked = true;
                showString = songs[i];
            }
        }
        if (!isSomeSongChecked) {
            songsValues[0] = true;//zaznaczamy pierwszy element
            activity.writeBooleanPreferences(songs, songsValues);

            for (int i = 0; songsValues.length > i; i++) {
                if (songsValues[i]) {
                    showString = songs[i];
                }
            }
        }
        return showString;
    }

    /**
     * Same scheme as the song summary: the last checked snooze label wins. An empty selection is
     * replaced by the first entry, which is also written back to the preferences.
     */
    private String getSnoozeStringValues() {
        boolean isSomeSnoozeChecked = false;
        String showString = new String();
        String[] snooze = resources.getStringArray(R.array.snoozeListViewItems);
        boolean[] snoozeValues = activity.loadBooleanPreferences(snooze);

        for (int i = 0; snoozeValues.length > i; i++) {
            if (snoozeValues[i]) {
                showString = snooze[i];
                isSomeSnoozeChecked = true;
            }
        }
        if (!isSomeSnoozeChecked) {
            snoozeValues[0] = true;//zaznaczamy pierwszy element
            activity.writeBooleanPreferences(snooze, snoozeValues);

            for (int i = 0; snoozeValues.length > i; i++) {
                if (snoozeValues[i]) {
                    showString = snooze[i];
                }
            }
        }
        return showString;
    }

    /**
     * Returns the last checked disable option. If none is set, option 0 is checked and persisted
     * so the summary is never empty.
     */
    private String getDisableStringValues() {
        boolean isDisableChecked = false;
        String showString = new String();
        String[] disableStrings = resources.getStringArray(R.array.disableListViewItems);
        boolean[] disableValues = activity.loadBooleanPreferences(disableStrings);
        for (int i = 0; disableValues.length > i; i++) {
            if (disableValues[i]) {
                showString = disableStrings[i];
                isDisableChecked = true;
            }
        }
        if (!isDisableChecked) {
            disableValues[0] = true;//zaznaczamy pierwszy element
            activity.writeBooleanPreferences(disableStrings, disableValues);

            for (int i = 0; disableValues.length > i; i++) {
                if (disableValues[i]) {
                    showString = disableStrings[i];
                }
            }
        }
        return showString;
    }



}
