/*
 * Shows each CheckBoxItem as a row with its label, a checked or unchecked image, and an icon
 * picked by row position. All bitmaps are decoded once in the constructor. Row count comes from
 * the list given to ArrayAdapter, since getCount is not overridden.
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

public class DisableCheckBoxArrayAdapter extends ArrayAdapter<CheckBoxItem> {
    private Bitmap checkedBitmap, uncheckedBitmap;
    private Bitmap standardBitmap, shakeBitmap, solveBitmap, robotBitmap;
    /**
     * The icons are in the fixed order standard, shake, solve, robot, and getView indexes them by
     * row position. The list must therefore hold at most four items in that order, or a fifth row
     * throws an ArrayIndexOutOfBoundsException.
     */
    private Bitmap[] iconsArray;
    private List<CheckBoxItem> items;

    public DisableCheckBoxArrayAdapter(Context context, List<CheckBoxItem> items) {
        // A layout id of 0 is passed because getView inflates disable_list_row itself.
        super(context, 0, items);
        this.items = items;
        checkedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable._checked);
        uncheckedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable._unchecked);
        standardBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.standard_clock);
        shakeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.shake_phone);
        solveBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.solve_math);
        robotBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.robot_head);
        iconsArray = new Bitmap[]{standardBitmap, shakeBitmap, solveBitmap, robotBitmap};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so the text, check image and icon are all set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.disable_list_row, parent, false);
        }
        TextView disableTextView = (TextView) convertView.findViewById(R.id.disableTextView);
        setSizes(disableTextView);
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconDisableImageView);
        ImageView checkBox = (ImageView) convertView.findViewById(R.id.disableCheckBox);
        // Here the day field holds the row's label text.
        disableTextView.setText(items.get(position).day);
        if (items.get(position).value) {
            checkBox.setImageBitmap(checkedBitmap);
        } else {
            checkBox.setImageBitmap(uncheckedBitmap);
        }
        // Row 0 gets the standard icon, row 1 shake, row 2 solve and row 3 robot.
        iconImageView.setImageBitmap(iconsArray[position]);
        return convertView;
    }

    private void setSizes(TextView disableTextView) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Text is 3% of the screen height; a 1920 px tall screen gives 57 px.
        int dayTextSize = (int) (displayMetrics.heightPixels * 0.03f);
        disableTextView.setTextSize(COMPLEX_UNIT_PX, dayTextSize);
    }
}
