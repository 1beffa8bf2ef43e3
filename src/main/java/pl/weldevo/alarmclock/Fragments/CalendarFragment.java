/*
 * Shows a date picker as one step of creating an alarm: OK stores the picked day at 00:00:00 in
 * the activity and moves on to the time fragment, cancel returns to the main fragment. setActivity
 * must be called before either button is tapped, since both call into that activity.
 */
package pl.weldevo.alarmclock.Fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;
import pl.weldevo.alarmclock.R;

public class CalendarFragment extends Fragment {

    private CreateAlarmActivity activity;
    private View rootView;
    private TextView okCalTextView, cancelCalTextView;
    private Resources resources;

    public void setActivity(CreateAlarmActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is attached to a new FrameLayout, which inflate returns as the root view.
        rootView = inflater.inflate(R.layout.calendar_fragment, new FrameLayout(getActivity()));
        final DatePicker datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);
        okCalTextView = (TextView) rootView.findViewById(R.id.okBottomCalTextView);
        cancelCalTextView = (TextView) rootView.findViewById(R.id.cancelBottomCalTextView);

        okCalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so the month passes straight
                // through; hour, minute and second are set to zero.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
                activity.setMyDate(calendar);

                // ok to time fragment
                activity.startFragment("time_fragment");
            }
        });

        cancelCalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel to main fragment
                activity.startFragment("main_fragment");
            }
        });

        return rootView;
    }
}
