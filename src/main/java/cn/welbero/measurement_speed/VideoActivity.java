/*
 * Plays one VOD video with its title, like count and comments. onCreate takes the video bean, the
 * STS bean and the cover URL from the Intent, finishing at once if the video is missing. It then
 * sizes the player area, fills the views from the bean and calls initPlayer, recordVideoView and
 * loadComments. initPlayer drives the time text and seek bar from the player's callbacks, while
 * paused and fullScreen are shared state that onClick, onKeyDown, onPause and setFullScreen read
 * and flip. The like, comment and view requests each build their own Retrofit client and send
 * apiToken with the video id.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.ImageLoader;
import app.platform.WeChatShare;

import cn.welbero.measurement_speed.adapter.VideoCommentAdapter;
import cn.welbero.measurement_speed.util.ApiGetVideoCommentList;
import cn.welbero.measurement_speed.util.ApiGetVideoLike;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;
import cn.welbero.measurement_speed.util.ApiSetVideoComment;
import cn.welbero.measurement_speed.util.ApiSetVideoView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.VidSts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Plays the video picked in VideoListActivity ("list", "vodStsBean" and the cover URL
 * "string_uri_image"), with its like, share and comments. A changed like is handed back with
 * result code 11 ("int_like", "is_like").
 */
public class VideoActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public Activity activity = this;

    /**
     * Empty when no token is stored; it is sent as it is with every request.
     */
    public String apiToken;
    public String baseUrl = "https://api.example";

    /**
     * Set from the "list" extra. Every later method uses it without a null check, which holds
     * because onCreate finishes and returns when it is missing.
     */
    public ApiGetVodVideoList.DataBean.VideoListBean video;
    /**
     * May be null; initPlayer then sets only the vid on the source.
     */
    public ApiGetVodVideoList.DataBean.VodStsBean vodSts;
    /**
     * Falls back to the video's own cover URL when the extra is absent, and it is also passed to
     * the share call.
     */
    public String coverUrl;

    public FrameLayout surfaceLayout;
    public SurfaceView surfaceView;
    public ImageView coverImage;
    public ProgressBar progressBar;
    public ImageView backButton;
    public TextView screenNameText;
    public ImageView statusButton;
    public TextView currentTimeText;
    public SeekBar seekBar;
    public TextView durationText;
    public TextView screenButton;
    public TextView nameText;
    public LinearLayout likeLayout;
    public ImageView likeImage;
    public TextView likeText;
    public ImageView shareButton;
    public TextView commentView;
    public RecyclerView commentRecyclerView;
    public LinearLayout commentLayout;
    public EditText commentInput;
    public TextView commentSize;
    public TextView sendButton;

    public AliPlayer player;
    /**
     * Starts true and turns false when initPlayer starts playback; onClick, onCompletion and
     * onPause keep it in step with the status icon.
     */
    public boolean paused = true;
    public boolean fullScreen = false;
    /**
     * Player height outside full screen, computed once in onCreate and restored by
     * setFullScreen(false).
     */
    public int normalHeight;
    public SimpleDateFormat timeFormat;

    /**
     * Local copy of the like state; it changes only after the server accepts a like or an unlike.
     */
    public int likeCount;
    /**
     * "1" means liked; any other value, null included, is treated as not liked.
     */
    public String likeStatus;

    public List<ApiGetVideoCommentList.DataBean> comments = new ArrayList<>();
    public VideoCommentAdapter commentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        new ActivityHelper(context, activity);
        new StatusBarHelper(activity).setLightStatusBar();

        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");

        Intent intent = getIntent();
        video = (ApiGetVodVideoList.DataBean.VideoListBean) intent.getSerializableExtra("list");
        vodSts = (ApiGetVodVideoList.DataBean.VodStsBean) intent.getSerializableExtra("vodStsBean");
        coverUrl = intent.getStringExtra("string_uri_image");
        if (video == null) {
            finish();
            // The return after finish keeps the rest of onCreate from using a null video.
            return;
        }
        if (coverUrl == null) {
            coverUrl = video.getCoverURL();
        }

        // Millisecond counts are formatted as times of day, so in UTC
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        surfaceLayout = (FrameLayout) findViewById(R.id.activity_video_surface_layout);
        surfaceView = (SurfaceView) findViewById(R.id.activity_video_surfaceView);
        coverImage = (ImageView) findViewById(R.id.activity_video_image_beijingtu);
        progressBar = (ProgressBar) findViewById(R.id.activity_video_progressBar);
        backButton = (ImageView) findViewById(R.id.activity_video_fanhui);
        screenNameText = (TextView) findViewById(R.id.activity_video_screen_name);
        statusButton = (ImageView) findViewById(R.id.activity_video_status);
        currentTimeText = (TextView) findViewById(R.id.activity_video_textViewCurrentPosition);
        seekBar = (SeekBar) findViewById(R.id.activity_video_seekBar);
        durationText = (TextView) findViewById(R.id.activity_video_textViewTime);
        screenButton = (TextView) findViewById(R.id.activity_video_screen);
        nameText = (TextView) findViewById(R.id.activity_video_name);
        likeLayout = (LinearLayout) findViewById(R.id.activity_video_like);
        likeImage = (ImageView) findViewById(R.id.activity_video_like_image);
        likeText = (TextView) findViewById(R.id.activity_video_like_text);
        shareButton = (ImageView) findViewById(R.id.activity_video_fenxiang);
        commentView = (TextView) findViewById(R.id.activity_video_comment_view);
        commentRecyclerView = (RecyclerView) findViewById(R.id.activity_video_recyclerview_comment);
        commentLayout = (LinearLayout) findViewById(R.id.activity_video_comment_layout);
        commentInput = (EditText) findViewById(R.id.activity_video_comment);
        commentSize = (TextView) findViewById(R.id.activity_video_comment_size);
        sendButton = (TextView) findViewById(R.id.activity_video_send_out);

        backButton.setOnClickListener(this);
        statusButton.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The player takes a 16:9 band of the screen width
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        // Uses integer division, so a 1080-pixel-wide display gives 1080 * 9 / 16 = 607.
        normalHeight = size.x * 9 / 16;
        ViewGroup.LayoutParams lp = surfaceLayout.getLayoutParams();
        lp.height = normalHeight;
        surfaceLayout.setLayoutParams(lp);

        new ImageLoader().loadImage(context, coverImage, coverUrl);

        screenNameText.setText(video.getTitle());
        nameText.setText(video.getTitle());

        // Duration comes in seconds, e.g. "125.5" is shown as "02:05"
        int duration = 0;
        try {
            // A null or non-numeric duration throws, is caught and leaves 0, so the shown duration
            // and the seek bar maximum are both zero.
            duration = (int) (Double.valueOf(video.getDuration()) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        durationText.setText(timeFormat.format(duration));
        currentTimeText.setText(timeFormat.format(0));
        // Seek bar units are milliseconds, the same as the positions the player reports and seekTo
        // takes.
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
                // Seeks only when the thumb is released, so one drag sends one seek; the time text
                // updates at once rather than waiting for the next position report.
                currentTimeText.setText(timeFormat.format(seekBar.getProgress()));
                player.seekTo(seekBar.getProgress());
            }
        });

        // Like state as the list had it
        likeCount = parseCount(video.getLike());
        likeStatus = video.getIs_like();
        showLike();

        // This first count comes from the list's bean; loadComments later replaces it with the
        // size of the fetched list.
        commentView.setText("全部评论 " + parseCount(video.getComment_count()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecyclerView.setLayoutManager(layoutManager);
        commentAdapter = new VideoCommentAdapter(context, comments);
        commentRecyclerView.setAdapter(commentAdapter);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the typed length against 100; for example, 42 characters show "42/100".
                commentSize.setText(s.length() + "/100");
            }
        });

        // All three calls run without waiting on each other: the requests are asynchronous, and
        // playback starts inside initPlayer.
        initPlayer();
        recordVideoView();
        loadComments();
    }

    public void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(getApplicationContext());

        VidSts vidSts = new VidSts();
        vidSts.setVid(video.getVideoId());
        // Without the STS bean only the vid is set, and the credential fields stay unset.
        if (vodSts != null) {
            vidSts.setAccessKeyId(vodSts.getAccessKeyId());
            vidSts.setAccessKeySecret(vodSts.getAccessKeySecret());
            vidSts.setSecurityToken(vodSts.getSecurityToken());
        }
        player.setDataSource(vidSts);

        // The surface may come into being after prepare and start, so the display is attached
        // whenever the surface is created and detached when it is destroyed.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                player.redraw();
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });

        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // The cover and the spinner stay visible until the first frame is drawn.
                progressBar.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
            }
        });

        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    // Negative positions are clamped to 0 and then cast to int for the seek bar,
                    // in milliseconds.
                    long position = Math.max(0, infoBean.getExtraValue());
                    currentTimeText.setText(timeFormat.format(position));
                    seekBar.setProgress((int) position);
                } else if (infoBean.getCode() == InfoCode.BufferedPosition) {
                    // The buffered position fills the seek bar's secondary track.
                    seekBar.setSecondaryProgress((int) infoBean.getExtraValue());
                }
            }
        });

        // At the end it rewinds and waits for the play button
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                paused = true;
                statusButton.setImageResource(R.drawable.first_play_start);
                currentTimeText.setText(timeFormat.format(0));
                seekBar.setProgress(0);
                // Rewinds without restarting, so the next tap on the status button plays from 0.
                player.seekTo(0);
            }
        });

        // start follows prepare straight away, so paused and the pause icon are set before any
        // frame has been drawn.
        player.prepare();
        player.start();
        paused = false;
        statusButton.setImageResource(R.drawable.first_play_pause);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_video_fanhui) {
            closePlayer();
        } else if (id == R.id.activity_video_status) {
            // Each tap flips paused and swaps the icon between the play and pause images. Resuming
            // also hides the cover.
            if (paused) {
                player.start();
                paused = false;
                coverImage.setVisibility(View.GONE);
                statusButton.setImageResource(R.drawable.first_play_pause);
            } else {
                player.pause();
                paused = true;
                statusButton.setImageResource(R.drawable.first_play_start);
            }
        } else if (id == R.id.activity_video_screen) {
            setFullScreen(!fullScreen);
        } else if (id == R.id.activity_video_like) {
            sendLike();
        } else if (id == R.id.activity_video_fenxiang) {
            // The share bitmap is decoded from resources on every tap.
            WeChatShare.shareWebpageToWeChat(context, "YOUR_WECHAT_APP_ID", coverUrl, video.getTitle(), "分享视频",
                    BitmapFactory.decodeResource(getResources(), R.drawable.bitmap_share));
        } else if (id == R.id.activity_video_send_out) {
            String content = commentInput.getText().toString();
            // Empty input and spaces-only input get different toasts; other text is sent
            // untrimmed, so " hi " keeps its spaces.
            if (content.equals("")) {
                Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT).show();
            } else if (content.trim().equals("")) {
                Toast.makeText(context, "请输入正确的格式", Toast.LENGTH_SHORT).show();
            } else {
                sendComment(content);
            }
        }
    }

    /**
     * Full screen lets the player fill the window and hides the like, share and comment parts.
     */
    public void setFullScreen(boolean full) {
        // Set first, so onKeyDown sees the new state even while the views are changing.
        fullScreen = full;
        int infoVisibility = full ? View.GONE : View.VISIBLE;
        nameText.setVisibility(infoVisibility);
        likeLayout.setVisibility(infoVisibility);
        shareButton.setVisibility(infoVisibility);
        commentView.setVisibility(infoVisibility);
        commentRecyclerView.setVisibility(infoVisibility);
        commentLayout.setVisibility(infoVisibility);

        ViewGroup.LayoutParams lp = surfaceLayout.getLayoutParams();
        // In full screen the player fills its parent; outside it, the saved normalHeight band
        // returns.
        lp.height = full ? ViewGroup.LayoutParams.MATCH_PARENT : normalHeight;
        surfaceLayout.setLayoutParams(lp);

        if (full) {
            // FLAG_FULLSCREEN hides the status bar; the screen orientation is left unchanged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenButton.setText("退出全屏");
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenButton.setText("全屏");
        }
    }

    public void showLike() {
        likeImage.setImageResource("1".equals(likeStatus) ? R.drawable.icon_video_liked : R.drawable.icon_video_like);
        likeText.setText(likeCount + "");
    }

    /**
     * Likes the video, or takes the like back when it is liked; the button waits for the answer.
     */
    public void sendLike() {
        // The like area stays disabled until a reply or failure arrives, so only one like request
        // is out at a time.
        likeLayout.setClickable(false);
        // The direction is fixed at tap time: a "1" status sends deleteVideoLike, and any other
        // status sends submitVideoLike.
        final boolean liking = !"1".equals(likeStatus);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);

        Call<ApiGetVideoLike> call = liking
                ? measureApi.submitVideoLike(apiToken, video.getId())
                : measureApi.deleteVideoLike(apiToken, video.getId());
        call.enqueue(new Callback<ApiGetVideoLike>() {
            @Override
            public void onResponse(Call<ApiGetVideoLike> call, Response<ApiGetVideoLike> response) {
                likeLayout.setClickable(true);
                if (response.body() != null && response.body().getCode() == 1) {
                    // Changes only on code 1. Liking at count 5 gives "1" and 6, and the max keeps
                    // an unlike at 0 from going to -1.
                    likeStatus = liking ? "1" : "0";
                    likeCount = Math.max(0, likeCount + (liking ? 1 : -1));
                    showLike();

                    // The list updates its entry from this
                    Intent data = new Intent();
                    data.putExtra("int_like", String.valueOf(likeCount));
                    data.putExtra("is_like", likeStatus);
                    // Each success sets the result again with the count as a string, so the caller
                    // receives the last state when this screen closes.
                    setResult(11, data);
                }
            }

            @Override
            public void onFailure(Call<ApiGetVideoLike> call, Throwable t) {
                // A failure only re-enables the button; the like state and the count stay as they
                // were.
                likeLayout.setClickable(true);
            }
        });
    }

    public void loadComments() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);

        Call<ApiGetVideoCommentList> call = measureApi.fetchVideoCommentList(apiToken, video.getId());
        call.enqueue(new Callback<ApiGetVideoCommentList>() {
            @Override
            public void onResponse(Call<ApiGetVideoCommentList> call, Response<ApiGetVideoCommentList> response) {
                // Any failed or empty answer leaves the current list and heading untouched, and
                // network failures are ignored too.
                if (response.body() == null || response.body().getCode() != 1 || response.body().getData() == null) {
                    return;
                }
                // The adapter holds this list, so it is refilled in place
                comments.clear();
                comments.addAll(response.body().getData());
                commentAdapter.notifyDataSetChanged();
                // The heading takes the fetched count; 12 comments give "全部评论 12".
                commentView.setText("全部评论 " + comments.size());
            }

            @Override
            public void onFailure(Call<ApiGetVideoCommentList> call, Throwable t) {
            }
        });
    }

    public void sendComment(String content) {
        // Disabled while the request is pending, so one tap sends one comment.
        sendButton.setClickable(false);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);

        Call<ApiSetVideoComment> call = measureApi.submitVideoComment(apiToken, video.getId(), content);
        call.enqueue(new Callback<ApiSetVideoComment>() {
            @Override
            public void onResponse(Call<ApiSetVideoComment> call, Response<ApiSetVideoComment> response) {
                sendButton.setClickable(true);
                if (response.body() != null && response.body().getCode() == 1) {
                    // Clearing the input also resets the counter to "0/100" through the watcher;
                    // the list is then reloaded.
                    commentInput.setText("");
                    Toast.makeText(context, "评论完成，请等待审核", Toast.LENGTH_SHORT).show();
                    loadComments();
                }
            }

            @Override
            public void onFailure(Call<ApiSetVideoComment> call, Throwable t) {
                // On failure the typed text stays in the input, so it can be sent again.
                sendButton.setClickable(true);
            }
        });
    }

    /**
     * Counts one view of the video; the answer is not used.
     */
    public void recordVideoView() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);

        Call<ApiSetVideoView> call = measureApi.submitVideoView(apiToken, video.getId());
        call.enqueue(new Callback<ApiSetVideoView>() {
            @Override
            public void onResponse(Call<ApiSetVideoView> call, Response<ApiSetVideoView> response) {
            }

            @Override
            public void onFailure(Call<ApiSetVideoView> call, Throwable t) {
            }
        });
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well, so a null or non-numeric
     * count gives 0; "12" gives 12 and "1.5" gives 0.
     */
    public int parseCount(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves full screen first, then closes the player
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                setFullScreen(false);
            } else {
                closePlayer();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Leaving the foreground pauses playback and sets paused, so the status button resumes
            // it when tapped.
            player.pause();
            paused = true;
            statusButton.setImageResource(R.drawable.first_play_start);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // player is null only when onCreate finished early, before initPlayer ran; otherwise
            // it is stopped and released here.
            player.stop();
            player.release();
        }
    }

    public void closePlayer() {
        if (player != null) {
            // Only stops the player; the release happens in onDestroy, which runs after finish.
            player.stop();
        }
        finish();
    }
}
