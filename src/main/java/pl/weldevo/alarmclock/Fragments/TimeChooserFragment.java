/*
 * Shows a TimePicker together with a 12-hour text readout and AM/PM labels. Each change in the
 * picker reformats the readout and highlights the matching label. Cancel sends the activity to the
 * calendar fragment and OK sends it to the main fragment. Unlike the other create-alarm fragments,
 * it extends the support-library Fragment.
 */
package pl.weldevo.alarmclock.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;
import pl.weldevo.alarmclock.R;
import pl.weldevo.alarmclock.TimePickerTextColor;

public class TimeChooserFragment extends Fragment implements TimePicker.OnTimeChangedListener {

    private CreateAlarmActivity activity;
    private View rootView;
    private TextView timeTextView;
    private TextView okBottomTextView;
    private TextView cancelBottomTextView;
    /**
     * Null until the first onTimeChanged call, which always sets it before setAmPmTextColor reads
     * it.
     */
    private Boolean isAM;
    private TextView amTimeTextView;
    private TextView pmTimeTextView;


    public TimeChooserFragment() {
    }

    /**
     * The activity must be set before onCreateView.
     */
    public void setActivity(CreateAlarmActivity activity) {
        this.activity = activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        rootView = inflater.inflate(R.layout.time_chooser_fragment, frameLayout);
        TimePicker timePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
        timeTextView = (TextView) rootView.findViewById(R.id.timeTextView);
        amTimeTextView = (TextView) rootView.findViewById(R.id.amTimeTextVIew);
        pmTimeTextView = (TextView) rootView.findViewById(R.id.pmTimeTextView);
        timePicker.setOnTimeChangedListener(this);

        // Applies the helper's colouring to the picker, built with the activity's resources, so
        // the activity must be set here.
        TimePickerTextColor timePickerTextColor = new TimePickerTextColor(activity.getResources(), timePicker);
        timePickerTextColor.set_timepicker_text_colour();


        initBottomButtons();

        return rootView;
    }

    private void initBottomButtons() {
        okBottomTextView = (TextView) rootView.findViewById(R.id.okBottomTextView);
        cancelBottomTextView = (TextView) rootView.findViewById(R.id.cancelBottomTextView);

        cancelBottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment("calendar_fragment");
            }
        });

        okBottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment("main_fragment");
            }
        });

    }


    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        String hourString;
        String minuteString;
        if (hourOfDay >= 12) {
            // 12 stays 12 but is already PM
            if (hourOfDay > 12) {
                hourOfDay = hourOfDay - 12;
            }
            isAM = false;

        } else {
            isAM = true;
        }

        if (hourOfDay < 10) {
            hourString = " ";
            hourString += String.valueOf(hourOfDay);

        } else {
            hourString = String.valueOf(hourOfDay);
        }
        if (minute < 10) {
            minuteString = "0";
            minuteString += String.valueOf(minute);

        } else {
            minuteString = String.valueOf(minute);
        }
        timeTextView.setText(hourString + ":" + minuteString);
        setAmPmTextColor();

    }

    /**
     * The active half of the day is shown in white and the other in blue.
     */
    private void setAmPmTextColor() {
        if (isAM){
            amTimeTextView.setTextColor(activity.getResources().getColor(R.color.white));
            pmTimeTextView.setTextColor(activity.getResources().getColor(R.color.blue));
        }
        else{
            amTimeTextView.setTextColor(activity.getResources().getColor(R.color.blue));
            pmTimeTextView.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }


}
