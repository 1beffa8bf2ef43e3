/*
 * Lets the user set the difficulty of the chosen disable option on a three-step seek bar. On
 * creation it reads which entry of the disable list is selected from the activity's boolean
 * preferences, maps entries 1 to 3 to shake, solve and robot, and shows the matching image; any
 * other choice sends the activity back to the main fragment. The bar position indexes the
 * difficulties string array and is kept in difficultyValue, which OK saves through the activity
 * before returning; cancel returns without saving. Sizes come from screen width and height.
 */
package pl.weldevo.alarmclock.Fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;
import pl.weldevo.alarmclock.R;

public class DisableDifficultyFragment extends Fragment {
    private static final String SHAKE = "shake";
    private static final String SOLVE = "solve";
    private static final String ROBOT = "robot";
    private static final String NO_FRAGMENT = "no_fragment";
    private final float CARD_VIEW_WIDTH_PROPORTION = 0.8f;
    private final float CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION = 1.0f;
    /**
     * Holds SHAKE, SOLVE, ROBOT or NO_FRAGMENT once checkDisable has run, and picks the image in
     * setImageView.
     */
    private String disable;
    private CreateAlarmActivity activity;
    private Resources resources;
    private View rootView;
    private int cardViewWidth;
    /**
     * Seek bar position from 0 to 2, which is also the index into the difficulties array and the
     * value OK saves.
     */
    private int difficultyValue;
    private SeekBar difficultySeekBar;
    private TextView difficultyTextView;
    private ImageView difficultyImageView;
    private TextView okTextView, cancelTextView;
    private DisplayMetrics metrics;

    public void setActivity(CreateAlarmActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.disable_difficulty_fragment, new FrameLayout(getActivity()));
        resources = activity.getResources();
        metrics = resources.getDisplayMetrics();

        //adjust sizes of cardviews
        CardView cardView = (CardView) rootView.findViewById(R.id.disableDifficultyCardView);
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        // Both card sizes come from screen width: on a 1080 by 1920 screen the card is 864 wide
        // and 1080 high.
        cardViewWidth = (int) (CARD_VIEW_WIDTH_PROPORTION * metrics.widthPixels);
        parms.width = cardViewWidth;
        parms.height = (int) (CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION * metrics.widthPixels);
        cardView.setLayoutParams(parms);

        initViews();
        initBottomButtons();
        setTopBar();

        return rootView;
    }

    private void setTopBar() {
        RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.disableTopBar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topBar.getLayoutParams();
        // The top bar is 10% of screen height and its text 3.5%, which is 192 px and 67 px on a
        // 1920-pixel screen.
        layoutParams.height = (int)(0.1f * resources.getDisplayMetrics().heightPixels);
        topBar.setLayoutParams(layoutParams);

        TextView topBarTextView = (TextView)rootView.findViewById(R.id.topBarTextView);
        int textSize = (int) (0.035f * resources.getDisplayMetrics().heightPixels);
        topBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // checks chosen disable, sets seek bar and image view
    private void initViews() {
        // checkDisable must come first because setImageView switches on disable, and a switch on a
        // null string would throw.
        checkDisable();
        setSeekBar();
        setImageView();
    }

    private void setSeekBar() {
        // The loaded value must lie in 0 to 2, since it indexes the difficulties array before the
        // bar is even set up.
        difficultyValue = activity.loadDifficultyPreference();
        difficultyTextView = (TextView) rootView.findViewById(R.id.difficultyTextViewSeek);
        // Called here, before the bar is found, so the label shows the stored level at once; only
        // difficultyTextView is needed for it.
        setTextFromSeekBar();
        difficultyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.035f * resources.getDisplayMetrics().heightPixels));
        difficultySeekBar = (SeekBar) rootView.findViewById(R.id.difficultySeekbar);
        // Max 2 gives positions 0, 1 and 2, so the difficulties array needs at least three
        // entries.
        difficultySeekBar.setMax(2);
        difficultySeekBar.incrementProgressBy(1);
        difficultySeekBar.setProgress(difficultyValue);
        // The listener is attached after setProgress, so that first call does not run it; later
        // moves update the value and the label.
        difficultySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                difficultyValue = progress;
                setTextFromSeekBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // sets the text after seekbar change
    private void setTextFromSeekBar() {
        String[] difficulties = resources.getStringArray(R.array.difficultiesList);
        difficultyTextView.setText(difficulties[difficultyValue]);
    }

    // sets image view for circle
    private void setImageView() {
        difficultyImageView = (ImageView) rootView.findViewById(R.id.difficultyImageView);
        // robot_head is decoded first as the default, so a disable value that no case matches
        // keeps that image.
        Bitmap image = BitmapFactory.decodeResource(resources, R.drawable.robot_head);

        switch (disable) {
            case SHAKE: {
                image = BitmapFactory.decodeResource(resources, R.drawable.shake_phone);
                break;
            }
            case SOLVE: {
                image = BitmapFactory.decodeResource(resources, R.drawable.solve_math);
                break;
            }
            case ROBOT: {
                image = BitmapFactory.decodeResource(resources, R.drawable.robot_head);
                break;
            }
        }
        // The icon is square at 15% of screen width, 162 by 162 on a 1080-pixel-wide screen.
        int imageSize = (int) (0.15f * metrics.widthPixels);
        Bitmap scaledImage = Bitmap.createScaledBitmap(image, imageSize, imageSize, false);
        difficultyImageView.setImageBitmap(scaledImage);
    }

    // checks chosen disable
    private void checkDisable() {
        final String[] disables = resources.getStringArray(R.array.disableListViewItems);
        // values runs parallel to disables, one flag per disable entry.
        boolean[] values = activity.loadBooleanPreferences(disables);
        // Only entries 1, 2 and 3 are matched; a result equal to entry 0 or to none of them falls
        // to the last branch, and chosenDisable must not be null.
        String chosenDisable = CreateAlarmActivity.getStringValue(disables, values);

        if (chosenDisable.equals(disables[1])) {
            disable = SHAKE;
        } else if (chosenDisable.equals(disables[2])) {
            disable = SOLVE;
        } else if (chosenDisable.equals(disables[3])) {
            disable = ROBOT;
        } else {
            // Matches no case in setImageView's switch, which still runs after this call returns.
            disable = NO_FRAGMENT;
            activity.startFragment("main_fragment");
        }
    }

    private void initBottomButtons() {
        cancelTextView = (TextView) rootView.findViewById(R.id.cancelBottomDisableTextView);
        okTextView = (TextView) rootView.findViewById(R.id.okBottomDisableTextView);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment("main_fragment");
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK saves the level; cancel leaves the stored preference as it was.
                activity.saveDifficultyPreference(difficultyValue);
                activity.startFragment("main_fragment");
            }
        });

        setBottomTextViewSizes(okTextView, cancelTextView);
    }

    // sets the sizes of texts for bottoms
    private void setBottomTextViewSizes(TextView okTextView, TextView cancelTextView) {
        int textSize = (int) (0.04f * resources.getDisplayMetrics().heightPixels);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
