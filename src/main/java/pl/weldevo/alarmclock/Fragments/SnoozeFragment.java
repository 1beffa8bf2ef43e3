/*
 * Picks one snooze option from a check-box list. The option labels and their stored flags are
 * loaded from the host activity when the view is created. A tap clears every flag and checks only
 * the tapped one, so at most one option is checked. OK persists the flags and returns to the main
 * fragment; Cancel returns without writing. setActivity must be called before onCreateView, since
 * the activity supplies resources and preferences.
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

public class SnoozeFragment extends Fragment implements AdapterView.OnItemClickListener {

    private CreateAlarmActivity activity;
    private ListView listView;
    private Resources resources;
    private View rootView;
    private TextView okTextView;
    private TextView cancelTextView;
    private String[] snoozes;
    /**
     * In-memory check states aligned with snoozes. The stored preferences change only when OK is
     * pressed.
     */
    private boolean[] values;

    public SnoozeFragment() {

    }

    public void setActivity(CreateAlarmActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        rootView = inflater.inflate(R.layout.snooze_fragment, frameLayout);
        resources = activity.getResources();
        listView = (ListView) rootView.findViewById(R.id.snoozeListView);//pobranie referencji listView
        listView.setOnItemClickListener(this);

        initBottomButtons();
        snoozes = resources.getStringArray(R.array.snoozeListViewItems);
        values = activity.loadBooleanPreferences(snoozes);

        populateListView();

        return rootView;
    }

    /**
     * Replaces the adapter each time so the list shows the current values.
     */
    private void populateListView() {

        List<CheckBoxItem> itemList = new LinkedList<>();

        for (int i = 0; snoozes.length > i; i++) {
            itemList.add(new CheckBoxItem(snoozes[i], values[i]));
        }
        CheckBoxListAdapter myAdapter = new CheckBoxListAdapter(activity, itemList);
        listView.setAdapter(myAdapter);
    }

    private void initBottomButtons() {
        okTextView = (TextView) rootView.findViewById(R.id.okBottomSnoozeTextView);
        cancelTextView = (TextView) rootView.findViewById(R.id.cancelBottomSnoozeTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment("main_fragment");
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.writeBooleanPreferences(snoozes, values);//zapisanie aktualnych wartosci do preferencji
                activity.startFragment("main_fragment");
            }
        });

        setBottomTextViewSizes(okTextView, cancelTextView);
    }

    /**
     * Text size in pixels is 4% of the screen height, the same formula as the repeat screen's
     * buttons.
     */
    private void setBottomTextViewSizes(TextView okTextView, TextView cancelTextView) {
        DisplayMetrics dm = resources.getDisplayMetrics();

        int height = (int) (dm.heightPixels * 0.04F);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
    }

    /**
     * Single choice: clearing the array first keeps exactly one flag true after any tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Arrays.fill(values, false);
        values[position] = true;

        populateListView();
    }
}
