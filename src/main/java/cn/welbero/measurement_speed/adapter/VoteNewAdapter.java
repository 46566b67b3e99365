/*
 * Binds a list of vote posts to cards in a RecyclerView. Each card shows share, like and
 * participant counts, a days-left label and a nested VoteCheckNewAdapter list of options. Two
 * position-keyed maps keep per-card UI state across rebinds: the local like flag and whether all
 * options are shown. Like clicks flip the local flag, update the icon and count in place through
 * updateLikeState, and send the change with requestSetVoteLike, with a confirmation dialog first
 * when unliking. Share clicks post the share and open a share page, and a code-1 response bumps
 * the shown count and calls the VoteListener.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.DialogHelper;
import app.platform.WeChatShare;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetVotes;
import cn.welbero.measurement_speed.util.ApiSetVoteLike;
import cn.welbero.measurement_speed.util.ApiSetVoteShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VoteNewAdapter  extends RecyclerView.Adapter<VoteNewAdapter.VoteNewViewHoulder> {
    /**
     * Vote posts from the server. Positions in this list are the keys of both state maps.
     */
    public List<ApiGetVotes.DataBean> votes;
    /**
     * Local like flag per position, where true means liked. After a click it can differ from the
     * model's is_like, and bind then shifts the shown count by one.
     */
    public Map<Integer, Boolean> likeStates = new HashMap<>();
    /**
     * Per position, true when the card shows every option and false when it shows only the first
     * four.
     */
    public Map<Integer, Boolean> expandStates = new HashMap<>();
    public Context context;
    /**
     * Read once from the "measurement" preferences and sent with every like and share request.
     */
    public final String apiToken;
    /**
     * Overwritten on each bind with the current card's participant number, so it holds the value
     * of the card bound last.
     */
    public int participantCount=0;
    /**
     * Called without a null check after a successful vote and after a code-1 share response, so it
     * must be set through setListener before either can happen.
     */
    public VoteListener listener ;
    /**
     * onOptionChanged follows a successful vote in a card's option list. onShared receives the
     * adapter position of a card whose share the server accepted.
     */
    public interface VoteListener {
        void onOptionChanged();
        void onShared(int index);
    }
    /**
     * The like map is seeded from the server's is_like and the expand map with false for every
     * index. An empty list leaves them empty, so the unboxing in the click handlers depends on
     * each position having been seeded here or in the bind.
     */
    public VoteNewAdapter(List<ApiGetVotes.DataBean> votes, Context context) {
        this.votes = votes;
        this.context = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        apiToken = sharedPreferences.getString("api_token", "");
        for (int i = 0; i < votes.size(); i++) {
            likeStates.put(i, "2".equals(votes.get(i).getIs_like()));
        }
        for (int i = 0; i < votes.size(); i++) {
            expandStates.put(i, false);
        }
    }
    @NonNull
    @Override
    public VoteNewViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        // Inflated with attachToRoot false so that the RecyclerView attaches the view itself.
        view = LayoutInflater.from(context).inflate(R.layout.item_vote_new, parent, false);
        return new VoteNewViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteNewViewHoulder holder, int position) {
        // An empty share_number shows as 0. Any other value is shown as the server sent it.
        if(!votes.get(position).getShare_number().equals("")){
            holder.shareCount.setText(votes.get(position).getShare_number());
        }else {
            holder.shareCount.setText("0");
        }
        int likes=0;
        // An empty like_number counts as zero. The parsed value is kept in likes so that it can be
        // shifted below.
        if(!votes.get(position).getLike_number().equals("")){
            likes=Integer.valueOf(votes.get(position).getLike_number());
        }
        holder.likeCount.setText(likes+"");
        holder.title.setText(votes.get(position).getTitle());
        // The server encodes top and like flags as "2" for set and "1" for unset. Any other top
        // value leaves the tag as a recycled holder last had it.
        if(votes.get(position).getIs_top().equals("2")){
            holder.topTag.setVisibility(View.VISIBLE);
        }else if(votes.get(position).getIs_top().equals("1")){
            holder.topTag.setVisibility(View.GONE);
        }

        // The local like flag, seeded from the server's is_like, decides the icon on every bind,
        // and the count is shifted by one while the local flag differs from the server's.
        Boolean localLike = likeStates.get(position);
        boolean serverLike = votes.get(position).getIs_like().equals("2");
        boolean liked = localLike != null ? localLike : serverLike;
        likeStates.put(position, liked);
        // For example, like_number "5" with is_like "1" and a local flag of true shows 6.
        if (liked != serverLike) {
            likes += liked ? 1 : -1;
            holder.likeCount.setText(likes+"");
        }
        if(liked){
            holder.likeIcon.setImageResource(R.drawable.ic_like);
        }else {
            holder.likeIcon.setImageResource(R.drawable.ic_unlike);
        }

        // Reset on each bind so that a card with a null or empty number shows 0 and not the
        // previous card's value.
        participantCount=0;
        if(votes.get(position).getNumber()!=null&&!(votes.get(position).getNumber().equals(""))){
            participantCount=Integer.valueOf(votes.get(position).getNumber());
        }
        holder.participantText.setText(participantCount + "人参与");
        // is_finish is parsed as the number of days left. Zero or less shows the ended label, and
        // 3 shows a three-days-left label.
        int endDay =Integer.valueOf(votes.get(position).getIs_finish());
        if(endDay<=0){
            holder.endDays.setText("已结束");
        } else {
            holder.endDays.setText("还有"+endDay+"天结束");
        }

        // Holds the first four options, or all of them when there are four or fewer. The expand
        // handler clears and refills this same list object.
        List<ApiGetVotes.DataBean.OptionsBean> visibleOption=new ArrayList<>();
        if(votes.get(position).getOptions().size()>4){
            for (int i = 0; i < 4; i++) {
                visibleOption.add(votes.get(position).getOptions().get(i));
            }
        }else {
            for (int i = 0; i < votes.get(position).getOptions().size(); i++) {
                visibleOption.add(votes.get(position).getOptions().get(i));
            }
        }

        // The expand control is hidden only below four options and shown otherwise. With exactly
        // four it stays shown, but clicks do nothing because the handler requires more than four.
        if(votes.get(position).getOptions().size()<4){
            holder.expandLayout.setVisibility(View.GONE);
        }else {
            holder.expandLayout.setVisibility(View.VISIBLE);
        }
        // 计算总投票数
        int totalVotes = 0;
        // Sums each option's number as an int. For example, options with 3, 5 and 2 votes give a
        // totalVotes of 10, which goes to the nested adapter.
        for (int i = 0; i < votes.get(position).getOptions().size(); i++) {
            if (votes.get(position).getOptions() != null && !votes.get(position).getOptions().equals("")) {
                ApiGetVotes.DataBean.OptionsBean optionsbean= votes.get(position).getOptions().get(i);
                totalVotes += Integer.valueOf(optionsbean.getNumber());
            }
        }
        // A full copy of the options, kept apart from visibleOption so that expanding or
        // collapsing changes only the visible list.
        List<ApiGetVotes.DataBean.OptionsBean> allOptions = new ArrayList<>();
        for (int i = 0; i < votes.get(position).getOptions().size(); i++) {
            allOptions.add(votes.get(position).getOptions().get(i));
        }
        // A new layout manager and option adapter are made on every bind, so a recycled holder
        // does not keep the previous card's option list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.optionList.setLayoutManager(layoutManager);
        // Receives the days-left text just set on endDays, so the label must be set before this
        // call.
        VoteCheckNewAdapter voteCheckAdapter=new VoteCheckNewAdapter(
                allOptions,
                visibleOption,
                context,
                votes.get(position).getVote_id(),
                votes.get(position).getVote_option_id(),
                holder.endDays.getText().toString(),
                votes.get(position).getTitle(),
                totalVotes);
        holder.optionList.setAdapter(voteCheckAdapter);
        voteCheckAdapter.setVoteSuccessListener(new VoteCheckNewAdapter.OnVoteSuccessListener() {
            @Override
            public void onVoteSuccess(int votenumber) {
                // A successful vote is reported upward through onOptionChanged. The vote number
                // argument is not passed on.
                listener.onOptionChanged();
            }
        });
        voteCheckAdapter.setOptionSelectListener(new VoteCheckNewAdapter.OnOptionSelectListener() {
            @Override
            public void onOptionSelect(int totalVotes) {
                // After a selection, the participant text is replaced by the nested adapter's
                // total text, overwriting the count set during bind.
                holder.participantText.setText(voteCheckAdapter.getTotalVotesText() + "人参与");
            }
        });
        holder.expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between all options and the first four, using expandStates for the
                // current mode, and updates the label to match.
                if(votes.get(position).getOptions().size()>4){
                    visibleOption.clear();
                    boolean currentExpand = expandStates.get(position);
                    if (!currentExpand) {
                        for (int i = 0; i < votes.get(position).getOptions().size(); i++) {
                            visibleOption.add(votes.get(position).getOptions().get(i));
                        }
                        expandStates.put(position, true);
                        holder.expandLabel.setText("隐藏选项");
                    } else {
                        if(expandStates.get(position)){
                            for (int i = 0; i < 4; i++) {
                                visibleOption.add(votes.get(position).getOptions().get(i));
                            }
                            expandStates.put(position, false);
                            holder.expandLabel.setText("查看全部选项");
                        }
                    }
                    // After visibleOption is refilled, the nested adapter is reinitialised with
                    // the full list and redrawn.
                    voteCheckAdapter.initVoteState(allOptions);
                    voteCheckAdapter.notifyDataSetChanged();

                }
            }
        });
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like control stays disabled until one of the dialog buttons re-enables it,
                // so taps cannot toggle the flag again in the meantime.
                holder.likeLayout.setClickable(false);
                // The flag is flipped first and then read back. A liked card becomes false and
                // goes to the unlike confirmation, and an unliked card becomes true and is updated
                // and sent at once with type "1".
                if (!likeStates.get(position)) {
                    likeStates.put(position, true);
                } else {
                    likeStates.put(position, false);
                }
                if (!likeStates.get(position)) {
                    showVoteDialog(holder, position,"取消点赞?",true,"2");
                } else {
                    // Because the type is "1", updateLikeState also opens the like-success dialog.
                    updateLikeState(holder, position, false, "1");
                    requestSetVoteLike(holder, position, false, votes.get(position).getVote_id(), "1");
                }
            }
        });

        // Re-enabled on every bind because the click handler disables it.
        holder.shareLayout.setClickable(true);
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.shareLayout.setClickable(false);
                // The request and the share page start together. The shown count changes only when
                // the server answers with code 1.
                requestShareVote(holder, votes.get(position).getVote_id(), position);
                WeChatShare.shareWebpageToWeChat(context, "YOUR_WECHAT_APP_ID",
                        "https://a.app.qq.com/o/simple.jsp?pkgname=cn.welbero.measurement",
                        votes.get(position).getTitle(), "",null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return votes.size();
    }

    /**
     * Looks up each view of item_vote_new once, so that bind can set them without searching again.
     */
    public class VoteNewViewHoulder extends RecyclerView.ViewHolder {
        public RecyclerView optionList;
        public LinearLayout likeLayout;
        public LinearLayout shareLayout;
        public ImageView likeIcon;
        public TextView likeCount;
        public TextView title;
        public RelativeLayout expandLayout;
        public TextView expandLabel;
        public TextView shareCount;
        public TextView topTag;
        public TextView participantText;
        public TextView endDays;

        public VoteNewViewHoulder(@NonNull View itemView) {
            super(itemView);
            optionList = itemView.findViewById(R.id.option_list);
            likeLayout = itemView.findViewById(R.id.like_layout);
            shareLayout = itemView.findViewById(R.id.share_layout);
            likeIcon = itemView.findViewById(R.id.like_icon);
            likeCount = itemView.findViewById(R.id.like_count);
            expandLabel = itemView.findViewById(R.id.expand_label);
            shareCount = itemView.findViewById(R.id.share_count);
            title = itemView.findViewById(R.id.title);
            topTag = itemView.findViewById(R.id.top_tag);
            participantText = itemView.findViewById(R.id.participant_text);
            endDays = itemView.findViewById(R.id.end_days);
            expandLayout = itemView.findViewById(R.id.expand_layout);
        }
    }

    /**
     * Shows a bottom-anchored confirm dialog with the given message. When ischange is false, the
     * positive button and the divider are hidden, which is how the like-success notice appears.
     * The positive button sets the like flag back to true and leaves the icon and count as they
     * are, which cancels an unlike. The negative button re-enables the like control, and for
     * likeType "2" it applies the unlike to the UI and sends it.
     */
    public void showVoteDialog(VoteNewViewHoulder holder, int position, String message, boolean ischange, String likeType) {
        final DialogHelper confirmDialog = new DialogHelper(context);
        View dialogView = confirmDialog.showDialog(R.layout.dialog_confirm, R.style.AlertDialog, Gravity.BOTTOM, R.style.pop_anim_style, false);
        TextView messageText = dialogView.findViewById(R.id.tvMessage);
        messageText.setText(message);

        TextView tvPositive = dialogView.findViewById(R.id.tvPositive);
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes the flip made in the click handler, so the card stays liked.
                likeStates.put(position, true);
                holder.likeLayout.setClickable(true);
                confirmDialog.dismiss();
            }
        });
        View divider = dialogView.findViewById(R.id.line);
        if (!ischange) {
            tvPositive.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        TextView tvNegative = dialogView.findViewById(R.id.tvNegative);
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.likeLayout.setClickable(true);
                // Only the unlike confirmation sends a request here. For the type "1" success
                // notice, this button only closes the dialog.
                if (likeType.equals("2")) {
                    updateLikeState(holder, position, false, likeType);
                    requestSetVoteLike(holder, position, false, votes.get(position).getVote_id(), likeType);
                }
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Applies the local flag to the icon and moves the shown count by one, starting from the text
     * on screen and not from the model. For example, "7" becomes "6" when the flag is false.
     * ischange is used only for the success dialog that opens for type "1".
     */
    public void updateLikeState(VoteNewViewHoulder holder, int position, boolean ischange, String likeType) {
        if (!likeStates.get(position)) {
            holder.likeIcon.setImageResource(R.drawable.ic_unlike);
            int count = Integer.valueOf(holder.likeCount.getText().toString().trim()).intValue() - 1;
            holder.likeCount.setText(count + "");
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_like);
            int count = Integer.valueOf(holder.likeCount.getText().toString().trim()).intValue() + 1;
            holder.likeCount.setText(count + "");
        }
        if (likeType.equals("1")) {
            showVoteDialog(holder, position,"点赞成功",ischange,"1");
        }
    }
    /**
     * The response code is read but not acted on, and failures are ignored. The optimistic UI is
     * never rolled back. A null body is ignored.
     */
    public void requestSetVoteLike(VoteNewViewHoulder holder, int position, boolean ischange, String voteId, String likeType) {
        // A new Retrofit client with a Gson converter is built for each request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        // The click handler sends "1" when liking and "2" after a confirmed unlike.
        Call<ApiSetVoteLike> call = measureApi.submitVoteLike(apiToken, voteId, likeType);
        call.enqueue(new Callback<ApiSetVoteLike>() {
            @Override
            public void onResponse(Call<ApiSetVoteLike> call, Response<ApiSetVoteLike> response) {
                if (response.body() != null) {
                    response.body().getCode();
                }
            }

            @Override
            public void onFailure(Call<ApiSetVoteLike> call, Throwable t) {
            }
        });
    }

    /**
     * index is the adapter position. It is used to read share_number and is passed to onShared.
     */
    public void requestShareVote(VoteNewViewHoulder holder, String voteId, int index) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSetVoteShare> call = measureApi.submitVoteShare(apiToken, voteId);
        call.enqueue(new Callback<ApiSetVoteShare>() {
            @Override
            public void onResponse(Call<ApiSetVoteShare> call, Response<ApiSetVoteShare> response) {
                // Only code 1 counts as success. The new count comes from the model's share_number
                // plus one, where an empty value counts as zero. A null body is ignored.
                if (response.body() == null) {
                    return;
                }
                int code = response.body().getCode();
                if (code == 1) {
                    String shareNumber = votes.get(index).getShare_number();
                    int count = (shareNumber.equals("") ? 0 : Integer.valueOf(shareNumber).intValue()) + 1;
                    // For example, a share_number of "4" shows 5 once the server accepts the
                    // share.
                    holder.shareCount.setText(String.valueOf(count));
                    listener.onShared(index);
                }
            }

            @Override
            public void onFailure(Call<ApiSetVoteShare> call, Throwable t) {

            }
        });
    }

    /**
     * Must be called before any vote can succeed or any share can be accepted.
     */
    public void setListener(VoteListener listener) {
        this.listener = listener;
    }
}
