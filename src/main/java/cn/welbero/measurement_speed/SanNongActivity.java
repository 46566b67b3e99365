/*
 * Shows a vertical news list with a back control. onCreate binds NewsAdapter to newsIds and shows
 * emptyView when that list has no ids. Nothing in this class adds ids, so the screen opens with
 * the empty view. The Back key and the back area both leave through goHome.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 三农助手: the news list. NewsAdapter only counts the ids it is given and shows one empty row
 * per id; no endpoint serves news yet, so the list starts empty.
 */
public class SanNongActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public Activity activity = this;

    public RecyclerView recyclerView;
    public TextView emptyView;
    public NewsAdapter adapter;
    //资讯 id 列表
    public List<Integer> newsIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_san_nong);
        new StatusBarHelper(activity).setLightStatusBar();
        //返回
        ConstraintLayout backLayout = (ConstraintLayout) findViewById(R.id.san_nong_fanhui);
        backLayout.setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.san_nong_empty);
        //资讯列表
        recyclerView = (RecyclerView) findViewById(R.id.san_nong);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(newsIds, context);
        recyclerView.setAdapter(adapter);
        // Visibility is decided only here, once, so later changes to newsIds would not toggle it.
        emptyView.setVisibility(newsIds.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HomeMenuActivity finished itself when it opened this screen, so Back opens it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumed so the default finish never runs alone, which would leave no home screen
            // behind.
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Only the back area is registered with this listener, so no other case is needed.
        switch (view.getId()) {
            case R.id.san_nong_fanhui:
                goHome();
                break;
        }
    }

    /**
     * Starts the home menu before finishing, so the user goes straight back to it.
     */
    public void goHome() {
        Intent intent = new Intent(activity, HomeMenuActivity.class);
        startActivity(intent);
        finish();
    }
}
