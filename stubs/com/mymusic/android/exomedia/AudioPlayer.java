// Stand-in for ExoMedia's AudioPlayer: hands each call on to android.media.MediaPlayer and passes its
// events on to the listeners of com.mymusic.android.exomedia.listener.
package com.mymusic.android.exomedia;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import com.google.android.exoplayer2.util.EventLogger;
import com.mymusic.android.exomedia.listener.OnBufferUpdateListener;
import com.mymusic.android.exomedia.listener.OnCompletionListener;
import com.mymusic.android.exomedia.listener.OnErrorListener;
import com.mymusic.android.exomedia.listener.OnPreparedListener;
import com.mymusic.android.exomedia.listener.OnSeekCompletionListener;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Context context;
    private Uri uri;
    private int streamType;
    private EventLogger eventLogger;
    private OnBufferUpdateListener bufferUpdateListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompletionListener seekCompletionListener;

    public AudioPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        bufferUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        seekCompletionListener = listener;
    }

    public void setWakeMode(Context context, int wakeMode) {
        mediaPlayer.setWakeMode(context, wakeMode);
    }

    // Kept for the next load: a reset would clear it.
    public void setAudioStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setAnalyticsListener(EventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    public void setDataSource(Uri uri) {
        this.uri = uri;
    }

    // Loads the Uri given last and prepares it in the background; any failure reaches the error listener.
    public void prepareAsync() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
            log("preparing " + uri);
        } catch (Exception e) {
            log("load failed: " + e);
            errorListener.onError(e);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Calling start before the media is prepared is an error for MediaPlayer, reported to onError
     * or thrown. ExoMedia's ExoPlayer-based player accepts it and plays once ready.
     */
    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stopPlayback() {
        mediaPlayer.stop();
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void release() {
        mediaPlayer.release();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /**
     * The cast to int wraps positions past Integer.MAX_VALUE ms (about 24.8 days) to wrong values,
     * while ExoMedia seeks with the full long.
     */
    public void seekTo(long position) {
        mediaPlayer.seekTo((int) position);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        log("prepared");
        preparedListener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        log("completed");
        completionListener.onCompletion();
    }

    // Handled here, so MediaPlayer does not go on to report a completion.
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Exception error = new Exception("MediaPlayer error " + what + ", extra " + extra);
        log(error.getMessage());
        errorListener.onError(error);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        log("seek complete");
        seekCompletionListener.onSeekComplete();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferUpdateListener.onBufferingUpdate(percent);
    }

    private void log(String event) {
        if (eventLogger != null) {
            eventLogger.logd(event);
        }
    }
}
