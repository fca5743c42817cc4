// Stand-in for ExoMedia's audio player: hands each call on to android.media.MediaPlayer and passes its
// events on to the listeners of com.mymusic.android.exomedia.a.
package com.mymusic.android.exomedia;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import com.google.android.exoplayer2.util.h;
import com.mymusic.android.exomedia.a.a;
import com.mymusic.android.exomedia.a.b;
import com.mymusic.android.exomedia.a.c;
import com.mymusic.android.exomedia.a.d;
import com.mymusic.android.exomedia.a.e;

public class a_2 implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Context context;
    private Uri uri;
    private int streamType;
    private h eventLogger;
    private a bufferUpdateListener;
    private b completionListener;
    private c errorListener;
    private d preparedListener;
    private e seekCompletionListener;

    public a_2(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public void setOnBufferUpdateListener(a listener) {
        bufferUpdateListener = listener;
    }

    public void setOnCompletionListener(b listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(c listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(d listener) {
        preparedListener = listener;
    }

    public void setOnSeekCompletionListener(e listener) {
        seekCompletionListener = listener;
    }

    public void a(Context context, int wakeMode) {
        mediaPlayer.setWakeMode(context, wakeMode);
    }

    // Kept for the next load: a reset would clear it.
    public void a(int streamType) {
        this.streamType = streamType;
    }

    public void a(h eventLogger) {
        this.eventLogger = eventLogger;
    }

    public void a(Uri uri) {
        this.uri = uri;
    }

    // Loads the Uri given last and prepares it in the background; any failure reaches the error listener.
    public void a() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
            log("preparing " + uri);
        } catch (Exception e) {
            log("load failed: " + e);
            errorListener.a(e);
        }
    }

    public boolean c() {
        return mediaPlayer.isPlaying();
    }

    public void d() {
        mediaPlayer.start();
    }

    public void e() {
        mediaPlayer.pause();
    }

    public void f() {
        mediaPlayer.stop();
    }

    public void b() {
        mediaPlayer.reset();
    }

    public void g() {
        mediaPlayer.release();
    }

    public long h() {
        return mediaPlayer.getDuration();
    }

    public long i() {
        return mediaPlayer.getCurrentPosition();
    }

    public void a(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    public void a(long position) {
        mediaPlayer.seekTo((int) position);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        log("prepared");
        preparedListener.c();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        log("completed");
        completionListener.a();
    }

    // Handled here, so MediaPlayer does not go on to report a completion.
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Exception error = new Exception("MediaPlayer error " + what + ", extra " + extra);
        log(error.getMessage());
        errorListener.a(error);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        log("seek complete");
        seekCompletionListener.b();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferUpdateListener.a(percent);
    }

    private void log(String event) {
        if (eventLogger != null) {
            eventLogger.a(event);
        }
    }
}
