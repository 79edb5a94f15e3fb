/*
 * Builds and drives the on-screen playback controls laid over a video: a top bar with back, title
 * and audio-track buttons, a bottom bar with play/pause, seek, scale, lock and playlist buttons,
 * and a center overlay for brightness and volume drags. Player operations go through the
 * MediaPlayerControl interface, while playlist and track actions go to the owning
 * VideoPlayerActivity. A ControllerHandler carries two messages: a delayed hide, and a progress
 * tick that refreshes the seek bar and time labels while the bars show and playback runs. Each
 * show() restarts the hide timer, so most button handlers call it to keep the bars up. Touches
 * reach a GestureDetector, whose listener calls back into the GestureListener methods for taps,
 * double-tap seeks and drags.
 */
package app.player.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.gesture.GestureDetectorListener;
import app.player.gesture.GestureListener;

import androidx.core.view.ViewCompat;

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import com.lornevo.mx.video.mxlite.player.R;
import com.lornevo.mx.video.mxlite.player.VideoPlayerActivity;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Formatter;
import java.util.Locale;

/**
 * There is no (Context, AttributeSet) constructor, so this view can only be created in code from a
 * Builder.
 */
@SuppressLint("ViewConstructor")
public class VideoControllerView extends FrameLayout implements GestureListener {

    public VideoPlayerActivity activity;
    public MediaPlayerControl playerControl;
    public String videoTitle;

    public View controllerView, topLayout, bottomLayout;
    public ViewGroup anchorView;
    public boolean seekEnabled, volumeEnabled, brightnessEnabled;
    public ImageButton backButton, pauseButton, fullscreenButton, rotationButton, previousButton, nextButton, lockButton;
    public ImageView languageTrackButton;
    public TextView titleView, currentTimeView, totalTimeView, infoView, volumeBrightnessText;
    public RelativeLayout centerLayout;
    public ProgressBar volumeBrightnessBar;
    public ImageView volumeBrightnessIcon;

    /**
     * Drawable resource ids copied from the Builder; pauseIcon is shown while playing and playIcon
     * while paused.
     */
    public int backIcon, playIcon, pauseIcon, unlockIcon, lockIcon;

    /**
     * Reused by formatTime on every call; the builder is cleared before each format because
     * Formatter appends to it.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;

    public ViewConfiguration viewConfiguration;
    public GestureDetector gestureDetector;

    /**
     * Playback operations the controller needs; positions and durations are used as milliseconds
     * and getBufferPercentage as a 0–100 value.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        void seekTo(int pos);

        boolean isPlaying();

        boolean isCompleted();

        int getDuration();

        int getCurrentPosition();

        int getBufferPercentage();

        void toggleRotation();

        void setAspectRatio(String aspectRatio);

        void onBack();
    }

    /**
     * Milliseconds the bars stay up after the latest show() before message 1 hides them.
     */
    private static final int sDefaultTimeout = 6000;
    /**
     * Message code for the progress tick; the hide message uses the literal 1.
     */
    static final int SHOW_PROGRESS = 2;

    /**
     * Indexed by scaleMode; the chosen name is passed to setAspectRatio and also shown in the info
     * toast.
     */
    public String[] scaleModeNames = new String[]{"Fit Screen", "Crop", "Stretch", "100%"};
    public int[] scaleModeIcons = new int[]{R.mipmap.ic_crop, R.mipmap.ic_stretch, R.mipmap.ic_100, R.mipmap.ic_fit_screen};

    /**
     * Index of the next scale mode to apply, cycling 1, 2, 3, 0; it starts at 1, so the first tap
     * applies index 1.
     */
    public int scaleMode = 1;
    public SeekBar seekBar;
    /**
     * True while the user drags the seek bar; updateProgress and the progress tick stand down
     * meanwhile.
     */
    public boolean dragging;
    public boolean locked = false;
    public boolean showing;
    public boolean fastSeeking = false;
    /**
     * Set by AudioFocusListener when it pauses on focus loss, so a later focus gain resumes only
     * that pause.
     */
    public boolean pausedByFocus = false;
    public int maxVolume;
    /**
     * -1 means no level has been captured for the current drag; onTouchEvent resets both values to
     * -1 on ACTION_UP, so each gesture starts from the live level.
     */
    public float savedBrightness = -1;
    public int savedVolume = -1;
    public AudioManager audioManager;

