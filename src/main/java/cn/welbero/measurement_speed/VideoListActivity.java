/*
 * Shows a paged, two-column grid of videos fetched from the API with the token saved as
 * "api_token", with pull-to-refresh and load-more. page and pageNumber hold the same page number
 * as an int and as a string. The loading listener changes them before calling fetchVideoList, and
 * rollBackPage undoes a load-more step when a request fails or is rejected. The first page's
 * response creates the adapter and stores vodSts, while later pages append to videoList and notify
 * that adapter. Tapping an item records selectedIndex and opens VideoActivity for a result. A
 * result code of 11 writes the returned like data back into that entry.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.VideoAdapter;
import cn.welbero.measurement_speed.tool.GridSpaceItemDecoration;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VideoListActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public Activity activity = this;

    public ConstraintLayout backButton;

    public String apiToken;

    public XRecyclerView recyclerView;
    /**
     * Passed to the adapter created for page one; later pages append to it and the adapter is
     * notified. Cleared on refresh.
     */
    public List<ApiGetVodVideoList.DataBean.VideoListBean> videoList = new ArrayList<>();
    public ApiGetVodVideoList.DataBean.VodStsBean vodSts;
    /**
     * Total reported by the server, compared with videoList.size() to decide when load-more stops.
     */
    public int totalCount;
    /**
     * Kept equal to String.valueOf(page). It is the value sent with each request, and it is tested
     * against "1" to choose between creating and refreshing the adapter.
     */
    public String pageNumber = "1";
    public int page = 1;
    public VideoAdapter adapter;

    public ConstraintLayout emptyView;

    /**
     * Position of the last tapped item; onActivityResult writes the returned like data to this
     * index.
     */
    public int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        ActivityHelper ah = new ActivityHelper(context,activity);

        StatusBarHelper sbh = new StatusBarHelper(activity);
        sbh.setLightStatusBar();

        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");

        backButton = (ConstraintLayout) this.findViewById(R.id.activity_video_list_title_layout_image_back_layout);
        backButton.setOnClickListener(this);


        emptyView = (ConstraintLayout) this.findViewById(R.id.activity_video_list_empty_view);

        this.recyclerView = (XRecyclerView) this.findViewById(R.id.activity_video_list_xrecyclerview);
        // Two columns, matching the span count given to GridSpaceItemDecoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        this.recyclerView.addItemDecoration(new GridSpaceItemDecoration(2, 30, 3));
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setLoadingMoreProgressStyle(4);
        this.recyclerView.setPullRefreshEnabled(true);
        this.recyclerView.setLoadingMoreEnabled(true);
        this.recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 with an empty list and shows the empty view until a
                // successful response hides it.
                page=1;
                pageNumber="1";
                videoList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.VISIBLE);
                fetchVideoList();
                recyclerView.t();
            }

            @Override
            public void onLoadMore() {
                recyclerView.s();
                // The page is advanced before the request, and a failed or rejected response rolls
                // it back.
                page = page + 1;
                pageNumber=String.valueOf(page);
                fetchVideoList();
                // fetchVideoList is asynchronous, so this compares totalCount with the items
                // loaded before the request just queued. For example, with a total of 40, the end
                // marker appears on the first load-more after the 40th item has arrived.
                if (videoList.size() == totalCount) {
                    recyclerView.u("", "我是有底线的");
                    recyclerView.setNoMore(true);
                }
            }
        });

        if (videoList != null) {
            videoList.clear();
        }

        fetchVideoList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_video_list_title_layout_image_back_layout:
                backToHomeMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home menu, and the method returns true for every key code, so all key
        // events are reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHomeMenu();
        }

        return true;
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

    /**
     * A new Retrofit client is built on each call, and the request for the current pageNumber is
     * queued asynchronously.
     */
    public final void fetchVideoList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetVodVideoList> call = measureApi.fetchVodVideoList(apiToken, pageNumber);
        call.enqueue(new Callback<ApiGetVodVideoList>() {
            public void onResponse(Call<ApiGetVodVideoList> call, Response<ApiGetVodVideoList> response) {

                ApiGetVodVideoList apiGetVodVideoList = response.body();
                // A missing body or a code other than 1 is treated like a network failure: the
                // page number is rolled back and the list is left unchanged.
                if (apiGetVodVideoList == null || apiGetVodVideoList.getCode() != 1) {
                    rollBackPage();
                    return;
                }

                totalCount=Integer.valueOf(response.body().getData().getTotal());

                // A successful response hides the empty view and appends its items in order, so
                // each load-more grows the list instead of replacing it.
                emptyView.setVisibility(View.GONE);

                for(int i=0;i<response.body().getData().getVideoList().size();i++){
                    videoList.add(response.body().getData().getVideoList().get(i));
                }


                // Page one creates a new adapter over videoList and keeps vodSts for openVideo.
                // Later pages only need the existing adapter notified of the appended items.
                if(pageNumber.equals("1")){
                    vodSts = response.body().getData().getVodSts();

                    adapter = new VideoAdapter(context, activity, videoList, vodSts);

                    recyclerView.setAdapter(adapter);

                    adapter.setOnItemClickListener(new VideoAdapter.VideoItemClickListener(){
                        @Override
                        public void onItemClick(int position, String uri) {
                            selectedIndex=position;
                            openVideo(position, uri);
                        }
                    });
                }
                else{
                    adapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onFailure(Call<ApiGetVodVideoList> call, Throwable t) {
                rollBackPage();
            }
        });
    }

    /**
     * Undoes one load-more step but never goes below 1. If load-more moved page from 2 to 3 and
     * that request fails, page returns to 2 and pageNumber to "2", so the next load-more asks for
     * page 3 again. A failed page-1 request changes nothing.
     */
    private void rollBackPage() {
        if (page > 1) {
            page = page - 1;
            pageNumber = String.valueOf(page);
        }
    }

    /**
     * Used by both the title-bar back button and the back key: it starts HomeMenuActivity and
     * finishes this activity.
     */
    public void backToHomeMenu() {

        Intent intent = new Intent(context, HomeMenuActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * position indexes videoList, so it must match the position the adapter passes to the click
     * listener. Request code 0 is the value onActivityResult checks.
     */
    public void openVideo(int position, String uri_image) {
        Intent intent = new Intent(context, VideoActivity.class);

        intent.putExtra("list", videoList.get(position));
        intent.putExtra("vodStsBean", vodSts);
        intent.putExtra("string_uri_image", uri_image);

        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 11 from the VideoActivity request rebuilds the entry at selectedIndex. It
        // keeps the id, video id, title, duration and cover URL, and replaces only the like count
        // and like status with the returned extras.
        if (requestCode == 0) {
            if (resultCode == 11) {
                String like_number = data.getStringExtra("int_like");
                String like_status = data.getStringExtra("is_like");
                videoList.set(selectedIndex,new ApiGetVodVideoList.DataBean.VideoListBean(
                        videoList.get(selectedIndex).getId(),
                        videoList.get(selectedIndex).getVideoId(),
                        videoList.get(selectedIndex).getTitle(),
                        videoList.get(selectedIndex).getDuration(),
                        videoList.get(selectedIndex).getCoverURL(), like_number, like_status));
            }
        }
    }
}
