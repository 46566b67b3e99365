/*
 * Runs a vertical feed of paged videos with one shared player. onCreate wires the layout manager's
 * toggle listener, the adapter and the player, then fetchVideoList loads the first page of videos
 * into videoList. When a page is toggled on, playPage stops the previous page, copies the video's
 * like and comment data into the adapter, attaches the page's surface and starts the video with
 * the newest STS credentials. stopPlaying writes the adapter's like state back into the video and
 * shows the cover again. playingView, playingPosition and paused are the playback state shared by
 * these methods, onClick and the lifecycle callbacks.
 */
package cn.welbero.measurement_speed.drawvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.ImageLoader;
import app.ui.listener.ViewToggleListener;

import cn.welbero.measurement_speed.HomeMenuActivity;
import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.adapter.VideoSlideAdapter;
import cn.welbero.measurement_speed.initer.DouYinLayoutManager;
import cn.welbero.measurement_speed.util.ApiGetVideoCommentList;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.source.VidSts;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Short-video feed: one full-screen page per video of getVodVideoList, played when it snaps into
 * view. Like, comment and share are the ones VideoSlideAdapter wires on each page.
 */
public class DrawVideoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both point at this activity; they are handed to the helpers, the adapter and the image
     * loader.
     */
    public Context context = this;
    public Activity activity = this;

    /**
     * Read in onCreate, "" when nothing is stored; it is sent with every list request and also
     * given to the adapter as userId.
     */
    public String apiToken;
    public String baseUrl = "https://api.example";

    public ImageView backButton;
    public RecyclerView recyclerView;
    public DouYinLayoutManager layoutManager;
    public VideoSlideAdapter adapter;

    /**
     * Only ever appended to here, so adapter positions index straight into it.
     */
    public List<ApiGetVodVideoList.DataBean.VideoListBean> videoList = new ArrayList<>();
    /**
     * Null until a reply carries credentials; playPage then starts videos with only their vid.
     */
    public ApiGetVodVideoList.DataBean.VodStsBean vodSts;
    /**
     * The server's total, compared with videoList.size() to decide whether another page exists.
     */
    public int totalCount;
    /**
     * One-based number of the last requested page; playPage raises it just before each further
     * request.
     */
    public int page = 1;
    /**
     * True while a request is in flight, which stops playPage from starting a second one.
     */
    public boolean loading = false;

    /**
     * Created once in initPlayer and shared by every page; it is released in onDestroy.
     */
    public AliPlayer player;
    // The page being played and its adapter position; null and -1 when none is
    public View playingView;
    public int playingPosition = -1;
    /**
     * Set only by taps on the playing page, so onResume keeps a page the user paused paused.
     */
    public boolean paused = false;

    // Hands the playing page's surface to the player while it exists
    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            // Picks up a surface that is created after playPage has registered this callback.
            player.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            player.redraw();
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            // Detaches the display before the surface goes away, so the player is not left drawing
            // to it.
            player.setDisplay(null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_video);

        new ActivityHelper(context, activity);
        new StatusBarHelper(activity).resetConfiguration();

        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");

        backButton = (ImageView) findViewById(R.id.deaw_video_fanhui);
        backButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.video_slide_recyclerView_dy);

        // The snap helper must be set before the manager is attached
        layoutManager = new DouYinLayoutManager() {
        };
        layoutManager.snapHelper = new PagerSnapHelper();
        // onToggleOn plays whatever page the manager reports. onToggleOff stops only when the
        // leaving page is the one playing, so an off event for some other page leaves playback
        // alone.
        layoutManager.listener = new ViewToggleListener() {
            @Override
            public void onToggleOn(boolean toggle, View view) {
                playPage(view);
            }

            @Override
            public void onToggleOff(boolean toggle, View view) {
                if (view != null && view == playingView) {
                    stopPlaying();
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // Each page gets its video's cover once bound
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The position can be NO_POSITION (-1), or past videoList while updates are
                // pending, hence the range check before indexing.
                int position = recyclerView.getChildAdapterPosition(view);
                if (position >= 0 && position < videoList.size()) {
                    ImageView cover = view.findViewById(R.id.video_slice);
                    new ImageLoader().loadImage(context, cover, videoList.get(position).getCoverURL());
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        // The adapter begins with an empty imageResIds array, so the feed shows no pages until
        // fetchVideoList installs covers for the first reply.
        adapter = new VideoSlideAdapter();
        adapter.context = context;
        adapter.baseUrl = baseUrl;
        adapter.userId = apiToken;
        adapter.comments = new ArrayList<ApiGetVideoCommentList.DataBean>();
        adapter.imageResIds = new int[0];
        // Decoded once here and reused for every share.
        adapter.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.bitmap_share);
        recyclerView.setAdapter(adapter);

        // Must run before any page can be toggled on, since playPage and surfaceCallback both use
        // player.
        initPlayer();

        fetchVideoList();
    }

    public void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(getApplicationContext());

        // The cover and play icon leave once the first frame shows
        player.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // playingView is null when stopPlaying ran before the first frame arrived.
                if (playingView != null) {
                    playingView.findViewById(R.id.video_slice).setVisibility(View.GONE);
                    playingView.findViewById(R.id.slice_play).setVisibility(View.GONE);
                }
            }
        });

        // A finished video starts over
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Rewinds and restarts the same source, so the page loops until it is stopped.
                player.seekTo(0);
                player.start();
            }
        });
    }

    /**
     * Loads page `page` of the videos and appends it to the feed.
     */
    public final void fetchVideoList() {
        // Set before the request is enqueued, so a snap that happens meanwhile does not request
        // the same page again.
        loading = true;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        // Asks for the current value of page; the reply is appended whatever its order relative to
        // other replies.
        Call<ApiGetVodVideoList> call = measureApi.fetchVodVideoList(apiToken, String.valueOf(page));
        call.enqueue(new Callback<ApiGetVodVideoList>() {
            @Override
            public void onResponse(Call<ApiGetVodVideoList> call, Response<ApiGetVodVideoList> response) {
                // Cleared on every outcome, including failures and bad codes, so a later snap can
                // start another request.
                loading = false;
                ApiGetVodVideoList body = response.body();
                // Only code 1 counts as success; any other reply leaves the feed unchanged.
                if (body == null || body.getCode() != 1) {
                    return;
                }

                totalCount = Integer.valueOf(body.getData().getTotal());
                // Playback credentials come with every page; the newest are kept
                if (body.getData().getVodSts() != null) {
                    vodSts = body.getData().getVodSts();
                }

                // With 10 videos loaded and a reply of 10 more, start is 10 and positions 10 to 19
                // are announced as inserted.
                int start = videoList.size();
                videoList.addAll(body.getData().getVideoList());

                // The adapter has one page per placeholder cover
                int[] covers = new int[videoList.size()];
                for (int i = 0; i < covers.length; i++) {
                    covers[i] = R.drawable.draw_video_cover;
                }
                adapter.imageResIds = covers;
                // Announcing only the new range leaves pages that are already bound, including the
                // playing one, where they are.
                adapter.notifyItemRangeInserted(start, videoList.size() - start);
            }

            @Override
            public void onFailure(Call<ApiGetVodVideoList> call, Throwable t) {
                loading = false;
            }
        });
    }

    /**
     * Plays the video of the page in view and points the adapter's like, comment and share at it.
     */
    public void playPage(View view) {
        if (view == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(view);
        // Skips positions outside videoList, and a repeated toggle of the page already playing,
        // which would otherwise restart it.
        if (position < 0 || position >= videoList.size() || position == playingPosition) {
            return;
        }
        // Must run before the fields below are overwritten, so that the previous video receives
        // its like state and its surface drops surfaceCallback.
        stopPlaying();

        playingView = view;
        playingPosition = position;
        paused = false;
        ApiGetVodVideoList.DataBean.VideoListBean video = videoList.get(position);

        // The adapter keeps one like state for all pages, set here for this video
        adapter.currentVideo = video;
        adapter.videoId = video.getId();
        adapter.shareUrl = video.getCoverURL();
        adapter.likeStatus = video.getIs_like();
        // parseCount turns a missing or non-numeric count into 0.
        adapter.likeCount = parseCount(video.getLike());
        // The adapter's flag is true while the video is not liked yet (a tap then likes it)
        adapter.liked = !"1".equals(video.getIs_like());

        ImageView likeIcon = view.findViewById(R.id.video_like);
        // A true flag, meaning not liked yet, shows icon_video_like; otherwise icon_video_liked is
        // shown.
        likeIcon.setImageResource(adapter.liked ? R.drawable.icon_video_like : R.drawable.icon_video_liked);
        ((TextView) view.findViewById(R.id.like_count)).setText(adapter.likeCount + "");
        ((TextView) view.findViewById(R.id.comment_count)).setText(parseCount(video.getComment_count()) + "");

        // A tap on the page pauses or resumes
        view.setOnClickListener(this);

        SurfaceView surfaceView = view.findViewById(R.id.videoView);
        SurfaceHolder holder = surfaceView.getHolder();
        // Adding a callback does not report a surface that already exists, so a valid surface is
        // handed to the player directly below.
        holder.addCallback(surfaceCallback);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            player.setDisplay(holder);
        }

        VidSts vidSts = new VidSts();
        vidSts.setVid(video.getVideoId());
        if (vodSts != null) {
            vidSts.setAccessKeyId(vodSts.getAccessKeyId());
            vidSts.setAccessKeySecret(vodSts.getAccessKeySecret());
            vidSts.setSecurityToken(vodSts.getSecurityToken());
        }
        // The player was stopped in stopPlaying, so it is given the new source, prepared and
        // started again.
        player.setDataSource(vidSts);
        player.prepare();
        player.start();

        // Near the end of the feed the next page is loaded
        if (position >= videoList.size() - 2 && videoList.size() < totalCount && !loading) {
            // With 20 videos loaded and totalCount 45, reaching position 18 or 19 requests the
            // next page; once all 45 are loaded, no further requests go out.
            page = page + 1;
            fetchVideoList();
        }
    }

    /**
     * Stops the playing page, keeps its like state in its video and shows its cover again.
     */
    public void stopPlaying() {
        // Nothing is playing, for example on the first page shown or after a previous stop.
        if (playingView == null) {
            return;
        }
        player.stop();
        player.setDisplay(null);

        SurfaceView surfaceView = playingView.findViewById(R.id.videoView);
        // After this, surface events of this page no longer reach the player that the next page
        // uses.
        surfaceView.getHolder().removeCallback(surfaceCallback);
        playingView.findViewById(R.id.video_slice).setVisibility(View.VISIBLE);
        playingView.findViewById(R.id.slice_play).setVisibility(View.VISIBLE);
        // Taps on a page that has stopped are ignored until it plays again.
        playingView.setOnClickListener(null);

        if (playingPosition < videoList.size()) {
            ApiGetVodVideoList.DataBean.VideoListBean video = videoList.get(playingPosition);
            // Stores likes made while the video played, so replaying its page shows them.
            video.setLike(String.valueOf(adapter.likeCount));
            video.setIs_like(adapter.likeStatus);
        }

        playingView = null;
        playingPosition = -1;
    }

    /**
     * Returns the number in count; null, "" or non-numeric text gives 0. For example "12" gives 12
     * and "12k" gives 0.
     */
    public int parseCount(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.deaw_video_fanhui) {
            backToHomeMenu();
        } else if (v == playingView) {
            if (paused) {
                player.start();
                paused = false;
                // The play icon stays visible exactly while the video is paused.
                playingView.findViewById(R.id.slice_play).setVisibility(View.GONE);
            } else {
                player.pause();
                paused = true;
                playingView.findViewById(R.id.slice_play).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the home menu, which closed itself when it opened this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHomeMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if a page was playing and the user had not paused it.
        if (playingView != null && !paused) {
            player.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves paused untouched, so onResume knows to restart the video.
        player.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stop();
        // After release the player is not used again by this activity.
        player.release();
    }

    public void backToHomeMenu() {
        // Opens a new home menu screen and finishes this one.
        Intent intent = new Intent(context, HomeMenuActivity.class);
        startActivity(intent);
        finish();
    }
}
