/*
 * Plays short sound resources through one lazily created MediaPlayer on the music stream, and only
 * when the ringer mode is normal. Each play call stops whatever is playing, resets the player,
 * loads the raw resource and prepares it synchronously before starting, so a new sound replaces
 * the current one instead of overlapping it. release stops and frees the player. Errors are
 * printed and swallowed rather than thrown.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;

public class BeepPlayer {

    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public BeepPlayer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing if no sound was ever played, because the player is only created on the first
     * play.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private void initPlayer() {
        if (mediaPlayer == null) {
            // Makes the hardware volume keys adjust the music stream while this activity is in
            // front, the same stream the player uses.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (Throwable e) {
                // When construction fails the player stays null, so play skips playback and tries
                // to create it again on the next call.
                mediaPlayer = null;
            }
        }
    }

    public void playBeep() {
        play(R.raw.beep);
    }

    public void playSuccess() {
        play(R.raw.check_success);
    }

    public void playFailed() {
        play(R.raw.check_failed);
    }

    private void play(int resid) {
        // Silent and vibrate modes skip the sound entirely, before any player is created.
        if (!isRingerOn(activity)) {
            return;
        }

        initPlayer();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                // reset puts the player back into the idle state, which setDataSource requires; a
                // previously prepared player would otherwise reject the new source.
                mediaPlayer.reset();

                AssetFileDescriptor dfd = activity.getResources().openRawResourceFd(resid);
                // The offset and length select this resource's slice of the packaged file that the
                // descriptor points into.
                mediaPlayer.setDataSource(dfd.getFileDescriptor(), dfd.getStartOffset(), dfd.getLength());
                dfd.close();
                // prepare blocks the calling thread until the sound is ready to start.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    static private boolean isRingerOn(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_NORMAL counts as on.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

}
