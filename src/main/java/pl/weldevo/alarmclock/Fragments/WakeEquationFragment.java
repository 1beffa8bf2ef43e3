/*
 * Presents a random addition and subtraction problem on a resized card and closes the wake screen
 * once the user types the right answer on an on-screen keypad. onCreateView sizes the card, then
 * setViews looks up the text views and wires the keypad, and only then is the first problem drawn,
 * because drawing writes into equationTextView. Digit buttons append to resultString and backspace
 * trims it, and both copy it into resultTextView. The equals button parses that text and compares
 * it with equationResult. The difficulty comes from the host activity's disableDifficulty, so
 * setActivity has to be called before the view is created.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import pl.weldevo.alarmclock.Activities.WakeActivity;
import pl.weldevo.alarmclock.R;

public class WakeEquationFragment extends Fragment {

    /**
     * Host activity supplied through setActivity; onCreateView, randomEquation and compareResults
     * all dereference it, so a missing call fails on first use.
     */
    private WakeActivity activity;
    private View rootView;
    private TextView equationTextView;
    private TextView resultTextView;
    private DisplayMetrics metrics;
    private Resources resources;
    private int cardViewWidth;
    private int difficulty = 0;

    public void setActivity(WakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a non-null root, inflate attaches the layout to that new FrameLayout and returns
        // the FrameLayout, so rootView is this wrapper and container is not used.
        rootView = inflater.inflate(R.layout.wake_equation_fragment, new FrameLayout(getActivity()));

        resources = activity.getResources();

        metrics = resources.getDisplayMetrics();
        CardView standardCardView = (CardView) rootView.findViewById(R.id.standardCardView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) standardCardView.getLayoutParams();
        // The card is 80% of the screen width wide and 130% of it high; a 1080 px wide screen
        // gives 864 x 1404 px. The cast assumes the card sits directly in a RelativeLayout.
        cardViewWidth = (int)(metrics.widthPixels * CARD_VIEW_WIDTH_PROPORTION);
        params.width = cardViewWidth;
        params.height = (int)(metrics.widthPixels * CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION);
        standardCardView.setLayoutParams(params);

        // Must run before randomEquation, which writes into the equationTextView found here.
        setViews();

        randomEquation();

        return rootView;
    }

    /**
     * These are instance fields, so they are set when the fragment is constructed, before
     * onCreateView uses them even though they are declared below it.
     */
    private final float CARD_VIEW_WIDTH_PROPORTION = 0.8f;
    private final float CARD_VIEW_HEIGHT_TO_WIDTH_PROPORTION = 1.3f;

    private void randomEquation(){
        // Level 0 gives two operands from 1 to 10, level 1 three from 1 to 10 and level 2 three
        // from 1 to 100; any other level falls back to level 1's setting.
        switch (activity.disableDifficulty){
            case 0: randomEquation(2,10);
                break;
            case 1: randomEquation(3,10);
                break;
            case 2: randomEquation(3,100);
                break;
            default:
                randomEquation(3,10);
        }
    }

    /**
     * Kept as a field so compareResults can check the typed answer; each retry overwrites it.
     */
    private int equationResult;
    private String equationString;

    // Builds a random equation with the given number of operands; retries if the result is negative
    private void randomEquation(int operandCount, int maxValue){

        // operandCount must be 2 or 3, since the string building below reads charTab[0] and only
        // adds a third term for 3.
        int[] intTab = new int[operandCount];
        char[] charTab = new char[operandCount-1];

        Random r = new Random();

        for(int i =0; i< intTab.length;i++){
            // nextInt(maxValue) yields 0 to maxValue-1, so operands run from 1 to maxValue
            // inclusive and zero never appears.
            intTab[i] = 1 + r.nextInt(maxValue);
        }
        for(int i = 0; i< charTab.length;i++){
            // Each operator is '+' or '-' with equal chance.
            if(r.nextInt(2) == 1){
                charTab[i] = '+';
            }
            else{
                charTab[i] = '-';
            }
        }

        // Evaluated strictly left to right, the same way the text reads; operands 7, 3, 5 with
        // '-', '+' give 7-3+5 = 9 and the text "7-3+5".
        equationResult = intTab[0];
        for(int i =0; i< charTab.length; i++){
            if(charTab[i] == '+'){
                equationResult += (intTab[i+1]);
            }
            else {
                equationResult -= (intTab[i + 1]);
            }
        }
        equationString = String.valueOf(intTab[0]) + charTab[0] + String.valueOf(intTab[1]);
        if(operandCount == 3){
            equationString += (charTab[1] + String.valueOf(intTab[2]));
        }

        // The text is set before the sign check, so a rejected problem is shown and then replaced
        // by the retry's text.
        equationTextView.setText(equationString);

        // A zero result is kept, since only negative results retry. The retry goes through the
        // no-argument overload, so it rereads the difficulty and recurses until a non-negative
        // result comes up.
        if(equationResult<0){randomEquation();}
    }

    private void setTopBar(TextView textView1, TextView textView2)
    {
        RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.equationTopBar);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        // The bar is 12% of the screen height and the text 7.5% of it, in pixels; a 1920 px tall
        // screen gives a 230 px bar with 144 px text.
        layoutParams.height = (int)(resources.getDisplayMetrics().heightPixels * 0.12f);
        topBar.setLayoutParams(layoutParams);
        int textSize = (int)(resources.getDisplayMetrics().heightPixels * 0.075f);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    /**
     * Each keypad image is decoded from resources and set as a bitmap here. Digits go to
     * addResult, backspace to deleteResult and equals to compareResults.
     */
    private void setViews() {
        equationTextView = (TextView) rootView.findViewById(R.id.equationTextView);
        resultTextView = (TextView) rootView.findViewById(R.id.resultTextView);
        setTopBar(equationTextView,resultTextView);

        ImageButton button1 = (ImageButton) rootView.findViewById(R.id.oneButton);
        ImageButton button2 = (ImageButton) rootView.findViewById(R.id.twoButton);
        ImageButton button3 = (ImageButton) rootView.findViewById(R.id.threeButton);

        ImageButton button4 = (ImageButton) rootView.findViewById(R.id.fourButton);
        ImageButton button5 = (ImageButton) rootView.findViewById(R.id.fiveButton);
        ImageButton button6 = (ImageButton) rootView.findViewById(R.id.sixButton);

        ImageButton button7 = (ImageButton) rootView.findViewById(R.id.sevenButton);
        ImageButton button8 = (ImageButton) rootView.findViewById(R.id.eightButton);
        ImageButton button9 = (ImageButton) rootView.findViewById(R.id.nineButton);

        ImageButton buttonBack = (ImageButton) rootView.findViewById(R.id.backspaceButton);
        ImageButton button0 = (ImageButton) rootView.findViewById(R.id.zeroButton);
        ImageButton buttonEquals = (ImageButton) rootView.findViewById(R.id.equalsButton);

        Bitmap bitmap1 = BitmapFactory.decodeResource(resources,R.drawable.cal_1);
        Bitmap bitmap2 = BitmapFactory.decodeResource(resources,R.drawable.cal_2);
        Bitmap bitmap3 = BitmapFactory.decodeResource(resources,R.drawable.cal_3);

        Bitmap bitmap4 = BitmapFactory.decodeResource(resources,R.drawable.cal_4);
        Bitmap bitmap5 = BitmapFactory.decodeResource(resources,R.drawable.cal_5);
        Bitmap bitmap6 = BitmapFactory.decodeResource(resources,R.drawable.cal_6);

        Bitmap bitmap7 = BitmapFactory.decodeResource(resources,R.drawable.cal_7);
        Bitmap bitmap8 = BitmapFactory.decodeResource(resources,R.drawable.cal_8);
        Bitmap bitmap9 = BitmapFactory.decodeResource(resources,R.drawable.cal_9);

        Bitmap bitmap0 = BitmapFactory.decodeResource(resources,R.drawable.cal_0);
        Bitmap bitmapEquals = BitmapFactory.decodeResource(resources,R.drawable.cal_);
        Bitmap buttonBackBitmap = BitmapFactory.decodeResource(resources, R.drawable.cal_s);

        button1.setImageBitmap(bitmap1);
        button2.setImageBitmap(bitmap2);
        button3.setImageBitmap(bitmap3);

        button4.setImageBitmap(bitmap4);
        button5.setImageBitmap(bitmap5);
        button6.setImageBitmap(bitmap6);

        button7.setImageBitmap(bitmap7);
        button8.setImageBitmap(bitmap8);
        button9.setImageBitmap(bitmap9);

        button0.setImageBitmap(bitmap0);
        buttonEquals.setImageBitmap(bitmapEquals);
        buttonBack.setImageBitmap(buttonBackBitmap);



        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('1');
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('2');
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('3');
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('4');
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('5');
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('6');
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('7');
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('8');
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('9');
            }
        });

        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addResult('0');
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteResult();
            }
        });

        buttonEquals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compareResults();
            }
        });

    }

    private void compareResults(){
        try{
            // Integer.valueOf throws NumberFormatException for an empty answer or for digits
            // beyond int range such as "99999999999", and the catch shows the same WRONG toast for
            // both. Leading zeros parse normally, so "09" matches 9.
            int result = Integer.valueOf(resultTextView.getText().toString());
            // A match stops the ring tone before finishing the activity. After a wrong answer the
            // typed text is kept, so the user fixes it with backspace.
            if(result == equationResult){
                activity.stopRingTone();
                activity.finish();
            }
            else{
                Toast.makeText(activity,"WRONG!",Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            Toast.makeText(activity,"WRONG!",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The typed answer as a string of digits; it holds the state and resultTextView only mirrors
     * it.
     */
    private String resultString = "";
    private void addResult(char character){
        resultString =  resultString + character;
        resultTextView.setText(resultString);
    }

    private void deleteResult(){
        // Backspace on an empty answer does nothing, which avoids calling substring(0, -1).
        if(resultString.length() != 0) {
            resultString = resultString.substring(0, resultString.length() - 1);
            resultTextView.setText(resultString);
        }
    }



}
