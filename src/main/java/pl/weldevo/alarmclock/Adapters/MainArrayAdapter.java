/*
 * Shows each AlarmItem as a row with a category label above its value. Both text sizes are set in
 * pixels from the screen height each time a row is bound.
 */
package pl.weldevo.alarmclock.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.weldevo.alarmclock.AlarmItem;
import pl.weldevo.alarmclock.R;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class MainArrayAdapter extends ArrayAdapter<AlarmItem> {
    private List<AlarmItem> items;

    public MainArrayAdapter(Context context, List<AlarmItem> items) {
        // A layout id of 0 is passed because getView inflates main_row_layout itself.
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so both texts and sizes are set again for every position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_row_layout, parent, false);
        }
        TextView categoryTextView = (TextView) convertView.findViewById(R.id.categoryTextView);
        TextView valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
        setSizes(categoryTextView, valueTextView);
        categoryTextView.setText(items.get(position).category);
        valueTextView.setText(items.get(position).value);
        return convertView;
    }

    private void setSizes(TextView categoryTextView, TextView valueTextView) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // The category is 3.6% and the value 2.2% of the screen height. A 1920 px tall screen
        // gives 69 px and 42 px, truncated from 69.12 and 42.24.
        int categorySize = (int) (displayMetrics.heightPixels * 0.036f);
        int valueSize = (int) (displayMetrics.heightPixels * 0.022f);
        categoryTextView.setTextSize(COMPLEX_UNIT_PX, categorySize);
        valueTextView.setTextSize(COMPLEX_UNIT_PX, valueSize);
    }
}
