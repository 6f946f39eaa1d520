/*
 * Plays audio from a URL through one MediaPlayer at a time and reports progress and completion to
 * a listener interface. StartLoad must run before play, and it replaces any earlier player. play
 * starts a progress loop that reschedules itself on a Handler. Completion is reported through the
 * same Handler after a short delay, so both callbacks run on the thread whose Looper the Handler
 * was bound to.
 */
package com.fenmedor.wallpapers.hd.function;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

public class MStreamer {
    private MediaPlayer mp = null;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this object, and that thread must have one.
     */
    private Handler handler = new Handler();

    private MStreamerInterface streamerInterface;


    public MStreamer(Context context, MStreamerInterface streamerInterface) {
        this.streamerInterface = streamerInterface;
    }

    /**
     * Blocks until prepare() finishes, so the URL is fetched synchronously. Each call releases the
     * previous player and creates a new one.
     */
    public void StartLoad(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        reliase();
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mp.setDataSource(url);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Runnable update = new Runnable() {
                    @Override
                    public void run() {
                        streamerInterface.onComplete();
                    }
                };
                // onComplete arrives 300 ms after playback ends, posted through the handler rather
                // than called directly inside the player's callback.
                handler.postDelayed(update, 300);
            }
        });

        mp.prepare();
    }

    public void play() {
        if (mp != null) {
            mp.start();
            // Starts the progress loop. The loop stops on its own once the player is no longer
            // playing, so each resume after pause needs this call to restart it.
            statusUpdate();
        }
    }

    public void pause() {
        if (mp != null) {
            mp.pause();
        }
    }

    public void reset() {
        if (mp != null) {
            mp.reset();
        }
    }

    public void reliase() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    public boolean isNull() {
        return mp == null;
    }

    public boolean isPlaying() {
        return mp == null ? false : mp.isPlaying();
    }

    private void statusUpdate() {

        try {

            // Both values are milliseconds divided by 200. A position of 5000 ms and a duration of
            // 60000 ms report sec as 25 and time as 300.
            int sec = mp.getCurrentPosition() / 200;
            int time = mp.getDuration() / 200;

            streamerInterface.onProgress(time, sec);

            if (mp.isPlaying()) {
                Runnable update = new Runnable() {

                    @Override
                    public void run() {
                        statusUpdate();
                    }
                };
                handler.postDelayed(update, 200);
            }
        } catch (Exception e) {
            // the player may already be released; stop updating
        }

    }
    public interface MStreamerInterface {
        void onProgress(int time, int sec);
        void onComplete();
    }
}
