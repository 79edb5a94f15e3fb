/*
 * Shows the settings layout under its own toolbar, which must become the action bar before its
 * title and up arrow can be set.
 */
package com.lornevo.mx.video.mxlite.player;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The settings screen the main menu opens: its toolbar, titled Settings, with up navigation.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow only finishes this activity, which returns to the screen beneath it.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
