/*
 * Shows the user's bank card or a form to bind one, loading and saving through MeasureApi with the
 * token kept in the "measurement" preferences. onCreate wires the views and calls loadBankInfo,
 * and its reply decides which of the two layouts showCard makes visible. Binding sends the form
 * fields through saveBankInfo, and unbinding sends three empty strings the same way. Every
 * successful save calls loadBankInfo again, so the screen follows what the server now holds.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiGetUserBankInfo;
import cn.welbero.measurement_speed.util.ApiSetUserBankInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 我的银行卡: shows the bound card, or the form to bind one; unbinding sends empty card fields.
 */
public class BankCardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as fields so the anonymous Retrofit callbacks can reach the activity as a Context for
     * toasts.
     */
    public Context context = this;
    public Activity activity = this;

    //已绑定的银行卡
    public LinearLayout contentLayout;
    public TextView bankNameView;
    public TextView bankNoView;
    //绑定表单
    public LinearLayout editLayout;
    public EditText realNameEdit;
    public EditText bankNoEdit;
    public EditText bankNameEdit;

    public String apiToken;
    public String baseUrl = "https://api.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        new StatusBarHelper(activity).setLightStatusBar();
        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        // A missing token becomes an empty string, which is still sent with every request.
        apiToken = prefs.getString("api_token", "");
        //返回
        ConstraintLayout backLayout = (ConstraintLayout) findViewById(R.id.bank_card_fanhui);
        backLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.bank_card_layout_content);
        bankNameView = (TextView) findViewById(R.id.bank_card_bank_name);
        bankNoView = (TextView) findViewById(R.id.bank_card_bank_no);
        TextView unbindButton = (TextView) findViewById(R.id.bank_card_unbundling);
        unbindButton.setOnClickListener(this);
        editLayout = (LinearLayout) findViewById(R.id.bank_card_layout_edit);
        realNameEdit = (EditText) findViewById(R.id.bank_card_edit_real_name);
        bankNoEdit = (EditText) findViewById(R.id.bank_card_edit_bank_no);
        bankNameEdit = (EditText) findViewById(R.id.bank_card_edit_bank_name);
        TextView bindButton = (TextView) findViewById(R.id.bank_card_binding);
        bindButton.setOnClickListener(this);
        //获取银行卡信息
        loadBankInfo();
    }

    @Override
    public void onClick(View view) {
        // Back finishes the activity, binding checks the form first, and unbinding goes straight
        // to the server without asking for confirmation.
        switch (view.getId()) {
            case R.id.bank_card_fanhui:
                finish();
                break;
            case R.id.bank_card_binding:
                String realName = realNameEdit.getText().toString().trim();
                // All spaces are removed, not just the outer ones, so a number typed in groups
                // such as "6222 0000 1111" is sent as "622200001111".
                String bankNo = bankNoEdit.getText().toString().replace(" ", "");
                String bankName = bankNameEdit.getText().toString().trim();
                // Fields are checked in form order and only the first empty one is reported;
                // nothing is sent until all three have text.
                if (realName.length() <= 0) {
                    Toast.makeText(context, "请输入持卡人姓名", Toast.LENGTH_LONG).show();
                } else if (bankNo.length() <= 0) {
                    Toast.makeText(context, "请输入银行卡号", Toast.LENGTH_LONG).show();
                } else if (bankName.length() <= 0) {
                    Toast.makeText(context, "请输入开户银行", Toast.LENGTH_LONG).show();
                } else {
                    saveBankInfo(realName, bankNo, bankName);
                }
                break;
            case R.id.bank_card_unbundling:
                // 解绑：提交空的银行卡信息
                saveBankInfo("", "", "");
                break;
        }
    }

    /**
     * A new Retrofit instance is built on every call; the Gson converter turns the replies into
     * the Api* classes.
     */
    public MeasureApi createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(MeasureApi.class);
    }

    /**
     * Shows the card when the reply has one; any other answer shows the binding form.
     */
    public void loadBankInfo() {
        Call<ApiGetUserBankInfo> call = createApi().getUserBankInfo(apiToken);
        call.enqueue(new Callback<ApiGetUserBankInfo>() {
            @Override
            public void onResponse(Call<ApiGetUserBankInfo> call, Response<ApiGetUserBankInfo> response) {
                ApiGetUserBankInfo body = response.body();
                // The card counts as bound only when the reply has code 1, data and a non-empty
                // bank_no. After an unbind, the server's empty number falls into the else branch
                // and the form comes back.
                if (body != null && body.getCode() == 1 && body.getData() != null
                        && body.getData().getBank_no() != null && !body.getData().getBank_no().equals("")) {
                    bankNameView.setText(body.getData().getBank_name());
                    bankNoView.setText(body.getData().getBank_no());
                    showCard(true);
                } else {
                    showCard(false);
                }
            }

            @Override
            public void onFailure(Call<ApiGetUserBankInfo> call, Throwable t) {
                // On a network failure neither layout is toggled, so the screen keeps whatever
                // visibility it already had.
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Binds the card; empty fields unbind it. Reloads the card on success.
     */
    public void saveBankInfo(final String realName, String bankNo, String bankName) {
        Call<ApiSetUserBankInfo> call = createApi().setUserBankInfo(apiToken, realName, bankNo, bankName);
        call.enqueue(new Callback<ApiSetUserBankInfo>() {
            @Override
            public void onResponse(Call<ApiSetUserBankInfo> call, Response<ApiSetUserBankInfo> response) {
                // An empty realName can only come from the unbind button, because the bind path
                // rejects an empty trimmed name, so it decides which message is shown.
                boolean unbind = realName.equals("");
                if (response.body() != null && response.body().getCode() == 1) {
                    Toast.makeText(context, unbind ? "解绑成功" : "绑定成功", Toast.LENGTH_LONG).show();
                    // Reloading switches the screen between card and form to match the new server
                    // state.
                    loadBankInfo();
                } else {
                    Toast.makeText(context, unbind ? "解绑失败" : "绑定失败，请检查银行卡信息", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiSetUserBankInfo> call, Throwable t) {
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The two layouts are always shown one at a time: true shows the card and hides the form, and
     * false does the reverse.
     */
    public void showCard(boolean bound) {
        contentLayout.setVisibility(bound ? View.VISIBLE : View.GONE);
        editLayout.setVisibility(bound ? View.GONE : View.VISIBLE);
    }
}
