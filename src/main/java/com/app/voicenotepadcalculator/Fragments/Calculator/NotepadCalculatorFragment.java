/*
 * A notepad-style calculator screen: the user builds multi-line text of arithmetic, one expression
 * per line, and sees a result beside each line plus a total. Keypad buttons, the system keyboard
 * and speech all write into etExpresion. CalculateExpression then strips letters and spaces from
 * each line, evaluates it with ExtendedDoubleEvaluator, and fills tvAns and tvTotalAnsResult. A
 * line-number gutter is rebuilt from the shared indexCounter by indexText; Enter, Backspace,
 * speech results and resets all adjust that counter. Speech runs as a Handler loop that restarts
 * recognition every five seconds until toggled off, and the options menu either clears everything
 * or saves a snapshot through the activity-scoped SaveCalculationModel.
 */
package com.app.voicenotepadcalculator.Fragments.Calculator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.app.voicenotepadcalculator.Analytics.AnalyticsClass;
import com.app.voicenotepadcalculator.Calc.ExtendedDoubleEvaluator;
import com.app.voicenotepadcalculator.Fragments.SaveData.SaveCalculationModel;
import com.app.voicenotepadcalculator.R;
import com.app.voicenotepadcalculator.RoomDatabase.entity.NoteEntity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Locale;

/**
 * Fragment holding all editor state in fields. onCreateView wires the views, listeners and
 * recognizer, onResume re-renders the outputs, and onDestroyView stops the speech loop.
 */
public class NotepadCalculatorFragment extends Fragment {

