package com.eldatro.app.tcp.comm;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * Plays a short raw sound resource once.
 */
public class SoundPlayer {
    private static final long VIBRATE_MILLIS = 500;

    /**
     * Plays rawRes and releases the player when it ends; with vibrate the phone also vibrates
     * briefly.
     */
    public static void playSound(Context context, int rawRes, boolean vibrate) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_MILLIS);
            }
        }
    }
}
