/*
 * Plays one feed video full screen with the Aliyun VOD player, rendering into a TextureView and
 * driving a seek bar, time labels and a play/pause toggle. onCreate parses author details from the
 * launch data, registers the texture listener, creates the player, then posts a detail request
 * whose success callback builds the play credential and starts playback, so the player has to
 * exist before that callback runs. The Surface can arrive before or after preparation, so both
 * setSurface and prepareToPlay attach it. A DownTimer started once the player is prepared polls
 * the position every 200, while isPause and isComplete carry the toggle and end-of-video state
 * across player callbacks.
 */
package net.melvelin.zkb.activity.fragments.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import net.melvelin.baselibrary.utils.C;
import net.melvelin.baselibrary.utils.DownTimer;
import net.melvelin.baselibrary.utils.L;
import net.melvelin.baselibrary.utils.ScreenUtil;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.FeedBean;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

/**
 * 视频播放 -App
 */

public class FeedDatailActivity extends BaseActivity {
    /**
     * Drives the play/pause toggle. Set true by pause and release, false by resume, by a seek that
     * replays, and by the stop callback when a timer exists.
     */
    private boolean isPause = false;
    /**
     * Id of the feed to fetch; set in onCreate only after the empty check passes, and sent as
     * feed_id to both endpoints.
     */
    String feedId;

    /**
     * Filled first from the launch data for the author header, then replaced by the server's copy,
     * whose content supplies the video id and play credential.
     */
    FeedBean mediasItemBean;

