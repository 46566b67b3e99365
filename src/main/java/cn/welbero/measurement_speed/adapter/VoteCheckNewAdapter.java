/*
 * Drives a RecyclerView of vote options, each row showing a title, a progress bar, a count and a
 * percent, styled by whether the poll has ended and whether the user has voted. The constructor
 * reads the API token from the "measurement" preferences and fills two index-keyed maps, checked
 * state and vote count, from allOptions. Binding reads those maps plus totalVotes. Tapping a row
 * of an open poll with nothing checked opens a confirm dialog whose positive button updates local
 * state, notifies both listeners and posts the vote with Retrofit. A failed post is undone by
 * revertVote, and a successful one reloads all votes into preferences.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.DialogHelper;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetVotes;
import cn.welbero.measurement_speed.util.ApiSetVote;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VoteCheckNewAdapter extends RecyclerView.Adapter<VoteCheckNewAdapter.VoteCheckNewViewHoulder>{
    private List<ApiGetVotes.DataBean.OptionsBean> options;
    private Context context;
    private String voteId;
    /**
     * Empty or "0" means no vote yet and hides results on open polls. Any other value counts as
     * voted, and initVoteState checks the row whose vote_option_id equals it.
     */
    private String selectedOptionId;

    // 存储选中状态
    private Map<Integer, Boolean> checkedMap = new HashMap<>();
    /**
     * Like checkedMap, keyed by index in the list given to initVoteState (allOptions), but read by
     * adapter position. Each displayed position needs an entry, since unboxing a missing value
     * throws NullPointerException.
     */
    private Map<Integer, Integer> voteCounts = new HashMap<>(); // 记录每个选项的投票数
    /**
     * Progress maximum and percent denominator. It is changed only locally (+1 on confirm, -1 on
     * revert) and never recomputed from voteCounts.
     */
    private int totalVotes;
    private String questionTitle; // 存储调查问题标题
    private List<ApiGetVotes.DataBean.OptionsBean> allOptions; // 所有选项
    private String apiToken;
    private OnOptionSelectListener optionSelectListener;
    private String voteStatus;
    /**
     * Shared by the submit and load callbacks. Each write is followed by a synchronous commit.
     */
    private final SharedPreferences.Editor editor;

    private OnVoteSuccessListener voteSuccessListener;
    /**
     * selectedOptionId and status must be non-null because equals is called on them. initVoteState
     * runs last because it reads selectedOptionId, which must already be set.
     */
    public VoteCheckNewAdapter(List<ApiGetVotes.DataBean.OptionsBean> alloptions,List<ApiGetVotes.DataBean.OptionsBean> options,
                               Context context, String voteId,
                               String selectedOptionId,String status,String title,int totalVotes){
        this.questionTitle = title; // 初始化问题标题
        this.options = options;
        this.context = context;
        this.voteId = voteId;
        this.selectedOptionId = selectedOptionId;
        this.voteStatus = status;
        this.totalVotes = totalVotes;
        this.allOptions = alloptions;

        SharedPreferences sp = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Empty when no token is stored. It is sent unchanged with every request.
        apiToken = sp.getString("api_token", "");
        initVoteState(alloptions);
    }
    // 投票成功监听器
    public interface OnVoteSuccessListener {
        void onVoteSuccess(int position);
    }

    @NonNull
    @Override
    public VoteCheckNewViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_check_vote_new, parent, false);
        return new VoteCheckNewViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteCheckNewViewHoulder holder, int position) {
        holder.titleView.setText(options.get(position).getTitle());
        holder.progressBar.setMax(totalVotes);
        holder.countView.setText(""+String.valueOf(voteCounts.get(position)));
        if (totalVotes>0){
            // Example: 2 of 8 votes divides to 0.2500, which shows as "(25%)". The totalVotes > 0
            // guard keeps formatPercent from dividing by zero.
            holder.percentView.setText("("+formatPercent(voteCounts.get(position), totalVotes) +")");
        }else {
            holder.percentView.setText("(0%)");
        }

        // Ended polls always show real counts and percents, whether or not the user voted.
        if (voteStatus.equals("已结束")){
            // 投票结束后的样式
            applyItemStyle(holder, position, totalVotes, voteCounts.get(position));
            holder.countView.setVisibility(View.VISIBLE);
            holder.percentView.setVisibility(View.VISIBLE);
        }else {
            // 投票状态
            if (selectedOptionId.equals("")||selectedOptionId.equals("0")) {
                // 如果别人还没选/自己还没选，进度条为空白状态/灰色
                applyItemStyle(holder, position,0,0);
                // Passing total and num as 0 leaves the bar empty, and hiding the texts keeps
                // results unseen until the user votes.
                holder.countView.setVisibility(View.GONE);
                holder.percentView.setVisibility(View.GONE);
            } else {
                // 如果有人投票了/自己已经选过了（默认状态），显示进度
                applyItemStyle(holder, position,totalVotes,voteCounts.get(position));
                holder.countView.setVisibility(View.VISIBLE);
                holder.percentView.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is made on each bind and captures that bind's position.
        // notifyDataSetChanged rebinds every row, so the captured positions stay current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks are ignored on ended polls and on the row that is already checked.
                if (voteStatus.equals("已结束") || checkedMap.get(position)) return;
                boolean isAnyChecked = false;
                // Any checked option in allOptions blocks a further vote, so taps can leave at
                // most one row checked.
                for (int i = 0; i < allOptions .size(); i++) {
                    if (checkedMap.get(i)) {
                        isAnyChecked = true;
                        break;
                    }
                }
                // 如果没有任何项被选中，则显示确认投票弹窗
                if (isAnyChecked) {
                    // 如果已有选中的项目，则不允许再选择
                    return;
                } else {
                    // 传递问题标题和选项标题到弹窗中
                    showConfirmDialog(position, questionTitle, options.get(position).getTitle());
                }

            }
        });
    }

    // 初始化投票状态
    public void initVoteState(List<ApiGetVotes.DataBean.OptionsBean> options) {
        // Both maps are emptied before refilling, so a shorter list leaves no stale indices
        // behind.
        if (checkedMap!=null&&checkedMap.size()>0){
            checkedMap.clear();
        }
        if (voteCounts!=null&&voteCounts.size()>0){
            voteCounts.clear();
        }
        for (int i = 0; i < options.size(); i++) {
            // With "0" every row starts unchecked. Otherwise a row is checked only when its id
            // equals selectedOptionId, and a null id gives false.
            if (selectedOptionId.equals("0")){
                checkedMap.put(i, false);//全部置false
            }else {
                // 当前项的选择状态
                checkedMap.put(i, selectedOptionId.equals(options.get(i).getVote_option_id()));
            }
        }
        for (int i = 0; i < options.size(); i++){
            // The count arrives as text. Null or "0" becomes 0, and anything else is parsed by
            // Integer.valueOf, so non-numeric text throws NumberFormatException. Example: "12" is
            // stored as 12.
            if (options.get(i).getNumber()!=null&&!options.get(i).getNumber().equals("0")){
                voteCounts.put(i, Integer.valueOf(options.get(i).getNumber()));//当前位置记录当前数量
            }else {
                voteCounts.put(i, 0);
            }
        }
    }

    /**
     * a must be non-null and b non-zero, because BigDecimal.divide throws ArithmeticException on a
     * zero divisor.
     */
    static public String formatPercent(Integer a, Integer b) {
        BigDecimal bigDecimal1 = new BigDecimal(a);
        BigDecimal bigDecimal2 = new BigDecimal(b);
        // The quotient is rounded half-up once to 4 places, so the percent keeps up to 2 fraction
        // digits. For 1 of 3 votes: 0.3333, shown as "33.33%".
        BigDecimal bigDecimal = bigDecimal1.divide(bigDecimal2, 4, BigDecimal.ROUND_HALF_UP);
        for (int i = 19; i >= 4; i--) {
            bigDecimal = bigDecimal.setScale(i, BigDecimal.ROUND_HALF_UP);
        }
        // The percent format multiplies by 100 and uses the default locale's symbol and
        // separators.
        NumberFormat nt = NumberFormat.getPercentInstance();
        nt.setMaximumFractionDigits(2);
        return nt.format(bigDecimal.doubleValue());
    }

    // 设置条目样式
    public void applyItemStyle(VoteCheckNewViewHoulder holder, int position,int total,int num) {
        // The checked row gets the progress_green drawable and #3C99FB text, and other rows get
        // progress_blue and #666666. The bar's maximum and progress come from the arguments, not
        // from totalVotes.
        if (checkedMap.get(position)) {
            // 选中时设置绿色进度和文字样式
            Drawable progress = context.getResources().getDrawable(R.drawable.progress_green, null);
            holder.progressBar.setProgressDrawable(progress);
            holder.progressBar.setMax(total);
            holder.progressBar.setProgress(num);
            holder.titleView.setTextColor(Color.parseColor("#3C99FB"));
            // Only the checked branch rewrites the count text, with the num passed in. On voted or
            // ended rows this equals what onBindViewHolder already set.
            holder.countView.setText(""+num);
            holder.countView.setTextColor(Color.parseColor("#3C99FB"));
            holder.percentView.setTextColor(Color.parseColor("#3C99FB"));
        } else {
            // 非选中时设置灰色文字样式
            Drawable progress_blue = context.getResources().getDrawable(R.drawable.progress_blue, null);
            holder.progressBar.setProgressDrawable(progress_blue);
            holder.progressBar.setMax(total);
            holder.progressBar.setProgress(num);
            holder.titleView.setTextColor(Color.parseColor("#666666"));
            holder.countView.setTextColor(Color.parseColor("#666666"));
            holder.percentView.setTextColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows options, while both maps follow allOptions.
        return options.size();
    }

    /**
     * Looks up the four views of item_check_vote_new once per holder, so later binds reuse them.
     */
    public class VoteCheckNewViewHoulder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ProgressBar progressBar;
        public TextView countView;
        public TextView percentView;

        public VoteCheckNewViewHoulder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.vote_pb);
            titleView = itemView.findViewById(R.id.vote_content);
            countView = itemView.findViewById(R.id.vote_num);
            percentView = itemView.findViewById(R.id.vote_num_percent);
        }
    }

    // 显示确认投票弹窗
    public void showConfirmDialog(int position, String qutitle,String title) {
        DialogHelper dialogHelper = new DialogHelper(context);
        View dialogView = dialogHelper.showDialog(R.layout.dialog_base, R.style.MyDialogStyle, Gravity.CENTER, R.style.BottomInAndOutStyle, false);

        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setVisibility(View.VISIBLE);
        // Title text: "Are you sure you want to vote?"
        dialogTitle.setText("您确定投票吗");

        TextView dialogMessage = dialogView.findViewById(R.id.dialog_message);
        // The message puts the question on one line and "Selected:" plus the option title on the
        // next.
        dialogMessage.setText(qutitle+"\n"+"已选择:"+title);
        dialogMessage.setGravity(Gravity.LEFT);

        TextView btnDialogNegative = dialogView.findViewById(R.id.btn_dialog_negative);
        btnDialogNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, so no state changes.
                dialogHelper.dismiss();
            }
        });

        TextView btnDialogPositive = dialogView.findViewById(R.id.btn_dialog_positive);
        btnDialogPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更新该选项为选中并增加投票数量
                checkedMap.put(position, true);
                // Counts, total and checked state change locally right away, before submitVote has
                // an answer, so the list shows the new vote at once. A failed submission undoes
                // them.
                voteCounts.put(position, voteCounts.get(position) + 1);
                // Example: counts 3 and total 10 become 4 and 11 before the server answers.
                totalVotes++;
                // "1" marks the poll as voted while the select listener runs. It is then replaced
                // by the real id, so later binds show counts.
                selectedOptionId="1";
                // 触发选中事件
                optionSelectListener.onOptionSelect(position);
                //投票成功更新本地的selectedOptionId==vote_option_id
                selectedOptionId = allOptions.get(position).getVote_option_id();
                // The refresh comes before submitVote, so the new vote shows at once.
                notifyDataSetChanged();  // 刷新列表
                // The request is asynchronous, so the lines after it run before any reply.
                submitVote(options.get(position).getVote_option_id());
                // onVoteSuccess fires right after the request is enqueued, not after the server
                // confirms. Both listeners must be set before a confirm, or calling null throws.
                voteSuccessListener.onVoteSuccess(position);
                dialogHelper.dismiss();
            }
        });
    }

    // 提交投票
    public void submitVote(String vote_option_id) {
        // A new Retrofit instance and service proxy are built on every call, so no client is
        // shared between requests.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiSetVote> call = api.submitVote(apiToken, voteId, vote_option_id);
        call.enqueue(new Callback<ApiSetVote>() {
            @Override
            public void onResponse(Call<ApiSetVote> call, Response<ApiSetVote> response) {
                // Success needs a body with code 1. Any other outcome, including an HTTP error
                // with a null body, reverts the vote.
                if (response.body() != null && response.body().getCode()==1){
                    editor.putBoolean("vote_xiaohongdian", false);
                    editor.commit();
                    // The reload refreshes the cached vote list in preferences, not this adapter's
                    // maps.
                    loadVotes();
                } else {
                    revertVote(vote_option_id);
                }
            }

            @Override
            public void onFailure(Call<ApiSetVote> call, Throwable t) {
                revertVote(vote_option_id);
            }
        });
    }

    /**
     * Undoes the optimistic vote on the first displayed option with this id that is still checked.
     * It unchecks the row, takes one from its count and from the total, resets selectedOptionId to
     * "0", fires onOptionSelect with that index and refreshes. Example: 4 and 11 go back to 3 and
     * 10. With no match, nothing changes.
     */
    private void revertVote(String vote_option_id) {
        for (int i = 0; i < options.size(); i++) {
            String id = options.get(i).getVote_option_id();
            // Requiring the row to be checked stops a second revert from counting down twice.
            if (id != null && id.equals(vote_option_id) && checkedMap.get(i)) {
                checkedMap.put(i, false);
                voteCounts.put(i, voteCounts.get(i) - 1);
                totalVotes--;
                selectedOptionId = "0";
                optionSelectListener.onOptionSelect(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * On code 1 it copies each DataBean into a list, stores the list as Gson JSON under "getVotes"
     * and stores the fetch time under "getVotes_current_time_millis". Failures and other codes
     * leave the stored values as they were.
     */
    public void loadVotes() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiGetVotes> call = api.fetchVotes(apiToken);
        call.enqueue(new Callback<ApiGetVotes>() {
            @Override
            public void onResponse(Call<ApiGetVotes> call, Response<ApiGetVotes> response) {
                if (response.body() != null && response.body().getCode()==1){
                    List<ApiGetVotes.DataBean> votes = new ArrayList<>();
                    for (int i=0;i<response.body().getData().size();i++){
                        votes.add(response.body().getData().get(i));
                    }
                    String getVotes = new Gson().toJson(votes);
                    long currentTimeMillis = System.currentTimeMillis();
                    editor.putLong("getVotes_current_time_millis",currentTimeMillis);
                    editor.putString("getVotes", getVotes);
                    editor.commit();

                }
            }
            @Override
            public void onFailure(Call<ApiGetVotes> call, Throwable t) {
            }
        });
    }

    public void setVoteSuccessListener(OnVoteSuccessListener listener) {
        this.voteSuccessListener = listener;
    }

    // 选中选项监听器
    public interface OnOptionSelectListener {
        void onOptionSelect(int position);
    }
    public void setOptionSelectListener(OnOptionSelectListener listener) {
        this.optionSelectListener = listener;
    }
    /**
     * Returns the total as decimal text, e.g. "10".
     */
    public String getTotalVotesText(){
        return ""+totalVotes;
    }
}
