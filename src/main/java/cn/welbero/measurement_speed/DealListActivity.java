/*
 * Shows the deal records fetched from the API with the api_token saved in preferences, and lets
 * the user open a record, view its QR code, or select and delete records. onResume calls
 * loadDealList. Its success callback rebuilds the adapter and wires its item and receive clicks.
 * The manage text switches the adapter into select mode, and its second tap opens the delete
 * dialog. Confirming sends one deleteDeal request per selected id, and those callbacks count
 * successes in deletedCount against pendingDeleteCount so that only the success completing the
 * batch reloads the list. QR codes are fetched by loadQrCode and drawn by QrCodeCallback, which
 * reach this activity's state through the static helpers.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.DealListAdapter;
import cn.welbero.measurement_speed.util.ApiGetDealList;
import cn.welbero.measurement_speed.util.ApiGetQRCode;
import cn.welbero.measurement_speed.util.ApiSetDealDel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DealListActivity extends AppCompatActivity {
    public Context context;
    public Activity activity;
    public ConstraintLayout backLayout;

    public RecyclerView dealRecyclerView;
    public DealListAdapter adapter;
    /**
     * Backs the adapter. loadDealList clears and refills it, and the item callbacks index into it
     * by adapter position, so its order must match what the adapter shows.
     */
    public List<ApiGetDealList.DataBean> dealList = new ArrayList<>();
    public SharedPreferences preferences;
    /**
     * Used as the base of the list and QR requests, and as the prefix of every QR image URL built
     * in QrCodeCallback.
     */
    public String apiToken,baseUrl = "https://api.example";

    public TextView manageText;
    /**
     * retryCount counts QR image reload attempts for the whole screen, not per deal.
     * pendingDeleteCount holds the number of ids sent in the current delete batch.
     */
    public int retryCount = 0,pendingDeleteCount;

    /**
     * True means the list is in normal mode; false means select mode is on and the next tap on the
     * manage text asks to confirm deletion.
     */
    public boolean isNormalMode = true;
    /**
     * Successful deletes in the current batch. It is reset to zero on each manage tap, so a new
     * batch counts from zero.
     */
    public int deletedCount = 0;
    public ConstraintLayout loadingLayout;

    // 供二维码加载回调访问的方法
    public static void loadQrCodeFor(DealListActivity activity, String dealId, ImageView imageView) {
        activity.loadQrCode(dealId, imageView);
    }

    /**
     * Used by QrCodeImageListener to decide whether another reload is allowed.
     */
    public static int getRetryCount(DealListActivity activity) {
        return activity.retryCount;
    }

    /**
     * Post-increment returns the old value, so a call with retryCount at 0 returns 0 and leaves it
     * at 1; the shown caller ignores the result.
     */
    public static int incrementRetryCount(DealListActivity activity) {
        return activity.retryCount++;
    }

    public static String getBaseUrl(DealListActivity activity) {
        return activity.baseUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deallist);
        context = this;
        activity = this;
        new ActivityHelper(context,activity);
        new StatusBarHelper(this).setLightStatusBar();

        preferences = getSharedPreferences("measurement",MODE_PRIVATE);
        // Null when no token was stored, and passed as is to every request.
        apiToken = preferences.getString("api_token",null);

        loadingLayout = findViewById(R.id.main_loading_layout);

        manageText = findViewById(R.id.manage_deal);
        manageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty list only results from a successful load, which also creates the
                // adapter, so the adapter is set whenever this branch runs. An empty list only
                // shows a toast.
                if (dealList.size()!=0){
                    deletedCount = 0;
                    // The first tap enters select mode. The second tap leaves it and opens the
                    // confirm dialog, where the selected ids are read.
                    if (isNormalMode){
                        adapter.setSelectMode(true);
                        isNormalMode = false;
                    }else if(!isNormalMode){
                        adapter.setSelectMode(false);
                        isNormalMode = true;
                        showDeleteConfirmDialog();
                    }
                    adapter.notifyDataSetChanged();
                }else { Toast.makeText(DealListActivity.this,"你还没有交易记录",Toast.LENGTH_SHORT).show(); }
            }
        });

        backLayout = findViewById(R.id.activity_back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened with the extra "jump" equal to "jump", back goes to the home menu;
                // otherwise the caller receives result code 33. onKeyDown repeats this logic.
                Intent intent = getIntent();
                if (intent.getStringExtra("jump")!= null && intent.getStringExtra("jump").equals("jump")){
                    Intent homeIntent = new Intent(DealListActivity.this,HomeMenuActivity.class);
                    startActivity(homeIntent);
                }else {
                    setResult(33, intent);
                }
                finish();
            }
        });
        dealRecyclerView = findViewById(R.id.deal_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dealRecyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again after returning from a details
        // screen.
        loadDealList();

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
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = getIntent();
            if (intent.getStringExtra("jump")!= null && intent.getStringExtra("jump").equals("jump")){
                Intent homeIntent = new Intent(DealListActivity.this,HomeMenuActivity.class);
                startActivity(homeIntent);
            }else {
                setResult(33, intent);
            }
            finish();
        }
        // Returns true for every key, not only back, so all key events stop here.
        return true;
    }

    public void showDeleteConfirmDialog(){
        DialogHelper dialog = new DialogHelper(this);
        View view = dialog.showDialog(R.layout.delete_record_confirm, R.style.DialogBottomStyle,Gravity.CENTER,R.string.dialog_message_confirm,false);
        TextView tips = view.findViewById(R.id.app_tips);
        tips.setText("是否确认删除");
        TextView cancel = view.findViewById(R.id.cancel_button);
        view.findViewById(R.id.confirm_button);
        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap can't send the batch twice. It is re-enabled only when
                // nothing is selected, since the dialog stays open in that case.
                confirm.setClickable(false);
                List<String> selectedIds = adapter.getSelectedIds();
                pendingDeleteCount = selectedIds.size();
                if (pendingDeleteCount > 0){
                    dialog.dismiss();
                    // The requests run concurrently and may finish in any order. deleteDeal's
                    // counter, not this loop, decides when to reload.
                    for (int i=0;i<selectedIds.size();i++){
                        deleteDeal(selectedIds.get(i));
                    }
                }else {
                    confirm.setClickable(true);
                    Toast.makeText(activity,"请选择要删除的记录",Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clears the selection so a later select mode starts empty.
                adapter.selectAll(false);
                adapter.setSelectMode(false);
            }
        });
    }

    public final void loadDealList(){
        loadingLayout.setVisibility(View.VISIBLE);
        // A fresh Retrofit client is built on each call, and the other request methods do the
        // same.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetDealList> call = measureApi.fetchDealList(apiToken);
        call.enqueue(new Callback<ApiGetDealList>() {
            @Override
            public void onResponse(Call<ApiGetDealList> call, Response<ApiGetDealList> response) {
                // A non-2xx HTTP response, where Retrofit gives a null body, is treated like any
                // other code and just hides the loading view.
                if (response.body() != null && response.body().getCode() == 1){
                    loadingLayout.setVisibility(View.GONE);
                    // Cleared before the refill so a reload after deletions doesn't keep removed
                    // records.
                    dealList.clear();
                    for (int i=0;i<response.body().getData().size();i++){
                        dealList.add(response.body().getData().get(i));
                    }
                    // A new adapter is created on each successful load, so the listener must be
                    // attached again here each time.
                    adapter = new DealListAdapter(DealListActivity.this,dealList);
                    dealRecyclerView.setAdapter(adapter);
                    adapter.setListener(new DealListAdapter.OnDealActionListener() {
                        @Override
                        public void onReceiveClick(int pos) {
                            DialogHelper dialogHelper = new DialogHelper(DealListActivity.this);
                            View dialogView = dialogHelper.showDialog(R.layout.scan_dialog_layout,R.style.DialogBottomStyle,Gravity.BOTTOM,R.string.dialog_message_default,false);
                            dialogView.findViewById(R.id.dialog_back).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogHelper.dismiss();
                                }
                            });
                            ImageView imageView =dialogView.findViewById(R.id.qr_code_image);
                            // pos indexes dealList, so the receive tap asks for the QR code of the
                            // deal shown at that row.
                            loadQrCode(dealList.get(pos).getId(),imageView);
                        }

                        @Override
                        public void getItem(int pos) {
                            // Mode 1 opens plot details with the whole record passed as
                            // Serializable. Modes 2, 3 and 5 open the same screen with only the
                            // id. Mode 4 opens the transaction screen. Any other mode ignores the
                            // tap.
                            switch (dealList.get(pos).getMode()){
                                case 1:
                                    Intent detailsWithDataIntent = new Intent(DealListActivity.this,DealPlotDetailsActivity.class);
                                    detailsWithDataIntent.putExtra("id",dealList.get(pos).getId());
                                    detailsWithDataIntent.putExtra("data", (Serializable) dealList.get(pos));
                                    startActivity(detailsWithDataIntent);
                                    break;
                                case 2:
                                case 5:
                                case 3:
                                    Intent detailsIntent = new Intent(DealListActivity.this,DealPlotDetailsActivity.class);
                                    detailsIntent.putExtra("id",dealList.get(pos).getId());
                                    startActivity(detailsIntent);
                                    break;
                                case 4:
                                    Intent transactionIntent = new Intent(DealListActivity.this,DealTransactionActivity.class);
                                    transactionIntent.putExtra("id",dealList.get(pos).getId());
                                    startActivity(transactionIntent);
                                    break;
                            }
                        }
                    });
                }else {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<ApiGetDealList> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    public final void loadQrCode(String dealId,ImageView imageView){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetQRCode> call = measureApi.getQRCode(apiToken,dealId);
        call.enqueue(new QrCodeCallback(DealListActivity.this, dealId, imageView));
    }

    public final void deleteDeal(String id){
        // Shown once per request. On the success path it stays visible until the reload triggered
        // by the last success hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example").addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSetDealDel> call = measureApi.deleteDeal(apiToken,id);
        call.enqueue(new Callback<ApiSetDealDel>() {
            @Override
            public void onResponse(Call<ApiSetDealDel> call, Response<ApiSetDealDel> response) {
                if (response.body() != null && response.body().getCode() == 1){
                    // Example: with 3 ids selected, pendingDeleteCount is 3, and the third success
                    // makes deletedCount 3 and reloads the list.
                    deletedCount++;
                    if (pendingDeleteCount == deletedCount){
                        loadDealList();
                    }
                }else {
                    // After any failure, deletedCount can no longer reach pendingDeleteCount, so
                    // this batch never triggers a reload; the list shows stale rows until the next
                    // resume.
                    loadingLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<ApiSetDealDel> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

}
