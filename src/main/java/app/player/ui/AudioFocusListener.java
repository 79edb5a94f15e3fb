/*
 * Pauses playback when audio focus is lost and, on regaining focus, resumes only playback that it
 * paused itself. The controller's pausedByFocus flag, shared with VideoControllerView, records
 * that pause. A loss that allows ducking leaves playback untouched.
 */
package app.player.ui;

import android.media.AudioManager;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final VideoControllerView controller;

    public AudioFocusListener(VideoControllerView controller) {
        this.controller = controller;
    }

    @Override
    public void onAudioFocusChange(int focusChanged) {
        switch (focusChanged) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (!controller.playerControl.isPlaying()) return;
                controller.playerControl.pause();
                controller.pausedByFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // If playback was already stopped when focus was lost, the flag stays false, so
                // regaining focus leaves it paused.
                if (controller.pausedByFocus) {
                    controller.pausedByFocus = false;
                    if (!controller.playerControl.isPlaying())
                        controller.playerControl.start();
                }
                break;
        }
    }
}
