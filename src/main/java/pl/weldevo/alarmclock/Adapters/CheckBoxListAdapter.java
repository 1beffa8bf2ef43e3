/*
 * Shows each CheckBoxItem as a row with its day text and a checked or unchecked image, decoded
 * once in the constructor. swapItems points the adapter at a new list and asks the list view to
 * redraw.
 */
package pl.weldevo.alarmclock.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.weldevo.alarmclock.CheckBoxItem;
import pl.weldevo.alarmclock.R;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class CheckBoxListAdapter extends ArrayAdapter<CheckBoxItem> {
    private List<CheckBoxItem> items;
    private Bitmap checkedBitmap, uncheckedBitmap;

    public CheckBoxListAdapter(Context context, List<CheckBoxItem> items) {
        // A layout id of 0 is passed because getView inflates days_list_row itself.
        super(context, 0, items);
        this.items = items;
        checkedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable._checked);
        uncheckedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable._unchecked);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every row field is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.days_list_row, parent, false);
        }
        TextView dayTextView = (TextView) convertView.findViewById(R.id.daysRepeatTextView);
        setSizes(dayTextView);
        ImageView checkBox = (ImageView) convertView.findViewById(R.id.daysReapeatCheckBox);

        dayTextView.setText(items.get(position).day);
        // The value flag alone picks which shared bitmap the row shows.
        if (items.get(position).value) {
            checkBox.setImageBitmap(checkedBitmap);
        } else {
            checkBox.setImageBitmap(uncheckedBitmap);
        }

        return convertView;
    }

    /**
     * The row count follows the list that getView reads, which swapItems may replace.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    public void swapItems(List<CheckBoxItem> items) {
        this.items = items;
        // This makes the ListView call getCount and getView again, so the rows redraw from the new
        // list.
        notifyDataSetChanged();
    }

    private void setSizes(TextView dayTextView) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Text is 3% of the screen height in pixels; a 1920 px tall screen gives 57.6, truncated
        // to 57 px.
        int dayTextSize = (int) (displayMetrics.heightPixels * 0.03f);
        dayTextView.setTextSize(COMPLEX_UNIT_PX, dayTextSize);
    }
}
