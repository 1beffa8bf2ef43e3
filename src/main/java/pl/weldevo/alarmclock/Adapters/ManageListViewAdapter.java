/*
 * Feeds a ListView with one row per AlertSave, showing its time, the days it repeats on and a
 * clock icon whose bitmap follows the active flag. Both icons are decoded and scaled once in the
 * constructor and shared by every row. Tapping a row's icon toggles that save through AlertSave,
 * reloads it, redraws the icon and sends refresh_broadcast. Text sizes and margins come from
 * screen height on each getView call, and makeToastTime with formatDate builds a countdown message
 * to the next ring.
 */
package pl.weldevo.alarmclock.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

import pl.weldevo.alarmclock.Alarm;
import pl.weldevo.alarmclock.AlertSave;
import pl.weldevo.alarmclock.Fragments.MainCreateFragment;
import pl.weldevo.alarmclock.R;

public class ManageListViewAdapter extends ArrayAdapter<AlertSave> {

    private Bitmap activeClock;
    private Bitmap unActiveClock;
    /**
     * Same array passed to the superclass; rows index into it by position, so its order is the
     * list order.
     */
    private AlertSave[] saves;

    public ManageListViewAdapter(Context context, AlertSave[] values) {
        super(context, 0, values);
        saves = values;
        loadClocks(context); // loads and scaled images to bitmaps
    }

    // loads and scaled images to bitmaps
    private void loadClocks(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        activeClock = BitmapFactory.decodeResource(resources, R.drawable.zegar);
        unActiveClock = BitmapFactory.decodeResource(resources, R.drawable.zegar_wm);

        // Icons are square and a quarter of the screen width: on a 1080-pixel-wide screen each
        // bitmap becomes 270 by 270.
        int imageSize = (int) (0.25f * metrics.widthPixels);

        activeClock = Bitmap.createScaledBitmap(activeClock, imageSize, imageSize, false);
        unActiveClock = Bitmap.createScaledBitmap(unActiveClock, imageSize, imageSize, false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, so everything below is set again because the row may
        // still show another save's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.manage_row_layout, parent, false);
        }
        RelativeLayout manageLayout = (RelativeLayout) convertView
                .findViewById(R.id.manageTopLayout);
        TextView time = (TextView) convertView.findViewById(R.id.manageTimeTextView);
        TextView repeat = (TextView) convertView.findViewById(R.id.manageRepeatTextView);

        setSizes(time, repeat);

        final ImageView clock = (ImageView) convertView.findViewById(R.id.manageClockButton);

        time.setText(MainCreateFragment.getTrueHour(saves[position].timeValue));
        repeat.setText(getRepeatStringValues(position, getContext()));
        setClockColor(saves[position].active, clock);

        // Setting a new listener replaces the one from the row's earlier use, so the captured
        // position matches the save now shown.
        clock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save is addressed by position plus one, so row 0 is changed and loaded as 1;
                // reloading right after the change makes the icon show what was stored.
                saves[position].activeStateChange(getContext(), position + 1);
                saves[position].loadPreferences(getContext(), position + 1);

                setClockColor(saves[position].active, clock);

                // An implicit broadcast with action refresh_broadcast lets any receiver registered
                // for that action react to the change.
                Intent intent = new Intent();
                intent.setAction("refresh_broadcast");
                getContext().sendBroadcast(intent);
            }
        });
        return convertView;
    }

    private void setSizes(TextView time, TextView repeat) {
        // Sizes scale with screen height: at 1920 pixels the time text is 124 px, the repeat text
        // 57 px, and the top and bottom margins 9 and 28 px.
        int timeTextSize = (int) (0.065f * getContext().getResources().getDisplayMetrics().heightPixels);
        int repeatTextSize = (int) (0.03f * getContext().getResources().getDisplayMetrics().heightPixels);
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        repeat.setTextSize(TypedValue.COMPLEX_UNIT_PX, repeatTextSize);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) time.getLayoutParams();
        lp.topMargin = (int) (0.005f * getContext().getResources().getDisplayMetrics().heightPixels);
        lp.bottomMargin = (int) (0.015f * getContext().getResources().getDisplayMetrics().heightPixels);

        time.setLayoutParams(lp);
    }

    // display toast with info when alarm will call next time
    private void makeToastTime(AlertSave alertSave) {
        // Nothing is shown for an inactive save. A one-shot save counts down to its stored time or
        // reports that the time has passed; a repeating one counts to its stored time while that
        // is ahead, otherwise to the time Alarm.closestRepeating gives.
        long toastTime;
        //check if clock active
        if (alertSave.active) {
            //check if is repeating clock
            if (Alarm.checkRepeating(alertSave) == false) {
                toastTime = alertSave.timeValue - System.currentTimeMillis();
                //check if alarm time does not past
                if (toastTime > 0) {
                    Toast.makeText(getContext(),
                            "Alarm will call in " + formatDate(toastTime),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(),
                            R.string.pastAlarm, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (alertSave.timeValue - System.currentTimeMillis() > 0) {
                //check if time does not past
                toastTime = alertSave.timeValue - System.currentTimeMillis();
                Toast.makeText(getContext(),
                        "Alarm will call in " + formatDate(toastTime),
                        Toast.LENGTH_LONG).show();
            } else {
                //get the closest alarm time
                toastTime = Alarm.closestRepeating(alertSave,
                        alertSave.timeValue)
                        - System.currentTimeMillis();
                // The stored time is behind now here, so the delay is measured to the time
                // Alarm.closestRepeating returns for this save.
                Toast.makeText(getContext(),
                        "Alarm will call in " + formatDate(toastTime),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // format date for ToastTime
    private String formatDate(long ms) {
        // Each field is the total count in its unit minus what the larger unit covers: 90061000 ms
        // gives 1 day, 25 hours less 24, 1501 minutes less 1500 and 90061 seconds less 90060, so
        // the text is 1 days and 01:01:01.
        return String
                .format("%01d days and %02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toDays(ms),
                        TimeUnit.MILLISECONDS.toHours(ms)
                                - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS
                                .toDays(ms)),
                        TimeUnit.MILLISECONDS.toMinutes(ms)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                                .toHours(ms)),
                        TimeUnit.MILLISECONDS.toSeconds(ms)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(ms)));
    }

    // set the color to highlighted or dark
    private void setClockColor(boolean activeState, ImageView clock) {
        if (activeState) {
            clock.setImageBitmap(activeClock);
        } else {
            clock.setImageBitmap(unActiveClock);
        }
    }

    // builds the repeat days text for a row
    private String getRepeatStringValues(int position, Context context) {
        // Joins the first three characters of each set day's tag with commas, so days 0 and 2 set
        // give tag 0's prefix, a comma, then tag 2's prefix; no day set gives the never string.
        String repeatField = new String();
        String[] daysTag = saves[position].daysTag;

        // daysValue needs at least eight entries because index 7 is read on every pass, and the
        // tag of each set day needs at least three characters.
        for (int i = 0; saves[position].daysValue.length > i; i++) {
            if (saves[position].daysValue[i]) {
                if (repeatField.isEmpty()) {
                    repeatField += daysTag[i].substring(0, 3);
                } else {
                    repeatField += "," + daysTag[i].substring(0, 3);
                }
            }
            // Index 7 overrides the list: it resets the text on each pass, the last one included,
            // so the result is the everyday string whenever that flag is set.
            if (saves[position].daysValue[7]) {
                repeatField = context.getResources().getString(R.string.everyday);
            }
        }
        if (repeatField.isEmpty()) {
            repeatField = context.getResources().getString(R.string.never);
        }
        return repeatField;
    }
}
