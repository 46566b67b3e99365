/*
 * Sends ledger records to the server through Retrofit and closes the hosting activity when the
 * server answers with code 1. Each operation builds its own Retrofit client and enqueues one
 * asynchronous call, so results arrive later in a callback. Deleting hands the record id and
 * position back to the caller as result code 11, while saving income or pay can first open the
 * ledger list screen. Pay saving counts successes against a total set beforehand and finishes only
 * once that many calls have succeeded; its failures re-enable the submit view.
 */
package app.map.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import api.MeasureApi;

import cn.welbero.measurement_speed.AccountBookListMenuActivity;
import cn.welbero.measurement_speed.util.ApiSetAccountBookDel;
import cn.welbero.measurement_speed.util.ApiSetIncome;
import cn.welbero.measurement_speed.util.ApiSetPay;
import cn.welbero.measurement_speed.util.Income;
import cn.welbero.measurement_speed.util.Pay;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 记账保存逻辑封装
 */
public class AccountBookSaver {
    public Context context;
    /**
     * Activity that receives the result and is finished after a successful call; context is what
     * starts the list screen.
     */
    public Activity activity;
    public String baseUrl = "https://api.example";
    /**
     * Number of pay calls that must succeed before the activity finishes; set it with setTotal
     * before calling savePay.
     */
    public int total;
    /**
     * Counts successful pay responses across calls and is compared with total, e.g. with total 3
     * the third success finishes the activity.
     */
    public int savedCount = 0;

    public AccountBookSaver(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
    public View viewSubmit;

    /**
     * Disables the submit control until a pay request fails; savePay's callbacks call setClickable
     * on this view, so it must be set before savePay runs.
     */
    public void setSubmitView(View v) {
        this.viewSubmit = v;
        v.setClickable(false);
    }
    public void setTotal(int total) {
        this.total = total;
    }
    /**
     * Asks the server to delete record id; on code 1 the id and position go back to the caller as
     * result code 11 and the activity finishes.
     */
    public void deleteRecord(String apiToken,  final String id,String position) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiSetAccountBookDel> call = api.deleteAccountBook(apiToken, id);
        call.enqueue(new Callback<ApiSetAccountBookDel>() {
            @Override
            public void onResponse(Call<ApiSetAccountBookDel> call, Response<ApiSetAccountBookDel> response) {
                // A response with no body is treated like any code other than 1.
                if (response.body() != null && response.body().getCode() == 1) {
                    Intent intent=new Intent();
                    intent.putExtra("intent_id",id);
                    intent.putExtra("position",position);
                    activity.setResult(11,intent);
                    activity.finish();
                }
            }

            // A network failure is ignored, so the screen stays open with nothing reported.
            @Override
            public void onFailure(Call<ApiSetAccountBookDel> call, Throwable t) {
            }
        });
    }
    /**
     * 保存收入
     * @param income 收入实体
     * @param apiToken 用户token
     * @param accountId 账本id
     * @param massifId 地块组id
     * @param openList 是否打开列表
     */
    public void saveIncome(Income income, String apiToken, String accountId, String massifId, boolean openList) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        // The income's own fields are sent together with massifId and accountId, which come from
        // the caller rather than from the income.
        Call<ApiSetIncome> call = api.submitIncome(apiToken, income.getId(), massifId, income.getPrice(),
                income.getReceived(), income.getRemarks(), income.getField_owner_name(), income.getField_owner_mobile(), income.getDate(), income.getArea(), accountId);
        call.enqueue(new Callback<ApiSetIncome>() {
            @Override
            public void onResponse(Call<ApiSetIncome> call, Response<ApiSetIncome> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // Starting the list before finish lets the list screen open in place of this
                    // one.
                    if (openList) {
                        // 跳记账列表
                        Intent intent = new Intent(context, AccountBookListMenuActivity.class);
                        context.startActivity(intent);
                    }
                    activity.finish();
                }
            }

            // A network failure is ignored: the activity stays open and the user is not told.
            @Override
            public void onFailure(Call<ApiSetIncome> call, Throwable t) {
            }
        });
    }

    /**
     * 保存支出（支持多条）
     * @param apiToken 用户token
     * @param pay 支出
     * @param openList 是否打开列表
     */
    public void savePay(String apiToken, Pay pay, boolean openList) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        // One call carries one pay record; several records are saved by calling this once per
        // record with total set to their count.
        Call<ApiSetPay> call = api.submitPay(apiToken, pay.getId(), pay.getName(), pay.getPrice(),
                pay.getRemarks(), pay.getDate(), pay.getPhoto());

            call.enqueue(new Callback<ApiSetPay>() {
                @Override
                public void onFailure(Call<ApiSetPay> call, Throwable t) {
                    // Network failure re-enables submit so the user can try again.
                    viewSubmit.setClickable(true);
                }

                @Override
                public void onResponse(Call<ApiSetPay> call, Response<ApiSetPay> response) {
                    if (response.body() != null && response.body().getCode() == 1) {
                        savedCount++;
                        // With total 2, the first success only increments savedCount; the second
                        // opens the list if asked and finishes the activity.
                        if (savedCount == total) {
                            if (openList) {
                                // 跳记账列表
                                Intent intent = new Intent(context, AccountBookListMenuActivity.class);
                                context.startActivity(intent);
                            }
                            activity.finish();
                        }
                    } else {
                        // A reply without code 1, or with no body, re-enables submit for a retry.
                        viewSubmit.setClickable(true);
                    }
                }
            });

    }
}
