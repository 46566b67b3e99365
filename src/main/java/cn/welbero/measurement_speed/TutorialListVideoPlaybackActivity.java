/*
 * Plays one tutorial video full screen with the Aliyun player, using a video item and short-lived
 * access credentials passed in the launching Intent. onCreate binds the views, sizes the cover
 * image to the screen and shows the duration, then initPlayer builds and starts the player, and
 * recordVideoView reports the view to the backend. Player info callbacks move the time text and
 * seek bar forward, and releasing the seek bar calls seekTo. The paused and controlsVisible flags
 * are shared by the click handler, onPause, the completion callback and the delayed auto-hide
 * task. closePlayer is the exit path for both the back key and a tap on the background.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.ImageLoader;
import app.platform.MapUtils;

import cn.welbero.measurement_speed.util.ApiGetVodTutorialList;
import cn.welbero.measurement_speed.util.ApiSetVideoView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidSts;
import com.cicada.player.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TutorialListVideoPlaybackActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public Activity activity = this;
    public ProgressBar loadingProgress;
    public ConstraintLayout backgroundLayout;
    public ConstraintLayout rootLayout;

    public RelativeLayout controlsLayout;
    public ImageView playPauseButton;
    public TextView currentTimeText;
    public TextView durationText;
    /**
     * Formats a millisecond offset as minutes and seconds. Only the mm field is shown, so hours
     * are dropped: 3725000 ms (62 min 5 s) renders as "02:05".
     */
    public SimpleDateFormat timeFormat;
    public SeekBar seekBar;
    public LinearLayout bottomBar;
    public ImageView coverImage;
    /**
     * Read from the "list" extra. It must be present, because onCreate and initPlayer dereference
     * it without a check.
     */
    public ApiGetVodTutorialList.DataBean.VideoListBean videoItem;
    /**
     * Read from the "vodStsBean" extra. It supplies the key id, secret and security token that
     * initPlayer hands to VidSts.
     */
    public ApiGetVodTutorialList.DataBean.VodStsBean vodStsBean;
    /**
     * Starts true and becomes false once initPlayer calls start. onClick reads it to decide
     * between start and pause.
     */
    public boolean paused = true;
    /**
     * This is not a mirror of the views' visibility. It tells a pending auto-hide task whether it
     * may still toggle the controls. Pausing clears it so a queued hide does nothing.
     */
    public boolean controlsVisible = true;
    public TextView titleText;
    public AliPlayer player;
    public SurfaceView surfaceView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StatusBarHelper(activity).resetConfiguration();
        setContentView(R.layout.activity_video_player);

        new ActivityHelper(context, activity);

        // The formatter uses the default locale. Its zone is set just below because the pattern is
        // applied to durations, not wall-clock times.
        timeFormat = new SimpleDateFormat("mm:ss");
        Intent intent = getIntent();
        videoItem = (ApiGetVodTutorialList.DataBean.VideoListBean) intent.getSerializableExtra("list");
        vodStsBean = (ApiGetVodTutorialList.DataBean.VodStsBean) intent.getSerializableExtra("vodStsBean");
        // Formatting a millisecond count as a Date only gives elapsed time when the zone is UTC.
        // In any other zone the zone's offset would be added to the minutes shown.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        controlsLayout = findViewById(R.id.controlsLayout);
        currentTimeText = findViewById(R.id.currentTimeText);
        coverImage = findViewById(R.id.coverImage);
        durationText = findViewById(R.id.durationText);
        backgroundLayout = findViewById(R.id.backgroundLayout);
        titleText = findViewById(R.id.titleText);
        playPauseButton = findViewById(R.id.playPauseButton);
        surfaceView = findViewById(R.id.surfaceView);
        rootLayout = findViewById(R.id.rootLayout);
        bottomBar = findViewById(R.id.bottomBar);
        loadingProgress = findViewById(R.id.loadingProgress);
        playPauseButton.setOnClickListener(this);

        Point outPoint = new Point();
        // getRealSize returns the full physical display, including the areas of the system bars.
        getWindowManager().getDefaultDisplay().getRealSize(outPoint);
        int maxWidth = outPoint.x;
        int maxHeight = outPoint.y;

        ViewGroup.LayoutParams coverImageLp = coverImage.getLayoutParams();

        // The cover fills the whole physical screen until the first buffered-position event hides
        // it.
        coverImageLp.height = maxHeight;
        coverImageLp.width = maxWidth;

        coverImage.setLayoutParams(coverImageLp);

        new ImageLoader().loadImage(context,
                coverImage,
                videoItem.getCoverURL()
                );

        surfaceView.setOnClickListener(this);

        // controlsVisible starts true, so three seconds after creation the controls hide unless a
        // pause clears the flag first.
        scheduleAutoHide();

        // The duration string is in seconds. It is parsed as a double and scaled to whole
        // milliseconds, with the fraction truncated: "125.6" gives 125600, which shows as "02:05".
        // A null or non-numeric value throws here.
        String durationStr = videoItem.getDuration();
        int duration = new Double(Double.valueOf(durationStr) * 1000).intValue();

        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        String time = timeFormat.format(duration);
        durationText.setText(time);

        // A tap on the background outside the video releases the player and finishes the activity.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePlayer();
            }
        });

        titleText.setText(videoItem.getTitle());

        // The seek bar is found before initPlayer so the completion and info listeners registered
        // there can update it.
        seekBar = findViewById(R.id.seekBar);

        // Playback is started before the view is recorded. recordVideoView only enqueues a
        // request, so it does not delay playback.
        initPlayer();
        recordVideoView();

        // The maximum is in milliseconds, the same unit the player reports positions in and seekTo
        // takes. Progress values therefore pass to and from the player unchanged.
        seekBar.setMax(duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the thumb is released, not while it is dragged. The
                // time text is updated at once, before the player reports the new position.
                int progress = seekBar.getProgress();
                timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

                String time = timeFormat.format(progress);
                currentTimeText.setText(time);
                player.seekTo(seekBar.getProgress());
            }
        });

        // Devices matched by isBlacklistedDevice keep the status and navigation bars. All other
        // devices get the fullscreen flag and sticky immersive mode.
        if(!isBlacklistedDevice()){
            //全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //隐藏虚拟按键
            rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN //全屏
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        ConstraintLayout.LayoutParams rootLayoutLp = (ConstraintLayout.LayoutParams) rootLayout.getLayoutParams();
        rootLayoutLp.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        rootLayoutLp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * Creates the player on the application context and feeds it the video id plus the temporary
     * credentials. It configures buffering and the disk cache, then prepares and starts playback
     * at once. Afterwards it registers the surface callback and the listeners that drive the UI.
     */
    public void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(getApplicationContext());

        // Turns off the player SDK's console logging.
        Logger.getInstance(this).enableConsoleLog(false);

        VidSts vidSts = new VidSts();
        vidSts.setVid(videoItem.getVideoId());
        vidSts.setAccessKeyId(vodStsBean.getAccessKeyId());
        vidSts.setAccessKeySecret(vodStsBean.getAccessKeySecret());
        vidSts.setSecurityToken(vodStsBean.getSecurityToken());
        player.setDataSource(vidSts);

        //设置硬解码
        player.enableHardwareDecoder(true);
        PlayerConfig playerConfig = player.getConfig();
        // Clears the last frame from the surface when playback stops.
        playerConfig.mClearFrameWhenStop = true;
        playerConfig.mMaxBufferDuration = 1000000;
        player.setConfig(playerConfig);

        //开启本地缓存,配置路径
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = true;
        // Cached media is written to the directory returned by MapUtils.getCameraDirectory.
        cacheConfig.mDir = MapUtils.getCameraDirectory(this);
        // The cached duration is capped at 1000 seconds, and the cache size at 500 MB just below.
        cacheConfig.mMaxDurationS = 1000;
        //允许最大的缓存文件大小，单位MB。
        cacheConfig.mMaxSizeMB = 500;
        player.setCacheConfig(cacheConfig);

        player.prepare();
        // The flag is updated together with start so the first tap on the button pauses playback.
        paused = false;
        player.start();

        // Ties the player's output to the surface lifecycle. The holder is attached when the
        // surface exists and detached when it is destroyed, and a size change triggers a redraw of
        // the current frame.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                player.redraw();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Set the Surface to null when the Surface is destroyed
                player.setDisplay(null);
            }
        });

        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            public void onRenderingStart() {
            }
        });

        //设置播放完成监听
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            // When playback ends, it rewinds to zero, shows the play icon and sets paused. The
            // next tap on the button then goes through the start branch of onClick.
            public void onCompletion() {
                //播放结束回调
                playPauseButton.setImageResource(R.drawable.bottom_tab_shop);
                currentTimeText.setText("00:00");
                seekBar.setProgress(0);
                player.seekTo(0);
                paused = true;
            }
        });

        //设置错误监听
        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            public void onError(ErrorInfo errorInfo) {
                //错误回调
            }
        });

        //设置播放准备完成监听
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            public void onPrepared() {
                //准备成功监听
            }
        });

        //设置视频大小监听，获取视频宽高
        player.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(int width, int height) {
                //视频宽高监听
            }
        });

        //设置渲染开始监听
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {

            @Override
            public void onRenderingStart() {
                // The loading spinner stays up until the first frame is drawn.
                loadingProgress.setVisibility(View.GONE);
            }
        });

        // 设置播放时各类信息监听，包括当前位置，缓存位置等
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Only the current-position and buffered-position codes are handled. Every other
                // info code is ignored.
                InfoCode code =  infoBean.getCode();
                if (code == InfoCode.CurrentPosition) {
                    timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

                    long currentPosition = infoBean.getExtraValue();
                    String time = "";
                    // A negative position shows "00:00". The raw value is still passed to
                    // setProgress, which clamps it to the bar's minimum.
                    if(infoBean.getExtraValue() < 0){
                        time = "00:00";
                    }else{
                        time = timeFormat.format(currentPosition);
                    }
                    currentTimeText.setText(time);
                    seekBar.setProgress((int) currentPosition);
                } else if (code == InfoCode.BufferedPosition) {
                    // The first buffered-position event hides the cover and switches to the pause
                    // icon. After that the cover is gone, so this branch runs once.
                    if(coverImage.getVisibility() == View.VISIBLE){
                        coverImage.setVisibility(View.GONE);

                        playPauseButton.setImageResource(R.drawable.bottom_tab_mall);
                    }

                    //缓冲位置
                    long bufferedPosition = infoBean.getExtraValue();
                    // Buffered extent in milliseconds, drawn as the secondary progress on the same
                    // scale as the main progress.
                    seekBar.setSecondaryProgress((int) bufferedPosition);
                }
            }
        });

        //设置播放加载监听
        player.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                //缓冲开始。
            }

            @Override
            public void onLoadingProgress(int percent, float kbps) {
                //缓冲进度。
            }

            @Override
            public void onLoadingEnd() {
                //缓冲结束。
            }
        });

        //设置Seek结束监听
        player.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                //Seek结束回调
            }
        });

        //设置字幕隐藏监听
        player.setOnSubtitleDisplayListener(new IPlayer.OnSubtitleDisplayListener() {
            @Override
            public void onSubtitleExtAdded(int trackIndex, String url) {
                //外挂字幕加载完成回调。
            }

            @Override
            public void onSubtitleShow(int trackIndex, long id, String data) {
                //字幕显示的回调。
            }

            @Override
            public void onSubtitleHide(int trackIndex, long id) {
                //字幕隐藏的回调。
            }

        });

        //设置track切换完成监听。
        player.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
            @Override
            public void onChangedSuccess(TrackInfo trackInfo) {
                //Track信息。
            }

            @Override
            public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {
                //错误信息。
            }
        });

        //设置状态切换监听。
        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                //播放器状态。
            }
        });

        player.setOnSnapShotListener(new IPlayer.OnSnapShotListener() {
            @Override
            public void onSnapShot(Bitmap bm, int width, int height) {
                //截图完成回调。
            }
        });
    }

    /**
     * Handles taps on the play/pause button and on the video surface. Both are registered in
     * onCreate with this activity as the listener.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.playPauseButton:
                // Resuming playback hides the cover, re-arms the auto-hide flag and schedules a
                // hide.
                if (paused) {
                    player.start();
                    paused = false;
                    controlsVisible = true;
                    coverImage.setVisibility(View.GONE);
                    playPauseButton.setImageResource(R.drawable.bottom_tab_mall);
                    scheduleAutoHide();
                } else {
                    // Pausing forces all three control views visible. Clearing controlsVisible
                    // makes any hide task that is still sleeping do nothing when it wakes.
                    player.pause();
                    paused = true;
                    controlsVisible = false;
                    // 确保整体控制区域始终可见
                    controlsLayout.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    // 不需要重新安排自动隐藏
                    playPauseButton.setImageResource(R.drawable.bottom_tab_shop);
                }
                break;
            case R.id.surfaceView:
                // toggleControls flips the visibility of the controls. While the video is playing,
                // the flag is also set and another delayed toggle is scheduled through
                // scheduleAutoHide.
                toggleControls();
                if (!paused) {
                    controlsVisible = true;
                    scheduleAutoHide();
                }
                break;
        }
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the music stream and show the system volume panel. The back key
        // closes the player.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_BACK:
                closePlayer();
                return true;
            default:
                break;
        }
        // Returning true for every key code consumes all keys here, so none reach the default
        // Activity key handling.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground pauses playback and puts the UI in the same state as a tap on
        // pause: controls visible, play icon shown and auto-hide disarmed.
        player.pause();
        paused = true;
        controlsVisible = false;// 确保整体控制区域始终可见
        controlsLayout.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // 不需要重新安排自动隐藏
        playPauseButton.setImageResource(R.drawable.bottom_tab_shop);
    }

    public void closePlayer() {
        // The player is pausing, stopping and being released before the activity finishes, so its
        // resources are freed on exit.
        if (player != null) {
            player.pause();
            player.stop();
            player.release();
        }
        this.finish();
    }

    // Hides the controls after three seconds unless they were used meanwhile
    public void scheduleAutoHide() {
        // Each call starts a new thread that sleeps three seconds and then posts to the UI thread,
        // because the views may only be touched there. Calls can overlap: taps at 0 s and 2 s
        // leave tasks that wake at 3 s and 5 s.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is cleared before toggling, so among overlapping tasks only
                            // the first one to run toggles the controls. The later ones see false
                            // and do nothing.
                            if (controlsVisible) {
                                controlsVisible =false;
                                toggleControls();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void toggleControls() {
        // If any of the three views is visible, all three are hidden. They are shown only when all
        // three are gone, which brings them back in step.
        if (controlsLayout.getVisibility() == View.VISIBLE || playPauseButton.getVisibility() == View.VISIBLE|| bottomBar.getVisibility() == View.VISIBLE) {
            controlsLayout.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            controlsLayout.setVisibility(View.VISIBLE);
            playPauseButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isBlacklistedDevice() {
        // Matches Build.DEVICE, ignoring case, against a fixed list of device names. Two of the
        // entries also require a matching Build.MANUFACTURER. A true result makes onCreate skip
        // the fullscreen and immersive flags.
        return "mx5".equalsIgnoreCase(Build.DEVICE)
                || "Redmi Note2".equalsIgnoreCase(Build.DEVICE)
                || "Z00A_1".equalsIgnoreCase(Build.DEVICE)
                || "hwH60-L02".equalsIgnoreCase(Build.DEVICE)
                || "hermes".equalsIgnoreCase(Build.DEVICE)
                || ("V4".equalsIgnoreCase(Build.DEVICE)
                && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(Build.DEVICE)
                && "Meizu".equalsIgnoreCase(Build.MANUFACTURER));
    }

    public void recordVideoView(){
        SharedPreferences sp = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        // The token comes from the "measurement" preferences. An empty string is sent when no
        // "api_token" has been stored.
        String token = sp.getString("api_token", "");

        // A new Retrofit client with a Gson converter is built on each call to this method.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi api = retrofit.create(MeasureApi.class);

        // The view is recorded with the stored token and the video item's id.
        Call<ApiSetVideoView> call = api.submitVideoView(token, videoItem.getId());

        // The request is enqueued asynchronously, and both callbacks are empty. The response body
        // and any failure have no effect on playback or the UI.
        call.enqueue(new Callback<ApiSetVideoView>() {
            @Override
            public void onResponse(Call<ApiSetVideoView> call, Response<ApiSetVideoView> response) {
            }

            @Override
            public void onFailure(Call<ApiSetVideoView> call, Throwable t) {
            }
        });
    }
}