    private Context context;
    /**
     * Keypad keys and output views. tvIndex is the gutter, tvAns the per-line answer column and
     * tvTotalAnsResult the total line; tvTotalAns is only ever cleared in this class.
     */
    private TextView tv0,tv00,tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tvIndex,tvAns,tvTotalAns,tvTotalAnsResult;
    private ImageView tvDot,ivAdd,ivSub,ivMul,ivDiv,ivCursorBack,ivCursorNext,ivKeyboard123,ivKeyboardabc,ivKeyboardShow,ivBackspace,ivEnter,ivMic;
    private EditText etExpresion;
    private LinearLayout mBottomSheet;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private LinearLayout ll_123;
    /**
     * Both the mic toggle and the runnable post to and remove from this handler, so the restart
     * loop is controlled in one place.
     */
    private Handler handler = new Handler();
    // Restarts listening every 5 seconds while speech input is active
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposting itself keeps the loop running until SpeechRecognizerFunction or
            // onDestroyView removes it. A failed start is only logged, so the loop still goes on.
            handler.postDelayed(runnable, 5000L);
        }
    };
    /**
     * Built once in onCreateView and reused for every startListening call made by the runnable; it
     * asks for English recognition.
     */
    private Intent mSpeechRecognizerIntent;
    private SpeechRecognizer mSpeechRecognizer;

    /**
     * Text assembled from the last speech result. The save menu case and the Backspace listener
     * declare local variables with the same name that shadow it.
     */
    private String content;

    /**
     * True while the restart loop is meant to be running. SpeechRecognizerFunction flips it, and
     * onEndOfSpeech forces it true before calling that toggle, so the toggle always takes its stop
     * branch.
     */
    private boolean IsSttActive;
    /**
     * Answer column text rebuilt on each CalculateExpression call. Each line's answer ends with a
     * newline, and a blank line stands for a zero or empty result.
     */
    private String result;
    /**
     * Number of entries written to the line-number gutter. It starts at 1 for the first line, is
     * set back to 1 on reset, and moves with Enter, Backspace and speech results.
     */
    private int indexCounter = 1;
    /**
     * Obtained from the activity's ViewModel store, so any fragment of the same activity asking
     * for SaveCalculationModel gets this same instance.
     */
    private SaveCalculationModel viewModel;
    private AnalyticsClass analyticsClass;

    /**
     * Takes no arguments; every field starts from its default, including indexCounter at 1.
     */
    public static NotepadCalculatorFragment newInstance() {
        return new NotepadCalculatorFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.notepad_calculator_fragment,container,false);
        context = getActivity();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Notepad Calculator");
        // Without this, onCreateOptionsMenu is not called and the New and Save menu items never
        // appear.
        setHasOptionsMenu(true);

        viewModel = ViewModelProviders.of(getActivity()).get(SaveCalculationModel.class);
        analyticsClass =new AnalyticsClass(context);
        analyticsClass.sendScreenAnalytics(getActivity(),"Notepad Calculator");

        // Views must be bound first, because onDigitClick and initializeBottomSheet register
        // listeners on the fields that intialization fills.
        intialization(view);
        onDigitClick();
        initializeBottomSheet();

        // If creating the recognizer throws, the exception is only logged and mSpeechRecognizer
        // may stay null; the runnable's own catch then absorbs each failed startListening.
        try {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
            mSpeechRecognizer.setRecognitionListener(new SpeechRecognitionListener());
        }catch (Exception e){
            e.printStackTrace();
        }

        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders everything from the current text on return: the gutter is rebuilt from
        // indexCounter, the cursor goes to the end, and answers and total are recomputed to match
        // the field.
        indexText();
        etExpresion.setSelection(etExpresion.getText().length());
        CalculateExpression(etExpresion.getText().toString());
    }

    @Override
    public void onDestroyView() {
        // Stops the restart loop and releases the recognizer created with this view.
        handler.removeCallbacks(runnable);
        IsSttActive = false;
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.main,menu);
        super.onCreateOptionsMenu(menu,menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){

            case R.id.action_new_file:
                alertNewFileDialogBox();
                return true;

            case R.id.action_save:
                String content =etExpresion.getText().toString();
                // An empty editor is refused here, before the name dialog is ever shown.
                if(!content.equals("")) {
                    SaveDialogBox();
                }else{
                    Toast.makeText(context,"An Empty File cannot be saved.",Toast.LENGTH_SHORT).show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Only binds view references by id; it sets no listeners or state.
     */
    private void intialization(View view) {

        tv0=view.findViewById(R.id.tv_0);
        tv00 = view.findViewById(R.id.tv_00);
        tv1=view.findViewById(R.id.tv_1);
        tv2=view.findViewById(R.id.tv_2);
        tv3=view.findViewById(R.id.tv_3);
        tv4=view.findViewById(R.id.tv_4);
        tv5=view.findViewById(R.id.tv_5);
        tv6=view.findViewById(R.id.tv_6);
        tv7=view.findViewById(R.id.tv_7);
        tv8=view.findViewById(R.id.tv_8);
        tv9=view.findViewById(R.id.tv_9);
        tvDot=view.findViewById(R.id.tv_dot);
        ivAdd=view.findViewById(R.id.iv_add);
        ivSub=view.findViewById(R.id.iv_sub);
        ivMul=view.findViewById(R.id.iv_mul);
        ivDiv=view.findViewById(R.id.iv_div);
        tvIndex=view.findViewById(R.id.tv_index);
        tvAns=view.findViewById(R.id.tv_ans);
        ivCursorBack=view.findViewById(R.id.iv_cursor_back);
        ivCursorNext=view.findViewById(R.id.iv_cursor_next);
        tvTotalAns=view.findViewById(R.id.tv_total_ans);
        tvTotalAnsResult=view.findViewById(R.id.tv_total_ans_result);
        ivBackspace=view.findViewById(R.id.iv_backspace);
        ivEnter=view.findViewById(R.id.iv_enter);
        ivMic=view.findViewById(R.id.iv_mic);
        etExpresion=view.findViewById(R.id.et_expresion);
        ll_123=view.findViewById(R.id.ll_123);
        ivKeyboard123=view.findViewById(R.id.iv_keyboard_123);
        ivKeyboardabc=view.findViewById(R.id.iv_keyboard_abc);
        ivKeyboardShow=view.findViewById(R.id.iv_keyboard_show);

        mBottomSheet = view.findViewById(R.id.bottom_sheet);
        mLeftArrow = view.findViewById(R.id.bottom_sheet_left_arrow);
        mRightArrow = view.findViewById(R.id.bottom_sheet_right_arrow);


    }

    /**
     * Chooses a branch by whether the text contains a newline. With several lines, each line is
     * stripped, evaluated and rounded to two decimals, then summed into the total. With one line,
     * the single result becomes both the answer and the total line.
     */
    private void CalculateExpression(String expresion) {
        // split drops trailing empty strings, so "5+3\n" gives one element, ["5+3"], and ansEx has
        // length 1.
        String content[] = expresion.split("\n");
        Double ansEx[] = new Double[content.length];

        result = "";
        Double totalAns= 0.00;
        try {
            if(expresion.contains("\n")){
                for(int i=0;i<content.length;i++) {

                    // Letters and spaces are removed so words typed or dictated as labels do not
                    // reach the evaluator. For example, "apples 2+3" becomes "2+3" and evaluates
                    // to 5. Other characters, such as tabs or non-ASCII letters, are passed
                    // through.
                    content[i] = content[i].replaceAll("([a-z])", "");
                    content[i] = content[i].replaceAll("([A-Z])", "");
                    content[i] = content[i].replaceAll(" ","");

                    // A line that is empty after stripping counts as 0, so it adds nothing to the
                    // total and shows as a blank answer line.
                    if(content[i].equals("")) {
                        ansEx[i] = 0.00;
                    }else {
                        try {
                            // Any parse or evaluation failure, such as a trailing operator in
                            // "5+", is turned into 0 for that line instead of aborting the other
                            // lines.
                            ansEx[i] = new ExtendedDoubleEvaluator().evaluate(content[i]);
                        }catch (Exception  e){
                            ansEx[i]  = 0.00;
                        }
                    }
                    // Rounds through text with Locale.US so the formatted value always uses a dot
                    // that Double.valueOf can parse. For example, 10/3 gives 3.3333… and is
                    // formatted as "3.33", which becomes 3.33.
                    ansEx[i] = Double.valueOf(String.format(Locale.US, "%.2f",ansEx[i]));

                    // A zero result prints as an empty line, so "5-5" leaves a blank next to its
                    // line.
                    if(ansEx[i].equals(0.00)){
                        result = result +"\n";
                    }else {
                        result = result + ansEx[i] + "\n";
                    }
                }
            }else{

                expresion = expresion.replaceAll("([a-z])","");
                expresion = expresion.replaceAll("([A-Z])","");
                expresion = expresion.replaceAll(" ","");

                Double ans = 0.00;
                if(!expresion.equals("")) {
                    try {
                        // Unlike the multi-line branch, this result is not rounded, so "10/3"
                        // shows as 3.3333333333333335 in both tvAns and the total line.
                        ans = new ExtendedDoubleEvaluator().evaluate(expresion);
                    }catch (Exception  e){
                        ans  =Double.valueOf("0.00");
                    }
                }
                if(ans.equals(0.00)){
                    result = result +"\n";
                }else {
                    result = result + ans +"\n";
                }
                // Here the total line repeats result as is, trailing newline included, with the
                // "Total:" label followed by three spaces.
                tvTotalAnsResult.setText("Total:   " + result);
            }


            if(!expresion.equals("0.0")) {
                tvAns.setText("" + result);
            }

            // In the single-line branch this tests the stripped text. A line holding only words is
            // therefore treated as empty too, and everything is cleared with indexCounter set back
            // to 1.
            if(expresion.equals("")){
                etExpresion.setText("");
                tvIndex.setText("");
                tvTotalAns.setText("");
                tvTotalAnsResult.setText("");
                tvAns.setText("");
                indexCounter=1;
            }

            // The total sums the already rounded per-line values. For example, "10/3\n10/3" adds
            // 3.33 and 3.33 and shows "Total: 6.66". This format uses the default locale, not
            // Locale.US.
            if(expresion.contains("\n")){

                for(int i=0;i<ansEx.length;i++){
                    totalAns = totalAns+ansEx[i];
                }
                tvTotalAnsResult.setText("Total: " + String.format("%.2f",totalAns));
            }

        } catch (Exception e) {
            // Reached only by failures outside the per-line catches; the answer column is blanked
            // and the total line keeps its last text.
            tvAns.setText("");
            e.printStackTrace();
        }

    }

    /**
     * Registers every editing listener. Each key rebuilds the whole text with the new characters
     * appended at the end, whatever the cursor position, and then moves the cursor to the end.
     */
    private void onDigitClick() {

        ivMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechRecognizerFunction();
            }
        });

        ivCursorBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor arrows only move the visible selection. They stop at 0 and at the
                // text length, and because of the appending above they do not change where keys
                // insert.
                if(etExpresion.getSelectionStart()!=0) {
                    etExpresion.setSelection(etExpresion.getSelectionStart() - 1);
                }
            }
        });

        ivCursorNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(etExpresion.getSelectionStart()<etExpresion.getText().length()) {
                    etExpresion.setSelection(etExpresion.getSelectionStart() + 1);
                }
            }
        });
        // Tapping the field hides the system keyboard so the built-in keypad stays the main input.
        etExpresion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(v);
            }
        });

        // Handles Enter or D-pad center from a keyboard the same way as the on-screen Enter key.
        // Returning true consumes the event so the field does not also insert its own newline.
        // Neither Enter path re-evaluates; answers refresh on the next digit, dot or backspace.
        etExpresion.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)||(keyCode == KeyEvent.KEYCODE_ENTER))) {
                    indexCounter++;
                    indexText();
                    etExpresion.setText(etExpresion.getText()+"\n");
                    etExpresion.setSelection(etExpresion.getText().length());
                    return true;
                }
                return false;
            }
        });

        // Shows or hides the on-screen number pad, switching on its current visibility.
        ivKeyboard123.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ll_123.getVisibility()==View.VISIBLE) {
                    ll_123.setVisibility(View.GONE);
                }else{
                    ll_123.setVisibility(View.VISIBLE);
                }
            }
        });

        ivKeyboardabc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftKeyboard(etExpresion);
            }
        });

        // Hides both the system keyboard and the number pad.
        ivKeyboardShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(etExpresion);
                ll_123.setVisibility(View.GONE);
            }
        });


         ivBackspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content =etExpresion.getText().toString();

                // The counter is lowered before the character is removed, and only when that
                // character is a newline, so the gutter shrinks with the line count. For example,
                // "5\n" with the counter at 2 becomes "5" with the counter at 1.
                if(etExpresion.getText().length()>0) {

                    if(String.valueOf(content.charAt(content.length()-1)).contains("\n")){
                        indexCounter--;
                        indexText();
                    }
                }

                // Always removes the last character of the text, not the one before the cursor. On
                // empty text nothing is removed, and the re-evaluation of "" below clears all
                // outputs and sets indexCounter back to 1.
                if(etExpresion.getText().length()>0) {
                    etExpresion.setText("" + content.substring(0, content.length() - 1));
                }
                etExpresion.setSelection(etExpresion.getText().length());

                CalculateExpression(etExpresion.getText().toString());
            }
        });

        ivEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexCounter++;
                indexText();
                etExpresion.setText(etExpresion.getText()+"\n");
                etExpresion.setSelection(etExpresion.getText().length());
            }
        });

        // The dot, 00 and digit keys share one pattern: append, put the cursor at the end, and
        // re-evaluate so answers update on each keystroke.
        tvDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+".");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"00");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"0");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"1");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"2");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"3");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"4");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"5");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"6");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"7");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"8");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"9");
                etExpresion.setSelection(etExpresion.getText().length());
                CalculateExpression(etExpresion.getText().toString());
            }
        });

        // The operator keys only blank the answer column. The total line keeps its old value until
        // the next digit, dot or backspace triggers evaluation.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"+");
                etExpresion.setSelection(etExpresion.getText().length());
                tvAns.setText("");
            }
        });

        ivSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"-");
                etExpresion.setSelection(etExpresion.getText().length());
                tvAns.setText("");
            }
        });

        ivMul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"*");
                etExpresion.setSelection(etExpresion.getText().length());
                tvAns.setText("");
            }
        });

        ivDiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etExpresion.setText(etExpresion.getText()+"/");
                etExpresion.setSelection(etExpresion.getText().length());
                tvAns.setText("");
            }
        });
    }

    /**
     * Toggles the speech loop, but only when a network connection is reported; offline it just
     * shows a toast and leaves IsSttActive and the loop unchanged. Starting posts the runnable at
     * once, so listening begins immediately and then restarts every five seconds.
     */
    private void SpeechRecognizerFunction() {

        if(isInternetOn()) {
            if (IsSttActive) {
                ivMic.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_off));
                handler.removeCallbacks(runnable);
                IsSttActive = false;
            } else {
                ivMic.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_on));
                handler.post(runnable);
                IsSttActive =true;
            }
        }else{
            Toast.makeText(context,"No Internet connected",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the keyboard only if the view actually takes focus. getContext() requires the fragment
     * to be attached.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard however it was shown, including by the tap on the field itself.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only onEndOfSpeech, onError and onResults act; the remaining callbacks are left empty.
     */
    protected class SpeechRecognitionListener implements RecognitionListener {

        @Override
        @SuppressLint("WrongConstant")
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        /**
         * Setting the flag true first makes SpeechRecognizerFunction take its stop branch, which
         * removes the runnable and shows the mic-off icon. If no network is reported at that
         * moment, it only shows a toast and the loop keeps running.
         */
        @Override
        public void onEndOfSpeech() {
            try {
                    IsSttActive = true;
                    SpeechRecognizerFunction();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Marks speech as active without removing the runnable, so after an error the loop still
         * restarts listening on its next five-second tick.
         */
        @Override
        public void onError(int error) {

            try {
                    IsSttActive = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Appends the top hypothesis after a space and ends it with a newline, then adds a gutter
         * line. Since spaces and letters are later stripped, heard digits join the previous text
         * on that line: "5+3" plus "plus 2" becomes "5+32", which evaluates to 37. A missing
         * result list throws and is only logged.
         */
        @Override
        public void onResults(Bundle results) {
            try {
                    content = "" + etExpresion.getText().toString() + " " + results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0) + "\n";
                    etExpresion.setText(content);
                    indexCounter++;
                    indexText();
                    CalculateExpression(etExpresion.getText().toString());
                    ivMic.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_off));
                    etExpresion.setSelection(etExpresion.getText().length());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    }

    /**
     * True only when an active network exists and reports both connected and available.
     */
    public boolean isInternetOn() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return ((networkInfo != null) && networkInfo.isConnected() && networkInfo.isAvailable());
    }

    /**
     * Rebuilds the whole gutter on each call rather than appending to it. A counter of 3 gives
     * "1\n2\n3\n", and with the counter at 0 the gutter is left empty.
     */
    private void indexText(){

        tvIndex.setText("");

        // Writes 1..indexCounter, one per line.
        for(int i=1;i<=indexCounter;i++){
            tvIndex.setText(""+tvIndex.getText()+i+"\n");
        }
    }

    private void initializeBottomSheet(){
        // BottomSheetBehavior.from throws IllegalArgumentException unless mBottomSheet is a child
        // of a CoordinatorLayout with a BottomSheetBehavior.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(mBottomSheet);

        // Start with the bottom sheet collapsed
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Skips the animation when the fragment is detached, because both helpers call
                // getResources(), which needs an attached fragment.
                if(isAdded()) {
                    transitionBottomSheetBackgroundColor(slideOffset);
                    animateBottomSheetArrows(slideOffset);
                }
            }
        });
    }

    /**
     * Fades from light_gray when collapsed (offset 0) to white when expanded (offset 1).
     */
    private void transitionBottomSheetBackgroundColor(float slideOffset){
        int mSmokeyWhite = getResources().getColor(R.color.light_gray);
        int mWhite = getResources().getColor(R.color.white);
        mBottomSheet.setBackgroundColor(interpolateColor(slideOffset,mSmokeyWhite,mWhite));
    }
    /**
     * The arrows turn in opposite directions, reaching -180 and 180 degrees when the sheet is
     * fully expanded.
     */
    private void animateBottomSheetArrows(float slideOffset){
        mLeftArrow.setRotation(-180 * slideOffset);
        mRightArrow.setRotation(180 * slideOffset);
    }
    /**
     * Interpolates each ARGB channel linearly and repacks them, truncating toward zero. For
     * example, halfway from 0xFF000000 to 0xFFFFFFFF each color channel becomes (int)(0.5*255) =
     * 127, giving 0xFF7F7F7F.
     */
    private int interpolateColor(float fraction, int startColor, int endColor) {
        final int startA = (startColor >> 24) & 0xff;
        final int startR = (startColor >> 16) & 0xff;
        final int startG = (startColor >> 8) & 0xff;
        final int startB = startColor & 0xff;

        final int endA = (endColor >> 24) & 0xff;
        final int endR = (endColor >> 16) & 0xff;
        final int endG = (endColor >> 8) & 0xff;
        final int endB = endColor & 0xff;
        return ((startA + (int)(fraction * (endA - startA))) << 24) |
                ((startR + (int)(fraction * (endR - startR))) << 16) |
                ((startG + (int)(fraction * (endG - startG))) << 8) |
                (startB + (int)(fraction * (endB - startB)));
    }


    /**
     * Asks for a file name, then stores it with text snapshots of the gutter, the expression, the
     * answer column and the total line, exactly as they are shown on screen.
     */
    private void SaveDialogBox() {

        final AlertDialog.Builder AlertBox = new AlertDialog.Builder(context);
        AlertBox.setTitle("Enter File name");
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        AlertBox.setView(input);
        AlertBox.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String filename = input.getText().toString();
                        // The empty-name check is kept here as well, although the button is
                        // disabled while the field is empty.
                        if(!filename.equals("")){
                            NoteEntity noteEntity =new NoteEntity(filename,tvIndex.getText().toString(),etExpresion.getText().toString(),tvAns.getText().toString(),tvTotalAnsResult.getText().toString());
                            viewModel.insertNote(noteEntity);
                            Toast.makeText(context,"File saved successfully.",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context,"Please enter File name.",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        AlertBox.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });

        // getButton only returns the button after the dialog has been shown, so OK is disabled
        // after show(). The TextWatcher then enables it while the name field has any text.
        final AlertDialog alertDialog = AlertBox.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(!input.getText().toString().equals("")) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }else{
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Asks for confirmation before clearing. Yes blanks the editor and every output view; No only
     * dismisses the dialog.
     */
    private void alertNewFileDialogBox(){

        AlertDialog.Builder AlertBox = new AlertDialog.Builder(context);
        AlertBox.setTitle("Reset to new File");

        AlertBox.setMessage("Are you sure to create new File?");

        AlertBox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        etExpresion.setText("");
                        tvIndex.setText("");
                        tvTotalAns.setText("");
                        tvTotalAnsResult.setText("");
                        tvAns.setText("");
                        // After a reset the gutter stays empty until Enter or a speech result
                        // numbers the lines again.
                        indexCounter=1;

                        Toast.makeText(context,"Cleared.",Toast.LENGTH_SHORT).show();
                    }
                });

        AlertBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertBox.create().show();
    }
}
