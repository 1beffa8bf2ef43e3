/*
 * Edits which weekdays the alarm repeats on, using a list of check boxes. onCreateView loads the
 * day labels and their stored flags from the host activity into the days and values fields. Taps
 * change only the in-memory values, and the list is rebuilt after each tap. OK writes values back
 * under the day labels and returns to the main fragment; Cancel returns without saving.
 * setActivity must be called before the view is created.
 */
package pl.weldevo.alarmclock.Fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;
import pl.weldevo.alarmclock.Adapters.CheckBoxListAdapter;
import pl.weldevo.alarmclock.CheckBoxItem;
import pl.weldevo.alarmclock.R;

public class RepeatFragment extends Fragment implements AdapterView.OnItemClickListener {

    private CreateAlarmActivity activity;
    private ListView listView;
    private Resources resources;
    private View rootView;
    private TextView okTextView;
    private TextView cancelTextView;
    private String[] days;
    /**
     * Working copy of the check states, index-aligned with days. It is saved only when OK is
     * pressed.
     */
    private boolean[] values;

    public RepeatFragment() {
    }

    public void setActivity(CreateAlarmActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        rootView = inflater.inflate(R.layout.repeat_fragment, frameLayout);
        // Uses the activity's resources, so the activity must already be set at this point.
        resources = activity.getResources();
        listView = (ListView) rootView.findViewById(R.id.daysListView);
        listView.setOnItemClickListener(this);

        initBottomButtons();
        days = resources.getStringArray(R.array.daysListViewItems);
        values = activity.loadBooleanPreferences(days);

        populateListView();

        return rootView;
    }

    /**
     * Creates a fresh adapter from days and values. Calling it again is how a changed check state
     * reaches the screen.
     */
    private void populateListView() {
        List<CheckBoxItem> itemList = new LinkedList<>();

        for (int i = 0; days.length > i; i++) {
            itemList.add(new CheckBoxItem(days[i], values[i]));
        }
        CheckBoxListAdapter myAdapter = new CheckBoxListAdapter(activity, itemList);
        listView.setAdapter(myAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 7 is the "every day" row, which sets all flags at once instead of toggling a
        // single one.
        if (position == 7) {
            everydayClicked(position);
        } else {
            values[position] = !values[position];
        }
        populateListView();
    }

    /**
     * Sets every flag, including the "every day" flag, to the opposite of its current state. A tap
     * while it is checked clears all days; otherwise it checks all of them.
     */
    private void everydayClicked(int position) {
        if (values[position]) {
            Arrays.fill(values, false);
        } else {
            Arrays.fill(values, true);
        }

    }

    private void initBottomButtons() {
        okTextView = (TextView) rootView.findViewById(R.id.okBottomRepTextView);
        cancelTextView = (TextView) rootView.findViewById(R.id.cancelBottomRepTextView);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.writeBooleanPreferences(days, values);
                activity.startFragment("main_fragment");
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment("main_fragment");
            }
        });

        setBottomTextViewSizes(okTextView, cancelTextView);
    }

    /**
     * Text size in raw pixels is 4% of the screen height. For example, 1920 px high gives 76 px.
     */
    private void setBottomTextViewSizes(TextView okTextView, TextView cancelTextView) {
        DisplayMetrics dm = resources.getDisplayMetrics();

        int height = (int) (dm.heightPixels * 0.04F);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
    }
}
