/*
 * Launch screen that asks for storage write permission as soon as it is created. If permission is
 * granted, a Timer waits 1000 ms, then the splash finishes itself and opens MainActivity; if it is
 * denied, a toast is shown and the splash closes. For request code 44 it forwards a successful
 * result to its caller.
 */
package com.lornevo.mx.video.mxlite.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Request code 12 has to match the case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12: {
                // An empty grantResults counts as denied.
                boolean writePermissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (writePermissionGranted) {
                    final Timer timer = new Timer();
                    // The task runs on the Timer's background thread, and finish and startActivity
                    // are called from there.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The only task, so cancelling ends the Timer's thread once it returns.
                            timer.cancel();
                            finish();
                            startActivity(new Intent(Splash.this, MainActivity.class));

                        }
                    }, 1000L);
                } else {
                    Toast.makeText(this, getString(R.string.storage_permission_denied), Toast.LENGTH_LONG).show();
                    finish();

                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 44) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

}
