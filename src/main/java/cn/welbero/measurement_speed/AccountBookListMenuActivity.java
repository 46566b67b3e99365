/*
 * Shows a paged account-book list with pull-to-refresh and load-more, under a bottom navigation
 * bar. onResume and onRefresh load the first page by calling loadList with an empty date.
 * onLoadMore passes the date of the last held item as a cursor. Each successful response is merged
 * into the shared subDataList, skipping entries with blank names and ids already present. The
 * adapter is built on the first load, or when it is null, and otherwise told to recompute month
 * headers and redraw. onActivityResult removes a row deleted on another screen. The navigation
 * items open other screens and finish this one.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.AccountBookListNewAdapter;
import cn.welbero.measurement_speed.util.ApiGetAccountBookListNew;
import cn.welbero.measurement_speed.util.BottomNavigationViewHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AccountBookListMenuActivity extends AppCompatActivity implements View.OnClickListener {
    public String apiToken;

    /**
     * True only until the first loadList call, which clears it on entry before any response
     * arrives; onResume uses it to decide whether to clear the list.
     */
    public boolean firstLoad = true;

    public AccountBookListNewAdapter adapter;

    public XRecyclerView recyclerView;

    public ImageView backButton;

    public Context context = this;

    public Activity activity = this;

    public ConstraintLayout loadingLayout;
    public SharedPreferences preferences;



    /**
     * Collects rows from every page loaded so far; the adapter holds this same instance.
     */
    public List<ApiGetAccountBookListNew.DataBean.SubDataBean> subDataList = new ArrayList<>();


    @Override
    public void onClick(View v) {
        // The back button opens AccountBookAddActivity rather than the previous screen.
        if (v.getId() == R.id.back_button) {
            Intent intent = new Intent(context,AccountBookAddActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounting_mode_menu);

        new StatusBarHelper(activity).setLightStatusBar();

        // Assigned before setupBottomNavigation runs, because that method reads the red-dot keys
        // from it; moving this assignment below that call would make it read a null field.
        preferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        apiToken = preferences.getString("api_token",null);

        recyclerView = findViewById(R.id.recyclerview);

        recyclerView.setFocusable(false);        // 调用focusable="false"
        recyclerView.setFocusableInTouchMode(false);     // 调用focusableInTouchMode="false"
        recyclerView.setHasFixedSize(true);

        // 底部导航栏
        setupBottomNavigation();

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        layoutManager1.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager1);

        recyclerView.setPullRefreshEnabled(true);// 设置下拉刷新
        recyclerView.setLoadingMoreEnabled(true);// 设置上拉加载
        recyclerView.setRefreshProgressStyle(22);// 设置样式
        recyclerView.setLoadingMoreProgressStyle(-1);// 设置样式
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Passing true makes the callback build a new adapter for the fresh first page;
                // the notify just after runs before that response arrives, so it redraws the
                // emptied list.
                if (subDataList != null&& subDataList.size()>0){
                    subDataList.clear();
                }
                loadList("",true);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadMore() {
                // The list can only be non-empty after a successful response, and every such
                // response also creates the adapter when it is null, so adapter is set here; a
                // last item dated D leads to loadList(D, false).
                if (subDataList.size()>0){
                    String switchDate = subDataList.get(subDataList.size() - 1).getDate();
                    loadList(switchDate,false);
                    adapter.notifyDataSetChanged();

                }
            }
        });

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        loadingLayout = findViewById(R.id.loading_layout);

        // Stays visible until the first response or failure from loadList hides it.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode== KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(context,HomeMenuActivity.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
        // Every key event is consumed; only the back key does anything.
        return true;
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
        super.onResume();
        // On the first resume firstLoad is true, so nothing is cleared and loadList("", true)
        // builds the adapter. On later resumes the list is cleared and loadList("", false) refills
        // it through markMonthHeaders on the existing adapter.
        if (subDataList!=null&&subDataList.size()>0){
            if (!firstLoad){
                subDataList.clear();
            }
        }
        loadList("",firstLoad);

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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 0 with result code 11; a "position" extra of "3" removes index
        // 3, then markMonthHeaders gets the shortened list before the redraw.
        if (requestCode==0){
            if (resultCode==11){
                String delPosition = data.getStringExtra("position");
                if (!delPosition.equals("")){
                    int position = Integer.valueOf(delPosition);
                    subDataList.remove(position);
                    adapter.markMonthHeaders(subDataList);
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * 设置底部导航栏
     */
    public void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        BottomNavigationViewHelper.setBottomNavigationViewText(context,bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // page_0 is this screen, so it only breaks to the final return true; each other
                // known item starts its screen without animation and finishes this one, and
                // unknown ids return false and are not selected.
                switch (item.getItemId()){
                    case R.id.page_0:
                        break;
                    case R.id.page_1:
                        item.setIcon(R.drawable.blue_deal_tab_ic);
                        Intent dealIntent = new Intent(context, DealListMenuActivity.class);
                        startActivity(dealIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        break;
                    case R.id.page_2:
                        item.setIcon(R.drawable.blue_home_tab_ic);
                        Intent homeIntent = new Intent(context, HomeMenuActivity.class);
                        startActivity(homeIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.page_3:
                        item.setIcon(R.drawable.blue_vote_ic);
                        Intent personalIntent = new Intent(context, PersonalInformationMenuNewActivity.class);
                        startActivity(personalIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;

                    case R.id.page_4:
                        item.setIcon(R.drawable.blue_me_tab_ic);

                        Intent intent = new Intent(context, VoteActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    default:
                        return false;
                }
                return true;
            }
        });

        // When the key is missing the badge counts as enabled, and the stored count text is shown.
        boolean messageXiaoHongDian = preferences.getBoolean("vote_xiaohongdian", true);
        TextView messageXiaoHongDianText = findViewById(R.id.tv_msg);

        if (!messageXiaoHongDian){
            messageXiaoHongDianText.setVisibility(View.GONE);
        }else {
            String messageXiaoHongDianWeishu = preferences.getString("vote_xiaohongdian_weishu", "");
            messageXiaoHongDianText.setVisibility(View.VISIBLE);
            messageXiaoHongDianText.setText(messageXiaoHongDianWeishu);
        }

        // ColorStateList uses the first state set that matches, so checked items get green and all
        // other items get ash_3.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked}, // checked
                new int[] {-android.R.attr.state_checked}, // unchecked
        };
        int[] colors = new int[] {
                getColor(R.color.green),
                getColor(R.color.ash_3)
        };
        ColorStateList myColorStateList = new ColorStateList(states, colors);
        bottomNavigationView.setItemTextColor(myColorStateList);
        // page_0's case in the listener only returns true, so selecting it here does not leave the
        // screen.
        bottomNavigationView.setSelectedItemId(R.id.page_0);
        // A null tint list lets the item drawables show their own colors, which the tab icons set
        // above rely on.
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.getMenu().findItem(R.id.page_0).setIcon(R.drawable.green_accounting_tab_ic);
    }




    public void loadList(String switchDate,boolean firstLoad){
        // This sets the field, while the parameter with the same name keeps the caller's value for
        // the callback below; onResume's next call therefore passes false.
        this.firstLoad = false;
        // A new Retrofit client is built for each page request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.farmtools.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi measureApi = retrofit.create(MeasureApi.class);

        Call<ApiGetAccountBookListNew> accountBookListCall = measureApi.fetchAccountBookListNew(apiToken, switchDate);

        accountBookListCall.enqueue(new Callback<ApiGetAccountBookListNew>() {
            @Override
            public void onFailure(Call<ApiGetAccountBookListNew> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<ApiGetAccountBookListNew> call, Response<ApiGetAccountBookListNew> response) {
                loadingLayout.setVisibility(View.GONE);
                if (recyclerView != null){
                    recyclerView.t();
                    recyclerView.s();
                }
                if (response.body() != null && response.body().getCode() == 1){
                    // Rows with a null or whitespace-only name are dropped, and rows whose id is
                    // already held are skipped, so if a page returns ids A and B and B is already
                    // held, only A is appended.
                    for (int i=0;i<response.body().getData().getSub_data().size();i++){
                        String name = response.body().getData().getSub_data().get(i).getName();
                        if (name!=null&&name.trim().length()>0){

                            if (!containsId(subDataList,response.body().getData().getSub_data().get(i).getId())){
                                subDataList.add(response.body().getData().getSub_data().get(i));
                            }
                        }

                    }
                    // Until a list has come, each load makes the adapter.
                    if (firstLoad || adapter == null){
                        // The adapter also receives this response's whole data object; later pages
                        // update only through markMonthHeaders and notify.
                        adapter  = new AccountBookListNewAdapter(subDataList,context,activity,response.body().getData());
                        recyclerView.setAdapter(adapter);
                    }else {
                        if (adapter != null){
                            adapter.markMonthHeaders(subDataList);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        });
    }

    /**
     * Linear scan, so merging a page of m rows into n held rows costs up to n times m comparisons;
     * targetId must be non-null because equals is called on it.
     */
    public boolean containsId(List<ApiGetAccountBookListNew.DataBean.SubDataBean> list, String targetId) {
        for (int i=0;i<list.size();i++) {
            if (targetId.equals(list.get(i).getId())) {
                return true;
            }
        }
        return false;
    }
}
