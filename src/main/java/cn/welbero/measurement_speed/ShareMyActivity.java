/*
 * Lists the signed-in user's shared land plots in two tabs: shares the user made and shares
 * received from others. From these lists the user can delete, share to WeChat, open details or
 * save a received plot. onCreate binds views, reads the stored token and builds the Retrofit
 * service. onResume then loads whichever tab showingMine selects. Each load shows the loading
 * overlay, enqueues a request, and in its callback either fills the RecyclerView through a fresh
 * adapter, shows the empty layout or opens a network error dialog. Tab clicks write showingMine,
 * and delete callbacks read it to reload the tab in view.
 */
package cn.welbero.measurement_speed;

import com.bumptech.glide.Glide;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.platform.WeChatShare;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.MySharesAdapter;
import cn.welbero.measurement_speed.adapter.ShareShareWithOthersAdapter;
import cn.welbero.measurement_speed.util.ApiDelShare;
import cn.welbero.measurement_speed.util.ApiGetMyShares;
import cn.welbero.measurement_speed.util.ApiGetOtherShares;
import cn.welbero.measurement_speed.util.ApiSetOtherSetFarm;

import com.bumptech.glide.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShareMyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once in onCreate from the "measurement" preferences and null if no token was stored; it
     * is passed unchanged as the first argument of every request.
     */
    public String apiToken;
    public ConstraintLayout loadingLayout, emptyLayout;
    public TextView statusText;
    /**
     * Both context and activity refer to this instance; context is what getContext returns and
     * what adapters, dialogs and Glide receive.
     */
    public Context context = this;
    public Activity activity = this;
    public RecyclerView recyclerView;
    /**
     * Replaced by a new list on each successful non-empty load of the received tab, and null until
     * the first one.
     */
    public List<ApiGetOtherShares.DataBean> otherShares;

    public LinearLayout otherTabLayout, myTabLayout;
    public TextView myTabText, otherTabText;
    public View myTabIndicator, otherTabIndicator;
    /**
     * True selects the user's own shares; it starts true, so the first onResume loads that tab,
     * and it is read again after each delete to choose which tab to reload.
     */
    public boolean showingMine = true;

    /**
     * Captured once in onCreate and not re-read, so a login change while this screen exists is not
     * seen by onResume.
     */
    public boolean loggedIn;
    /**
     * Used both as the Retrofit base URL and as the prefix for share image paths, joined as
     * baseUrl + "/" + path when building a share thumbnail.
     */
    public static String baseUrl = "https://api.example";
    public MeasureApi apiService;

    public List<ApiGetMyShares.DataBean> myShares;

    /**
     * Must run after setContentView because every lookup uses findViewById; it registers this
     * activity as the click listener for the back button and both tabs, which onClick tells apart
     * by view id.
     */
    public void initViews() {
        ((ConstraintLayout) findViewById(R.id.back_button)).setOnClickListener(this);

        loadingLayout = (ConstraintLayout) findViewById(R.id.loading_layout);
        emptyLayout = (ConstraintLayout) findViewById(R.id.empty_layout);

        recyclerView = findViewById(R.id.recyclerView);

        // The layout manager is set once here, while each load swaps in a new adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        statusText = findViewById(R.id.status_text);

        // 初始化选项卡相关控件
        otherTabLayout = findViewById(R.id.other_tab_layout);
        myTabLayout = findViewById(R.id.my_tab_layout);

        myTabText = findViewById(R.id.my_tab_text);
        myTabIndicator = findViewById(R.id.my_tab_indicator);
        otherTabText = findViewById(R.id.other_tab_text);
        otherTabIndicator = findViewById(R.id.other_tab_indicator);

        // 设置选项卡点击监听
        otherTabLayout.setOnClickListener(this);
        myTabLayout.setOnClickListener(this);
    }

    // 重置选项卡状态
    public void resetTabs() {
        // Puts both tabs in the unselected colour with hidden indicators; onClick calls it before
        // highlighting the chosen tab, so exactly one tab stays marked.
        myTabText.setTextColor(Color.parseColor("#ff333333"));
        myTabIndicator.setVisibility(View.INVISIBLE);
        otherTabText.setTextColor(Color.parseColor("#ff333333"));
        otherTabIndicator.setVisibility(View.INVISIBLE);
    }

    public void loadMyShares() {
        // The overlay stays visible until a callback hides it; on the network error paths it is
        // left as it is, because showNetworkError does not touch it.
        loadingLayout.setVisibility(View.VISIBLE);
        apiService.fetchMyShares(apiToken).enqueue(new Callback<ApiGetMyShares>() {
            @Override
            public void onResponse(Call<ApiGetMyShares> call, Response<ApiGetMyShares> response) {
                // Retrofit reports non-2xx HTTP replies through onResponse with a null body, so
                // this branch covers server errors, while onFailure covers transport errors; both
                // end in the same dialog.
                if (response.body() != null) {
                    // Only code 1 counts as success; any other code is shown as an empty list
                    // rather than as an error.
                    if (response.body().getCode() == 1) {
                        loadingLayout.setVisibility(View.GONE);
                        if (response.body().getData().size() != 0) {
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            myShares = new ArrayList<>();
                            myShares.clear();
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                myShares.add(response.body().getData().get(i));
                            }

                            // A new adapter and listener are built on every successful load, so
                            // any positions held by an older adapter no longer apply.
                            MySharesAdapter adapter = new MySharesAdapter(myShares,context);
                            recyclerView.setAdapter(adapter);
                            adapter.setListener(new MySharesAdapter.ShareActionListener() {
                                @Override
                                public void onEdit(int position) {
                                    // The share link carries the id taken from the response this
                                    // callback captured, not from myShares.
                                    String url = "https://api.example/wechat/share?share="+
                                            response.body().getData().get(position).getId();
                                    // Glide's submit().get() blocks until the image arrives, so
                                    // the fetch runs in doInBackground off the main thread, and
                                    // onPostExecute hands the result back on the main thread for
                                    // sharing.
                                    new AsyncTask<Void, Void, Bitmap>() {
                                        @Override
                                        public Bitmap doInBackground(Void... voids) {
                                            Bitmap bitmap = null;
                                            try {
                                                RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                                                requestBuilder.load(baseUrl+"/"+response.body().getData().get(position).getBitmap());
                                                // Asks Glide for a 360 by 480 bitmap, which
                                                // compressBitmap then re-encodes toward 50 KB.
                                                bitmap = requestBuilder.submit(360, 480).get();
                                                bitmap = compressBitmap(bitmap,50);
                                            } catch (Exception e) {
                                                // If loading throws, bitmap stays null and the share
                                                // still goes out with a null thumbnail; if only
                                                // compression throws, the uncompressed bitmap is
                                                // returned.
                                                e.printStackTrace();
                                            }
                                            return bitmap;
                                        }

                                        @Override
                                        public void onPostExecute(Bitmap result) {
                                            // 处理加载后的位图
                                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                            // The description uses the area times 0.0015 formatted
                                            // to two decimals; for example an area of "1000" gives
                                            // 1.5, shown as "1.50".
                                            WeChatShare.shareWebpageToWeChat(getContext(ShareMyActivity.this), "YOUR_WECHAT_APP_ID", url, "测亩易", "我分享了" + decimalFormat.format(Double.valueOf(response.body().getData().get(position).getArea_num()) * 0.0015) + "亩土地", result);
                                        }
                                    }.execute();
                                }

                                @Override
                                public void onDelete(int position) {
                                    // Deletion waits for the user to confirm; cancel only
                                    // dismisses the dialog.
                                    DialogHelper dialogHelper = new DialogHelper(context);
                                    View view = dialogHelper.showDialog(R.layout.dialog_center_layout, R.style.dialog_center, Gravity.CENTER, R.string.dialog_message_confirm, false);
                                    TextView tvTitle = view.findViewById(R.id.tvTitle);
                                    tvTitle.setText("是否确认删除");
                                    TextView cancel = view.findViewById(R.id.cancel);
                                    TextView submit = view.findViewById(R.id.submit);
                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                    submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The row is removed from the adapter right away,
                                            // without waiting for the server; the delete callback
                                            // then reloads the tab from the server whether the
                                            // delete succeeded or failed.
                                            deleteShare(myShares.get(position).getId());
                                            adapter.removeItem(position);
                                            dialogHelper.dismiss();

                                        }
                                    });


                                }

                                @Override
                                public void getItem(int position) {
                                    // Opens the detail screen with the share id under the "id"
                                    // extra, read from the captured response.
                                    Intent intent = new Intent(getContext(ShareMyActivity.this), SharingDetailsActivity.class);
                                    intent.putExtra("id",response.body().getData().get(position).getId());
                                    startActivity(intent);
                                }

                            });


                        } else {
                            // An empty data list hides the RecyclerView and shows the empty
                            // layout.
                            loadingLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(Call<ApiGetMyShares> call, Throwable t) {
                showNetworkError();
            }
        });
    }

    /**
     * Follows the same overlay, empty and error handling as loadMyShares, but fills the list with
     * received shares through an adapter whose listener offers item click, save and delete
     * actions.
     */
    public void loadOtherShares() {
        loadingLayout.setVisibility(View.VISIBLE);
        apiService.fetchOtherShares(apiToken).enqueue(new Callback<ApiGetOtherShares>() {
            @Override
            public void onResponse(Call<ApiGetOtherShares> call, Response<ApiGetOtherShares> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 1) {
                        loadingLayout.setVisibility(View.GONE);
                        if (response.body().getData().size() != 0) {
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            otherShares = new ArrayList<>();
                            otherShares.clear();
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                otherShares.add(response.body().getData().get(i));
                            }

                            ShareShareWithOthersAdapter adapter = new ShareShareWithOthersAdapter(otherShares, context);
                            recyclerView.setAdapter(adapter);
                            adapter.setListener(new ShareShareWithOthersAdapter.OnShareActionListener() {
                                @Override
                                public void onItemClick(View view, int row, int position) {
                                    Intent intent = new Intent(getContext(ShareMyActivity.this), SharingDetailsActivity.class);
                                    intent.putExtra("id",response.body().getData().get(position).getId());
                                    startActivity(intent);
                                }

                                @Override
                                public void onDelete(int position) {
                                    String id = otherShares.get(position).getId();
                                    saveFarmPlot(id);
                                }

                                @Override
                                public void onEdit(View view, int row, int position) {
                                    deleteShare(otherShares.get(position).getId());
                                    adapter.removeItem(position);
                                }
                            });


                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(Call<ApiGetOtherShares> call, Throwable t) {
                showNetworkError();
            }
        });
    }

    /**
     * Shows the overlay while saving the given share id; every outcome hides the overlay and shows
     * a toast, and the list is not reloaded.
     */
    public void saveFarmPlot(String fPlotID) {
        loadingLayout.setVisibility(View.VISIBLE);

        apiService.submitOtherSetFarm(apiToken, fPlotID).enqueue(new Callback<ApiSetOtherSetFarm>() {
            @Override
            public void onResponse(Call<ApiSetOtherSetFarm> call, Response<ApiSetOtherSetFarm> response) {
                // If the save fails, the loading overlay is hidden, and an error is shown.
                if (response.body() != null && response.body().getCode() == 1) {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(ShareMyActivity.this), "地块保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(ShareMyActivity.this), "地块保存失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiSetOtherSetFarm> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(ShareMyActivity.this), "地块保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void deleteShare(String id) {
        // The overlay's status text is set to the deleting message here and is not changed back
        // anywhere in this class.
        loadingLayout.setVisibility(View.VISIBLE);
        statusText.setText("正在删除");

        apiService.deleteShare(apiToken, id).enqueue(new Callback<ApiDelShare>() {
            @Override
            public void onResponse(Call<ApiDelShare> call, Response<ApiDelShare> response) {
                // On a missing body or a non-1 code the overlay is hidden, an error is shown and
                // the current tab is reloaded, as on a failure.
                if (response.body() != null && response.body().getCode() == 1) {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(ShareMyActivity.this), "删除成功", Toast.LENGTH_LONG).show();
                    // showingMine is read when the reply arrives, so if the user switched tabs
                    // while the delete was pending, the tab now in view is the one reloaded.
                    if (isShowingMine(ShareMyActivity.this)) {
                        loadMyShares();
                    } else if (!isShowingMine(ShareMyActivity.this)) {
                        loadOtherShares();
                    }
                } else {
                    showDeleteFailed();
                }
            }

            @Override
            public void onFailure(Call<ApiDelShare> call, Throwable t) {
                showDeleteFailed();
            }
        });
    }

    /**
     * Hides the overlay, shows a failure toast and reloads the current tab, so a row removed
     * before the reply reappears if the server still lists it.
     */
    private void showDeleteFailed() {
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(getContext(ShareMyActivity.this), "删除失败", Toast.LENGTH_LONG).show();
        if (isShowingMine(ShareMyActivity.this)) {
            loadMyShares();
        } else {
            loadOtherShares();
        }
    }

    /**
     * Static accessors over the instance fields; the list getters and setters use raw List types,
     * and each setter stores the given reference and returns that same reference.
     */
    public static ConstraintLayout getLoadingLayout(ShareMyActivity activity) {
        return activity.loadingLayout;
    }

    public static ConstraintLayout getEmptyLayout(ShareMyActivity activity) {
        return activity.emptyLayout;
    }

    public static List getMyShares(ShareMyActivity activity) {
        return activity.myShares;
    }

    public static List setMyShares(ShareMyActivity activity, List myShares) {
        activity.myShares = myShares;
        return activity.myShares;
    }

    /**
     * Returns the context field, which is this activity itself.
     */
    public static Context getContext(ShareMyActivity activity) {
        return activity.context;
    }

    public static boolean isShowingMine(ShareMyActivity activity) {
        return activity.showingMine;
    }

    public static List getOtherShares(ShareMyActivity activity) {
        return activity.otherShares;
    }

    public static List setOtherShares(ShareMyActivity activity, List otherShares) {
        activity.otherShares = otherShares;
        return activity.otherShares;
    }

    @Override
    public void onClick(View v) {
        // Each tab branch sets showingMine before loading, so later delete callbacks and onResume
        // reload the tab the user chose.
        switch (v.getId()) {
            case R.id.other_tab_layout:
                showingMine = false;
                resetTabs();
                otherTabText.setTextColor(Color.parseColor("#e43635"));
                otherTabIndicator.setVisibility(View.VISIBLE);
                loadOtherShares();
                break;
            case R.id.my_tab_layout:
                showingMine = true;
                resetTabs();
                myTabText.setTextColor(Color.parseColor("#e43635"));
                myTabIndicator.setVisibility(View.VISIBLE);
                loadMyShares();
                break;

            case R.id.back_button:
                // Leaving starts the home menu and finishes this activity, so it is not kept on
                // the back stack.
                Intent intent = new Intent(this, HomeMenuActivity.class);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, and apiService is built here so it exists
        // before onResume, which always follows onCreate, issues the first request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        initViews();
        ActivityHelper activityHelper = new ActivityHelper(context, activity);
        loggedIn = activityHelper.isLoggedIn();
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setLightStatusBar();

        SharedPreferences sharedPref = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        apiToken = sharedPref.getString("api_token", null);

        // GsonConverterFactory turns the JSON reply bodies into the Api response classes used in
        // the callbacks.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();

        apiService = retrofit.create(MeasureApi.class);


    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Reloads every time the activity returns to the foreground, for example after the detail
        // screen closes, so the list reflects changes made there.
        super.onResume();
        if (!loggedIn) {
            // When not logged in, only the overlay is hidden; no request is sent, and the empty
            // layout and list keep whatever state they had.
            loadingLayout.setVisibility(View.GONE);
        } else {
            if (showingMine) {
                loadMyShares();
            } else if (!showingMine) {
                loadOtherShares();
            }
        }
    }

    /**
     * Each call builds a new one-button dialog: the cancel button and its divider are hidden, so
     * the only action is to confirm, which dismisses it and leaves for the home menu.
     */
    public void showNetworkError() {
        DialogHelper dialogHelper = new DialogHelper(context);
        View view = dialogHelper.showDialog(R.layout.dialog_center_layout, R.style.dialog_center, Gravity.CENTER, R.string.dialog_message_default, false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("网络信号不好，请重试");
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        View cancelView = view.findViewById(R.id.cancel_view);
        cancelView.setVisibility(View.GONE);
        TextView submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.dismiss();
                Intent intent = new Intent(ShareMyActivity.this, HomeMenuActivity.class);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, HomeMenuActivity.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
        return true;
    }

    /**
     * Re-encodes the image as JPEG, starting at quality 100 and lowering it by 5 while the output
     * exceeds maxFileSizeKB, then decodes those bytes back into a new bitmap, which therefore has
     * no transparency.
     */
    public Bitmap compressBitmap(Bitmap image, int maxFileSizeKB) {


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;

        // Sizes are whole kilobytes by integer division, so with a 50 KB limit any output under 51
        // * 1024 bytes passes. The loop can run last at quality 10 and encode at quality 5; for
        // example, a 120 KB image at 100 is retried at 95, 90 and so on until it fits or reaches
        // quality 5.
        while (baos.toByteArray().length / 1024 > maxFileSizeKB && quality >= 10) {
            baos.reset(); // 重置 baos，即清空 baos
            quality -= 5; // 压缩质量递减
            // Each pass compresses the original image again rather than the previous output, so
            // quality loss does not build up from pass to pass.
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            int fileSize = baos.toByteArray().length / 1024;

        }

        // 返回压缩后的 Bitmap
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);

    }


}
