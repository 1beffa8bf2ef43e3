/*
 * Recolors a TimePicker's hour, minute and AM/PM wheels to the app's blackLetters color.
 * set_timepicker_text_colour finds the inner NumberPickers by framework ids and passes each one to
 * set_numberpicker_text_colour. That method sets both the wheel paint and each child's text color.
 */
package pl.weldevo.alarmclock;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class TimePickerTextColor {

    TimePicker time_picker;
    Resources resources;
    Resources system;

    public TimePickerTextColor(Resources resources, TimePicker tp) {
        this.resources = resources;
        time_picker=tp;
    }

    public void set_timepicker_text_colour() {
        // The inner pickers carry ids from the android package, so they are looked up in the
        // system resources, not the app's R class.
        system = Resources.getSystem();
        int hour_numberpicker_id = system.getIdentifier("hour", "id", "android");
        int minute_numberpicker_id = system.getIdentifier("minute", "id", "android");
        int amPm_numberpicker_id = system.getIdentifier("amPm", "id", "android");

        // findViewById returns null when the platform layout lacks one of these ids, such as amPm
        // in 24-hour layouts; set_numberpicker_text_colour skips a null picker.
        NumberPicker hour_numberpicker = (NumberPicker) time_picker.findViewById(hour_numberpicker_id);
        NumberPicker minute_numberpicker = (NumberPicker) time_picker.findViewById(minute_numberpicker_id);
        NumberPicker amPm_numberpicker = (NumberPicker) time_picker.findViewById(amPm_numberpicker_id);

        set_numberpicker_text_colour(hour_numberpicker);
        set_numberpicker_text_colour(minute_numberpicker);
        set_numberpicker_text_colour(amPm_numberpicker);


    }


    // Recolors the picker's selector wheel paint through reflection, since NumberPicker exposes no setter for it
    private void set_numberpicker_text_colour(NumberPicker number_picker) {
        if (number_picker == null) {
            return;
        }
        // For every child, the paint field is fetched and colored again, the child's text is
        // colored, and the picker is redrawn.
        final int count = number_picker.getChildCount();
        final int color = resources.getColor(R.color.blackLetters);
        for (int i = 0; i < count; i++) {
            View child = number_picker.getChildAt(i);
            try {
                // getDeclaredField searches only the runtime class, so a NumberPicker subclass
                // makes this throw NoSuchFieldException.
                Field wheelpaint_field = number_picker.getClass().getDeclaredField("mSelectorWheelPaint");
                wheelpaint_field.setAccessible(true);
                ((Paint) wheelpaint_field.get(number_picker)).setColor(color);
                ((EditText) child).setTextColor(color);
                number_picker.invalidate();
            } catch (NoSuchFieldException e) {
                Log.w("NumberPickerTextColor", e);
            } catch (IllegalAccessException e) {
                Log.w("NumberPickerTextColor", e);
            } catch (IllegalArgumentException e) {
                Log.w("NumberPickerTextColor", e);
            }
        }
    }


}
