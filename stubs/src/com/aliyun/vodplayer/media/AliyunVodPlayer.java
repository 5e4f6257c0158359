// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.media.AliyunVodPlayer). There is no VOD
// service here to turn a video id and play credential into a stream, so nothing is decoded or drawn:
// a source with a video id and credential prepares as a silent clip of DURATION seconds whose position
// moves with the clock while it plays (positions and seeks in seconds, as the app reads them). It
// pauses, resumes, seeks, replays, completes and stops with the SDK's callbacks on the main thread;
// a source without an id or credential ends in the error callback.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

public class AliyunVodPlayer {

    /** Length of every source in seconds: there is no stream to read one from. */
    static final int DURATION = 90;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAliyunVodPlayer.OnPreparedListener preparedListener;
    private IAliyunVodPlayer.OnFirstFrameStartListener firstFrameListener;
    private IAliyunVodPlayer.OnErrorListener errorListener;
    private IAliyunVodPlayer.OnCompletionListener completionListener;
    private IAliyunVodPlayer.OnSeekCompleteListener seekCompleteListener;
    private IAliyunVodPlayer.OnStoppedListener stoppedListener;
    private IAliyunVodPlayer.OnRePlayListener rePlayListener;
    private boolean autoPlay;
    private boolean startAsked;
    private boolean prepared;
    private boolean playing;
    private boolean frameShown;
    private boolean ended; // completed or stopped: resume does not play again, replay does
    private long positionMs;
    private long playingSince;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            positionMs = DURATION * 1000L;
            playing = false;
            ended = true;
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    public AliyunVodPlayer(Context context) {
    }

    public void prepareAsync(final AliyunPlayAuth auth) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(auth.getVid()) || TextUtils.isEmpty(auth.getPlayAuth())) {
                    if (errorListener != null) {
                        errorListener.onError(-1, -1, "no video source: " + auth);
                    }
                    return;
                }
                prepared = true;
                positionMs = 0;
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
                if (autoPlay || startAsked) {
                    play();
                }
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void start() {
        if (prepared) {
            play();
        } else {
            startAsked = true;
        }
    }

    private void play() {
        if (playing) {
            return;
        }
        ended = false;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, DURATION * 1000L - positionMs);
        if (!frameShown) {
            frameShown = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (firstFrameListener != null) {
                        firstFrameListener.onFirstFrameStart();
                    }
                }
            });
        }
    }

    public void pause() {
        if (playing) {
            positionMs = positionMs();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void resume() {
        if (prepared && !ended) {
            play();
        }
    }

    public void replay() {
        if (!prepared) {
            return;
        }
        pause();
        positionMs = 0;
        frameShown = false;
        play();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rePlayListener != null) {
                    rePlayListener.onReplaySuccess();
                }
            }
        });
    }

    public void seekTo(int position) {
        if (!prepared) {
            return;
        }
        boolean wasPlaying = playing;
        pause();
        positionMs = Math.max(0, Math.min(DURATION, position)) * 1000L;
        if (wasPlaying) {
            play();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    public void stop() {
        pause();
        ended = true;
        if (stoppedListener != null) {
            stoppedListener.onStopped();
        }
    }

    public void release() {
        pause();
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** In seconds. */
    public long getCurrentPosition() {
        return positionMs() / 1000;
    }

    /** In seconds; 0 until prepared. */
    public long getDuration() {
        return prepared ? DURATION : 0;
    }

    private long positionMs() {
        return playing ? Math.min(DURATION * 1000L, positionMs + SystemClock.uptimeMillis() - playingSince) : positionMs;
    }

    public void setSurface(Surface surface) {
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener listener) {
        firstFrameListener = listener;
    }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnStoppedListner(IAliyunVodPlayer.OnStoppedListener listener) {
        stoppedListener = listener;
    }

    public void setOnRePlayListener(IAliyunVodPlayer.OnRePlayListener listener) {
        rePlayListener = listener;
    }

    public void setOnChangeQualityListener(IAliyunVodPlayer.OnChangeQualityListener listener) {
    }
}
