/*
 * Shows a paged, pull-to-refresh list of video tutorials fetched over HTTP with a saved API token,
 * and opens a playback screen for the tapped item. onCreate sets up the list and asks for the
 * first page; refresh resets the paging state and clears the list, while load-more moves to the
 * next page before asking. Each request sends pageNumber, which it shares with the listeners, and
 * appends the reply to videoList. On page "1" the request also builds the adapter and keeps the
 * VodSts bean, and a failed request steps the page back. The back key and the back button both go
 * through closeActivity.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.TutorialListAdapter;
import cn.welbero.measurement_speed.util.ApiGetVodTutorialList;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TutorialListActivity extends AppCompatActivity implements View.OnClickListener {
    public Activity activity = this;
    public Context context = this;

    public ConstraintLayout backButtonLayout;
    public ConstraintLayout loadingLayout;
    public XRecyclerView recyclerView;

    /**
     * Backs the adapter directly. Each page is appended here, and the list is only emptied on
     * refresh.
     */
    public List<ApiGetVodTutorialList.DataBean.VideoListBean> videoList = new ArrayList<>();
    public ApiGetVodTutorialList.DataBean.VodStsBean vodSts;
    public TutorialListAdapter adapter;
    public String apiToken;

    /**
     * String form of currentPage sent with each request; every place that changes one also changes
     * the other.
     */
    public String pageNumber = "1";
    public int currentPage = 1;
    /**
     * Total taken from the last successful reply, compared with videoList.size() to detect the
     * last page.
     */
    public int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSPARENT);
        setContentView(R.layout.activity_tutorial_list);

        new ActivityHelper(context, activity);
        new StatusBarHelper(activity).setLightStatusBar();

        SharedPreferences sp = getSharedPreferences("measurement",
                Context.MODE_PRIVATE);

        // Falls back to an empty token when none is saved, and the request is still sent.
        apiToken = sp.getString("api_token", "");

        backButtonLayout = (ConstraintLayout) findViewById(R.id.activity_tutorial_list_back_button);

        backButtonLayout.setOnClickListener(this);

        loadingLayout = (ConstraintLayout)findViewById(R.id.activity_tutorial_list_loading_layout);

        recyclerView = (XRecyclerView) findViewById(R.id.activity_tutorial_list_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        //设置列表排列方向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);


        recyclerView.setPullRefreshEnabled(true);

        recyclerView.setLoadingMoreEnabled(true);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //刷新会把页码重置
                currentPage = 1;
                pageNumber = "1";
                videoList.clear();
                // The adapter only exists after the first successful reply, so a refresh before
                // that must not touch it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                //列表刷新时，摧毁数据，拉出Loading
                loadingLayout.setVisibility(View.VISIBLE);

                requestVideoList();

                // Runs right after the request is queued, so the refresh header closes before the
                // data arrives; loadingLayout covers the wait.
                recyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                //加载成功后终止，没有下面这个会导致界面显示加载中
                recyclerView.loadMoreComplete();

                //把页号自增
                currentPage++;
                pageNumber = String.valueOf(currentPage);

                requestVideoList();

                //判断是否到底了
                if (videoList.size() == totalCount) {
                    recyclerView.setFootViewText("","我是有底线的");
                    recyclerView.setNoMore(true);
                }
            }
        });

        requestVideoList();
    }
    /**
     * Builds a new Retrofit client on every call and returns at once. On Android, Retrofit
     * delivers the callbacks on the main thread, so they can touch views directly.
     */
    public final void requestVideoList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi measureApi = retrofit.create(MeasureApi.class);

        Call<ApiGetVodTutorialList> userCall = measureApi.fetchVodTutorialList(apiToken, pageNumber);

        userCall.enqueue(new Callback<ApiGetVodTutorialList>() {
            @Override
            public void onResponse(Call<ApiGetVodTutorialList> call, Response<ApiGetVodTutorialList> response) {
                // Only a code of 1 updates the list; any other reply, like a failed call in
                // onFailure, hides the loading layout and steps the page number back.
                if(response.body() != null && response.body().getCode() == 1) {
                    totalCount = (Integer.valueOf(response.body().getData().getTotal()));

                    //把Loading去掉
                    loadingLayout.setVisibility(View.GONE);

                    // Keeps the server order and adds after any items from earlier pages.
                    for (int i = 0; i < response.body().getData().getVideoList().size(); i++) {
                        videoList.add(response.body().getData().getVideoList().get(i));
                    }

                    // Page 1, whether first load or refresh, creates a new adapter over the same
                    // list and stores the VodSts bean that playVideo later sends. The else branch
                    // relies on this having run first.
                    if (pageNumber.equals("1")) {
                        vodSts = response.body().getData().getVodSts();
                        adapter = new TutorialListAdapter(context, activity, videoList);
                        recyclerView.setAdapter(adapter);

                        adapter.setOnItemClickListener(new TutorialListAdapter.TutorialItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                playVideo(position);
                            }
                        });
                    } else {
                        adapter.notifyDataSetChanged();
                    }


                } else {
                    rollBackPage();
                }
            }

            @Override
            public void onFailure(Call<ApiGetVodTutorialList> call, Throwable t) {
                rollBackPage();
            }
        });
    }

    /**
     * Undoes the increment made by onLoadMore so the next load-more asks for the same page again.
     * For example, a failed page 3 sets currentPage back to 2, and the next load-more requests 3
     * again. Page 1 never drops below 1.
     */
    private void rollBackPage() {
        loadingLayout.setVisibility(View.GONE);
        if (currentPage > 1) {
            currentPage--;
            pageNumber = String.valueOf(currentPage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all key-down events are consumed here, not just back.
        if(keyCode == KeyEvent.KEYCODE_BACK) closeActivity();

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_tutorial_list_back_button:
                closeActivity();
                break;
        }
    }

    /**关闭Activity**/
    public void closeActivity() {
        // The extra is null when the screen was opened without it; that opens QAFeedbackActivity
        // and then finishes. "1" only finishes, and any other value leaves the screen open.
        String from = getIntent().getStringExtra("CompetitionDetailsActivity");
        if (from == null) {
            startActivity(new Intent(context, QAFeedbackActivity.class));
            finish();
        } else {
            if (from.equals("1")) {
                finish();
            }
        }
    }

    public void playVideo(int position) {
        Intent it = new Intent(context, TutorialListVideoPlaybackActivity.class);
        // Sends the tapped item together with the VodSts bean from the latest page-1 reply, so it
        // depends on page 1 having loaded.
        it.putExtra("list",videoList.get(position));
        it.putExtra("vodStsBean", vodSts);
        startActivityForResult(it,0);
    }

}
