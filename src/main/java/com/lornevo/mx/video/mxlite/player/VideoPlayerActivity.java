/*
 * Drives one MediaPlayer through the playlist. play resets the player and prepares it
 * asynchronously. The prepared listener then sizes the surface, starts playback and shows the
 * controller. VideoControllerView reads and commands playback through the MediaPlayerControl
 * methods. The prepared flag gates those methods, so calls made before preparation or after
 * onDestroy do nothing or return defaults. The SurfaceHolder callbacks attach and detach the
 * display as the surface comes and goes.
 */
package com.lornevo.mx.video.mxlite.player;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.model.VideoItem;
import app.player.ui.VideoControllerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen. It plays the chosen entry of the list it is given ("video_info" bundle:
 * "video_index", "video_list") with MediaPlayer on a SurfaceView, under a VideoControllerView.
 * MediaPlayer answers position and duration only once prepared, so until then they read 0.
 */
public class VideoPlayerActivity extends AppCompatActivity implements VideoControllerView.MediaPlayerControl,
        SurfaceHolder.Callback {

    public List<VideoItem> playlist = new ArrayList<>();
    public int videoIndex;
    public MediaPlayer player;
    public SurfaceView surfaceView;
    public ProgressBar loading;
    public VideoControllerView controller;
    /**
     * Set by the prepared listener and cleared by play and onDestroy; it gates every MediaPlayer
     * call below.
     */
    public boolean prepared;
    /**
     * Set by the completion listener; start and seekTo clear it, so replaying or scrubbing after
     * the end reads as not completed.
     */
    public boolean completed;
    public int bufferPercentage;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Bundle info = getIntent().getBundleExtra("video_info");
        videoIndex = info.getInt("video_index");
        // An unchecked cast of the serialized list; videoIndex must be a valid index into it, as
        // the get calls below assume.
        playlist = (List<VideoItem>) info.getSerializable("video_list");
        surfaceView = findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        loading = findViewById(R.id.loading);

        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            loading.setVisibility(View.GONE);
            // Sizing waits for this callback because the video's width and height read 0 before
            // preparation.
            setAspectRatio("Fit Screen");
            start();
            // The language button gets the audio-track count, which getTrackInfo can give only
            // once the player is prepared.
            controller.updateLanguageButton(audioTracks().size());
            controller.show();
        });
        player.setOnCompletionListener(mp -> completed = true);
        player.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);

        // The anchor holds the SurfaceView and the spinner; the controller attaches itself as
        // the third child.
        VideoControllerView.Builder builder = new VideoControllerView.Builder(this, this);
        builder.title = playlist.get(videoIndex).title;
        builder.surfaceView = surfaceView;
        builder.anchorView = findViewById(R.id.video_anchor);
        // The controller must exist before play below, which sets its title, and before the
        // prepared listener runs.
        controller = new VideoControllerView(builder);
        play(videoIndex);
    }

    public void play(int index) {
        videoIndex = index;
        prepared = false;
        completed = false;
        // reset returns a reused player to its idle state, which setDataSource requires; the
        // previous source and any preparation in progress are dropped.
        player.reset();
        loading.setVisibility(View.VISIBLE);
        controller.setVideoTitle(playlist.get(index).title);
        try {
            player.setDataSource(playlist.get(index).path);
            // Returns at once; prepared turns true only in the listener, so the controls stay
            // inert in the meantime.
            player.prepareAsync();
        } catch (IOException e) {
            finish();
        }
    }

    public void playNext() {
        // At the last entry nothing happens: with 3 items and index 2, the check 3 < 3 fails.
        if (videoIndex + 1 < playlist.size()) play(videoIndex + 1);
    }

    public void playPrevious() {
        if (videoIndex > 0) play(videoIndex - 1);
    }

    /**
     * The indexes in getTrackInfo() of the video's audio tracks.
     */
    public List<Integer> audioTracks() {
        // The indexes are into the full track array, which is what selectTrack expects: tracks
        // [video, audio, audio] give [1, 2].
        List<Integer> tracks = new ArrayList<>();
        MediaPlayer.TrackInfo[] trackInfo = player.getTrackInfo();
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) tracks.add(i);
        }
        return tracks;
    }

    public void showAudioTracks() {
        List<Integer> tracks = audioTracks();
        MediaPlayer.TrackInfo[] trackInfo = player.getTrackInfo();
        String[] names = new String[tracks.size()];
        for (int i = 0; i < names.length; i++) {
            // Labels count audio tracks from 1, while which maps back through tracks: in that
            // example, picking the second label selects getTrackInfo index 2.
            names[i] = "Track " + (i + 1) + " (" + trackInfo[tracks.get(i)].getLanguage() + ")";
        }
        new AlertDialog.Builder(this)
                .setItems(names, (dialog, which) -> player.selectTrack(tracks.get(which)))
                .show();
    }

    @Override
    public void start() {
        // Before preparation the call is ignored; playback then starts from the prepared listener.
        if (!prepared) return;
        completed = false;
        player.start();
    }

    @Override
    public void pause() {
        if (prepared) player.pause();
    }

    @Override
    public void seekTo(int pos) {
        if (!prepared) return;
        completed = false;
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public void toggleRotation() {
        // Any orientation other than landscape, such as portrait, requests landscape; landscape
        // requests portrait.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Sizes the picture on the full screen: "Fit Screen" shows all of it, "Crop" fills the screen,
     * "Stretch" fills it out of proportion, "100%" keeps the video's own pixels.
     */
    @Override
    public void setAspectRatio(String aspectRatio) {
        DisplayMetrics screen = getResources().getDisplayMetrics();
        float videoWidth = player.getVideoWidth();
        float videoHeight = player.getVideoHeight();
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // While no video size is known, every mode falls back to filling the parent, which also
        // avoids dividing by zero.
        if (aspectRatio.equals("Stretch") || videoWidth == 0 || videoHeight == 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (aspectRatio.equals("100%")) {
            params.width = (int) videoWidth;
            params.height = (int) videoHeight;
        } else {
            float widthScale = screen.widthPixels / videoWidth;
            float heightScale = screen.heightPixels / videoHeight;
            // Any other name takes the Fit Screen path. Worked case, with a 1080x1920 screen and a
            // 1280x720 video: the scales are 0.84375 and about 2.667. Fit Screen takes the
            // smaller, giving 1080x608; Crop takes the larger, giving 3413x1920.
            float scale = aspectRatio.equals("Crop") ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
            params.width = Math.round(videoWidth * scale);
            params.height = Math.round(videoHeight * scale);
        }
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player can draw only once a surface exists, so the display is attached here rather
        // than in onCreate.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching keeps the player from drawing into a surface that is gone.
        player.setDisplay(null);
    }

    @Override
    public void onDestroy() {
        // Cleared before release, so controller calls arriving afterwards hit the guards instead
        // of a released player.
        prepared = false;
        player.release();
        super.onDestroy();
    }
}
