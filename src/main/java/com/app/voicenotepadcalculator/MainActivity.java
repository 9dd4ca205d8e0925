/*
 * On a fresh start, places a new notepad calculator fragment in the content area. If recording
 * audio is not granted, it then asks for it with request code 1.
 */
package com.app.voicenotepadcalculator;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.app.voicenotepadcalculator.Fragments.Calculator.NotepadCalculatorFragment;

/**
 * The launcher: shows the notepad calculator and asks for the microphone that speech input needs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state means a first creation; after recreation the fragment manager restores the
        // existing fragment, and replacing it again would swap in a new one.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, NotepadCalculatorFragment.newInstance()).commit();
        }
        // Checked on every creation, so a refused permission is asked for again next time.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }
}