    /**
     * Holds the controller through a WeakReference, so delayed messages still queued do not keep
     * the view reachable; messages that arrive after it is collected, or before a player is set,
     * are dropped.
     */
    public static class ControllerHandler extends Handler {
        public final WeakReference<VideoControllerView> controllerRef;

        public ControllerHandler(VideoControllerView controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView controller = controllerRef.get();

            if (controller == null || controller.playerControl == null) {
                return;
            }

            // Code 1 hides the bars; SHOW_PROGRESS refreshes progress and reschedules itself.
            switch (msg.what) {
                case 1:
                    controller.hide();
                    break;
                case SHOW_PROGRESS:
                    int pos = controller.updateProgress();
                    // The tick repeats only while the user is not dragging, the bars are showing
                    // and playback runs; otherwise the loop ends until something sends
                    // SHOW_PROGRESS again.
                    if (!controller.dragging && controller.showing && controller.playerControl.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aims the next tick at the next whole second of playback: at position
                        // 12,345 ms the delay is 1000 - 345 = 655 ms, so the seconds label changes
                        // on time.
                        sendMessageDelayed(msg, (1000 - (pos % 1000)));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created during field initialization, before the constructor body's show() queues messages on
     * it.
     */
    public Handler eventHandler = new ControllerHandler(this);
    /**
     * Separate handler for the info toast, so clearing its queue in showInfo never removes the
     * hide or progress messages.
     */
    public Handler uiHandler = new Handler();

    /**
     * Copies the builder's settings, applies a starting window brightness, inflates the controls
     * into the anchor and shows them; setAnchorView must run before show() because show() needs
     * anchorView and the inflated bars.
     */
    public VideoControllerView(Builder builder) {
        super(builder.activity);
        // The cast requires the builder's activity to be a VideoPlayerActivity, which supplies the
        // playlist, playNext/playPrevious and showAudioTracks.
        activity = (VideoPlayerActivity) builder.activity;
        this.playerControl = builder.playerControl;
        this.videoTitle = builder.title;
        this.seekEnabled = builder.seekEnabled;
        this.volumeEnabled = builder.volumeEnabled;
        this.brightnessEnabled = builder.brightnessEnabled;

        this.backIcon = builder.backIcon;
        this.pauseIcon = builder.pauseIcon;
        this.playIcon = builder.playIcon;
        this.unlockIcon = builder.unlockIcon;
        this.lockIcon = builder.lockIcon;

        // Switches the system brightness mode to manual before the window brightness below is set.
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        try {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();

            // When the stored value equals 101, the window takes the system brightness scaled from
            // its 0–255 range to 0–1 (128 becomes about 0.502); otherwise the stored value is used
            // directly.
            if (AppUtils.getSavedBrightness(getContext()) == 101) {
                layoutParams.screenBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } else {
                layoutParams.screenBrightness = AppUtils.getSavedBrightness(getContext());
            }
            activity.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setAnchorView(builder.anchorView);

        show(); // show controller
    }

    /**
     * Inflates media_controller, looks up every control, wires its click listener and adds the
     * inflated tree to this view; it also requests audio focus and creates the gesture detector.
     */
    private void setAnchorView(ViewGroup anchor) {
        anchorView = anchor;
        LayoutParams frameLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clears earlier children so a repeated call does not stack a second copy of the controls.
        removeAllViews();
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controllerView = inflate.inflate(R.layout.media_controller, null);

        topLayout = controllerView.findViewById(R.id.layout_top);
        bottomLayout = controllerView.findViewById(R.id.layout_bottom);

        backButton = controllerView.findViewById(R.id.top_back);
        backButton.setImageResource(backIcon);
        if (backButton != null) {
            backButton.requestFocus();
            backButton.setOnClickListener(backClickListener);
        }

        titleView = controllerView.findViewById(R.id.top_title);

        centerLayout = controllerView.findViewById(R.id.layout_center);
        // The brightness/volume overlay starts hidden and appears only during a drag.
        centerLayout.setVisibility(View.GONE);

        volumeBrightnessText = controllerView.findViewById(R.id.tv_volume_brightness);
        volumeBrightnessBar = controllerView.findViewById(R.id.prg_volume_brightness);
        volumeBrightnessIcon = controllerView.findViewById(R.id.iv_volume_brightness);

        infoView = controllerView.findViewById(R.id.tv_info);

        rotationButton = controllerView.findViewById(R.id.ib_rotation);
        pauseButton = controllerView.findViewById(R.id.bottom_pause);
        lockButton = controllerView.findViewById(R.id.bottom_lock);
        nextButton = controllerView.findViewById(R.id.bottom_next);
        previousButton = controllerView.findViewById(R.id.bottom_previous);

        // With an empty playlist, next and previous stay INVISIBLE and keep their layout space;
        // applyLockState repeats this rule on unlock.
        nextButton.setVisibility(activity.playlist.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        previousButton.setVisibility(activity.playlist.size() == 0 ? View.INVISIBLE : View.VISIBLE);

        fullscreenButton = controllerView.findViewById(R.id.bottom_fullscreen);
        seekBar = controllerView.findViewById(R.id.bottom_seekbar);
        languageTrackButton = controllerView.findViewById(R.id.top_languageTrack);
        languageTrackButton.setOnClickListener(languageClickListener);

        viewConfiguration = ViewConfiguration.get(activity);
        viewConfiguration.getScaledTouchSlop();

        if (rotationButton != null) {
            rotationButton.setOnClickListener(rotationClickListener);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(nextClickListener);
        }

        if (previousButton != null) {
            previousButton.setOnClickListener(previousClickListener);
        }

        if (lockButton != null) {
            lockButton.setOnClickListener(lockClickListener);
        }

        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(scaleClickListener);
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // The seek bar works in thousandths of the duration; updateProgress and
            // onProgressChanged both convert with this 1000 scale.
            seekBar.setMax(1000);
        }

        totalTimeView = controllerView.findViewById(R.id.bottom_time);
        currentTimeView = controllerView.findViewById(R.id.bottom_time_current);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        KeyguardManager myKM = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        String isKeyProtected = myKM.inKeyguardRestrictedInputMode() ? "Lock" : "UnLock";
        Log.d("PlayerLockState", isKeyProtected);
        addView(controllerView, frameLayoutParams);

        // Audio focus is requested only when volume gestures are enabled, and audioManager and
        // maxVolume are set only then, so the volume branch of adjustBrightnessOrVolume checks the
        // same flag before using them.
        if (volumeEnabled) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.requestAudioFocus(new AudioFocusListener(this),
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // onTouchEvent feeds touches to this detector; its listener calls back into the
        // GestureListener methods of this class.
        gestureDetector = new GestureDetector(activity, new GestureDetectorListener(activity, this));
    }

    /**
     * Shows the audio-track button only when there are at least two tracks to choose from.
     */
    public void updateLanguageButton(int audioTracksSize) {
        languageTrackButton.setVisibility(audioTracksSize > 1 ? VISIBLE : GONE);
    }

    /**
     * When not already showing, attaches the bars and animates them in; in every case it then
     * refreshes progress, restarts the hide timer and starts the progress tick.
     */
    public void show() {
        if (!showing && anchorView != null) {
            LayoutParams frameLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The controller is attached to the anchor only when the anchor holds exactly two
            // children.
            if (anchorView.getChildCount() == 2) {
                anchorView.addView(VideoControllerView.this, frameLayoutParams);
            }

            ViewTarget topLayoutViewTarget = new ViewTarget(topLayout);
            // once laid out, move both bars off-screen and slide them back into place
            TransitionCallback animateFromTop = new Transition(this) {
                @Override
                public void start(ViewTarget target) {
                    ViewTarget.ViewAnimator topAnimator = target.animate();
                    // The top bar is pushed up by its own height (a 120 px bar starts at -120) and
                    // returns to 0 in 300 ms; the bottom bar gets the same start delay and starts
                    // one bottom-bar height below its place.
                    float topStart = -topLayout.getHeight();
                    View topView = topAnimator.target.view;
                    if (topView != null) {
                        ViewCompat.setTranslationY(topView, topStart);
                    }
                    topAnimator.animator.translationY(0);
                    topAnimator.animator.setDuration(300);

                    ViewTarget.ViewAnimator bottomAnimator = topAnimator.copyStartDelay(bottomLayout);
                    float bottomStart = bottomLayout.getHeight();
                    View bottomView = bottomAnimator.target.view;
                    if (bottomView != null) {
                        ViewCompat.setTranslationY(bottomView, bottomStart);
                    }
                    bottomAnimator.animator.translationY(0);
                    bottomAnimator.animator.setDuration(300);
                    bottomAnimator.host = new HostAdapter(this);
                }
            };
            topLayoutViewTarget.view.getViewTreeObserver()
                    .addOnPreDrawListener(new PreDrawListener(topLayoutViewTarget, animateFromTop));
        }
        updateProgress();
        if (pauseButton != null) {
            pauseButton.requestFocus();
        }

        // Restarts the auto-hide countdown: any pending hide is removed and a new one is queued
        // 6000 ms out, so each show() pushes the hide back. The message just obtained is not
        // queued yet, so the removal does not drop it.
        Message msg = eventHandler.obtainMessage(1);
        eventHandler.removeMessages(1);
        eventHandler.sendMessageDelayed(msg, sDefaultTimeout);
        updatePlayPauseIcon();
        // Starts the progress loop; ControllerHandler keeps it going only under its own
        // conditions.
        eventHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Does nothing without an anchor; otherwise it slides the top bar up and the bottom bar down
     * by their own heights over 300 ms. The end action stops the progress tick, marks the bars
     * hidden and puts the window into immersive fullscreen.
     */
    public void hide() {
        if (anchorView == null) return;

        ViewTarget topLayoutViewTarget = new ViewTarget(topLayout);
        ViewTarget.ViewAnimator topAnimator = new ViewTarget.ViewAnimator(topLayoutViewTarget);
        topAnimator.animator.translationY(-topLayout.getHeight());
        topAnimator.animator.setDuration(300);
        ViewTarget.ViewAnimator bottomAnimator = topAnimator.copyStartDelay(bottomLayout);
        bottomAnimator.animator.translationY(bottomLayout.getHeight());
        bottomAnimator.animator.setDuration(300);
        bottomAnimator.endAction = new EndAction() {
            @Override
            public void run() {
                eventHandler.removeMessages(SHOW_PROGRESS);
                showing = false;
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        };
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Formats milliseconds as mm:ss, or as h:mm:ss from one hour up: 65,000 gives "01:05", and
     * 3,725,000 is 3725 s, giving "1:02:05". Sub-second remainders are dropped.
     */
    public String formatTime(int time) {
        int totalSeconds = time / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends to formatBuilder, so it is cleared first; without this, each result
        // would also contain every earlier one.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Builds the "position / duration" text for the double-tap seek toast, passing both values to
     * AppUtils.formatDuration as strings.
     */
    public final String formatTimes(int position, int duration) {
        return AppUtils.formatDuration(position + "") + " / " + AppUtils.formatDuration(duration + "");
    }

    /**
     * Shows the text at full opacity, then after 500 ms fades it out over 200 ms and hides the
     * view; a new call cancels any fade still waiting, so rapid calls keep the latest text up.
     */
    public void showInfo(String infoText) {
        infoView.setVisibility(View.VISIBLE);
        infoView.setAlpha(1);
        infoView.setText(infoText);

        // Within this class, uiHandler carries only these fades, so clearing it drops only the
        // previous pending fade.
        uiHandler.removeCallbacksAndMessages(null);

        uiHandler.postDelayed(() -> {
            ViewTarget target = new ViewTarget(infoView);
            ViewTarget.ViewAnimator animator = new ViewTarget.ViewAnimator(target);
            animator.animator.alpha(0);
            animator.animator.setDuration(200);
            animator.endAction = new EndAction() {
                @Override
                public void run() {
                    infoView.setVisibility(View.GONE);
                }
            };
        }, 500);
    }

    /**
     * Pushes the player's position, buffer level and times into the bottom bar and title,
     * returning the position in ms for the tick scheduler; while dragging, or with no player, it
     * returns 0 without touching the views.
     */
    public int updateProgress() {
        if (playerControl == null || dragging) {
            return 0;
        }

        int position = playerControl.getCurrentPosition();
        int duration = playerControl.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // Position as thousandths of the duration, computed in long so position * 1000
                // cannot overflow int past about 2,147,483 ms: 30,000 of 120,000 gives 250. A zero
                // or negative duration leaves the bar where it was.
                long pos = position * 1000L / duration;
                seekBar.setProgress((int) pos);
            }

            int percent = playerControl.getBufferPercentage();
            // The buffer percentage is scaled onto the 0–1000 bar: 45 becomes 450.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeView != null)
            totalTimeView.setText(formatTime(duration));
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));

            // Once playback has completed, the current-time label shows the full duration instead
            // of the last reported position.
            if (playerControl.isCompleted()) {
                currentTimeView.setText(formatTime(duration));
            }
        }   // updating current time here

        titleView.setText(videoTitle);   // updating video title here

        return position;
    }

    /**
     * If the bars are up, it reschedules the hide 100 ms out, so a single tap dismisses them
     * almost at once; otherwise it shows them. Any exception is swallowed.
     */
    public void showAfterDelay() {
        try {
            if (isShowing()) {
                Message msg = eventHandler.obtainMessage(1);
                eventHandler.removeMessages(1);
                eventHandler.sendMessageDelayed(msg, 100);
            } else {
                show();
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Flips locked and applies it, but only once the controls are inflated and a player is set;
     * otherwise the tap changes nothing.
     */
    public void toggleLock() {
        if (controllerView != null && fullscreenButton != null && playerControl != null) {
            if (locked) {
                locked = false;
                applyLockState(false);
            } else {
                locked = true;
                applyLockState(true);
            }
        }
    }

    /**
     * Locking leaves only the lock button usable in the bottom bar: playback and seek controls go
     * INVISIBLE and keep their space, while the rotation button goes GONE. Unlocking restores
     * them, with next and previous again hidden for an empty playlist.
     */
    public final void applyLockState(boolean isLocked) {
        if (isLocked) {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            lockButton.setImageResource(lockIcon);
            pauseButton.setVisibility(INVISIBLE);
            fullscreenButton.setVisibility(INVISIBLE);
            nextButton.setVisibility(INVISIBLE);
            previousButton.setVisibility(INVISIBLE);
            seekBar.setVisibility(INVISIBLE);
            currentTimeView.setVisibility(INVISIBLE);
            totalTimeView.setVisibility(INVISIBLE);
            rotationButton.setVisibility(GONE);
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorCyprus));
            lockButton.setImageResource(unlockIcon);
            pauseButton.setVisibility(VISIBLE);
            fullscreenButton.setVisibility(VISIBLE);
            nextButton.setVisibility(activity.playlist.size() == 0 ? View.INVISIBLE : View.VISIBLE);
            previousButton.setVisibility(activity.playlist.size() == 0 ? View.INVISIBLE : View.VISIBLE);
            seekBar.setVisibility(VISIBLE);
            currentTimeView.setVisibility(VISIBLE);
            totalTimeView.setVisibility(VISIBLE);
            rotationButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Jumps 800 ms ahead and refreshes the bars; afterwards the time label is set to the target
     * position, replacing what show() just read from the player.
     */
    public void fastForward() {
        if (playerControl != null) {
            fastSeeking = true;
            int position = playerControl.getCurrentPosition();
            position = position + 800;
            playerControl.seekTo(position);
            refreshAfterSeek();

            if (currentTimeView != null)
                currentTimeView.setText(formatTime(position));
        }
    }

    /**
     * Narrows millis to int before seeking, then refreshes the bars and icon.
     */
    public void seekTo(long millis) {
        playerControl.seekTo((int) millis);
        refreshAfterSeek();
    }

    /**
     * show() also restarts the hide timer, so every seek keeps the bars visible for another 6000
     * ms.
     */
    public void refreshAfterSeek() {
        show();
        updatePlayPauseIcon();
    }

    /**
     * Passes the enabled state on to the pause button and the seek bar, the only child controls it
     * reaches here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }

        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * Swapping the player refreshes the play/pause icon to match the new player's state.
     */
    public void setMediaPlayerControlListener(MediaPlayerControl playerControl) {
        this.playerControl = playerControl;
        updatePlayPauseIcon();
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * Back does not call show(); it hands control to the player's onBack.
     */
    public View.OnClickListener backClickListener = v -> playerControl.onBack();

    public View.OnClickListener scaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Applies the mode at scaleMode, then advances the index with wrap-around: starting at
            // 1, taps apply indices 1, 2, 3, 0, 1 and so on. The icon at the same index replaces
            // the button image.
            if (scaleMode < 4) {
                playerControl.setAspectRatio(scaleModeNames[scaleMode]);
                fullscreenButton.setImageResource(scaleModeIcons[scaleMode]);
                showInfo(scaleModeNames[scaleMode]);
            }

            scaleMode = (scaleMode == 3) ? 0 : scaleMode + 1;
            show();
        }
    };
    /**
     * The lock, pause, next, previous and rotation taps each end with show(), which keeps the bars
     * up for another full timeout.
     */
    public View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleLock();
            show();
        }
    };
    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            show();
        }
    };
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.playNext();
            show();
        }
    };
    public View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.playPrevious();
            show();
        }
    };

