/*
 * Drives the launcher activity under Robolectric and checks what keypad, voice, menu and
 * bottom-sheet actions show in the four text views: gutter, editor, answer column and total. Each
 * test gets a fresh activity from start. tap and click run the main looper's queued work after
 * every action, so posted effects have landed before the next step. Menu results are read back
 * through the latest AlertDialog and toasts, analytics through the log tag, and saved rows by
 * opening the Room file with SQLite.
 */
package com.app.voicenotepadcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.app.voicenotepadcalculator.Fragments.SaveData.SaveCalculationModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotepadCalculatorTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start, resume and visible, so views and menu
        // exist before a test acts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Idling after each click lets one key's posted work finish before the next key is pressed.
     */
    private void tap(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertScreen(String gutter, String editor, String answers, String total) {
        assertEquals(gutter, text(R.id.tv_index));
        assertEquals(editor, text(R.id.et_expresion));
        assertEquals(answers, text(R.id.tv_ans));
        assertEquals(total, text(R.id.tv_total_ans_result));
    }

    /**
     * Returns the newest dialog seen so far; for a menu item that opens none, this is an earlier
     * dialog or null.
     */
    private AlertDialog menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The two mic icons are told apart by the drawable resource they were created from, not by
     * pixels.
     */
    private int micIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_mic)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsAnEmptyNotepadAndReportsTheScreen() {
        assertEquals("Notepad Calculator", activity.getSupportActionBar().getTitle());
        assertScreen("", "", "", "");
        assertEquals("screen_view: Notepad Calculator", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void keypadEvaluatesEachLineAndSumsTheTotal() {
        // Two lines: 2+3 gives 5.0 and 4*2 gives 8.0; with several lines the total is the
        // two-decimal sum, 13.00.
        tap(R.id.tv_2, R.id.iv_add, R.id.tv_3, R.id.iv_enter, R.id.tv_4, R.id.iv_mul, R.id.tv_2);
        assertScreen("1\n2\n", "2+3\n4*2", "5.0\n8.0\n", "Total: 13.00");
    }

    @Test
    public void linesAreRoundedAndAFailingLineCountsZero() {
        tap(R.id.tv_5, R.id.iv_add, R.id.iv_enter, R.id.tv_2, R.id.iv_div, R.id.tv_3);
        assertEquals("\n0.67\n", text(R.id.tv_ans));
        assertEquals("Total: 0.67", text(R.id.tv_total_ans_result));
        Locale.setDefault(Locale.GERMANY);
        tap(R.id.tv_3);
        assertEquals("\n0.06\n", text(R.id.tv_ans));
        assertEquals("Total: 0,06", text(R.id.tv_total_ans_result));
    }

    @Test
    public void aSingleLineIsNotRoundedAndWordsAloneClearAll() {
        // With one line the answer keeps full precision and the total uses a padded, newline-ended
        // layout instead of two decimals.
        tap(R.id.tv_2, R.id.iv_div, R.id.tv_3);
        assertScreen("", "2/3", "0.6666666666666666\n", "Total:   0.6666666666666666\n");
        ((EditText) activity.findViewById(R.id.et_expresion)).setText("ten 5");
        // Backspace leaves "ten " plus a space, a line of words with no digits, and all four views
        // end empty, editor included.
        tap(R.id.iv_backspace);
        assertScreen("", "", "", "");
    }

    @Test
    public void operatorKeysAppendTheirSignWithoutRecomputing() {
        // The operator keys add their signs; the answer column ends empty while the total keeps
        // the 6.0 from the digit.
        tap(R.id.tv_6, R.id.iv_add, R.id.iv_sub, R.id.iv_mul, R.id.iv_div);
        assertScreen("", "6+-*/", "", "Total:   6.0\n");
    }

    @Test
    public void enterKeysStartANumberedLine() {
        // Enter on an empty editor numbers both the empty first line and the new one.
        tap(R.id.iv_enter);
        assertScreen("1\n2\n", "\n", "", "");
        // A hardware Enter key sent to the editor adds a line and a gutter number just as the
        // keypad key does.
        activity.findViewById(R.id.et_expresion).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertScreen("1\n2\n3\n", "\n\n", "", "");
    }

    @Test
    public void backspaceRemovesTheLastCharacterAndItsLineNumber() {
        // The second line is empty after backspace, so only 7.0 is listed while the gutter and
        // two-decimal total remain.
        tap(R.id.tv_7, R.id.iv_enter, R.id.tv_8, R.id.iv_backspace);
        assertScreen("1\n2\n", "7\n", "7.0\n", "Total: 7.00");
        // Removing the newline drops the second gutter number and switches the total to the
        // single-line layout, yet the gutter keeps 1.
        tap(R.id.iv_backspace);
        assertScreen("1\n", "7", "7.0\n", "Total:   7.0\n");
        // The second backspace acts on an already empty editor and must leave everything empty.
        tap(R.id.iv_backspace, R.id.iv_backspace);
        assertScreen("", "", "", "");
    }

    @Test
    public void cursorKeysMoveByOneWithinTheText() {
        EditText editor = activity.findViewById(R.id.et_expresion);
        tap(R.id.tv_1, R.id.tv_2, R.id.iv_cursor_back);
        assertEquals(1, editor.getSelectionStart());
        // Starting from 1, two steps back stop at 0 and three forward stop at 2, the text length,
        // so moves are clamped to the text.
        tap(R.id.iv_cursor_back, R.id.iv_cursor_back);
        assertEquals(0, editor.getSelectionStart());
        tap(R.id.iv_cursor_next, R.id.iv_cursor_next, R.id.iv_cursor_next);
        assertEquals(2, editor.getSelectionStart());
    }

    @Test
    public void keyboardKeysToggleTheKeypadAndTheSystemKeyboard() {
        View keypad = activity.findViewById(R.id.ll_123);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The 123 key hides the keypad; pressing it again and then abc brings the keypad back and
        // raises the system keyboard.
        tap(R.id.iv_keyboard_123);
        assertEquals(View.GONE, keypad.getVisibility());
        tap(R.id.iv_keyboard_123, R.id.iv_keyboard_abc);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        tap(R.id.iv_keyboard_show);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(View.GONE, keypad.getVisibility());
    }

    @Test
    public void voiceInputAppendsAndComputesTheSpokenLine() {
        tap(R.id.iv_mic);
        assertEquals(R.drawable.ic_mic_on, micIcon());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("en", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        // The result is appended as a space, the words and a newline, then computed like a typed
        // line: 5+5 gives 10.0.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("5+5")));
        shadowOf(recognizer).triggerOnResults(results);
        assertScreen("1\n2\n", " 5+5\n", "10.0\n", "Total: 10.00");
        shadowOf(recognizer).triggerOnEndOfSpeech();
        assertEquals(R.drawable.ic_mic_off, micIcon());
        // After end of speech, six seconds of idling must leave nothing queued, so delayed work
        // from the session ends within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Listening again and then destroying the activity must destroy the recognizer and leave
        // no queued work.
        tap(R.id.iv_mic);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(recognizer).isDestroyed());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void voiceInputWithoutANetworkOnlySaysSo() {
        // With no active network, a recognizer object still exists, but the mic tap only shows a
        // toast and sends no intent.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.iv_mic);
        assertEquals("No Internet connected", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_mic_off, micIcon());
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    @Test
    public void newFileClearsOnlyWhenConfirmed() {
        tap(R.id.tv_5);
        // Cancelling keeps the line unchanged; confirming clears all four views.
        click(menu(R.id.action_new_file), DialogInterface.BUTTON_NEGATIVE);
        assertScreen("", "5", "5.0\n", "Total:   5.0\n");
        click(menu(R.id.action_new_file), DialogInterface.BUTTON_POSITIVE);
        assertScreen("", "", "", "");
        assertEquals("Cleared.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveStoresTheScreenAsDisplayed() throws InterruptedException {
        // With nothing typed, save shows only a toast and opens no dialog.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("An Empty File cannot be saved.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(R.id.tv_9, R.id.iv_enter, R.id.tv_1);
        for (String name : new String[]{"calc1", "calc2"}) {
            AlertDialog dialog = menu(R.id.action_save);
            // Each save button stays disabled until a name is typed.
            assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            ((EditText) shadowOf(dialog).getView()).setText(name);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("File saved successfully.", ShadowToast.getTextOfLatestToast());
        }
        // Room's file lies under the model's Application: the default factory is a process-wide
        // singleton, so under Robolectric that is the first test's Application.
        File file = ViewModelProviders.of(activity).get(SaveCalculationModel.class).getApplication().getDatabasePath("notes.db");
        List<List<String>> rows = new ArrayList<>();
        // Inserts run on a background executor, so the file is polled every 50 ms, up to 100 times
        // or about five seconds, until two rows appear.
        for (int wait = 0; rows.size() < 2 && wait < 100; wait++) {
            Thread.sleep(50);
            rows.clear();
            // Opening fails with SQLiteException while the file or table does not exist yet; the
            // empty catch lets the loop retry. index is quoted because it is an SQL keyword.
            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = database.rawQuery("SELECT fileName, `index`, expression, answers, total FROM notes ORDER BY id", null)) {
                while (cursor.moveToNext()) {
                    rows.add(Arrays.asList(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
                }
            } catch (SQLiteException notWrittenYet) {
            }
        }
        // Each row keeps the four strings exactly as displayed, identical for both names.
        assertEquals(Arrays.asList(Arrays.asList("calc1", "1\n2\n", "9\n1", "9.0\n1.0\n", "Total: 10.00"),
                Arrays.asList("calc2", "1\n2\n", "9\n1", "9.0\n1.0\n", "Total: 10.00")), rows);
    }

    @Test
    public void bottomSheetTurnsItsArrowsAndColourAsItSlides() {
        View sheet = activity.findViewById(R.id.bottom_sheet);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        // After expanding and two seconds of idling, the arrows have turned half a circle in
        // opposite directions and the background is white.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(-180f, activity.findViewById(R.id.bottom_sheet_left_arrow).getRotation(), 0f);
        assertEquals(180f, activity.findViewById(R.id.bottom_sheet_right_arrow).getRotation(), 0f);
        assertEquals(activity.getColor(R.color.white), ((ColorDrawable) sheet.getBackground()).getColor());
        // Collapsing returns both arrows to zero and the background to light gray.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0f, activity.findViewById(R.id.bottom_sheet_left_arrow).getRotation(), 0f);
        assertEquals(0f, activity.findViewById(R.id.bottom_sheet_right_arrow).getRotation(), 0f);
        assertEquals(activity.getColor(R.color.light_gray), ((ColorDrawable) sheet.getBackground()).getColor());
    }
}
