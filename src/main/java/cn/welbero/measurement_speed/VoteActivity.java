/*
 * Shows the vote list screen. onCreate loads the "measurement" preferences, wires the bottom
 * navigation and prepares a vertical RecyclerView. Each onResume then fills the list either from
 * the JSON cached under "getVotes" or, when that key is empty, from the server through fetchVotes.
 * showVotes builds the adapter and its listener, which writes share-count changes back into the
 * same cached JSON and hides the red-dot view once an option changes. preferences and editor are
 * shared by all these methods, so onCreate must set them before any of the others runs.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.VoteNewAdapter;
import cn.welbero.measurement_speed.util.ApiGetVotes;
import cn.welbero.measurement_speed.util.BottomNavigationViewHelper;

import com.adhub.ads.model.JsonResolver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VoteActivity extends AppCompatActivity {
    public String apiToken;
    public Context context = this;
    public Activity activity = this;
    public RecyclerView recyclerView;
    public SharedPreferences preferences;
    /**
     * One editor is kept for the activity's life and reused by fetchVotes and the share callback;
     * each write is followed by commit, which saves synchronously.
     */
    public SharedPreferences.Editor editor;
    public VoteNewAdapter adapter;

    public void setupBottomNavigation() {
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.nav);

        BottomNavigationViewHelper.setBottomNavigationViewText(context, (bottomNavigationView));
        // Each tab except the vote tab sets its pressed icon, opens its activity with no
        // transition and finishes this one, so switching tabs replaces this screen instead of
        // stacking it.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_map:
                        Intent intent = new Intent(context, HomeMenuActivity.class);
                        item.setIcon(R.drawable.ic_map_pressed);
                        startActivity(intent);
                        //不要动画
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.nav_add:
                        Intent dealListIntent = new Intent(context, DealListMenuActivity.class);
                        item.setIcon(R.drawable.ic_add_pressed);

                        startActivity(dealListIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.nav_geo:
                        //台账
                        Intent accountBookIntent = new Intent(context, AccountBookListMenuActivity.class);
                        item.setIcon(R.drawable.ic_geo_pressed);

                        startActivity(accountBookIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    // Selecting the current tab starts nothing; returning true still lets the item
                    // show as selected.
                    case R.id.nav_vote:
                        //投票
                        return true;
                    case R.id.nav_me:
                        //我的
                        Intent personalIntent = new Intent(context, PersonalInformationMenuNewActivity.class);
                        item.setIcon(R.drawable.ic_me_pressed);
                        startActivity(personalIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                }
                // Returning false for any other id leaves that item unselected.
                return false;
            }
        });

        //是否显示小红点
        boolean vote_xiaohongdian = preferences.getBoolean("vote_xiaohongdian", true);
        TextView textView_xiaohongdian = (TextView) findViewById(R.id.vote_xiaohongdian);
        if (vote_xiaohongdian == false) {
            textView_xiaohongdian.setVisibility(View.GONE);
        } else {
            String vote_xiaohongdian_weishu = preferences.getString("vote_xiaohongdian_weishu", "");
            textView_xiaohongdian.setVisibility(View.VISIBLE);
            textView_xiaohongdian.setText(vote_xiaohongdian_weishu);
        }


        // state[1] uses the negated attribute, which matches any item that is not checked. Because
        // the first matching row wins, checked items get green and all others get dark.
        int[][] state = new int[2][];
        state[0] = new int[]{android.R.attr.state_checked};
        state[1] = new int[]{-android.R.attr.state_checked};
        int[] color = new int[]{getColor(R.color.green), getColor(R.color.dark)};
        ColorStateList colorStateList = new ColorStateList(state, color);
        bottomNavigationView.setItemTextColor(colorStateList);
        bottomNavigationView.setSelectedItemId(R.id.nav_vote);
        bottomNavigationView.setItemIconTintList(null);//保持原图标原色
        // The listener sets pressed icons only for tabs that leave this screen, so the vote tab's
        // pressed icon is set here.
        bottomNavigationView.getMenu().findItem(R.id.nav_vote).setIcon(R.drawable.ic_vote_pressed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_layout);

        //修改状态栏颜色
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        // preferences must be read before setupBottomNavigation, which reads the red-dot keys from
        // it. apiToken falls back to an empty string when no token is stored.
        preferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        apiToken = preferences.getString("api_token", "");
        editor = preferences.edit();

        setupBottomNavigation();

        // The layout manager is set here, before onResume calls showVotes, because showVotes only
        // attaches an adapter.
        recyclerView = findViewById(R.id.vote_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        TextView textView_addVote = findViewById(R.id.vote_add);

    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens HomeMenuActivity and finishes this screen instead of popping the back stack;
        // every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(context, HomeMenuActivity.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cache first: once "getVotes" holds JSON, the server is not asked again from here, so the
        // list only refreshes while the key is empty. The TypeToken makes Gson build
        // ApiGetVotes.DataBean elements rather than generic maps.
        String getVote = preferences.getString("getVotes", "");
        if (!getVote.equals("")) {
            Gson gson = new Gson();
            List<ApiGetVotes.DataBean> resultBeans = gson.fromJson(getVote, new JsonResolver.TypeToken<List<ApiGetVotes.DataBean>>() {
            }.getType());
            showVotes(resultBeans);
        } else {
            fetchVotes();
        }
    }

    public void fetchVotes() {
        //网络请求
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi mapApiService = retrofit.create(MeasureApi.class);
        // A new Retrofit client is built on each call. enqueue runs the request off the main
        // thread, and Retrofit delivers the callback on the Android main thread, so showVotes may
        // touch views there.
        Call<ApiGetVotes> call = mapApiService.fetchVotes(apiToken);
        call.enqueue(new Callback<ApiGetVotes>() {


            @Override
            public void onResponse(Call<ApiGetVotes> call, Response<ApiGetVotes> response) {
                // Only an HTTP success with a body whose code is 1 is used. Anything else, and any
                // onFailure, leaves both the list and the cache unchanged.
                if (response.isSuccessful() && response.body() != null && response.body().getCode() == 1) {
                    List<ApiGetVotes.DataBean> objects = new ArrayList<>();
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        objects.add(response.body().getData().get(i));
                    }

                    Gson gson = new Gson();
                    // The copied list is cached as JSON before it is shown, so the next onResume
                    // renders it without a network call.
                    String getVotes_gson = gson.toJson(objects);
                    editor.putString("getVotes", getVotes_gson);
                    editor.commit();
                    showVotes(objects);
                }

            }


            @Override
            public void onFailure(Call<ApiGetVotes> call, Throwable t) {
            }
        });
    }

    /**
     * A non-empty list gets a new adapter. An empty list also gets a new, empty adapter, so no
     * earlier rows stay on screen.
     */
    public void showVotes(List<ApiGetVotes.DataBean> resultBeans) {
        if (resultBeans.size() > 0) {
            adapter = new VoteNewAdapter(resultBeans, context);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new VoteNewAdapter(resultBeans, context);
            recyclerView.setAdapter(adapter);
        }

        // The listener is attached to the adapter just created, so its index refers to the list
        // that adapter shows.
        adapter.setListener(new VoteNewAdapter.VoteListener() {
            @Override
            public void onShared(int index) {
                int share_count;
                //这里+1
                if (resultBeans.get(index).getShare_number() == null || resultBeans.get(index).getShare_number().equals("")) {
                    share_count = 0;
                } else {
                    share_count = Integer.valueOf(resultBeans.get(index).getShare_number()) + 1;
                }

                // The new count goes into a fresh copy parsed from the cache, held in a local that
                // hides the parameter of the same name. The shown rows keep their old value while
                // "getVotes" gets the new one. index must name the same row in both lists, which
                // holds while the cache is the list this adapter was built from.
                String getVote = preferences.getString("getVotes", "");
                Gson gson = new Gson();
                List<ApiGetVotes.DataBean> resultBeans = gson.fromJson(getVote, new JsonResolver.TypeToken<List<ApiGetVotes.DataBean>>() {
                }.getType());
                resultBeans.get(index).setShare_number(String.valueOf(share_count));
                String getVotes_gson = gson.toJson(resultBeans);
                editor.putString("getVotes", getVotes_gson);
                editor.commit();
            }

            @Override
            public void onOptionChanged() {
                // Only the view is hidden. The "vote_xiaohongdian" preference is not changed here,
                // so setupBottomNavigation decides again the next time the screen is created.
                TextView textView_xiaohongdian = (TextView) findViewById(R.id.vote_xiaohongdian);
                textView_xiaohongdian.setVisibility(View.GONE);
            }
        });


    }


}
