// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.media.AliyunVodPlayer). The VOD
// service that resolves a video id and play credential into a stream can't be reached from here, so
// preparing a source always ends in the error callback; nothing is ever prepared, so the player
// never plays, renders, completes or seeks, and its position and duration stay 0.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class AliyunVodPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAliyunVodPlayer.OnErrorListener errorListener;
    private IAliyunVodPlayer.OnStoppedListener stoppedListener;

    public AliyunVodPlayer(Context context) {
    }

    public void prepareAsync(final AliyunPlayAuth auth) {
        handler.post(() -> {
            if (errorListener != null) {
                errorListener.onError(-1, -1, "VOD service not reachable: " + auth);
            }
        });
    }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnStoppedListner(IAliyunVodPlayer.OnStoppedListener listener) {
        stoppedListener = listener;
    }

    public void stop() {
        if (stoppedListener != null) {
            stoppedListener.onStopped();
        }
    }

    public boolean isPlaying() {
        return false;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    // The calls below act on a prepared source, which this stand-in never has.

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener listener) {
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
    }

    public void setOnSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener listener) {
    }

    public void setOnRePlayListener(IAliyunVodPlayer.OnRePlayListener listener) {
    }

    public void setOnChangeQualityListener(IAliyunVodPlayer.OnChangeQualityListener listener) {
    }

    public void setSurface(Surface surface) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void replay() {
    }

    public void seekTo(int position) {
    }

    public void release() {
    }
}