    /**
     * Opens the activity's track chooser; the button is visible only after updateLanguageButton
     * saw two or more tracks.
     */
    public View.OnClickListener languageClickListener = view -> activity.showAudioTracks();

    public View.OnClickListener rotationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFullscreen();
            show();
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // show() runs first and queues a progress tick; removing SHOW_PROGRESS afterwards cancels
        // it so the thumb is not moved under the finger, and dragging turns updateProgress into a
        // no-op.
        public void onStartTrackingTouch(SeekBar bar) {
            show();
            dragging = true;
            eventHandler.removeMessages(SHOW_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by updateProgress arrive with fromuser false and are ignored, so the
            // refresh loop does not trigger seeks.
            if (playerControl == null || !fromuser) {
                return;
            }
            // Maps the 0–1000 bar back to milliseconds in long arithmetic: progress 250 on a
            // 120,000 ms video seeks to 30,000.
            long newposition = ((long) progress * playerControl.getDuration()) / 1000L;
            playerControl.seekTo((int) newposition);
            if (currentTimeView != null)
                currentTimeView.setText(formatTime((int) newposition));
        }

        // dragging is cleared first so updateProgress and show() work again, then the tick loop is
        // restarted.
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            updateProgress();
            updatePlayPauseIcon();
            show();
            eventHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * Returns the bar to the start with the play icon and seeks the player to 0; it expects the
     * controls to be inflated and a player to be set.
     */
    public void reset() {
        seekBar.setProgress(0);
        pauseButton.setImageResource(playIcon);
        playerControl.seekTo(0);
    }

    /**
     * Does nothing before inflation or without a player.
     */
    public void updatePlayPauseIcon() {
        if (controllerView != null && pauseButton != null && playerControl != null) {
            pauseButton.setImageResource(playerControl.isPlaying() ? pauseIcon : playIcon);
        }
    }

    /**
     * Decides from the player's own isPlaying state, so it stays correct after a focus-driven
     * pause.
     */
    public void togglePlayPause() {
        if (playerControl != null) {
            if (playerControl.isPlaying()) {
                playerControl.pause();
            } else {
                playerControl.start();
            }
            updatePlayPauseIcon();
        }
    }

    public void toggleFullscreen() {
        if (playerControl != null) {
            playerControl.toggleRotation();
        }
    }

    @Override
    public void onSingleTap() {
        showAfterDelay();
    }

    /**
     * Moves 800 ms forward or back only when seeking is enabled, refreshes the bar and shows the
     * new position over the duration in the info toast.
     */
    @Override
    public void onDoubleTapSeek(boolean forward) {
        if (!seekEnabled) return;

        if (forward) {
            if (playerControl != null) {
                fastSeeking = true;
                int position = playerControl.getCurrentPosition();
                position += 800;
                playerControl.seekTo(position);
                updateProgress();
                showInfo(formatTimes(position, playerControl.getDuration()));

                if (showing && !fastSeeking)
                    show();
            }
        } else {
            if (playerControl != null) {
                fastSeeking = true;
                int position = playerControl.getCurrentPosition();
                position -= 800;
                playerControl.seekTo(position);
                updateProgress();
                showInfo(formatTimes(position, playerControl.getDuration()));

                if (showing && !fastSeeking)
                    show();
            }
        }
    }

    /**
     * Consumes every event so the GestureDetector sees complete sequences; on ACTION_UP it ends
     * the current drag by clearing the saved start levels and hiding the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            savedVolume = -1;
            savedBrightness = -1;

            centerLayout.setVisibility(View.GONE);
        }

        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Type 1 changes window brightness and any other type changes music volume; in both cases
     * deltaY is added to the level captured when the drag began, so the change stays relative to
     * that start.
     */
    @Override
    public void adjustBrightnessOrVolume(float deltaY, int type) {
        if (type == 1) {   // change brightness
            if (brightnessEnabled) {
                volumeBrightnessIcon.setImageResource(R.mipmap.ic_brightness);
                // Captures the starting level once per drag; a window value of -1, or anything up
                // to 0.01, is raised to 0.01 so the sum below starts from a real level.
                if (savedBrightness == -1) {
                    savedBrightness = activity.getWindow().getAttributes().screenBrightness;
                    if (savedBrightness <= 0.01f)
                        savedBrightness = 0.01f;
                }

                centerLayout.setVisibility(View.VISIBLE);

                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                // The result is clamped to 0.01–1.0: starting at 0.5 with deltaY 0.3 gives 0.8,
                // shown as 80%.
                layoutParams.screenBrightness = savedBrightness + deltaY;

                if (layoutParams.screenBrightness >= 1.0f) {
                    layoutParams.screenBrightness = 1.0f;
                } else if (layoutParams.screenBrightness <= 0.01f) {
                    layoutParams.screenBrightness = 0.01f;
                }

                activity.getWindow().setAttributes(layoutParams);

                volumeBrightnessBar.setProgress((int) (layoutParams.screenBrightness * 100));
                volumeBrightnessText.setText(MessageFormat.format("{0}%", volumeBrightnessBar.getProgress()));
                Log.d("BRITENESSS", savedBrightness + "");
                Context context = getContext();
                // Every step writes the level under the brightness11 key, and commit() saves it
                // synchronously.
                SharedPreferences.Editor editor = AppUtils.getPreferences(context).edit();
                editor.putFloat("brightness11", layoutParams.screenBrightness);
                editor.commit();

            }
        } else {   // change volume
            if (volumeEnabled) {
                volumeBrightnessIcon.setImageResource(R.mipmap.ic_volume);
                centerLayout.setVisibility(View.VISIBLE);

                if (savedVolume == -1) {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (savedVolume < 0)
                        savedVolume = 0;
                }

                // deltaY is a fraction of the full range: at volume 7 of 15 with deltaY 0.2, 7 +
                // (int) 3.0 = 10. The cast truncates toward zero before the result is clamped to
                // 0–maxVolume.
                int newVolume = savedVolume + (int) (deltaY * maxVolume);

                if (newVolume > maxVolume) {
                    newVolume = maxVolume;
                }
                if (newVolume < 0) {
                    newVolume = 0;
                }

                // With flags 0, the volume changes without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

                // Percent of the maximum for the overlay, using integer division: 10 of 15 gives
                // 66.
                volumeBrightnessBar.setProgress(newVolume * 100 / maxVolume);
                volumeBrightnessText.setText(MessageFormat.format("{0}%", volumeBrightnessBar.getProgress()));
            }
        }
    }

    /**
     * The show animation, started by PreDrawListener once the bars are laid out.
     */
    public abstract static class Transition implements TransitionCallback {
        public final VideoControllerView controller;

        public Transition(VideoControllerView controller) {
            this.controller = controller;
        }

        /**
         * Implemented in show() to set the start offsets and 300 ms slides of both bars.
         */
        public abstract void start(ViewTarget target);

        /**
         * The animation host through which ViewTarget.AnimatorListener reaches the controller.
         */
        public static class HostAdapter implements AnimationHost {
            public final Transition parent;

            public HostAdapter(Transition parent) {
                this.parent = parent;
            }
        }
    }

    /**
     * Builder class for {@link VideoControllerView}
     */
    public static class Builder {
        /**
         * Each gesture handler checks its own flag: brightness and volume drags, and double-tap
         * seeking.
         */
        public boolean brightnessEnabled = true;
        public boolean volumeEnabled = true;
        public boolean seekEnabled = true;
        public int backIcon = R.mipmap.ic_back;
        public int fitScreenIcon = R.mipmap.ic_fit_screen;
        public int scale100Icon = R.mipmap.ic_100;
        public int pauseIcon = R.mipmap.ic_pause;
        public int playIcon = R.mipmap.ic_play;
        public int unlockIcon = R.mipmap.ic_lock_open;
        public int lockIcon = R.mipmap.ic_lock;
        public int nextIcon = R.mipmap.ic_next;
        public int previousIcon = R.mipmap.ic_previous;
        public String title = "";
        /**
         * Must be a VideoPlayerActivity, because the controller's constructor casts it.
         */
        public Activity activity;
        public MediaPlayerControl playerControl;
        public SurfaceView surfaceView;
        /**
         * The group the controller attaches to; without it, show() skips attaching and hide()
         * returns at once.
         */
        public ViewGroup anchorView;

        /**
         * Only the activity and the player are required; the other public fields keep their
         * defaults unless set before the builder is passed to the VideoControllerView constructor.
         */
        public Builder(Activity activity, MediaPlayerControl playerControl) {
            this.activity = activity;
            this.playerControl = playerControl;
        }

    }

}
