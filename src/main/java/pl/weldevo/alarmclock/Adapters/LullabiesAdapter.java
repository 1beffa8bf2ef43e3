/*
 * Shows a list of title strings, highlighting the row at the currentSong index in blue and leaving
 * the others transparent. Text size and vertical margins are scaled from the screen height.
 * setCurrent only stores the index, so the highlight moves only when the list view next redraws
 * its rows.
 */
package pl.weldevo.alarmclock.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.weldevo.alarmclock.R;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class LullabiesAdapter extends ArrayAdapter<String> {
    private List<String> titles;
    /**
     * Defaults to 0, so the first row is highlighted until setCurrent is called.
     */
    private int currentSong;

    public LullabiesAdapter(Context context, List<String> titles) {
        super(context, 0, titles);
        this.titles = titles;
    }

    /**
     * This does not call notifyDataSetChanged, so the caller has to trigger a redraw to see the
     * new highlight.
     */
    public void setCurrent(int current) {
        currentSong = current;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lullabies_list_row, parent, false);
        }

        // The highlight is painted on the row's root layout, not on the text view.
        LinearLayout rootView = (LinearLayout) convertView.findViewById(R.id.lullabiesRootRowLayout);
        // The background is cleared on other rows, since a recycled row may have been current.
        if (position == currentSong) {
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue));
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView lullabiesTextView = (TextView) convertView.findViewById(R.id.lullabiesListTextView);
        setSizes(lullabiesTextView);
        lullabiesTextView.setText(titles.get(position));
        return convertView;
    }

    private void setSizes(TextView lullabiesTextView) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Text is 3.5% and each vertical margin 0.5% of the screen height. A 1920 px tall screen
        // gives 67 px text and 9 px top and bottom margins.
        int textSize = (int) (displayMetrics.heightPixels * 0.035f);
        lullabiesTextView.setTextSize(COMPLEX_UNIT_PX, textSize);
        // The cast requires the text view's parent in lullabies_list_row to be a LinearLayout, or
        // a ClassCastException is thrown.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lullabiesTextView.getLayoutParams();
        int verticalMargin = (int) (displayMetrics.heightPixels * 0.005f);
        params.topMargin = verticalMargin;
        params.bottomMargin = verticalMargin;
        lullabiesTextView.setLayoutParams(params);
    }
}
