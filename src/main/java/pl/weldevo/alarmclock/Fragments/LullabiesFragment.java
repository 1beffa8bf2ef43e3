/*
 * Plays a looping playlist of raw audio resources named in string arrays, with play/pause, next,
 * previous, a seek bar and a sleep timer that can close the hosting LullabiesActivity.
 * onCreateView wires the views and reads the first song's length through a temporary player,
 * leaving mediaPlayer null so the first play press goes through playLullaby. playLullaby builds a
 * fresh MediaPlayer for currentSongIndex, and its completion listener starts the next song. While
 * isPlaying is true, a Handler chain refreshes the time labels and seek bar every 250 ms.
 * setActivity must be called before the view is created.
 */
package pl.weldevo.alarmclock.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.weldevo.alarmclock.Activities.LullabiesActivity;
import pl.weldevo.alarmclock.Adapters.LullabiesAdapter;
import pl.weldevo.alarmclock.R;

public class LullabiesFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * SharedPreferences file and key holding the sleep timer length in minutes; a stored 0 turns
     * the timer off.
     */
    private static final String CLOCK_PREFERENCE = "CLOCK_PREFERENCE";
    private static final String CLOCK_TIME = "CLOCK_TIME";
    /**
     * Fraction of screen width used for the square clock and control button bitmaps, e.g. 162 px
     * on a 1080 px wide screen.
     */
    private static final float BUTTON_SIZE = 0.15F;

    // rootView
    private View rootView;

    //activity parameters
    private Resources resources;
    private LullabiesActivity activity;
    private DisplayMetrics metrics;

    //data information
    private String[] titles;
    /**
     * Raw resource names matched to titles by index; currentSongIndex indexes both arrays, so they
     * must have the same length.
     */
    private String[] songsUris;

    private ListView listView;
    private MediaPlayer mediaPlayer;

    private int currentSongIndex = 0;

    //bitmap for stop play button
    private Bitmap playBitmap;
    private Bitmap stopBitmap;

    //design parameters
    private TextView currentTitleTextView;
    private ImageButton stopPlayButton;
    private SeekBar timeSeekBar;
    private TextView currentTimeTextView;
    private TextView endTimeTextView;
    /**
     * Length and position of the current song in milliseconds; they feed the labels as well as the
     * seek bar, whose max and progress use the same unit.
     */
    private long duration;
    private long currentTime = 0;
    private String currentTimeString;
    private String endTimeString;
    private static final float SEEK_BAR_WIDTH = 0.6F ;
    /**
     * True from the start of a song or a resume until the next pause or stop; the 250 ms refresh
     * chain and the play/pause toggle both read it.
     */
    private boolean isPlaying;
    private ImageButton lulabiesClockButton;
    private int clockTime;
    private TextView clockTimeTextView;
    /**
     * Wall-clock start of the sleep timer. It is set once, on the first playLullaby call, and is
     * not reset afterwards.
     */
    private long timeCountdownStarted;
    private boolean countdownStarted = false;

    public void setActivity(LullabiesActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lullabies_fragment, new FrameLayout(getActivity()));
        resources = activity.getResources();
        metrics = resources.getDisplayMetrics();

        initSeekBar();

        //input listView
        listView = (ListView)rootView.findViewById(R.id.lullabiesListView);

        //input title strings and songsUris from resources
        titles = resources.getStringArray(R.array.lullabiesStringList);
        songsUris = resources.getStringArray(R.array.lullabiesUris);

        // Order matters: initTextViews must run before initialSetup and setTimeValues, which write
        // to its labels. initClock must run before loadPlayTime, which fills clockTimeTextView.
        // initButtons sets stopPlayButton, which every play and pause path uses.
        initClock();

        initTextViews();

        populateListView();
        initButtons();
        initialSetup();
        setTimeValues();
        loadPlayTime();
        initBackgroundListClock();

        return rootView;
    }

    private void initBackgroundListClock() {
        ImageView imageView = (ImageView)rootView.findViewById(R.id.clockListBackground);
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.zegar_wm);
        // Square background scaled to 60% of screen width on both sides, e.g. 648 × 648 px on a
        // 1080 px wide screen.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(resources.getDisplayMetrics().widthPixels * 0.6F), (int)(resources.getDisplayMetrics().widthPixels * 0.6F),true);
        imageView.setImageBitmap(scaledBitmap);

    }

    private void loadPlayTime() {
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences(CLOCK_PREFERENCE, Context.MODE_PRIVATE);
        // Defaults to 5 minutes when nothing has been saved. The value is kept in clockTime so the
        // next checkCountdown uses it, and 0 is shown with the never string.
        clockTime = sharedPreferences.getInt(CLOCK_TIME,5);
        if(clockTime!=0){
            clockTimeTextView.setText(String.valueOf(clockTime)+" min");}
        else{
            clockTimeTextView.setText(getString(R.string.never));
        }
    }

    private void initClock(){
        lulabiesClockButton = (ImageButton) rootView.findViewById(R.id.lulabiesClock);
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.zegar);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,(int) (metrics.widthPixels * BUTTON_SIZE) ,(int) (metrics.widthPixels * BUTTON_SIZE ),true);
        lulabiesClockButton.setImageBitmap(scaledBitmap);
        lulabiesClockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeDialog();
            }
        });
        clockTimeTextView = (TextView)rootView.findViewById(R.id.clockTimeTextView);
    }

    private void timeDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.clockString);
        builder.setItems(R.array.clockDialogListViewItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped row index picks the value at the same index, so
                // clockDialogListViewItems and clockDialogValues must stay aligned. After saving,
                // loadPlayTime refreshes both the label and clockTime.
                int[] timeValues = resources.getIntArray(R.array.clockDialogValues);
                saveClockPrefs(timeValues[which]);
                dialog.dismiss();
                loadPlayTime();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void saveClockPrefs(int time) {
        // commit stores the value before returning, so the loadPlayTime call right after sees it.
        activity.getApplicationContext().getSharedPreferences(CLOCK_PREFERENCE, Context.MODE_PRIVATE).edit().putInt(CLOCK_TIME,time).commit();
    }

    private void initSeekBar(){
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.songProgresSeekbar);
        RelativeLayout.LayoutParams relativeSeekBarLayout = (RelativeLayout.LayoutParams)timeSeekBar.getLayoutParams();
        relativeSeekBarLayout.width =(int)(metrics.widthPixels * SEEK_BAR_WIDTH);
        timeSeekBar.setLayoutParams(relativeSeekBarLayout);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback, and on release the player jumps to the bar's progress,
                // which is in milliseconds because the max is the song duration. If no player
                // exists yet, the pause does nothing and the release starts the current song from
                // its beginning instead.
                pauseLullaby();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                resumeLullaby(seekBar.getProgress());
            }
        });
    }

    private void setSeekBarProgress(){
        timeSeekBar.setProgress((int) currentTime);
    }

    private void setSeekBarMax(){
        timeSeekBar.setMax((int)duration);
    }

    private static String formatTime(long millis){
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        // Subtracts the whole minutes to get the remaining seconds, e.g. 125000 ms gives 2 min and
        // 125 − 120 = 5 s, so "02:05"; minutes are not wrapped at 60.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format("%02d:%02d",minutes,seconds);
    }
    private void setTimeValues(){
        if (mediaPlayer != null) {
            // Player getters can throw in some states. The exception is printed and the previous
            // duration and position stay in use; with no player, the values from initialSetup or
            // the last refresh are shown.
            try{
                duration = mediaPlayer.getDuration();
                currentTime = mediaPlayer.getCurrentPosition();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        //convert long time to "mm:ss" format
        currentTimeString = formatTime(currentTime);
        endTimeString = formatTime(duration);

        //set currentTime and endTime
        currentTimeTextView.setText(currentTimeString);
        endTimeTextView.setText(endTimeString);

        setSeekBarProgress();
    }
    /**
     * Each call makes a new Handler on the calling thread's looper and a task that reposts itself;
     * a chain ends at the first tick that finds isPlaying false.
     */
    private void startHandler(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isPlaying) {
                    setTimeValues();
                    handler.postDelayed(this, 250);
                }

            }
        },250);
    }

    //Method setup initial state for moment of the MediaPLayer
    private void initialSetup() {
        //Take a path for given sample
        Uri pathToFile = Uri.parse("android.resource://"+activity.getPackageName()+"/raw/"+songsUris[currentSongIndex]);
        // The temporary player exists only so setTimeValues can show the first song's length
        // before anything plays; it is released below rather than kept.
        mediaPlayer = MediaPlayer.create(activity.getApplicationContext(),pathToFile);
        duration = mediaPlayer.getDuration();
        currentTime = mediaPlayer.getCurrentPosition();

        //set current title initial state
        currentTitleTextView.setText(titles[currentSongIndex]);
        mediaPlayer.release();
        mediaPlayer=null;
    }


    private void setSizes(TextView textView) {
        // 3.5% of screen height in pixels, e.g. 67 px on a 1920 px high screen.
        int textSize = (int) (resources.getDisplayMetrics().heightPixels * 0.035F);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void initTextViews(){
        currentTitleTextView = (TextView) rootView.findViewById(R.id.lullabiesCurrentTextView);
        setSizes(currentTitleTextView);

        currentTimeTextView = (TextView) rootView.findViewById(R.id.currentTimeTextView);
        endTimeTextView = (TextView) rootView.findViewById(R.id.endTimeTextView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the time label refresh chain, which runs while isPlaying is true.
        isPlaying=false;

        //stop and release the player
        if(mediaPlayer!=null){
            // Players replaced in playLullaby were released by stopLullaby already.
            mediaPlayer.stop();
            mediaPlayer.release();}
    }

    //Method retrieve the information about clicks on list item and update currentTitleTextView text
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //call the stop method
        stopLullaby();

        // The tapped row position is used directly as the song index, so the list order must match
        // titles and songsUris.
        currentSongIndex = position;
        playLullaby();
    }

    //Stop MediaPlayer
    private void stopLullaby() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // Every caller plays next, which makes a new player.
            mediaPlayer.release();
            isPlaying=false;
        }
    }
    private void pauseLullaby(){
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying=false;
            stopPlayButton.setImageBitmap(playBitmap);
        }
    }

    //Method makes possible move one song forward in play list
    private void playNextSong(){
        // Wraps from the last song back to 0; playPreviousSong wraps from 0 to the last index in
        // the same way.
        currentSongIndex++;
        if(currentSongIndex >=songsUris.length){
            currentSongIndex = 0;
        }
        //call the stop method
        stopLullaby();
        playLullaby();
    }

    private void playPreviousSong(){
        currentSongIndex--;
        if(currentSongIndex < 0){
            currentSongIndex = songsUris.length - 1;
        }
        //call the stop method
        stopLullaby();
        playLullaby();
    }


    //Method used to start playing specific song
    private void playLullaby(){
        //execute refresh list view
        populateListView();

        // The adapter rebuilt just above now highlights the new currentSongIndex; the song is
        // addressed as a raw resource by package name and resource name.
        Uri pathToFile = Uri.parse("android.resource://"+activity.getPackageName()+"/raw/"+songsUris[currentSongIndex]);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // When a song ends on its own the next one starts, so the playlist loops and the sleep
        // timer is checked again at each track change.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNextSong();
            }
        });
        try {
            mediaPlayer.setDataSource(activity.getApplicationContext(),pathToFile);
            // prepare blocks until the resource is ready. A failing setDataSource or prepare is
            // only printed, and the steps below still run.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        currentTitleTextView.setText(titles[currentSongIndex]);
        isPlaying = true;
        stopPlayButton.setImageBitmap(stopBitmap);
        setTimeValues();
        startHandler();
        // The max comes from the duration that setTimeValues has just read, in milliseconds.
        setSeekBarMax();
        checkCountdown();
    }

    /**
     * The first call only records the start time. Later calls, made each time a song starts,
     * finish the activity once clockTime minutes have passed since then, and 0 skips the check.
     * With clockTime 5, ms = 5 × 1000 × 60 = 300000, so the first song to start 5 or more minutes
     * after the first play closes the activity.
     */
    private void checkCountdown() {
        if(countdownStarted == false){
            timeCountdownStarted = System.currentTimeMillis();
            countdownStarted = true;
        } else if(clockTime != 0){
            long ms = clockTime * 1000 * 60;
            long awakeTime = timeCountdownStarted + ms;
            if(System.currentTimeMillis() >= awakeTime){
                activity.finish();
            }
        }
    }

    //Method gives possibility to resume play song after pause
    private void resumeLullaby(){
        if (mediaPlayer != null) {
            mediaPlayer.start();
            startHandler();
            stopPlayButton.setImageBitmap(stopBitmap);
            isPlaying = true;
        }else{
            playLullaby();
        }
    }
    /**
     * Used by the seek bar: seekTo moves to the dragged position in milliseconds before playback
     * restarts.
     */
    private void resumeLullaby(int progress){
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
            mediaPlayer.start();
            startHandler();
            stopPlayButton.setImageBitmap(stopBitmap);
            isPlaying = true;
        }else{
            playLullaby();
        }
    }

    //Populate listView
    private void populateListView() {
        List<String> items = new LinkedList<>();
        for (int i = 0; titles.length > i; i++) {
            items.add(titles[i]);
        }
        LullabiesAdapter adapter = new LullabiesAdapter(activity, items);
        adapter.setCurrent(currentSongIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initButtons(){
        ImageButton backwardsBttn = (ImageButton) rootView.findViewById(R.id.lullabiesBackButton);
        stopPlayButton = (ImageButton) rootView.findViewById(R.id.lullabiesStopPlayButton);
        ImageButton fastForwardBttn = (ImageButton) rootView.findViewById(R.id.lullabiesNextButton);
        Bitmap backwardBitmap;
        Bitmap fastForwardBitmap;

        //select bitmap
        backwardBitmap = BitmapFactory.decodeResource(resources, R.drawable.back_backwards_button);
        // stopBitmap and playBitmap are kept in fields because the toggle button swaps between
        // them, showing stop while playing and play while paused.
        stopBitmap = BitmapFactory.decodeResource(resources, R.drawable.stop_button);
        playBitmap = BitmapFactory.decodeResource(resources, R.drawable.play_button);
        fastForwardBitmap = BitmapFactory.decodeResource(resources, R.drawable.fast_forward_button);

        //scale bitmaps
        int buttonSize = (int) (metrics.widthPixels * BUTTON_SIZE);
        backwardBitmap = Bitmap.createScaledBitmap(backwardBitmap,buttonSize,buttonSize,true);
        stopBitmap = Bitmap.createScaledBitmap(stopBitmap,buttonSize,buttonSize,true);
        playBitmap = Bitmap.createScaledBitmap(playBitmap,buttonSize,buttonSize,true);
        fastForwardBitmap = Bitmap.createScaledBitmap(fastForwardBitmap,buttonSize,buttonSize,true);

        //set bitmaps
        backwardsBttn.setImageBitmap(backwardBitmap);
        stopPlayButton.setImageBitmap(playBitmap);
        fastForwardBttn.setImageBitmap(fastForwardBitmap);

        fastForwardBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextSong();
            }
        });
        backwardsBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPreviousSong();
            }
        });
        stopPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStop();
            }
        });
    }

    private void startStop(){
        // Chooses by isPlaying: pause when playing, otherwise resume the existing player or start
        // the current song if there is none.
        if(isPlaying){pauseLullaby();}else{resumeLullaby();}
    }

}
