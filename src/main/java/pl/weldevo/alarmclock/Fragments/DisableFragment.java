/*
 * Shows a single-choice list of options read from a string array, each paired with a boolean
 * loaded through the hosting CreateAlarmActivity, and lets the user save or drop the choice.
 * onCreateView builds the list and buttons from the shared disables and values arrays. A tap
 * rewrites values so only one entry is true and then rebuilds the adapter. OK persists both arrays
 * and passes values to chooseDifficulty, while Cancel asks the activity to show the main fragment.
 * setActivity has to be called before the view is created, because onCreateView uses the activity
 * straight away.
 */
package pl.weldevo.alarmclock.Fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;
import pl.weldevo.alarmclock.Adapters.DisableCheckBoxArrayAdapter;
import pl.weldevo.alarmclock.CheckBoxItem;
import pl.weldevo.alarmclock.R;

public class DisableFragment extends Fragment implements AdapterView.OnItemClickListener {


    private ListView listView;
    private Resources resources;

    private TextView cancelTextView;
    private TextView okTextView;
    private String[] disables;
    /**
     * Parallel to disables, so values[i] is the checked state of disables[i]; the list, the tap
     * handler and the OK button all read these two arrays.
     */
    private boolean[] values;

    private CreateAlarmActivity activity;

    private View rootView;

    public void setActivity(CreateAlarmActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a non-null root, inflate attaches the layout to the new FrameLayout and returns
        // that FrameLayout, so rootView is the wrapper the fragment hands back.
        rootView = inflater.inflate(R.layout.disable_fragment, new FrameLayout(getActivity()));

        resources = activity.getResources();
        listView = (ListView) rootView.findViewById(R.id.disableListView);
        listView.setOnItemClickListener(this);

        initBottomButtons();

        disables = resources.getStringArray(R.array.disableListViewItems);
        // populateListView indexes values at every position of disables, so the loaded array must
        // be at least as long as disables.
        values = activity.loadBooleanPreferences(disables);

        populateListView();


        setTopBar();
        return rootView;
    }

    private void setTopBar() {
        RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.disableTopBar);
        RelativeLayout.LayoutParams topbarLP = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        // Bar height and title text scale with screen height; on a 1920 px high screen the bar is
        // 230 px (1920 × 0.12 = 230.4, truncated) and the text is 96 px.
        topbarLP.height = (int) (resources.getDisplayMetrics().heightPixels * 0.12F);
        topBar.setLayoutParams(topbarLP);

        TextView textView = (TextView) rootView.findViewById(R.id.topBarTextView);
        float textSize = resources.getDisplayMetrics().heightPixels * 0.05F;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
    }

    //populate listView
    private void populateListView() {
        List<CheckBoxItem> items = new LinkedList<>();
        for (int i = 0; disables.length > i; i++) {
            items.add(new CheckBoxItem(disables[i], values[i]));
        }
        DisableCheckBoxArrayAdapter adapter = new DisableCheckBoxArrayAdapter(activity, items);
        listView.setAdapter(adapter);
    }

    //init buttons at the bottom
    private void initBottomButtons(){
        cancelTextView = (TextView) rootView.findViewById(R.id.cancelBottomDisableTextView);
        okTextView = (TextView) rootView.findViewById(R.id.okBottomDisableTextView);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written here, so taps made before Cancel only changed values in
                // memory.
                activity.startFragment("main_fragment");
            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.writeBooleanPreferences(disables,values);
                activity.chooseDifficulty(values);
            }
        });
        setBottomTextViewSizes(okTextView,cancelTextView);
    }

    private void setBottomTextViewSizes(TextView okTextView, TextView cancelTextView) {
        // 4% of screen height in pixels, e.g. 76 px on a 1920 px high screen, applied to both
        // buttons.
        int textSize = (int) (resources.getDisplayMetrics().heightPixels * 0.04F);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // Only the clicked option stays selected, then the list is refreshed
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Arrays.fill(values, false);
        values[position] = true;
        populateListView();
    }

}
