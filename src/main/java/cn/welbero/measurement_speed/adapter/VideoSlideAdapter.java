/*
 * Drives a paged screen where each page shows a cover drawable from imageResIds and offers like,
 * share and comment actions. All these actions act on the single video named by userId and
 * videoId. Like toggling, comment loading and comment submission each build a fresh Retrofit
 * client on baseUrl and enqueue one request. Adapter state and views change only when the response
 * body has code 1; other codes and onFailure leave everything as it was. The liked flag and
 * likeCount are adapter fields, so every page's like button reads and changes the same state. The
 * caller must set the public fields, including a mutable comments list, before pages are bound or
 * dialogs opened.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.DialogHelper;
import app.platform.WeChatShare;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetVideoCommentList;
import cn.welbero.measurement_speed.util.ApiGetVideoLike;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;
import cn.welbero.measurement_speed.util.ApiSetVideoComment;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VideoSlideAdapter extends RecyclerView.Adapter<VideoSlideAdapter.ViewHolder> {

    /**
     * One cover drawable per page, indexed by adapter position.
     */
    public int[] imageResIds;

    /**
     * Sent as parameters with every like, unlike, comment-list and comment-submit request; baseUrl
     * is the root of each Retrofit client built here.
     */
    public String userId, videoId, baseUrl;

    /**
     * Chooses which request a like tap sends: true sends submitVideoLike and false sends
     * deleteVideoLike, and each successful response flips it.
     */
    public boolean liked;

    /**
     * Goes up by one after a successful like and down by one after a successful unlike, with no
     * lower bound applied.
     */
    public int likeCount;

    /**
     * likeStatus becomes "1" after a successful like and "0" after a successful unlike; shareUrl
     * is the link handed to the share call.
     */
    public String likeStatus, shareUrl;

    public Context context;

    /**
     * Image passed to the share call along with the link, title and description.
     */
    public Bitmap thumbnail;

    /**
     * Supplies the share description through getTitle, so it must be non-null when the share icon
     * is tapped.
     */
    public ApiGetVodVideoList.DataBean.VideoListBean currentVideo;

    /**
     * Overwritten by a newly created client at the start of every request method.
     */
    public MeasureApi api;

    /**
     * Filled in place by loadComments and passed to each new VideoCommentAdapter, so it must be a
     * non-null list that supports clear and add.
     */
    public List<ApiGetVideoCommentList.DataBean> comments;

    /**
     * Holds the cover and the like, comment and share controls of one page; the static getters
     * return those fields unchanged.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;

        public final LinearLayout commentContainer;
        public final ImageView shareIcon;

        public LinearLayout likeContainer;

        public TextView likeCountView;

        public ImageView likeIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.video_slice);

            VideoView videoView = itemView.findViewById(R.id.videoView);
            ImageView playButton = itemView.findViewById(R.id.slice_play);
            RelativeLayout container = itemView.findViewById(R.id.slice_container);

            likeContainer = itemView.findViewById(R.id.video_like_container);

            likeIcon = itemView.findViewById(R.id.video_like);

            likeCountView = itemView.findViewById(R.id.like_count);

            commentContainer = itemView.findViewById(R.id.comment_container);

            TextView commentCount = itemView.findViewById(R.id.comment_count);

            shareIcon = itemView.findViewById(R.id.video_share);

        }

        public static TextView getLikeCountView(ViewHolder holder) {
            return holder.likeCountView;
        }

        public static ImageView getShareIcon(ViewHolder holder) {
            return holder.shareIcon;
        }

        public static LinearLayout getLikeContainer(ViewHolder holder) {
            return holder.likeContainer;
        }

        public static LinearLayout getCommentContainer(ViewHolder holder) {
            return holder.commentContainer;
        }

        public static ImageView getLikeIcon(ViewHolder holder) {
            return holder.likeIcon;
        }
    }

    private List<ApiGetVideoCommentList.DataBean> getComments() {
        return this.comments;
    }

    private Context getContext() {
        return this.context;
    }

    private String getShareUrl() {
        return this.shareUrl;
    }

    private ApiGetVodVideoList.DataBean.VideoListBean getCurrentVideo() {
        return this.currentVideo;
    }

    private Bitmap getThumbnail() {
        return this.thumbnail;
    }

    private boolean isLiked() {
        return this.liked;
    }

    private boolean setLiked(boolean liked) {
        this.liked = liked;
        return liked;
    }

    private int getLikeCount() {
        return this.likeCount;
    }

    private int setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        return likeCount;
    }

    private String setLikeStatus(String likeStatus) {
        this.likeStatus = likeStatus;
        return likeStatus;
    }

    /**
     * Static entry point that only delegates to showCommentDialog on the given adapter.
     */
    public static void openCommentDialog(VideoSlideAdapter adapter) {
        adapter.showCommentDialog();
    }

    /**
     * Opens a bottom dialog holding the comment list, input box, character counter, submit and
     * close controls, and starts loading comments as it opens.
     */
    public final void showCommentDialog() {
        DialogHelper commentDialog = new DialogHelper(this.context);
        View view = commentDialog.showDialog(R.layout.comment_dialog_layout, R.style.bottom_dialog, Gravity.BOTTOM, R.style.popWindowModel, false);
        final ConstraintLayout closeLayout = view.findViewById(R.id.comment_close);
        RecyclerView commentList = view.findViewById(R.id.comment_list);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentList.setLayoutManager(layoutManager);

        // The request is asynchronous, so the list stays without an adapter until a code-1
        // response arrives.
        loadComments(commentList);

        final EditText commentInput = view.findViewById(R.id.comment_input);

        final TextView currentTotal = view.findViewById(R.id.input_total);

        final TextView submit = view.findViewById(R.id.comment_submit);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();

            }
        });

        // Rejects empty input and input made only of spaces, each with a toast. For example, "  "
        // checks both characters, finds only spaces, and leaves isEmpty true. Only ' ' counts as
        // blank here, so a lone tab or newline is accepted.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查是不是有字符
                String content = commentInput.getText().toString();
                if(!content.equals("")) {
                    boolean isEmpty = true;
                    for(int i = 0; i < content.length(); i++) {
                        String word = String.valueOf(content.charAt(i));
                        if(!word.equals(" ")) {
                            isEmpty = false;
                            break;
                        }
                    }

                    if(isEmpty == false) {
                        // Disabling the button before the request blocks a second submit; it is
                        // re-enabled only by a successful response.
                        submit.setClickable(false);
                        submitComment(commentInput.getText().toString(), commentInput, submit);
                    } else{
                        Toast.makeText(VideoSlideAdapter.this.getContext(), "请输入正确的格式", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VideoSlideAdapter.this.getContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Shows the current length against 100, for example "12/100" after twelve characters; the
        // watcher only reports the length and does not trim input.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currentTotal.setText(s.toString().length() + "/100");
            }

        });
    }

    /**
     * Centred confirmation shown after a comment is accepted; cancel and confirm both only dismiss
     * it.
     */
    public void showCommentSuccessDialog() {
        DialogHelper dialog = new DialogHelper(this.context);
        View view = dialog.showDialog(R.layout.comment_confim_dialog2, R.style.bottom_dialog, Gravity.CENTER, R.style.centerPopWindowModel, false);
        TextView dialogTitle = view.findViewById(R.id.comment_dialog_title);

        dialogTitle.setText("评论完成，请等待审核");

        TextView cancel = view.findViewById(R.id.comment_dialog_cancel);
        view.findViewById(R.id.comment_dialog_edit);

        TextView confirm = view.findViewById(R.id.comment_dialog_confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the comment list for userId and videoId. On code 1 it replaces the shared comments
     * list's contents and attaches a new VideoCommentAdapter to the given RecyclerView.
     */
    public void loadComments(RecyclerView recyclerView) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(MeasureApi.class);
        Call<ApiGetVideoCommentList> call = api.fetchVideoCommentList(userId, videoId);

        call.enqueue(new Callback<ApiGetVideoCommentList>() {
            @Override
            public void onResponse(Call<ApiGetVideoCommentList> call, Response<ApiGetVideoCommentList> response) {
                // A null body, for example on an HTTP error, and failures leave the list unchanged.
                if(response.body() != null && response.body().getCode() == 1) {

                    // Clearing first keeps a reopened dialog from showing the previous load's
                    // comments twice.
                    VideoSlideAdapter.this.getComments().clear();
                    for(int i = 0; i < response.body().getData().size(); i++) {
                        VideoSlideAdapter.this.getComments().add(response.body().getData().get(i));
                    }

                    // A new adapter is made per response because each dialog has its own
                    // RecyclerView instance.
                    VideoCommentAdapter adapter = new VideoCommentAdapter(VideoSlideAdapter.this.getContext(), VideoSlideAdapter.this.getComments());

                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<ApiGetVideoCommentList> call, Throwable t) {

            }
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载和inflate布局，并返回ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_slide, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets the page's cover and wires its like, share and comment controls; every page's listeners
     * act on the adapter-wide video and like state.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // 在这里设置图片和其他视图元素
        holder.coverView.setImageResource(imageResIds[position]);

        ViewHolder.getLikeContainer(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isLiked() is true the tap sends a like, and success sets liked to false;
                // when it is false the tap sends an unlike, and success sets liked to true. Either
                // way the container stays unclickable until a successful response turns it back
                // on.
                if(VideoSlideAdapter.this.isLiked()) {
                    ViewHolder.getLikeContainer(holder).setClickable(false);
                    likeVideo(holder);
                } else {
                    ViewHolder.getLikeContainer(holder).setClickable(false);
                    unlikeVideo(holder);

                }
            }
        });

        ViewHolder.getShareIcon(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String app_id = "YOUR_WECHAT_APP_ID";

                // The title passed to the share call is fixed, while the description comes from
                // the current video.
                String shareUrl_myself = VideoSlideAdapter.this.getShareUrl();

                String title = "田园助手";

                String description = VideoSlideAdapter.this.getCurrentVideo().getTitle();

                WeChatShare.shareWebpageToWeChat(VideoSlideAdapter.this.getContext(), app_id, shareUrl_myself, title, description, VideoSlideAdapter.this.getThumbnail());
            }
        });

        ViewHolder.getCommentContainer(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoSlideAdapter.openCommentDialog(VideoSlideAdapter.this);
            }
        });
    }

    /**
     * Submits one comment. On code 1 it re-enables the submit view, clears the input and shows the
     * success dialog.
     */
    public void submitComment(String comment, EditText input, View submit) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(MeasureApi.class);


        Call<ApiSetVideoComment> call = api.submitVideoComment(userId, videoId, comment);

        call.enqueue(new Callback<ApiSetVideoComment>() {
            @Override
            public void onResponse(Call<ApiSetVideoComment> call, Response<ApiSetVideoComment> response) {
                if(response.body() != null && response.body().getCode() == 1) {
                    submit.setClickable(true);
                    input.setText("");
                    showCommentSuccessDialog();
                }
            }

            @Override
            public void onFailure(Call<ApiSetVideoComment> call, Throwable t) {

            }
        });

    }

    /**
     * Sends submitVideoLike. On code 1 it re-enables the like container, switches to the liked
     * icon, and raises the count by one, so 5 becomes 6 and "6" is shown.
     */
    public void likeVideo(ViewHolder holder) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(MeasureApi.class);


        Call<ApiGetVideoLike> call = api.submitVideoLike(userId, videoId);

        call.enqueue(new Callback<ApiGetVideoLike>() {
            @Override
            public void onResponse(Call<ApiGetVideoLike> call, Response<ApiGetVideoLike> response) {
                if(response.body() != null && response.body().getCode() == 1) {
                    ViewHolder.getLikeContainer(holder).setClickable(true);
                    VideoSlideAdapter.this.setLiked(false);
                    ViewHolder.getLikeIcon(holder).setImageResource(R.drawable.icon_video_liked);
                    VideoSlideAdapter.this.setLikeCount(VideoSlideAdapter.this.getLikeCount() + 1);
                    VideoSlideAdapter.this.setLikeStatus("1");
                    ViewHolder.getLikeCountView(holder).setText(VideoSlideAdapter.this.getLikeCount() + "");
                }
            }

            @Override
            public void onFailure(Call<ApiGetVideoLike> call, Throwable t) {

            }
        });

    }

    /**
     * Sends deleteVideoLike. On code 1 it re-enables the like container, switches back to the
     * plain icon, and lowers the count by one, so 6 becomes 5 and a count of 0 would become -1.
     */
    public void unlikeVideo(ViewHolder holder) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(MeasureApi.class);


        Call<ApiGetVideoLike> call = api.deleteVideoLike(userId, videoId);

        call.enqueue(new Callback<ApiGetVideoLike>() {
            @Override
            public void onResponse(Call<ApiGetVideoLike> call, Response<ApiGetVideoLike> response) {
                if(response.body() != null && response.body().getCode() == 1) {
                    ViewHolder.getLikeContainer(holder).setClickable(true);
                    VideoSlideAdapter.this.setLiked(true);
                    ViewHolder.getLikeIcon(holder).setImageResource(R.drawable.icon_video_like);
                    VideoSlideAdapter.this.setLikeCount(VideoSlideAdapter.this.getLikeCount() - 1);
                    VideoSlideAdapter.this.setLikeStatus("0");
                    ViewHolder.getLikeCountView(holder).setText(VideoSlideAdapter.this.getLikeCount() + "");
                }
            }

            @Override
            public void onFailure(Call<ApiGetVideoLike> call, Throwable t) {

            }
        });



    }
    @Override
    public int getItemCount() {
        // One page per entry of imageResIds.
        return imageResIds.length;
    }
}
