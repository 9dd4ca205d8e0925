/*
 * Launches the app's activity under Robolectric, replays the taps property one entry at a time and
 * prints the resulting state. Each entry is applied to the latest dialog, the latest speech
 * recognizer, a view or a menu item, and the main looper is idled after each. The output gives the
 * title, analytics log lines, the four text views, the latest toast and any dialog still showing.
 * When shot is set, it also gives a PNG of the window.
 */
package com.app.voicenotepadcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start command, with Robolectric as the Android host: starts the manifest's LAUNCHER activity,
 * delivers the taps given in -Dtaps in order, then prints what the screen shows.
 * mvn -q test -Dtest=RunApp -Dtaps=tv_2,iv_add,tv_3 [-Dshot=screen.png]
 * A tap is a view or menu item id name, positive or negative (the dialog's buttons), text:WORDS
 * (typed into the dialog's field) or say:WORDS (a speech recognition result).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Resolving through the package manager starts whatever activity the manifest marks for
        // launch, not a fixed class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.app.voicenotepadcalculator");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Taps are split on commas, so text: and say: words cannot hold a comma; with no property,
        // the single empty entry is skipped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            // Read before each tap: positive, negative and text: act on the newest dialog, which
            // an earlier tap must have opened.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (tap.equals("positive") || tap.equals("negative")) {
                dialog.getButton(tap.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (tap.startsWith("text:")) {
                ((EditText) shadowOf(dialog).getView()).setText(tap.substring(5));
            } else if (tap.startsWith("say:")) {
                Bundle results = new Bundle();
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(tap.substring(4))));
                // say: needs a recognizer created by an earlier mic tap; the words become its
                // single recognition result.
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
            } else if (!tap.isEmpty()) {
                // The name is looked up as an id resource; when no view has that id, it is clicked
                // as a menu item instead.
                int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
                View view = activity.findViewById(id);
                if (view != null) {
                    view.performClick();
                } else {
                    shadowOf(activity).clickMenuItem(id);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("title:   " + activity.getSupportActionBar().getTitle());
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            System.out.println("log:     " + log.tag + ": " + log.msg);
        }
        String[] names = {"gutter", "editor", "answers", "total"};
        int[] ids = {R.id.tv_index, R.id.et_expresion, R.id.tv_ans, R.id.tv_total_ans_result};
        for (int i = 0; i < ids.length; i++) {
            // Labels are padded to eight columns and newlines are printed as \n, keeping each view
            // on one line.
            System.out.printf("%-8s \"%s\"%n", names[i] + ":", ((TextView) activity.findViewById(ids[i])).getText().toString().replace("\n", "\\n"));
        }
        System.out.println("toast:   " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Printed only while still showing, with title, message and button labels, marking a
        // disabled save button.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:  " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + (dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled() ? "" : " (disabled)")
                    + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
        String shot = System.getProperty("shot");
        if (shot != null) {
            // The decor view is drawn into a bitmap of its own size; native graphics mode makes
            // that drawing produce real pixels, and PNG ignores the quality setting.
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("shot:    " + shot);
        }
    }
}
