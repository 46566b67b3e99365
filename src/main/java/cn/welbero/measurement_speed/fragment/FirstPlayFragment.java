/*
 * onCreateView binds the views, fills in title, duration and cover from the stored values, and
 * calls initPlayer, which builds the player from the stored video id and credentials and starts it
 * at once. Player callbacks then drive the screen: the first frame hides the loading bar and the
 * cover, position reports move the clock and the seek bar, and completion calls close. paused
 * follows the play/pause button. released guards the player, so releasePlayer can be reached from
 * close and again from onDestroyView without a second stop and release.
 */
package cn.welbero.measurement_speed.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.welbero.measurement_speed.R;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.VidSts;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Plays a tutorial video inside a screen, the first time the screen is used or on request. The
 * host stores the video (videoListBean_*) and its STS playback credentials (vodStsBean_*) in the
 * "measurement" preferences before adding this fragment. Closing it, or the end of the video,
 * releases the player, removes the fragment and tells the host through ReleaseCallback.
 */
public class FirstPlayFragment extends Fragment implements View.OnClickListener {

    /**
     * Implemented by the host; close calls it after the player is released and removal of the
     * fragment is committed.
     */
    public interface ReleaseCallback {
        void onRelease();
    }

    /**
     * May stay null; close then only releases and removes.
     */
    public ReleaseCallback releaseCallback;
    public AliPlayer player;
    /**
     * True until initPlayer starts playback, then mirrors the play/pause button.
     */
    public boolean paused = true;
    /**
     * Set by releasePlayer; onPause and releasePlayer check it so they skip a player that has
     * already been released.
     */
    public boolean released = false;
    public SimpleDateFormat timeFormat;

    public SurfaceView surfaceView;
    public ImageView coverImage;
    public ImageView closeButton;
    public ImageView playPauseButton;
    public ProgressBar loadingProgress;
    public TextView titleText;
    public TextView currentTimeText;
    public TextView durationText;
    public SeekBar seekBar;

    public void setReleaseCallback(ReleaseCallback releaseCallback) {
        this.releaseCallback = releaseCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to its container.
        View view = inflater.inflate(R.layout.fragment_first_play, container, false);
        surfaceView = view.findViewById(R.id.tutorial_list_video_playback_surfaceView);
        coverImage = view.findViewById(R.id.tutorial_list_video_playback_beijingtu);
        closeButton = view.findViewById(R.id.tutorial_list_video_playback_fanhui);
        playPauseButton = view.findViewById(R.id.tutorial_list_video_playback_status);
        loadingProgress = view.findViewById(R.id.tutorial_list_video_playback_progressBar);
        titleText = view.findViewById(R.id.tutorial_list_video_playback_screen_name);
        currentTimeText = view.findViewById(R.id.tutorial_list_video_playback_textViewCurrentPosition);
        durationText = view.findViewById(R.id.tutorial_list_video_playback_textViewTime);
        seekBar = view.findViewById(R.id.tutorial_list_video_playback_seekBar);
        closeButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);

        SharedPreferences prefs = requireContext().getSharedPreferences("measurement", Context.MODE_PRIVATE);
        // Times are millisecond counts formatted as dates, so the format must be in UTC.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        titleText.setText(prefs.getString("videoListBean_getTitle", ""));
        // The duration is stored in seconds, e.g. "125.5" gives 125500 ms, shown as "02:05".
        int duration = (int) (Double.valueOf(prefs.getString("videoListBean_getDuration", "0")) * 1000);
        // Worked case: duration 125500 is formatted as "02:05"; a missing duration key gives "0",
        // shown as "00:00".
        durationText.setText(timeFormat.format(duration));
        currentTimeText.setText(timeFormat.format(0));
        // The bar's units are milliseconds, so progress values can be passed straight to seekTo.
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
                // Seeks only when the thumb is released, not on every step of a drag.
                currentTimeText.setText(timeFormat.format(seekBar.getProgress()));
                player.seekTo(seekBar.getProgress());
            }
        });

        // Loading through this fragment ties the image request to the fragment's lifecycle.
        Glide.with(this).load(prefs.getString("videoListBean_getCoverURL", "")).into(coverImage);

        // Must come after the views are bound, because initPlayer uses surfaceView and
        // playPauseButton.
        initPlayer(prefs);
        return view;
    }

    public void initPlayer(SharedPreferences prefs) {
        player = AliPlayerFactory.createAliPlayer(requireContext().getApplicationContext());
        VidSts vidSts = new VidSts();
        // Missing keys give "" for the vid and each credential.
        vidSts.setVid(prefs.getString("videoListBean_getVideoId", ""));
        vidSts.setAccessKeyId(prefs.getString("vodStsBean_getAccessKeyId", ""));
        vidSts.setAccessKeySecret(prefs.getString("vodStsBean_getAccessKeySecret", ""));
        vidSts.setSecurityToken(prefs.getString("vodStsBean_getSecurityToken", ""));
        player.setDataSource(vidSts);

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
                loadingProgress.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // CurrentPosition carries the play position in milliseconds; negative values are
                // clamped to 0 before being shown.
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    long position = Math.max(0, infoBean.getExtraValue());
                    currentTimeText.setText(timeFormat.format(position));
                    seekBar.setProgress((int) position);
                } else if (infoBean.getCode() == InfoCode.BufferedPosition) {
                    // The buffered position is drawn as the bar's secondary progress.
                    seekBar.setSecondaryProgress((int) infoBean.getExtraValue());
                }
            }
        });
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // The end of the video releases the player and removes the fragment, just like the
                // close button.
                close();
            }
        });

        // The tutorial starts playing at once.
        player.prepare();
        player.start();
        // Playback starts right away, so the button shows pause from the beginning.
        paused = false;
        playPauseButton.setImageResource(R.drawable.first_play_pause);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tutorial_list_video_playback_fanhui) {
            close();
        } else if (v.getId() == R.id.tutorial_list_video_playback_status) {
            if (paused) {
                player.start();
                paused = false;
                // Hides the cover as well, because it may still be visible if no frame has
                // rendered yet.
                coverImage.setVisibility(View.GONE);
                playPauseButton.setImageResource(R.drawable.first_play_pause);
            } else {
                player.pause();
                paused = true;
                playPauseButton.setImageResource(R.drawable.first_play_start);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the player is released there is nothing left to pause.
        if (!released) {
            player.pause();
            paused = true;
            playPauseButton.setImageResource(R.drawable.first_play_start);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers the cases where the host removes the fragment without close; after close,
        // released makes this call do nothing.
        releasePlayer();
    }

    /**
     * Releases the player, takes this fragment out of its container and calls the host back.
     */
    public void close() {
        releasePlayer();
        // Skips the transaction when the fragment is no longer added, for example on a second
        // close.
        if (isAdded()) {
            // Allowing state loss lets completion close the fragment even after the host has saved
            // its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (releaseCallback != null) {
            releaseCallback.onRelease();
        }
    }

    public void releasePlayer() {
        // A repeated call does nothing once released is set.
        if (player != null && !released) {
            player.stop();
            player.release();
            released = true;
        }
    }
}