    @BindView(R.id.mSurfaceViewContainer)
    RelativeLayout mSurfaceViewContainer; // 控制区域
    @BindView(R.id.imgBg)
    ImageView imgBg; //SureFaceView-背景区
    @BindView(R.id.ll_control)
    LinearLayout llControl;
    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.tv_total_time)
    TextView tvTotalTime;
    @BindView(R.id.iv_play_icon)
    ImageView mPlayIcon;
    @BindView(R.id.mBtnBack)
    ImageView mBtnBack;
    @BindView(R.id.mMorebtn)
    ImageView mMorebtn;
    @BindView(R.id.img_status)
    ImageView mImageStatus;
    @BindView(R.id.video_textureview)
    TextureView mTextureView;
    @BindView(R.id.mDelete)
    ImageView mDeleteBtn;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.img_icon)
    ImageView img_icon;
    @BindView(R.id.tv_author)
    TextView tv_author;

    /**
     * Returned by ButterKnife.bind in onCreate and released in finish before the player is torn
     * down.
     */
    Unbinder unbinder;
    /**
     * Created in initPlayer; releasePlayer stops, releases and nulls it.
     */
    private AliyunVodPlayer aliyunVodPlayer;
    // 自定义Timer 控制时间
    DownTimer timer;
    // TextureView 控制
    private Surface mSurface;

    /**
     * Launches the screen, passing the serialized feed and its id as extras.
     */
    public static void Jump(Context mContext, String feedId, String data) {
        Intent mIntent = new Intent(mContext, FeedDatailActivity.class);
        mIntent.putExtra("DATA", data);
        mIntent.putExtra("DATAID", feedId);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detial);
        unbinder = ButterKnife.bind(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without an id a toast shows, delayFinish(300) is called and setup stops, so no player,
        // listener or request is created.
        if (C.isEmpty(getID())) {
            T.s("读取错误");
            delayFinish(300);
            return;
        }
        feedId = getID();
        // Order matters: the texture listener and the player are in place before the detail
        // request can reach prepareToPlay.
        prepareData();
        initListener();
        initPlayer();
        resueqtFeedDetail();
    }

    @OnClick(R.id.img_full_screen)
    void changeOrientation() {
        // Any requested orientation other than landscape, including an unspecified one, switches
        // to landscape; only landscape switches back to portrait.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @OnClick({R.id.iv_play_icon, R.id.img_status})
    void changeStatue() {
        // Both the centre play icon and the status image land here, and isPause alone picks the
        // direction.
        if (isPause) {
            resumVideo();
        } else {
            pauseVideo();
        }
    }

    private void prepareData() {
        // Only the circle-cropped avatar and the author name come from the launch data; playback
        // waits for the server's copy of the feed.
        if (C.isNotEmpty(getData())) {
            mediasItemBean = GsonUtils.fromJson(getData(), new TypeToken<FeedBean>() {
            });
            Glide.with(this).load(mediasItemBean.getSender().getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(img_icon);
            tv_author.setText("本期讲师:" + mediasItemBean.getSender().getNick());
        }
    }

    private void initListener() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().delayFinish(400);
            }
        });
        mMorebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().alertConfirm("确定删除该视频？", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });
        // Each new SurfaceTexture is handed to setSurface so the player renders into the visible
        // view.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                setSurface(surface);
                L.i("FeedDetailActivity>>mTextureView.onSurfaceTextureAvailable");
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                L.i("FeedDetailActivity>>mTextureView.onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                L.i("FeedDetailActivity>>mTextureView.onSurfaceTextureDestroyed");
                // The texture is released here and true is returned, so nothing is rendered into
                // it afterwards.
                surface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                L.i("FeedDetailActivity>>mTextureView.onSurfaceTextureUpdated");
            }
        });
    }

    @Override
    public void finish() {
        // Bindings are dropped before releasePlayer runs, so releasePlayer and any later
        // pauseVideo see null views and have to null-check them.
        super.finish();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Release failures are only logged so they cannot interrupt finishing.
        try {
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //==============数据交互区 Start ========================//

    private void resueqtFeedDetail() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("feed_id", feedId);
        OkHttpApiManager.postRequest(getBaseActivity(), "/feed/detail/", map, true, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                // Status "1" marks success: the "feed" entry is re-serialized to JSON and parsed
                // into FeedBean, replacing the bean from the launch data before playback is
                // prepared; any other status shows the server error and nothing plays.
                if ("1".equals(response.getStatus())) {
                    String feedJson = GsonUtils.toJson(response.getData().get("feed"));
                    mediasItemBean = GsonUtils.fromJson(feedJson, new TypeToken<FeedBean>() {
                    });
                    prepareToPlay();
                } else {
                    getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });

        // A second post with the same map to the read endpoint; its callback is null, so the
        // result is not handled.
        OkHttpApiManager.postRequest(getBaseActivity(), "/feed/read/", map, false, null);

    }

    //===============数据交互区 End =======================//

    //=== 播放器工具类 Start =============//
    public void setSurface(SurfaceTexture surface) {
        // Releasing first drops the Surface of any earlier texture and detaches it from the player
        // before the new one is made.
        releaseSurface();
        mSurface = new Surface(surface);
        // When the texture is ready before the player exists, the Surface is only stored and
        // prepareToPlay attaches it later.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.setSurface(mSurface);
        }
    }

    public void releaseSurface() {
        // The player is detached before the Surface is released, so it stops drawing into it
        // first.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
    }

    private void prepareToPlay() {
        // Any exception, including one from a player that was never created, is caught and logged,
        // so a failed setup leaves the screen idle.
        try {
            String vid = "" + mediasItemBean.getContent().getVideoId();
            String videoPlayAuth = mediasItemBean.getContent().getVideoPlayAuth();

            AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
            // 点播的视频ID
            aliyunPlayAuthBuilder.setVid(vid);
            // 点播视频播放凭证
            aliyunPlayAuthBuilder.setPlayAuth(videoPlayAuth);
            // Quality is fixed to the "LD" string for every video.
            aliyunPlayAuthBuilder.setQuality("LD");
            // 点播凭证生成器
            AliyunPlayAuth aliyunPlayAuth = aliyunPlayAuthBuilder.build();

            // Preparation is asynchronous; onPrepared later builds the seek controls and starts
            // the timer.
            aliyunVodPlayer.prepareAsync(aliyunPlayAuth);
            // 设置是否自动播放,true为启动点播器后自动播放，false为不自动播放
            aliyunVodPlayer.setAutoPlay(true);
            // Covers a texture that became available before the server response arrived.
            if (mSurface != null) {
                aliyunVodPlayer.setSurface(mSurface);
            }
            aliyunVodPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void pauseVideo() {
        // Views are null-checked because this also runs from onPause after finish has unbound
        // them.
        if (timer != null) {
            timer.pause();
        }
        if (mImageStatus != null) {
            mImageStatus.setImageResource(R.mipmap.ic_play_white);
        }
        if (mPlayIcon != null) {
            mPlayIcon.setVisibility(View.VISIBLE);
        }
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.pause();
        }
        isPause = true;
    }

    void resumVideo() {
        if (timer != null) {
            timer.resume();
        }
        mImageStatus.setImageResource(R.mipmap.ic_pause_white);
        mPlayIcon.setVisibility(View.GONE);
        if (aliyunVodPlayer != null) {
            // Clearing isComplete before resuming lets the next first frame show the video instead
            // of pausing again.
            isComplete = false;
            aliyunVodPlayer.resume();
            // If resume did not leave the player playing, replay restarts the stream.
            if (!aliyunVodPlayer.isPlaying()) {
                aliyunVodPlayer.replay();
            }
        }
        isPause = false;
    }

    /**
     * Called from finish: marks paused, stops and releases the player, cancels the timer so no
     * tick reads the released player, and releases the Surface.
     */
    private void releasePlayer() {
        isPause = true;
        if (mPlayIcon != null) {
            mPlayIcon.setVisibility(View.VISIBLE);
        }
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
            // Released: a later pause (onPause after finish) must not reach it.
            aliyunVodPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mSurface != null) {
            mSurface.release();
        }
    }

    // 播放完毕
    boolean isComplete = false;

    /**
     * Creates the player and registers its callbacks; has to run before prepareToPlay, which uses
     * the player without creating it.
     */
    private void initPlayer() {
        aliyunVodPlayer = new AliyunVodPlayer(this);
        aliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onPrepared");
                // 显示进度条Control
                try {
                    // Exceptions while building the controls are only logged.
                    initControl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onFirstFrameStart");
                // After completion the player replays to its opening frame and this branch pauses
                // there; otherwise the background image and play icon are hidden and the texture
                // is shown.
                if (isComplete) {
                    pauseVideo();
                } else {
                    imgBg.setVisibility(View.GONE);
                    mPlayIcon.setVisibility(View.GONE);
                    mTextureView.setVisibility(View.VISIBLE);
                    mImageStatus.setImageResource(R.mipmap.ic_pause_white);
                }
            }
        });
        aliyunVodPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra, String msg) {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onErrorListener:msg=" + msg);
            }
        });
        aliyunVodPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onCompletion");
                // Flags completion before replaying, so the first-frame callback that follows
                // pauses on the opening frame.
                isComplete = true;
                resetToFirtFrame();
            }
        });
        aliyunVodPlayer.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onSeekComplete");

            }
        });
        aliyunVodPlayer.setOnStoppedListner(new IAliyunVodPlayer.OnStoppedListener() {
            @Override
            public void onStopped() {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onStopped");
                // The pause flag is cleared only when a timer existed to cancel.
                if (timer != null) {
                    timer.cancel();
                    isPause = false;
                }
            }
        });

        //============播放按钮区====================//
        aliyunVodPlayer.setOnRePlayListener(new IAliyunVodPlayer.OnRePlayListener() {
            @Override
            public void onReplaySuccess() {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onReplaySuccess");
                // A replay starts from the beginning, so the timer is rebuilt for the new
                // remaining span.
                resetTimer();
            }
        });
        aliyunVodPlayer.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onSeekComplete");
                // Rebuilding the timer after a seek also restarts ticks that were paused when the
                // user began dragging.
                resetTimer();
            }
        });
        aliyunVodPlayer.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String quality) {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onChangeQualitySuccess");
            }

            @Override
            public void onChangeQualityFail(int code, String msg) {
                L.i("FeedDetailActivity>>aliyunVodPlayer.onChangeQualityFail");
            }
        });
    }

    private void resetToFirtFrame() {
        // Replays from the start; the first-frame handler then pauses if isComplete is set.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.replay();
        }
    }

    private void initControl() {
        // Position and duration are cut to int and become the seek bar's progress and range, so a
        // dragged progress is passed to seekTo in the same unit the player reports.
        int currentSecond = (int) aliyunVodPlayer.getCurrentPosition();
        tvCurrentTime.setText(TimeUtil.getTimeAsMMSS(currentSecond));

        int totalSecond = (int) aliyunVodPlayer.getDuration();
        L.i("totalSecond=" + totalSecond + "currentSecond=" + currentSecond);
        seekbar.setMax(totalSecond);
        seekbar.setProgress(currentSecond);
        tvTotalTime.setText(TimeUtil.getTimeAsMMSS(totalSecond));

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ticks are paused during a drag so they don't move the thumb under the finger.
                if (timer != null) {
                    timer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                L.i("FeedDetailActivty>>seek to progress " + seekBar.getProgress());
                // When not playing, replay runs first so the seek applies to a running stream; the
                // video then plays, so the toggle no longer counts it as paused.
                if (aliyunVodPlayer.isPlaying()) {
                    aliyunVodPlayer.seekTo(seekBar.getProgress());
                } else {
                    aliyunVodPlayer.replay();
                    aliyunVodPlayer.seekTo(seekBar.getProgress());
                    isPause = false;
                }
            }
        });
        // The controls appear only once the player is prepared.
        llControl.setVisibility(View.VISIBLE);
        resetTimer();
    }

    private void resetTimer() {
        // Any running timer is cancelled first so only one timer updates the bar.
        if (timer != null) {
            timer.cancel();
        }
        timer = new DownTimer();
        int currentSecond = (int) aliyunVodPlayer.getCurrentPosition();
        int totalSecond = (int) aliyunVodPlayer.getDuration();

        // Runs for the remaining span times 1000: duration 120 at position 20 gives 1000 * (120 -
        // 20) = 100000; each 200 interval re-reads the player position instead of counting down.
        timer.setTotalTime(1000 * (totalSecond - currentSecond));
        timer.setIntervalTime(200);
        timer.setTimerLiener(new DownTimer.TimeListener() {
            @Override
            public void onInterval(long remainTime) {
                int currentSecond = (int) aliyunVodPlayer.getCurrentPosition();
                tvCurrentTime.setText(TimeUtil.getTimeAsMMSS(currentSecond));
                seekbar.setProgress(currentSecond);
            }

            @Override
            public void onFinish() {
            }
        });
        timer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Leaving the screen pauses playback; exceptions are logged because this can run after
            // the player and views are gone.
            pauseVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        L.i("FeedDetailActivity>> onConfigurationChanged&& playing=" + aliyunVodPlayer.isPlaying());
        // A completed video gets its texture buffer resized to the new screen size and replays to
        // its opening frame, where it pauses again; otherwise playback resumes through resumVideo,
        // which also clears the pause flag.
        if (isComplete) {
            mTextureView.getSurfaceTexture().setDefaultBufferSize(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
            resetToFirtFrame();
        } else {
            resumVideo();
        }

    }

    //=== 播放器工具类 End =============//
}
