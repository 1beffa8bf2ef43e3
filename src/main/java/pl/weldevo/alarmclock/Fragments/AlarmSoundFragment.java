/*
 * Lets the user pick one alarm sound from a string-array list and previews each pick. setActivity
 * must be called before the view is created, since onCreateView reads resources and the saved
 * selection from that activity. The selection is a boolean array parallel to the song names; a tap
 * makes only the tapped entry true, rebuilds the checkbox items and plays the song through a
 * lazily created MediaPlayer. OK writes the array back and returns to the main fragment, cancel
 * returns without writing, and both stop the preview.
 */
package pl.weldevo.alarmclock.Fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import pl.weldevo.alarmclock.Activities.CreateAlarmActivity;
import pl.weldevo.alarmclock.Adapters.CheckBoxListAdapter;
import pl.weldevo.alarmclock.CheckBoxItem;
import pl.weldevo.alarmclock.R;

public class AlarmSoundFragment extends Fragment implements AdapterView.OnItemClickListener {

    private CreateAlarmActivity activity;
    private View rootView;
    private ListView listView;
    private List<CheckBoxItem> songItemList;
    private CheckBoxListAdapter adapter;
    private MediaPlayer mediaPlayer;
    private String[] songs;
    private boolean[] values;
    private TextView okTextView, cancelTextView;
    private Resources resources;

    public void setActivity(CreateAlarmActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a root makes inflate attach the layout to the new FrameLayout and return that
        // FrameLayout, so rootView is the wrapper; findViewById still reaches the children.
        rootView = inflater.inflate(R.layout.alarm_sound_fragment, new FrameLayout(getActivity()));
        resources = activity.getResources();
        listView = (ListView) rootView.findViewById(R.id.soundsListView);
        listView.setOnItemClickListener(this);

        initBottomButtons();
        songs = resources.getStringArray(R.array.ourSongListViewItems);
        // values is indexed in parallel with songs, so it must be at least as long as the song
        // array.
        values = activity.loadBooleanPreferences(songs);

        populateListView();

        return rootView;
    }

    // init list of songs
    private void populateListView() {
        // Each item pairs a song name with its saved flag; the list is kept so onItemClick can
        // replace items in place.
        songItemList = new LinkedList<>();
        for (int i = 0; songs.length > i; i++) {
            songItemList.add(
                    new CheckBoxItem(songs[i], values[i]));
        }
        adapter = new CheckBoxListAdapter(activity, songItemList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // sets the chosen song
        Arrays.fill(values, false);
        // Clearing first keeps exactly one entry true, like a radio group: tapping row 2 after row
        // 0 leaves only index 2 set.
        values[position] = true;

        for (int i = 0; songs.length > i; i++) {
            songItemList.set(i, new CheckBoxItem(songs[i], values[i]));
        }
        adapter.swapItems(songItemList);

        playSong(position);
    }

    //initializes bottoms cancel and ok
    private void initBottomButtons() {
        okTextView = (TextView) rootView.findViewById(R.id.okBottomSoundTextView);
        cancelTextView = (TextView) rootView.findViewById(R.id.cancelBottomSoundTextView);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel to main fragment
                activity.startFragment("main_fragment");
                stopSong();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ok to main fragment
                activity.writeBooleanPreferences(songs, values);
                activity.startFragment("main_fragment");
                stopSong();
            }
        });

        setBottomTextViewSizes(okTextView, cancelTextView);
    }

    // sets the sizes of text for bottoms
    private void setBottomTextViewSizes(TextView okTextView, TextView cancelTextView) {
        // Both buttons share one size of 4% of screen height, which is 76 px on a 1920-pixel
        // screen.
        int textSize = (int) (0.04f * resources.getDisplayMetrics().heightPixels);
        okTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    // stop the melody
    private void stopSong() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    // start playing the melody on click
    private void playSong(int position) {
        createMediaPlayer(); // make sure it is not null
        stopSong(); // stop the previous one

        String songName = songs[position].replace(' ', '_');

        Uri myUri = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/" + songName);

        try {
            // reset returns a player used for an earlier preview to its idle state, so a new data
            // source can be set.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(activity.getApplicationContext(), myUri);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            // A sound that cannot be opened is only logged, and the list stays usable.
            Log.d("AlarmClock", "Alarm unavailable!");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preview player is released once the screen is left, however it is left.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    // make sure that mediaPlayer is not null
    private void createMediaPlayer() {
        // Created once and reused for every preview; routing it to the alarm stream makes the
        // preview play at alarm volume.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        }
    }
}
